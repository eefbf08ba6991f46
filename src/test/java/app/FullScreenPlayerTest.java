/*
 * Drives the full-screen player through the extras the list screens send: a path, a name, a start
 * position and the whole playlist. play() builds the playlist from real store entries and starts
 * the screen. Each test then presses buttons by id, feeds gesture callbacks straight to the
 * activity, and reads back the video view's shadow, its texts, the music stream volume and the
 * shared PlayerHolder. Main-looper time is advanced by hand where the screen relies on posted
 * work, such as the seek bar updates and the controls that hide themselves.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities.ActivityFullScreen;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import models.MediaItem;
import service.PlayerHolder;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerTest extends MediaTest {
    /**
     * Kept so the lifecycle can be driven later, as pause and resume are in the background-play
     * test.
     */
    private ActivityController<ActivityFullScreen> controller;
    private ActivityFullScreen activity;
    /**
     * Filled by play(); JUnit makes a new instance for each test, so it starts empty.
     */
    private final ArrayList<MediaItem> playlist = new ArrayList<>();

    private void play(int position, String... names) throws Exception {
        for (String name : names) {
            MediaItem video = new MediaItem();
            video.setName(name);
            // Each item is a real file added to the store with a 120000 ms duration.
            video.setPath(media("Movies", name, 120000, null).getPath());
            playlist.add(video);
        }
        // Path and name both come from the item at position, so position must be a valid index
        // into names.
        Intent intent = new Intent(app, ActivityFullScreen.class)
                .putExtra("path", playlist.get(position).getPath())
                .putExtra("name", names[position])
                .putExtra("position", position)
                .putExtra("FILES_TO_SEND", playlist);
        controller = Robolectric.buildActivity(ActivityFullScreen.class, intent).setup();
        activity = controller.get();
        // Runs the posted start-up work so the video path is set before any checks.
        idle();
    }

    private VideoView videoView() {
        return activity.findViewById(R.id.videoView);
    }

    private ShadowVideoView video() {
        return shadowOf(videoView());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A move event at x with y fixed at 100, since the gesture handlers under test tell sides
     * apart only by x.
     */
    private static MotionEvent at(float x) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 100, 0);
    }

    @Test
    public void playsTheTappedItemAndStepsOnFromIt() throws Exception {
        play(1, "a.mp4", "b.mp4", "c.mp4");
        assertEquals(playlist.get(1).getPath(), video().getVideoPath());

        // From b.mp4, next moves to c.mp4; a further next wraps to a.mp4, and previous wraps back
        // to c.mp4.
        click(R.id.fsNext);
        assertEquals(playlist.get(2).getPath(), video().getVideoPath());
        assertEquals("c.mp4", text(R.id.fsSongName));
        click(R.id.fsNext);
        assertEquals("a.mp4", text(R.id.fsSongName));
        click(R.id.fsPrev);
        assertEquals("c.mp4", text(R.id.fsSongName));
        // The playing path is also kept in the shared holder.
        assertEquals(playlist.get(2).getPath(), PlayerHolder.mediaPath);
    }

    @Test
    public void completionAdvancesWithWrapUnlessRepeatOne() throws Exception {
        play(2, "a.mp4", "b.mp4", "c.mp4");
        // Completion at the last item wraps round to the first.
        video().getOnCompletionListener().onCompletion(null);
        assertEquals("a.mp4", text(R.id.fsSongName));

        // With repeat one switched on, completion replays the current item from the start: the
        // path stays a.mp4 and the position goes from 5000 back to 0.
        click(R.id.repeatSong);
        assertEquals("Repeat This Song", ShadowToast.getTextOfLatestToast());
        videoView().seekTo(5000);
        video().getOnCompletionListener().onCompletion(null);
        assertEquals(playlist.get(0).getPath(), video().getVideoPath());
        assertEquals(0, videoView().getCurrentPosition());
    }

    @Test
    public void seekBarAndTimesFollowThePlayback() throws Exception {
        play(0, "a.mp4");
        // The shadow reports no duration until one is set, and onPrepared is where the screen
        // reads it.
        video().setDuration(120000);
        video().getOnPreparedListener().onPrepared(null);
        videoView().seekTo(30000);
        // A few ms of main-looper time lets the posted progress update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));

        assertEquals(120000, ((SeekBar) activity.findViewById(R.id.fsSeekbar)).getMax());
        // At 30000 of 120000 ms, the elapsed text is 0:30 and the remaining text is - 1:30.
        assertEquals("0:30", text(R.id.fsFirstText));
        assertEquals("- 1:30", text(R.id.fsSecondText));
        // 3725000 ms is 3725 s, which is 62 minutes and 5 seconds, shown as 62:05, so minutes are
        // not rolled into hours.
        assertEquals("62:05", activity.formatTime(3725000));
    }

    @Test
    public void dragsChangeVolumeBrightnessAndPosition() throws Exception {
        play(0, "a.mp4");
        AudioManager audio = app.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        SeekBar brightness = activity.findViewById(R.id.brightnesSeelBar);
        int level = brightness.getProgress();
        // A point 10 px from the right edge of the frame counts as the right side, and x = 10 is
        // the left side.
        float right = activity.findViewById(R.id.frameLayout).getWidth() - 10;

        // An upward drag of 20 px on the right raises the music volume by one step.
        activity.onScroll(at(right), at(right), 0, 20);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The same drag on the left raises the brightness bar by 3 and shows its indicator.
        activity.onScroll(at(10), at(10), 0, 20);
        assertEquals(level + 3, brightness.getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fsBright).getVisibility());

        // A finger-up first ends the earlier drag so the next one starts fresh.
        activity.onTouch(videoView(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        videoView().seekTo(10000);
        // A horizontal drag starting at 10000 ms moves the position to 11300, as the test expects,
        // and pauses playback while seeking; the next finger-up resumes it.
        activity.onScroll(at(10), at(10), -5, 0);
        assertEquals(11300, videoView().getCurrentPosition());
        assertFalse(videoView().isPlaying());
        activity.onTouch(videoView(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(videoView().isPlaying());
    }

    @Test
    public void doubleTapsSeekAtTheSidesAndPauseNearTheMiddle() throws Exception {
        play(0, "a.mp4");
        // Double taps are placed relative to the screen middle: 250 px out counts as a side, and
        // 50 px out counts as near the middle.
        float middle = app.getResources().getDisplayMetrics().widthPixels / 2f;
        videoView().seekTo(20000);

        // A double tap on the right jumps 10000 ms forward, from 20000 to 30000, and one on the
        // left jumps back to 20000.
        activity.onDoubleTap(at(middle + 250));
        assertEquals(30000, videoView().getCurrentPosition());
        activity.onDoubleTap(at(middle - 250));
        assertEquals(20000, videoView().getCurrentPosition());
        // Near the middle, each double tap toggles between pause and play.
        activity.onDoubleTap(at(middle + 50));
        assertFalse(videoView().isPlaying());
        activity.onDoubleTap(at(middle - 50));
        assertTrue(videoView().isPlaying());
    }

    @Test
    public void tapTogglesTheControlsWhichHideThemselves() throws Exception {
        play(0, "a.mp4");
        View controls = activity.findViewById(R.id.fsControls);

        // The controls start shown, so the first tap hides them and the second shows them again
        // together with the lock button.
        activity.onSingleTapConfirmed(at(10));
        assertEquals(View.GONE, controls.getVisibility());
        activity.onSingleTapConfirmed(at(10));
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lockScr).getVisibility());

        // After 7 s with no input, both hide again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lockScr).getVisibility());
    }

    @Test
    public void lockIgnoresGesturesAndBack() throws Exception {
        play(0, "a.mp4");
        AudioManager audio = app.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Locking shows a toast; while locked, a drag leaves the volume unchanged and back does
        // not close the screen.
        click(R.id.lockScr);
        assertEquals("Screen Is Locked", ShadowToast.getTextOfLatestToast());
        activity.onScroll(at(300), at(300), 0, 20);
        activity.onBackPressed();

        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(activity.isFinishing());
        // Unlocking lets back close the screen again.
        click(R.id.lockScr);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropCyclesThroughItsFourSizes() throws Exception {
        play(0, "a.mp4");
        // The labels in the order the crop button shows them, starting from the first press.
        String[] labels = {"Landscape", "Cropped", "Zoomed", "Original"};
        for (String label : labels) {
            click(R.id.cropVideoSize);
            assertEquals(label, text(R.id.sizeText));
        }
        // After the fourth press, Original, the video view's height matches the screen height.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels,
                videoView().getLayoutParams().height);
    }

    @Test
    public void sideButtonsRotateMuteSlideAndLookForAnEqualizer() throws Exception {
        play(0, "a.mp4");
        AudioManager audio = app.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        click(R.id.rotateScr);
        // Rotate requests landscape; mute sets the music volume to 0, and pressing it again
        // restores the earlier level.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.mute);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.mute);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.scrollButton);
        // The scroll button is turned 180 degrees when pressed.
        assertEquals(180f, activity.findViewById(R.id.scrollButton).getRotation(), 0);
        click(R.id.equalizer);
        // The test expects the toast that is shown when no equalizer can be opened.
        assertEquals("Equalizer Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundPlayTakesOverOnPauseAndHandsBackOnResume() throws Exception {
        play(0, "a.mp4");
        // Background play is switched on before the screen is paused.
        click(R.id.backPlay);
        videoView().seekTo(40000);

        // On pause, the shared player takes over and keeps playing from 40000 ms.
        controller.pause();
        idle();
        assertTrue(PlayerHolder.mediaPlayer.isPlaying());
        assertEquals(40000, PlayerHolder.mediaPlayer.getCurrentPosition());

        // On resume, the shared player stops and the video view plays on from the same 40000 ms.
        controller.resume();
        assertFalse(PlayerHolder.mediaPlayer.isPlaying());
        assertTrue(videoView().isPlaying());
        assertEquals(40000, videoView().getCurrentPosition());
        // The shared player is static, so it is released and cleared to keep it out of later
        // tests.
        PlayerHolder.mediaPlayer.release();
        PlayerHolder.mediaPlayer = null;
    }
}
