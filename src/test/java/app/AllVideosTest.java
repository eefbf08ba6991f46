/*
 * Drives the All Videos and search screens against the media store that MediaTest fills, checking
 * list rows, playback intents, the long-press menu and its dialogs. Each test adds real files with
 * media() and opens a screen, either through the folder screen's menu or directly. It then acts on
 * the list by calling its listeners, and reads results from started intents, the latest dialog or
 * toast, and the store. Rows are compared as their texts joined by "|", so "a.mp4|02:05|2 KB" is
 * name, duration and size. The long-press helpers assume that the menu showing is the item menu
 * whose entries pickMenuEntry numbers.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.AllVideoListActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.FolderListActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.VideoSearchResultsActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import models.MediaItem;
import service.PlayerHolder;

@RunWith(RobolectricTestRunner.class)
public class AllVideosTest extends MediaTest {

    /** Opens All Videos from the start's menu. */
    private AllVideoListActivity allVideos() {
        // The folder screen is set up first so that its menu click yields the intent the app
        // itself would send; that intent then builds the All Videos screen.
        FolderListActivity start = Robolectric.buildActivity(FolderListActivity.class).setup().get();
        shadowOf(start).clickMenuItem(R.id.action_all_videos);
        return Robolectric.buildActivity(AllVideoListActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /**
     * Calls the list's long-click listener directly rather than simulating a touch, passing the
     * row index as both position and id; getChildAt needs that row among the laid-out children, so
     * only visible rows can be pressed.
     */
    private static void longPress(AllVideoListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.PhoneVideoList);
        // Runs queued main-thread work first so the list has loaded and laid out its rows.
        idle();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    /**
     * Long-presses the first row, chooses entry 1 of the item menu and submits name through the
     * dialog's text field; the dialog is returned so a caller can read its field error or check
     * whether it closed.
     */
    private static AlertDialog rename(AllVideoListActivity activity, String name) {
        longPress(activity, 0);
        pickMenuEntry(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Reads the error set on the dialog's text field, or null when none is set.
     */
    private static String error(AlertDialog dialog) {
        CharSequence error = ((EditText) shadowOf(dialog).getView()).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void listsEveryVideoAndPlaysTheTappedOne() throws Exception {
        // 125000 ms shows as 02:05, and each file that media() writes is 2048 bytes, which shows
        // as 2 KB.
        media("Movies", "a.mp4", 125000, null);
        File second = media("Camera", "b.mp4", 60000, null);
        // A player is put in the shared holder so the test can check that tapping a row clears it.
        PlayerHolder.mediaPlayer = new MediaPlayer();
        AllVideoListActivity activity = allVideos();
        ListView list = activity.findViewById(R.id.PhoneVideoList);
        assertEquals(Arrays.asList("a.mp4|02:05|2 KB", "b.mp4|01:00|2 KB"), rows(list));

        // Taps the second row, b.mp4.
        list.performItemClick(list.getChildAt(1), 1, 1);

        // The play intent carries the tapped path, its index and the whole list, and the path is
        // also saved as videoPath in the default preferences.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(second.getPath(), play.getStringExtra("path"));
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals("b.mp4", ((ArrayList<MediaItem>) play.getSerializableExtra("FILES_TO_SEND")).get(1).getName());
        assertNull(PlayerHolder.mediaPlayer);
        assertEquals(second.getPath(), PreferenceManager.getDefaultSharedPreferences(app).getString("videoPath", null));
    }

    @Test
    public void infoShowsTheResolution() throws Exception {
        File video = media("Movies", "a.mp4", 125000, null);
        // The shadow retriever returns nothing it was not given, so width and height are
        // registered for the file's path.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        AllVideoListActivity activity = allVideos();

        longPress(activity, 0);
        // Entry 0 of the item menu opens the details dialog.
        pickMenuEntry(0);

        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Passing info as the message shows the whole text when one part is missing.
        assertTrue(info, info.contains("Name: a.mp4") && info.contains("Path: " + video.getPath())
                && info.contains("Size: 2 KB") && info.contains("02:05") && info.contains("1920 x 1080"));
    }

    @Test
    public void renameFollowsItsRulesAndKeepsTheExtension() throws Exception {
        File video = media("clips", "clip.mp4", 1000, null);
        // An empty file under the name the rename tries next sets up the clash case.
        new File(video.getParentFile(), "taken.mp4").createNewFile();
        AllVideoListActivity activity = allVideos();

        // A blank name is rejected as invalid, and a name whose file with the same extension
        // already exists is rejected; each leaves an error on the dialog field.
        assertEquals("Invalid input", error(rename(activity, " ")));
        assertEquals("File name already exists", error(rename(activity, "taken")));
        // Renaming to the current name just closes the dialog; "trip" becomes trip.mp4, so the
        // extension is added back.
        assertFalse(rename(activity, "clip").isShowing());
        assertFalse(rename(activity, "trip").isShowing());
        assertTrue(new File(video.getParentFile(), "trip.mp4").exists());
        ListView list = activity.findViewById(R.id.PhoneVideoList);
        // The row text changes to the new name, and tapping that row plays the new path.
        assertEquals("trip.mp4", rows(list).get(0).split("\\|")[0]);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(new File(video.getParentFile(), "trip.mp4").getPath(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("path"));

        // With the file gone from disk, the test expects the rename to fail with Invalid format.
        new File(video.getParentFile(), "trip.mp4").delete();
        assertEquals("Invalid format", error(rename(activity, "gone")));
    }

    @Test
    public void renameWithoutWriteAccessAsksForIt() throws Exception {
        media("Movies", "clip.mp4", 1000, null);
        // Write access is denied before the screen is built, and the screen is built directly,
        // without the folder screen's intent.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AllVideoListActivity activity = Robolectric.buildActivity(AllVideoListActivity.class).setup().get();

        longPress(activity, 0);
        pickMenuEntry(1);

        // The test expects a request for write access instead of the rename dialog.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deleteRemovesTheVideoFromTheStoreAndTheList() throws Exception {
        media("Movies", "a.mp4", 1000, null);
        media("Movies", "b.mp4", 1000, null);
        AllVideoListActivity activity = allVideos();

        longPress(activity, 0);
        // Entry 2 is delete, and the confirmation's positive button carries it out.
        pickMenuEntry(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(1, rows(activity.findViewById(R.id.PhoneVideoList)).size());
        // The row must also leave the media store, which is checked by querying it directly;
        // try-with-resources closes the cursor.
        try (Cursor videos = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, videos.getCount());
        }
    }

    @Test
    public void anEmptyStoreClosesTheScreenWithOk() {
        // There are no media() calls, so the store is empty.
        AllVideoListActivity activity = allVideos();

        // With nothing to list, the screen finishes at once and reports RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void videoSearchMatchesNamesAsTheQueryIsTyped() throws Exception {
        media("Movies", "Holiday.mp4", 1000, null);
        File party = media("Camera", "party.mp4", 1000, null);
        FolderListActivity start = Robolectric.buildActivity(FolderListActivity.class).setup().get();
        // Search is opened from the folder screen's menu, and idle() lets the screen load before a
        // query is typed.
        shadowOf(start).clickMenuItem(R.id.action_search);
        VideoSearchResultsActivity search = Robolectric.buildActivity(VideoSearchResultsActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        idle();
        Toolbar toolbar = search.findViewById(R.id.my_toolbar);
        // The search field sits inside the toolbar, so it is found by walking the toolbar's views.
        SearchView searchView = find(toolbar, SearchView.class);
        ListView results = search.findViewById(R.id.PhoneVideoList);
        View empty = search.findViewById(R.id.empty_message);

        // setQuery with submit false acts like typing; "PART" matches party.mp4 although the case
        // differs, and Holiday.mp4 is left out.
        searchView.setQuery("PART", false);
        assertEquals(Arrays.asList("party.mp4|00:01|2 KB"), rows(results));
        assertEquals(View.GONE, empty.getVisibility());
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(party.getPath(), play.getStringExtra("path"));
        // The list sent to the player holds only the matches, so party.mp4 is at index 0.
        assertEquals(party.getPath(), ((ArrayList<MediaItem>) play.getSerializableExtra("FILES_TO_SEND")).get(0).getPath());

        // A query with no match shows the toast Nothing and the empty message.
        searchView.setQuery("zzz", false);
        assertEquals("Nothing", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // A blank query hides the results and keeps the empty message showing.
        searchView.setQuery("  ", false);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // Collapsing the search action closes the search screen.
        toolbar.getMenu().findItem(R.id.action_search).collapseActionView();
        assertTrue(search.isFinishing());
    }
}
