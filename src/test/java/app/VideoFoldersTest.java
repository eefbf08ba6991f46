/*
 * Tests the video side of the main screen and the folder screen it opens. It covers counting
 * videos per folder, the empty state, playing a tapped video, selection by long press, the folder
 * menu's details, rename and delete, and saved playback progress. Screens are chained by hand: the
 * intent the main screen starts is passed to Robolectric.buildActivity for VideoListActivity, and
 * that screen's started intent is checked for ActivityFullScreen. Folder menu entries go by index:
 * 0 is details, 1 is rename and 2 is delete.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.ActivityFullScreen;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.FolderListActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.VideoListActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import models.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class VideoFoldersTest extends MediaTest {

    /**
     * Sets up the main screen with whatever media the test made beforehand.
     */
    private FolderListActivity start() {
        return Robolectric.buildActivity(FolderListActivity.class).setup().get();
    }

    /**
     * idle() runs pending work first; the view holder at position is then fetched, and the view
     * with the given id inside its row is returned.
     */
    private static View row(RecyclerView list, int position, int id) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Picks rename from an open folder menu, types the name and presses OK. It returns the dialog
     * so callers can check its error or whether it closed.
     */
    private static AlertDialog renameTo(String name) {
        pickMenuEntry(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void foldersCountTheirVideos() throws Exception {
        // Movies gets two videos and Camera one, which gives the plural "2 Videos" and the
        // singular "1 Video". The folders are listed in the order they were first added, as in
        // StartTest.
        media("Movies", "a.mp4", 1000, null);
        media("Camera", "b.mp4", 1000, null);
        media("Movies", "c.mp4", 1000, null);

        FolderListActivity activity = start();

        assertEquals(Arrays.asList("Movies|2 Videos", "Camera|1 Video"), rows(activity.findViewById(R.id.folderListView)));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_message).getVisibility());
    }

    @Test
    public void noVideosShowsTheEmptyMessage() {
        // With no media at all, the empty message shows and the folder list is hidden.
        FolderListActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.folderListView).getVisibility());
    }

    @Test
    public void openingAFolderListsItsVideosAndPlaysTheTappedOne() throws Exception {
        // 125000 ms and 60000 ms show as 02:05 and 01:00. Each row also gives the file size and
        // the folder name.
        File first = media("Movies", "first.mp4", 125000, null);
        File second = media("Movies", "second.mp4", 60000, null);
        FolderListActivity start = start();
        row(start.findViewById(R.id.folderListView), 0, R.id.folder_item_row).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();

        VideoListActivity folder = Robolectric.buildActivity(VideoListActivity.class, opened).setup().get();
        RecyclerView list = folder.findViewById(R.id.folderVideoList);
        assertEquals(Arrays.asList("first.mp4|02:05|2 KB|Movies", "second.mp4|01:00|2 KB|Movies"), rows(list));
        assertEquals("Movies", folder.getSupportActionBar().getTitle());

        // Tapping the second video sends its path and position 1, plus the whole folder list as
        // FILES_TO_SEND.
        row(list, 1, R.id.video_item_row).performClick();
        Intent play = shadowOf(folder).getNextStartedActivity();
        assertEquals(ActivityFullScreen.class.getName(), play.getComponent().getClassName());
        assertEquals(second.getPath(), play.getStringExtra("path"));
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals(first.getPath(), ((ArrayList<MediaItem>) play.getSerializableExtra("FILES_TO_SEND")).get(0).getPath());

        // A row's options button opens a dialog whose message names that row's file.
        row(list, 0, R.id.video_options).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("first.mp4"));
    }

    @Test
    public void longPressSelectsAndATapThenTogglesSelection() throws Exception {
        media("Movies", "first.mp4", 1000, null);
        FolderListActivity start = start();
        row(start.findViewById(R.id.folderListView), 0, R.id.folder_item_row).performClick();
        VideoListActivity folder = Robolectric.buildActivity(VideoListActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        View videoRow = row(folder.findViewById(R.id.folderVideoList), 0, R.id.video_item_row);

        // A long press marks the row LTGRAY. While it is selected, a tap turns it back to WHITE
        // instead of starting the player.
        videoRow.performLongClick();
        assertEquals(Color.LTGRAY, ((ColorDrawable) videoRow.getBackground()).getColor());
        videoRow.performClick();
        assertEquals(Color.WHITE, ((ColorDrawable) videoRow.getBackground()).getColor());
        assertNull(shadowOf(folder).getNextStartedActivity());
    }

    @Test
    public void folderMenuShowsDetailsAndRenamesByItsRules() throws Exception {
        File video = media("Movies", "a.mp4", 1000, null);
        // A directory named Taken beside Movies gives rename a name that is already in use.
        new File(temp.getRoot(), "Taken").mkdir();
        FolderListActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.folderListView);

        row(list, 0, R.id.folder_options).performClick();
        // Entry 0 shows details naming the folder and its file count.
        pickMenuEntry(0);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(details, details.contains("Movies") && details.contains("Files: 1"));

        row(list, 0, R.id.folder_options).performClick();
        // Empty input is refused with "Invalid input" and the dialog stays open, so the same
        // dialog is reused for Taken and then Movies. Renaming to the current name just closes it.
        AlertDialog dialog = renameTo("");
        assertEquals("Invalid input", ((EditText) shadowOf(dialog).getView()).getError());
        ((EditText) shadowOf(dialog).getView()).setText("Taken");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("File name already exists", ((EditText) shadowOf(dialog).getView()).getError());
        ((EditText) shadowOf(dialog).getView()).setText("Movies");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        row(list, 0, R.id.folder_options).performClick();
        // A real rename moves a.mp4 into Clips and relists the row as Clips. A scan broadcast is
        // sent for both the old and the new file path.
        assertFalse(renameTo("Clips").isShowing());
        assertTrue(new File(temp.getRoot(), "Clips/a.mp4").exists());
        assertFalse(video.exists());
        assertEquals("Clips|1 Video", rows(list).get(0));
        for (File scanned : new File[]{video, new File(temp.getRoot(), "Clips/a.mp4")}) {
            assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(scan -> Uri.fromFile(scanned).equals(scan.getData())));
        }

        // With Clips and its file removed from disk, renaming the folder fails with "Invalid
        // format".
        new File(temp.getRoot(), "Clips/a.mp4").delete();
        new File(temp.getRoot(), "Clips").delete();
        row(list, 0, R.id.folder_options).performClick();
        dialog = renameTo("Gone");
        assertEquals("Invalid format", ((EditText) shadowOf(dialog).getView()).getError());
    }

    @Test
    public void folderMenuDeletesItsVideosFromTheStore() throws Exception {
        media("Movies", "a.mp4", 1000, null);
        media("Movies", "b.mp4", 1000, null);
        media("Camera", "c.mp4", 1000, null);
        FolderListActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.folderListView);

        row(list, 0, R.id.folder_options).performClick();
        // Entry 2 deletes the folder after confirmation. Both Movies videos leave the list and the
        // media store, leaving Camera's single row.
        pickMenuEntry(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(Arrays.asList("Camera|1 Video"), rows(list));
        try (Cursor videos = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, videos.getCount());
        }
    }

    @Test
    public void theRowShowsTheProgressThatThePlayerSaved() throws Exception {
        // Two 120000 ms videos; only a.mp4 is played, so only it has saved progress.
        File video = media("Movies", "a.mp4", 120000, null);
        media("Movies", "b.mp4", 120000, null);
        Intent intent = new Intent(app, ActivityFullScreen.class).putExtra("path", video.getPath());
        ActivityController<ActivityFullScreen> player = Robolectric.buildActivity(ActivityFullScreen.class, intent).setup();
        ((android.widget.VideoView) player.get().findViewById(R.id.videoView)).seekTo(30000);
        player.pause();

        FolderListActivity start = start();
        row(start.findViewById(R.id.folderListView), 0, R.id.folder_item_row).performClick();
        VideoListActivity folder = Robolectric.buildActivity(VideoListActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();

        assertTrue(rows(folder.findViewById(R.id.folderVideoList)).get(0).endsWith("|25%"));
        SeekBar bar = (SeekBar) row(folder.findViewById(R.id.folderVideoList), 0, R.id.progressBar);
        assertEquals(0.25, bar.getProgress() / (double) bar.getMax(), 0.001);

        // A fresh view holder is bound to row 0 and then to row 1. b.mp4 has no saved progress, so
        // binding it must clear the text and bar left by a.mp4.
        RecyclerView list = folder.findViewById(R.id.folderVideoList);
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(recycled, 0);
        list.getAdapter().bindViewHolder(recycled, 1);
        assertEquals("", ((TextView) recycled.itemView.findViewById(R.id.progressText)).getText().toString());
        assertEquals(0, ((SeekBar) recycled.itemView.findViewById(R.id.progressBar)).getProgress());
    }
}
