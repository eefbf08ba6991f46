/*
 * Plays a list of media items passed in the launching intent, starting at a given position, and
 * draws a live visualization of the audio. onCreate wires the buttons and seek bar and prepares
 * the first item. Once the record-audio permission is held, it builds a Visualizer on the player's
 * audio session, and a delayed task links the view, adds renderers and simulates a play click.
 * Next and previous clicks wrap the index and call playItem, which resets the same player,
 * rebuilds the visualizer and repeats the delayed start. progressRunnable polls the player on the
 * shared handler, and back navigation and onDestroy clear that handler before releasing the
 * player.
 */
package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers.MarqueeToolbar;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.visualizer.VisualizerView;
import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;

import java.io.IOException;
import java.util.ArrayList;

import models.MediaItem;
import renderers.CircleRenderer;
import renderers.SpectrumRenderer;
import renderers.WaveRenderer;
import utils.MediaUtils;

public class MusicPlayerActivity  extends AppCompatActivity {

    /**
     * One MediaPlayer serves every item: playItem resets and reloads it rather than creating a new
     * one. It is set to null after release, which is what the null checks in onBackPressed,
     * onDestroy and the seek listener look for.
     */
    MediaPlayer mediaPlayer;
    /**
     * Replaced in onCreate by the list from the intent extra FOLDER_ITEMS; playItem and both
     * completion listeners index into that list.
     */
    ArrayList<MediaItem> items = new ArrayList<>();

    ImageView forwardButton, rewindButton;
    ImageView playButton, pauseButton;
    SeekBar seekBar;

    TextView startTimeView, finalTimeView;

    MediaItem currentItem;
    /**
     * Position of the current item in items. Forward and rewind wrap it, and the completion
     * listeners compare currentIndex + 1 with items.size() to detect the last item.
     */
    int  currentIndex;
    /**
     * releaseVisualizer must run before a new Visualizer is assigned, or the old one is never
     * released.
     */
    VisualizerView visualizerView;
    /**
     * Null until setupVisualizer succeeds and again after releaseVisualizer, which is why every
     * enable and disable call checks it first.
     */
    public Visualizer visualizer;
    MarqueeToolbar toolbar;

    public Handler handler = new Handler();
    /**
     * Playback position in milliseconds, as returned by getCurrentPosition; it feeds the seek bar
     * progress and the elapsed-time text.
     */
    public double currentPosition = 0;

    /**
     * Reposts itself every 100 ms while no exception occurs. Any throw skips the repost and ends
     * the loop; leaving the screen removes it from the handler.
     */
    public Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                currentPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress((int) currentPosition);

                double elapsed = currentPosition;

                // Splits milliseconds into h:m:s. For example, 3,725,000 ms gives hours 1 and
                // remainder 125,000, then minutes 2 and remainder 5,000, then seconds 5, shown as
                // 01:02:05. Under an hour only mm:ss is shown.
                int hours = (int) (elapsed / (1000 * 60 * 60));
                elapsed = elapsed % (1000 * 60 * 60);
                int minutes = (int) (elapsed / (1000 * 60));
                elapsed = elapsed % (1000 * 60);
                int seconds = (int) ((elapsed / 1000));

