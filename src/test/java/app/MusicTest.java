/*
 * Robolectric tests for the music side of the app: the song list on the main screen, its
 * long-press menu, the player screen and the music search. Songs are made through the inherited
 * media helper, which takes a folder, file name, duration and artist and returns the file. The
 * player screen is opened with an intent carrying FOLDER_ITEMS and ITEM_POSITION, the same two
 * extras that the song list and search results are checked to send. Time moves only when a test
 * idles the main looper, so a song's 200000 ms is crossed by idling past 200 seconds. Expected
 * rows read as name, artist and album, then mm:ss duration, joined by "|".
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.FolderListActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.MusicPlayerActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.MusicSearchResultsActivity;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers.MarqueeToolbar;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.visualizer.VisualizerView;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import models.MediaItem;

/**
 * Native graphics mode lets the visualizer test draw into a real Bitmap and read its pixels back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest extends MediaTest {

    /**
     * Sets up the main screen and returns its song list; idle() runs pending main-thread work
     * before the list is handed back.
     */
    private RecyclerView songList() throws Exception {
        FolderListActivity activity = Robolectric.buildActivity(FolderListActivity.class).setup().get();
        idle();
        return activity.findViewById(R.id.PhoneVideoList);
    }

    /**
     * Shorthand for playerScreen when a test needs only the activity and not its lifecycle
     * controller.
     */
    private MusicPlayerActivity player(int position, String... names) throws Exception {
        return playerScreen(position, names).get();
    }

    /**
     * Opens the player on the song at position within a list built from names. Each name becomes a
     * 200000 ms (03:20) file by Band in the Music folder, and its MediaItem carries that name, the
     * file's path and the same duration.
     */
    private ActivityController<MusicPlayerActivity> playerScreen(int position, String... names) throws Exception {
        ArrayList<MediaItem> songs = new ArrayList<>();
        for (String name : names) {
            MediaItem song = new MediaItem();
            song.setName(name);
            song.setPath(media("Music", name, 200000, "Band").getPath());
            song.setDuration(200000);
            songs.add(song);
        }
        // FOLDER_ITEMS holds the whole list and ITEM_POSITION the song to start on.
        Intent intent = new Intent(app, MusicPlayerActivity.class)
                .putExtra("FOLDER_ITEMS", songs).putExtra("ITEM_POSITION", position);
        ActivityController<MusicPlayerActivity> controller = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
        // Idling 10 ms runs work the activity posted during setup without moving playback far;
        // tests that need a song to end idle much longer.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return controller;
    }

    /**
     * The toolbar title shows the loaded song's name, so the tests track the current song through
     * it.
     */
    private static CharSequence title(MusicPlayerActivity activity) {
        return ((MarqueeToolbar) activity.findViewById(R.id.my_toolbar)).getTitle();
    }

    @Test
    public void songTapOpensThePlayerAtItsPosition() throws Exception {
        // Durations show as minutes and seconds: 200000 ms is 03:20 and 65000 ms is 01:05.
        media("Music", "a.mp3", 200000, "Band");
        media("Music", "b.mp3", 65000, "Band");
        RecyclerView list = songList();
        assertEquals(Arrays.asList("a.mp3|Band | Album|03:20", "b.mp3|Band | Album|01:05"), rows(list));

        // Tapping the second row must start the player with ITEM_POSITION 1 and both songs of the
        // folder.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent intent = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("ITEM_POSITION", -1));
        assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("FOLDER_ITEMS")).size());
    }

    /**
     * Long-presses the song row at position and picks a menu entry by index: 1 renames and 2
     * deletes. rows(list) is called first and its result is dropped.
     */
    private static void songMenu(RecyclerView list, int position, int entry) {
        rows(list);
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        pickMenuEntry(entry);
    }

    /**
     * Types a name without extension into the rename dialog and confirms it; the test checks that
     * the song keeps its .mp3.
     */
    private static void renameSong(RecyclerView list, int position, String name) {
        songMenu(list, position, 1);
        ShadowAlertDialog rename = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) rename.getView()).setText(name);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Confirms the deletion through the dialog's positive button.
     */
    private static void deleteSong(RecyclerView list, int position) {
        songMenu(list, position, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void songMenuRenamesKeepingTheExtensionAndDeletes() throws Exception {
        // Four songs in one folder. The rename and deletes below go by position, so each step
        // changes which song index 1 means.
        File song = media("song", "song.mp3", 200000, "Band");
        media("song", "b.mp3", 200000, "Band");
        media("song", "c.mp3", 200000, "Band");
        media("song", "d.mp3", 200000, "Band");
        RecyclerView list = songList();

        // tune becomes tune.mp3 next to the old file, and both row 0 and the intent sent on a tap
        // must follow the new path.
        renameSong(list, 0, "tune");
        File tune = new File(song.getParentFile(), "tune.mp3");
        assertTrue(tune.exists());
        assertEquals("tune.mp3", rows(list).get(0).split("\\|")[0]);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(tune.getPath(), ((ArrayList<MediaItem>) intent.getSerializableExtra("FOLDER_ITEMS")).get(0).getPath());

        // Index 1 is b.mp3, then c.mp3 after the first delete, which leaves d.mp3 at index 1 to be
        // renamed e.mp3.
        deleteSong(list, 1);
        deleteSong(list, 1);
        renameSong(list, 1, "e");
        assertEquals(Arrays.asList("tune.mp3|Band | Album|03:20", "e.mp3|Band | Album|03:20"), rows(list));
    }

    @Test
    public void playerControlsWrapAroundTheList() throws Exception {
        // Starts on index 2, the last song, so forward must wrap around to a.mp3 and rewind must
        // go back to c.mp3.
        MusicPlayerActivity activity = player(2, "a.mp3", "b.mp3", "c.mp3");
        View play = activity.findViewById(R.id.playy);
        View pause = activity.findViewById(R.id.pausee);
        assertEquals("c.mp3", title(activity));
        // The toolbar's title TextView is expected to scroll as a marquee, which needs it
        // selected.
        TextView titleView = find(activity.findViewById(R.id.my_toolbar), TextView.class);
        assertEquals(android.text.TextUtils.TruncateAt.MARQUEE, titleView.getEllipsize());
        assertTrue(titleView.isSelected());
        assertEquals("03:20", ((TextView) activity.findViewById(R.id.final_timing)).getText());
        // Playback starts on its own, so the pause button shows first; pause and play then swap
        // visibility on each click.
        assertEquals(View.VISIBLE, pause.getVisibility());

        pause.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());

        activity.findViewById(R.id.forward_btn).performClick();
        assertEquals("a.mp3", title(activity));
        activity.findViewById(R.id.rewind_btn).performClick();
        assertEquals("c.mp3", title(activity));
    }

    @Test
    public void completionMovesOnAndStopsAfterTheLastItem() throws Exception {
        MusicPlayerActivity activity = player(0, "a.mp3", "b.mp3");

        // Idling 201 s passes the 200 s end of a.mp3, so completion loads b.mp3. After another 202
        // s b.mp3 ends too; as the last item it stays loaded and the play button shows again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
        assertEquals("b.mp3", title(activity));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(202));
        assertEquals("b.mp3", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playy).getVisibility());
    }

    @Test
    public void playbackStartsOnceASlowPrepareHasEnded() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects each player's shadow so the test can read the player's
        // state afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A file with no media info of its own takes 50 ms to prepare, and from the moment it is
        // loaded a call that the player's state does not allow is an error.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            players.forEach(shadow -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
            return new ShadowMediaPlayer.MediaInfo(200000, 50);
        });
        MediaItem song = new MediaItem();
        song.setName("slow.mp3");
        // The file is never added through media(), so the provider set above supplies its info,
        // including the 50 ms prepare.
        song.setPath(new File(temp.getRoot(), "slow.mp3").getPath());
        Robolectric.buildActivity(MusicPlayerActivity.class, new Intent(app, MusicPlayerActivity.class)
                .putExtra("FOLDER_ITEMS", new ArrayList<>(Arrays.asList(song)))).setup();
        // 100 ms covers the 50 ms prepare, and the player must end up STARTED.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void leavingThePausedPlayerReleasesIt() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Pause, back and destroy run in that order. The player must then be released (END) and
        // the activity's visualizer field cleared.
        ActivityController<MusicPlayerActivity> controller = playerScreen(0, "a.mp3");

        controller.get().findViewById(R.id.pausee).performClick();
        controller.get().onBackPressed();
        controller.destroy();

        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertNull(controller.get().visualizer);
    }

    @Test
    public void seekingShowsTheElapsedTime() throws Exception {
        MusicPlayerActivity activity = player(0, "a.mp3");
        SeekBar seekBar = activity.findViewById(R.id.music_seek);

        // Calls the listener directly with fromUser true, as a drag would. 125000 ms reads 02:05
        // once 200 ms of posted work has run.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 125000, true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("02:05", ((TextView) activity.findViewById(R.id.starttime)).getText());
    }

    @Test
    public void visualizerDrawsTheCapturedWaveform() throws Exception {
        MusicPlayerActivity activity = player(0, "a.mp3");
        VisualizerView view = activity.findViewById(R.id.mVisualizerView);
        // Each sample is 128 + 100·sin(i/8), which lies within 28..228 before the cast to byte.
        // The source copies at most as many samples as the capture buffer holds.
        byte[] waveform = new byte[256];
        for (int i = 0; i < waveform.length; i++) {
            waveform[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
        }
        ShadowVisualizer visualizer = shadowOf(activity.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] bytes) {
                System.arraycopy(waveform, 0, bytes, 0, Math.min(bytes.length, waveform.length));
                return Visualizer.SUCCESS;
            }
        });
        // The capture hands the waveform to the visualizer's capture listener. The view is then
        // laid out at 200×200 and drawn into a bitmap.
        visualizer.triggerDataCapture();

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, 200, 200);
        view.draw(new Canvas(bitmap));
        int drawn = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                drawn += bitmap.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        // More than 1000 of the 40000 pixels must be non-zero.
        assertTrue("pixels drawn: " + drawn, drawn > 1000);
    }

    @Test
    public void refusingRecordAudioClosesThePlayer() throws Exception {
        // With RECORD_AUDIO denied, the player requests it; a denied result for request code 100
        // must then finish the activity.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MusicPlayerActivity activity = player(0, "a.mp3");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicSearchFindsTitlesAcrossFoldersAndOpensTheMatchFolder() throws Exception {
        // Three songs in two folders. Only Big Song.mp3 contains "song", which the query SONG
        // matches regardless of case.
        media("Music", "a.mp3", 1000, "Band");
        media("Podcasts", "talk.mp3", 1000, "Host");
        media("Podcasts", "Big Song.mp3", 1000, "Band");
        // The main screen is set up before search; StartTest shows this setup leaving
        // FolderListActivity.allFolders filled.
        Robolectric.buildActivity(FolderListActivity.class).setup();
        MusicSearchResultsActivity search = Robolectric.buildActivity(MusicSearchResultsActivity.class).setup().get();
        idle();
        SearchView searchView = find(search.findViewById(R.id.my_toolbar), SearchView.class);
        ListView results = search.findViewById(R.id.PhoneVideoList);

        // A query with no match shows the empty message. The query is set without submitting, so
        // the results follow the typed text.
        searchView.setQuery("zzz", false);
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_message).getVisibility());
        searchView.setQuery("SONG", false);
        assertEquals(Arrays.asList("Big Song.mp3|Band | Album|00:01"), rows(results));

        // The match opens its own folder, Podcasts, where talk.mp3 is at index 0 and the match at
        // index 1.
        results.performItemClick(null, 0, 0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("ITEM_POSITION", -1));
        assertEquals("talk.mp3", ((ArrayList<MediaItem>) intent.getSerializableExtra("FOLDER_ITEMS")).get(0).getName());
    }
}