                startTimeView.setText(hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds));

                handler.postDelayed(this, 100); // 100ms


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Adds two CircleRenderers, each with its own Paint so their styles stay independent: a 50 px
     * stroke in blue at alpha 200 of 255, and a 12 px stroke in purple.
     */
    private void addCircleRenderers() {
        Paint paint = new Paint();
        paint.setStrokeWidth(50f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(200, 56, 138, 252));

        CircleRenderer circleBarRenderer = new CircleRenderer(16, paint, false);
        visualizerView.addRenderer(circleBarRenderer);
        /**
         * render with two different paint
         */
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(12f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(200, 181, 111, 233));
        CircleRenderer circleRenderer = new CircleRenderer(4, linePaint, true);
        visualizerView.addRenderer(circleRenderer);

    }

    private void addLineRenderers() {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(8f);
        linePaint.setAntiAlias(true);
        // With LIGHTEN, each pixel of the wave keeps the lighter of its own color and what earlier
        // renderers already drew there.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setColor(Color.argb(255, 222, 92, 143));
        WaveRenderer lineRenderer = new WaveRenderer(linePaint, 32, true);
        visualizerView.addRenderer(lineRenderer);

    }
    /**
     * Returns false without creating anything when the permission is missing. In that case a
     * request has just been issued, and a grant later recreates the activity. It needs mediaPlayer
     * to exist, because the Visualizer attaches to its audio session id.
     */
    private boolean setupVisualizer() {

        if(checkAudioPermission()==false)
            return  false;
        visualizerView = findViewById(R.id.mVisualizerView);
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // The capture size can only be changed while the Visualizer is disabled. It stays disabled
        // until the play click enables it.
        visualizer.setEnabled(false);

        // Index 1 of getCaptureSizeRange is the largest capture size the device supports.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // The flags request waveform data only, not FFT, at half the maximum capture rate, so only
        // onWaveFormDataCapture receives data. Each waveform buffer goes straight to
        // visualizerView for drawing.
        visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    }
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate)
                    {
                        visualizerView.updateVisualizer(bytes);
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);

        return  true;

    }

    /**
     * Stacks a spectrum renderer, the two circle renderers and the wave renderer on
     * visualizerView. The delayed start tasks call it after the view is linked to the player.
     */
    public void addRenderers() {
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 222, 92, 143));

        visualizerView.addRenderer(new SpectrumRenderer(paint, true));

        this.addCircleRenderers();
        this.addLineRenderers();
    }

    /**
     * Switches to items[itemIndex]. reset returns the player to Idle, which setDataSource
     * requires. prepare returns once the player is prepared, and playback is started later by the
     * delayed click. Load failures are only printed, and the UI is updated anyway.
     */
    public  void  playItem(int itemIndex)
    {
        // Throws if itemIndex is outside items; the forward and rewind listeners wrap the index
        // before calling.
        currentItem = items.get(itemIndex);
        toolbar.setTitle(currentItem.getTitle());

        // The duration text comes from the item's own metadata, not from the prepared player, so
        // it is set even if loading fails below.
        finalTimeView.setText(MediaUtils.formatDuration(currentItem.getDuration()));

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentItem.getPath());

            mediaPlayer.prepare();
            // Starts the prepared item at 100 ms rather than at zero.
            mediaPlayer.seekTo(100);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        seekBar.setEnabled(true);
        seekBar.setMax(currentItem.getDuration());

        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);

        // Released before setupVisualizer replaces the field for the same player session.
        releaseVisualizer();
        // Without the permission, nothing is linked or auto-started here. The player stays
        // prepared, and the progress loop below still runs.
        if(setupVisualizer()) {

            visualizerView.link(mediaPlayer);

            // Posted on the activity's handler, so leaving the screen can cancel it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerActivity.this.addRenderers();
                    visualizerView.setEnabled(true);
                    // Runs playButton's listener: it starts the player, enables the visualizer and
                    // posts the progress loop.
                    playButton.performClick();

                    // Registered on each delayed start. At the last item it stops and shows the
                    // play button; otherwise it advances by simulating a forward click, which
                    // calls playItem.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {


                            // With 3 items and currentIndex 2, 2 + 1 equals 3, so playback stops
                            // here. It does not wrap to index 0 the way a manual forward click
                            // would.
                            if (currentIndex + 1 == items.size()) {
                                playButton.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.INVISIBLE);

                                if (visualizer != null)
                                    visualizer.setEnabled(false);

                            } else {

                                forwardButton.performClick();
                            }
                        }
                    });

                }
            }, 1000);
        }

        // Shows the new item's start position at once; progressRunnable keeps the bar updated from
        // then on.
        currentPosition = mediaPlayer.getCurrentPosition();
        seekBar.setProgress((int) currentPosition);
        handler.postDelayed(progressRunnable , 100 );

    }
    /**
     * Below API 23, permissions are granted at install, so the check is skipped and true is
     * returned. Otherwise it returns false and asks for permission; the answer arrives later in
     * onRequestPermissionsResult with request code 100.
     */
    public  boolean checkAudioPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                         100);

                return  false;

            }
        }
        return  true;
    }
    /**
     * Can be called repeatedly: the null check and the reset to null make a second call do
     * nothing.
     */
    public void releaseVisualizer() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }
    /**
     * Stores the MarqueeToolbar in the toolbar field that playItem and onResume use for the title,
     * so it must run before either of them.
     */
    public  void setupToolbar()
    {
        toolbar=findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);

    }

    @Override
    public void onBackPressed() {
        // Cancels the progress loop and a pending delayed start before the player goes.
        handler.removeCallbacksAndMessages(null);

        // Only a playing player is stopped and released here; onDestroy releases it otherwise.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            if (visualizer != null )
                visualizer.setEnabled(false);

            // Stops and releases only a playing player. Nulling the field makes onDestroy skip the
            // second release.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views must be found before the listeners use them. The intent must carry
        // FOLDER_ITEMS, and ITEM_POSITION (default 0) must be a valid index into that list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplayercontrols);

        setupToolbar();
        playButton = findViewById(R.id.playy);
        pauseButton = findViewById(R.id.pausee);
        startTimeView = findViewById(R.id.starttime);
        finalTimeView = findViewById(R.id.final_timing);
        seekBar = findViewById(R.id.music_seek);
        forwardButton = findViewById(R.id.forward_btn);
        rewindButton = findViewById(R.id.rewind_btn);
         //seekbar initial set
        seekBar.setEnabled(false);

        //play pause button initial set
        pauseButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);

        // initializing the mediaplayer object
        mediaPlayer = new MediaPlayer();
        mediaPlayer.seekTo(100);

        // The unchecked cast relies on the sender putting an ArrayList<MediaItem> in the extra, as
        // MusicSearchResultsActivity does with a folder list.
        items = (ArrayList<MediaItem>) getIntent().getSerializableExtra("FOLDER_ITEMS");
        currentIndex = getIntent().getIntExtra("ITEM_POSITION", 0);

        currentItem = items.get(currentIndex);
        finalTimeView.setText(MediaUtils.formatDuration(currentItem.getDuration()));

        //play button click
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                seekBar.setEnabled(true);
                seekBar.setMax(currentItem.getDuration());
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);

                // Valid only after a successful prepare, in onCreate or in playItem.
                mediaPlayer.start();

                if (visualizer != null )
                    visualizer.setEnabled(true);

                currentPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress((int) currentPosition);
                handler.postDelayed(progressRunnable , 100 );
            }
        });


        //pause button click
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (visualizer != null )
                    visualizer.setEnabled(false);

                pauseButton.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                // pause keeps the position. progressRunnable keeps reposting while paused, so the
                // time text stays at the paused position.
                mediaPlayer.pause();
            }
        });

        //next button click
        forwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Wraps forward: with 5 items, index 4 goes to 0.
                currentIndex = currentIndex + 1 == items.size() ? 0 : currentIndex + 1;
                playItem(currentIndex);

            }
        });

        //previous Button click
        rewindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Wraps backward: index 0 goes to the last item, items.size() - 1.
                currentIndex = currentIndex == 0 ? items.size() - 1 : currentIndex - 1;
                playItem(currentIndex);
            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress = 0;
            // When Progress value changed.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if(mediaPlayer!=null ) {
                    // progressRunnable calls setProgress every 100 ms. Without this check, each of
                    // those calls would make the player seek to its own position.
                    if (fromUser) {
                        // We're not interested in programmatically generated changes to
                        // the progress bar's position.
                        lastProgress = progress;
                        mediaPlayer.seekTo(progress);
                    }
                }
            }

            // Notification that the user has started a touch gesture.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Notification that the user has finished a touch gesture
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        try {
            mediaPlayer.setDataSource(currentItem.getPath());

            mediaPlayer.prepare();
            mediaPlayer.seekTo(100);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stops here when the permission is still pending. A grant recreates the activity, which
        // runs onCreate again with the same intent, and this time the check passes.
        if(setupVisualizer()==false) return;
        // Unlike playItem, this start links the view inside the delayed task, waits only 5 ms and
        // does not call visualizerView.setEnabled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                visualizerView.link(mediaPlayer);
                MusicPlayerActivity.this.addRenderers();
                playButton.performClick();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {


                        if (currentIndex + 1 == items.size()) {
                            playButton.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.INVISIBLE);

                            if (visualizer != null )
                                 visualizer.setEnabled(false);

                        } else {

                            forwardButton.performClick();
                        }
                    }
                });
            }
        }, 5);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the toolbar's up arrow through onBackPressed, so it gets the same handler and
        // player cleanup as the back key.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();

                } else {
                    finish();
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending progress polls and delayed starts first, so none of them run against the
        // released player or visualizer.
        handler.removeCallbacksAndMessages(null);
        releaseVisualizer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts back the title of whichever item was last loaded, since that may have changed from
        // the one set in onCreate.
        toolbar.setTitle(currentItem.getTitle());

    }

}
