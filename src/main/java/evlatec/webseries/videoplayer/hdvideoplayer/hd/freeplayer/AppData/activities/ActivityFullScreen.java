/*
 * A full-screen video player screen that plays the file named by the "path" extra and steps
 * through the MediaItem list passed as "FILES_TO_SEND". onCreate wires everything in a fixed
 * order: bindViews, startPlayback, setupClickListeners, setupPlayer. After that the screen reacts
 * to controls that hide themselves, drag gestures for volume, brightness and seeking, and double
 * taps for skipping or pausing. A set of shared flags (playing, unlocked, controlsShown, seeking,
 * gestureActive) ties the listeners together and decides which action each touch takes. When the
 * screen is left with background play on, the position is passed to the static MediaPlayer held by
 * PlayerHolder, and onResume takes it back.
 */
package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import models.MediaItem;
import service.PlayerHolder;
import androidx.core.view.MotionEventCompat;
import app.progress.WatchProgress;

/**
 * The activity is its own touch listener and its own gesture listener. Touches on frameLayout
 * reach onTouch, which passes them to the GestureDetector. The detector then calls back onScroll,
 * onDoubleTap and onSingleTapConfirmed. Because the listener also implements OnDoubleTapListener,
 * GestureDetector registers it for double taps on its own.
 */
public class ActivityFullScreen extends AppCompatActivity
        implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    AudioManager audioManager;
    TextView songNameText;
    /**
     * Used only while the screen is locked and the controls are hidden: each confirmed single tap
     * flips it, which shows or hides the lock button.
     */
    boolean tapToggle = true;
    FrameLayout frameLayout;
    GestureDetector gestureDetector;
    /**
     * Set only by hideControls and showControls. It decides what a single tap does and whether a
     * double tap restarts the auto-hide timer.
     */
    boolean controlsShown = true;
    /**
     * Holds the most recently scheduled hide task, so removeCallbacks can cancel only that one.
     */
    Runnable hideControlsTask;
    SeekBar brightnessSeekBar;
    SeekBar volumeSeekBar;
    public static String lastPath;
    public static int lastIndex;
    public static int openedFrom;
    /**
     * Set from the display metrics in setupClickListeners and used by crop modes 3 and 4 as raw
     * pixel sizes.
     */
    int screenHeight;
    int screenWidth;
    /**
     * Read from the system brightness setting, with 0 as the default if the setting is absent.
     */
    int initialBrightness;
    /**
     * The music-stream volume read in bindViews. Unmuting restores this level, not whatever level
     * was set just before muting.
     */
    int originalVolume;
    /**
     * Cycles 1 → 2 → 3 → 4 → 1 on each crop button tap; each value selects one hard-coded
     * VideoView size.
     */
    int cropMode = 1;
    String currentPath;
    String songName;
    /**
     * Index into playlist of the item now playing. It is read from the "position" extra and wraps
     * at both ends in next, previous and on completion.
     */
    int playlistIndex;
    ArrayList<MediaItem> playlist;
    boolean scrollExpanded = false;
    boolean muted = false;
    /**
     * The two flags keep each drag to one kind of gesture. A horizontal seek sets seeking, which
     * blocks the volume and brightness branches. A vertical change sets gestureActive, which
     * blocks seeking. onTouch clears both on ACTION_UP.
     */
    boolean seeking = false;
    boolean gestureActive = false;
    boolean backgroundPlay = false;
    boolean repeatOne = false;
    boolean landscape = true;
    boolean unlocked = true;
    TextView volumeText;
    LinearLayout volumeLayout;
    /**
     * Playback position in ms, saved in onPause and restored in onResume. It is 0 before the first
     * pause.
     */
    int savedPosition;
    /**
     * The state the user chose, which is separate from videoView.isPlaying(). Seeks and drags
     * pause the video for a moment, and this flag decides whether playback resumes after them.
     */
    boolean playing = true;
    TextView forwardText;

    @Override
    public void onBackPressed() {
        // While the screen is locked, the back key does nothing at all.
        if (unlocked) {
            super.onPause();
            savedPosition = videoView.getCurrentPosition();
            // With background play on, the audio carries on in the shared PlayerHolder player from
            // the video's current position before the screen closes. If preparing fails, the stack
            // trace is printed and the screen still closes.
            if (backgroundPlay) {
                if (PlayerHolder.mediaPlayer == null) {
                    // prepare() blocks until the file is ready, so seekTo and start can follow at
                    // once on the new player.
                    PlayerHolder.mediaPlayer = new MediaPlayer();
                    try {
                        PlayerHolder.mediaPlayer.setDataSource(currentPath);
                        PlayerHolder.mediaPlayer.prepare();
                        PlayerHolder.mediaPlayer.seekTo(videoView.getCurrentPosition());
                        PlayerHolder.mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    PlayerHolder.mediaPlayer.seekTo(videoView.getCurrentPosition());
                    PlayerHolder.mediaPlayer.start();
                }
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Creates the handler that updateProgress posts to. The first progress update comes from
     * onPrepared, so the handler exists before any update is posted.
     */
    public void setupPlayer() {
        handler = new Handler();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seekbar range is the duration in ms, so progress maps directly to a
                // position. For a 90,000 ms video the max is 90000, and dragging to 45000 seeks to
                // 0:45.
                seekbar.setMax(videoView.getDuration());
                videoView.start();
                updateProgress();
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the video. The setProgress calls from updateProgress also
                // land here, and without this check they would trigger seekTo over and over.
                if (fromUser) {
                    updateProgress();
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the thumb is held. onStopTrackingTouch resumes only if the
                // playing flag says the user had not paused.
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.ic_play);
                updateProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playing) {
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                    videoView.start();
                    updateProgress();
                }
            }
        });
    }

    public void setupClickListeners() {
        // The screen size is captured once, in the orientation at the time of the call, and the
        // crop button reuses it later.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon, the video state and the playing flag change together, because other
                // handlers rely on the flag matching the video.
                if (playing) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    playing = false;
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                    playing = true;
                }
                updateProgress();
            }
        });
        // These handlers assume the playlist extra is present and non-empty, since every branch
        // reads from it by index.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.stopPlayback();
                // Advances with wraparound. With 5 items, index 3 goes to 4, and index 4 goes back
                // to 0.
                if (playlistIndex < playlist.size() - 1) {
                    currentPath = playlist.get(playlistIndex + 1).getPath();
                    playlistIndex++;
                } else {
                    playlistIndex = 0;
                    currentPath = playlist.get(0).getPath();
                }
                videoView.setVideoPath(currentPath);
                videoView.start();
                // The new path is stored in PlayerHolder before the service starts, so the service
                // sees the item that is now playing.
                PlayerHolder.mediaPath = currentPath;
                startPlaybackService();
                playPauseButton.setImageResource(R.drawable.ic_pause);
                playing = true;
                songName = playlist.get(playlistIndex).getName();
                songNameText.setText(songName);
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.stopPlayback();
                // Steps back with wraparound. With 5 items, index 3 goes to 2, and index 0 goes to
                // 4.
                if (playlistIndex < playlist.size() && playlistIndex > 0) {
                    currentPath = playlist.get(playlistIndex - 1).getPath();
                    playlistIndex--;
                } else {
                    playlistIndex = playlist.size() - 1;
                    currentPath = playlist.get(playlistIndex).getPath();
                }
                videoView.setVideoPath(currentPath);
                videoView.start();
                PlayerHolder.mediaPath = currentPath;
                startPlaybackService();
                playPauseButton.setImageResource(R.drawable.ic_pause);
                playing = true;
                songName = playlist.get(playlistIndex).getName();
                songNameText.setText(songName);
            }
        });
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking hides the controls. While locked, onScroll, onDoubleTap and the back key
                // are ignored, and single taps only flip the lock button's visibility. Unlocking
                // shows the controls again and restarts the 6 s auto-hide timer.
                if (unlocked) {
                    hideControls();
                    lockButton.setImageResource(R.drawable.ic_lock);
                    Toast.makeText(ActivityFullScreen.this, "Screen Is Locked",
                            Toast.LENGTH_SHORT).show();
                    unlocked = false;
                } else {
                    showControls();
                    lockButton.setImageResource(R.drawable.ic_unlock);
                    Toast.makeText(ActivityFullScreen.this, "Screen Is Unlocked",
                            Toast.LENGTH_SHORT).show();
                    unlocked = true;
                    scheduleHideControls();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // In repeat-one mode the same item restarts from 0. Otherwise the code advances
                // exactly as the next button does, wrapping to the first item after the last.
                if (repeatOne) {
                    videoView.seekTo(0);
                    videoView.start();
                    updateProgress();
                    return;
                }
                if (playlistIndex < playlist.size() - 1) {
                    currentPath = playlist.get(playlistIndex + 1).getPath();
                    playlistIndex++;
                } else {
                    playlistIndex = 0;
                    currentPath = playlist.get(0).getPath();
                }
                videoView.setVideoPath(currentPath);
                videoView.start();
                PlayerHolder.mediaPath = currentPath;
                startPlaybackService();
                playPauseButton.setImageResource(R.drawable.ic_pause);
                playing = true;
                songName = playlist.get(playlistIndex).getName();
                songNameText.setText(songName);
            }
        });
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!repeatOne) {
                    repeatButton.setImageResource(R.drawable.ic_repeatone);
                    Toast.makeText(ActivityFullScreen.this, "Repeat This Song",
                            Toast.LENGTH_SHORT).show();
                    repeatOne = true;
                } else {
                    repeatButton.setImageResource(R.drawable.ic_repeat);
                    Toast.makeText(ActivityFullScreen.this, "Repeat Is Disabled",
                            Toast.LENGTH_SHORT).show();
                    repeatOne = false;
                }
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only requests the opposite orientation. The landscape flag is first set from the
                // real configuration at the end of onCreate.
                if (landscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    landscape = false;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscape = true;
                }
            }
        });
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sizes are raw pixels written straight into the VideoView's layout params. Mode 2
                // changes only the height, so the width stays at whatever it was before. Mode 3
                // sets 1500×1500. Mode 4 sets the screen size plus 1000 on each side, and the next
                // tap returns to the screen size.
                if (cropMode == 1) {
                    videoView.getLayoutParams().height = 2000;
                    cropButton.setImageResource(R.drawable.ic_crop_landscape);
                    sizeText.setVisibility(View.VISIBLE);
                    sizeText.setText("Landscape");
                    cropMode = 2;
                } else if (cropMode == 2) {
                    videoView.getLayoutParams().height = 1500;
                    videoView.getLayoutParams().width = 1500;
                    cropButton.setImageResource(R.drawable.ic_crop_smallest);
                    sizeText.setVisibility(View.VISIBLE);
                    sizeText.setText("Cropped");
                    cropMode = 3;
                } else if (cropMode == 3) {
                    videoView.getLayoutParams().height = screenHeight + 1000;
                    videoView.getLayoutParams().width = screenWidth + 1000;
                    cropButton.setImageResource(R.drawable.ic_crop_maximum);
                    sizeText.setVisibility(View.VISIBLE);
                    sizeText.setText("Zoomed");
                    cropMode = 4;
                } else if (cropMode == 4) {
                    videoView.getLayoutParams().height = screenHeight;
                    videoView.getLayoutParams().width = screenWidth;
                    cropButton.setImageResource(R.drawable.ic_crop_video);
                    sizeText.setVisibility(View.VISIBLE);
                    sizeText.setText("Original");
                    cropMode = 1;
                }
                // Each tap shows the mode label, and the label hides again after 700 ms.
                hideSizeTextLater();
            }
        });
        scrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // slideButtons(0) moves the side buttons 180 px to the left. The arrow's rotation
                // shows which state the buttons are in.
                if (!scrollExpanded) {
                    slideButtons(0);
                    scrollButton.setRotation(180);
                    scrollExpanded = true;
                } else {
                    slideButtons(1);
                    scrollButton.setRotation(360);
                    scrollExpanded = false;
                }
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Muting sets the music stream to 0. Unmuting writes back originalVolume.
                if (muted) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                    muted = false;
                    muteButton.setImageResource(R.drawable.ic_volumeup);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    muted = true;
                    muteButton.setImageResource(R.drawable.ic_volume_off);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() skips onBackPressed, but onPause still runs as the screen closes, so
                // the background hand-off happens there when enabled.
                finish();
            }
        });
        backPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read by onPause and onBackPressed when the screen is left.
                if (!backgroundPlay) {
                    backPlayButton.setImageResource(R.drawable.ic_back_play_selected);
                    Toast.makeText(ActivityFullScreen.this, "Background Play Is Enabled",
                            Toast.LENGTH_SHORT).show();
                    backgroundPlay = true;
                } else {
                    backPlayButton.setImageResource(R.drawable.ic_back_play);
                    Toast.makeText(ActivityFullScreen.this, "Background Play Is Disabled",
                            Toast.LENGTH_SHORT).show();
                    backgroundPlay = false;
                }
            }
        });
        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the system for an audio-effect control panel. resolveActivity checks that
                // some installed app handles the intent before it is started.
                Intent intent = new Intent();
                intent.setAction(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // Passing the VideoView's audio session id lets the panel apply its
                        // effects to this video's sound.
                        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
                                videoView.getAudioSessionId());
                        startActivityForResult(intent, 100);
                    } else {
                        // Below API 18 the button is disabled instead of opening a panel.
                        equalizerButton.setEnabled(false);
                    }
                } else {
                    Toast.makeText(ActivityFullScreen.this, "Equalizer Not Found",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupBrightness() {
        initialBrightness = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        brightnessSeekBar.setProgress(initialBrightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The window brightness is a fraction, progress / 100. If the bar's max is 100,
                // progress 50 gives 0.5. This changes only this window, not the system setting.
                float brightnessValue = progress / 100f;
                if (initialBrightness < 0) {
                    initialBrightness = 0;
                } else if (initialBrightness > 255) {
                    initialBrightness = 255;
                }
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = brightnessValue;
                getWindow().setAttributes(lp);
                // Icon bands: up to 30 low, up to 55 second level, up to 70 third level, above 70
                // high.
                if (progress <= 30) {
                    brightnessIcon.setImageResource(R.drawable.ic_brightness_low);
                } else if (progress <= 55) {
                    brightnessIcon.setImageResource(R.drawable.ic_brightness_2);
                } else if (progress <= 70) {
                    brightnessIcon.setImageResource(R.drawable.ic_brightness_3);
                } else if (progress > 70) {
                    brightnessIcon.setImageResource(R.drawable.ic_brightness_high);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Setting the progress to half of max fires the listener above, so the screen starts at
        // that brightness, not at the system value.
        brightnessSeekBar.setProgress(brightnessSeekBar.getMax() / 2);
    }

    private void setupVolume() {
        // If any step throws, the rest of the volume setup is skipped with no message.
        try {
            // The bar's range matches the music stream's own steps, so a progress value can be
            // written straight to setStreamVolume.
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every progress change writes the volume, including changes made with
                    // setProgress from onScroll. Icon bands: 0 off, 1–4 low, 5–10 medium, above 10
                    // high.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    if (progress == 0) {
                        volumeIcon.setImageResource(R.drawable.ic_volume_off);
                    } else if (progress <= 4) {
                        volumeIcon.setImageResource(R.drawable.ic_volume_low);
                    } else if (progress <= 10) {
                        volumeIcon.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        volumeIcon.setImageResource(R.drawable.ic_volumeup);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Posts the repeating progress updates started by updateProgress.
     */
    Handler handler;

    private void startPlayback() {
        // The first video comes from the "path" extra, not from the playlist at "position". The
        // playlist is used only by next, previous and completion.
        String path = getIntent().getStringExtra("path");
        this.currentPath = path;
        // The service is started only when a path arrived, and PlayerHolder.mediaPath is set first
        // so the service can read it.
        if (path != null) {
            PlayerHolder.mediaPath = this.currentPath;
            startPlaybackService();
        }
        videoView.setVideoPath(currentPath);
        // start() takes effect once the VideoView has prepared the file. The auto-hide timer needs
        // controlsHandler, which onCreate creates before calling this method.
        videoView.start();
        scheduleHideControls();
        songNameText.setText(getIntent().getStringExtra("name"));
        // Brightness and volume setup need the seekbars and icons, which bindViews has already
        // found.
        setupBrightness();
        setupVolume();
    }

    /**
     * Must run before any other setup, because every later method uses these view fields. It also
     * makes frameLayout send its touches to this activity, keeps the screen on, and sets the mute
     * icon from the current music volume.
     */
    private void bindViews() {
        videoView = findViewById(R.id.videoView);
        playPauseButton = findViewById(R.id.fsPause);
        nextButton = findViewById(R.id.fsNext);
        prevButton = findViewById(R.id.fsPrev);
        seekbar = findViewById(R.id.fsSeekbar);
        songNameText = findViewById(R.id.fsSongName);
        leftText = findViewById(R.id.fsFirstText);
        rightText = findViewById(R.id.fsSecondText);
        frameLayout = findViewById(R.id.frameLayout);
        layoutControls = findViewById(R.id.fsControls);
        topBar = findViewById(R.id.fsTopBar);
        lockButton = findViewById(R.id.lockScr);
        rotateButton = findViewById(R.id.rotateScr);
        repeatButton = findViewById(R.id.repeatSong);
        brightnessText = findViewById(R.id.fsBrigh);
        brightnessSeekBar = findViewById(R.id.brightnesSeelBar);
        brightnessLayout = findViewById(R.id.fsBright);
        volumeLayout = findViewById(R.id.fsSound);
        volumeSeekBar = findViewById(R.id.volumeSeelBar);
        volumeText = findViewById(R.id.fsVolum);
        brightnessIcon = findViewById(R.id.brightShow);
        volumeIcon = findViewById(R.id.soundShow);
        cropButton = findViewById(R.id.cropVideoSize);
        sizeText = findViewById(R.id.sizeText);
        scrollButton = findViewById(R.id.scrollButton);
        forwardText = findViewById(R.id.fsIncre);
        rewindText = findViewById(R.id.fsDecre);
        muteButton = findViewById(R.id.mute);
        backButton = findViewById(R.id.fsGoBack);
        backPlayButton = findViewById(R.id.backPlay);
        equalizerButton = findViewById(R.id.equalizer);
        frameLayout.setOnTouchListener(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gestureDetector = new GestureDetector(this, this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // A volume of 0 at start shows the muted icon, but the muted flag stays false.
            if (originalVolume > 0) {
                muteButton.setImageResource(R.drawable.ic_volumeup);
            } else {
                muteButton.setImageResource(R.drawable.ic_volume_off);
            }
        }
    }

    /**
     * View references filled in by bindViews and read by every listener in the class.
     */
    VideoView videoView;
    ImageView playPauseButton;
    ImageView nextButton;
    ImageView prevButton;
    SeekBar seekbar;
    TextView leftText;
    TextView rightText;
    RelativeLayout layoutControls;
    RelativeLayout topBar;
    ImageView lockButton;
    ImageView rotateButton;
    ImageView repeatButton;
    TextView brightnessText;
    LinearLayout brightnessLayout;
    ImageView brightnessIcon;
    ImageView volumeIcon;
    ImageView cropButton;
    TextView sizeText;
    ImageView scrollButton;
    TextView rewindText;
    ImageView muteButton;
    ImageView backButton;
    ImageView backPlayButton;
    ImageView equalizerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen);
        // Unchecked cast of the serialized list of MediaItem objects. A missing "position" extra
        // means index 0.
        playlist = (ArrayList<MediaItem>) getIntent().getSerializableExtra("FILES_TO_SEND");
        playlistIndex = getIntent().getIntExtra("position", 0);
        // controlsHandler must exist before startPlayback, because startPlayback calls
        // scheduleHideControls.
        controlsHandler = new Handler();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Order matters: views are bound first, playback starts second, and the listeners and the
        // onPrepared handler are attached after that.
        bindViews();
        startPlayback();
        setupClickListeners();
        setupPlayer();
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every touch goes through the detector first. On any event other than ACTION_UP, true is
        // returned so the frame keeps receiving the rest of the gesture.
        gestureDetector.onTouchEvent(motionEvent);
        if (MotionEventCompat.getActionMasked(motionEvent) != MotionEvent.ACTION_UP) {
            return true;
        }
        // When the finger lifts, the gesture locks are cleared, the volume and brightness overlays
        // are hidden, and playback resumes if the user had not paused it. Seek drags pause the
        // video while they run.
        seeking = false;
        gestureActive = false;
        brightnessLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
        if (playing) {
            videoView.start();
            playPauseButton.setImageResource(R.drawable.ic_pause);
            updateProgress();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceY is the previous y minus the current y, so moving the finger up gives a
        // positive value. Each scroll event that moves more than 11 px vertically is one step. The
        // drag's starting x, e1, decides whether it counts as the left half or the right half.
        float levelThreshold = 11.0f;
        float halfWidth = frameLayout.getWidth() / 2.0f;
        if (unlocked) {
            // Vertical drag on the right half changes the volume
            if (distanceY > levelThreshold && e1.getX() > halfWidth && !seeking) {
                gestureActive = true;
                brightnessLayout.setVisibility(View.GONE);
                // Each step changes the music stream by one level, then copies the result into the
                // volume seekbar and the label.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, 0);
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                volumeLayout.setVisibility(View.VISIBLE);
                volumeText.setText("" + volumeSeekBar.getProgress());
                return true;
            }
            if (-distanceY > levelThreshold && e1.getX() > halfWidth && !seeking) {
                gestureActive = true;
                brightnessLayout.setVisibility(View.GONE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0);
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                volumeLayout.setVisibility(View.VISIBLE);
                volumeText.setText("" + volumeSeekBar.getProgress());
                return true;
            }
            // Vertical drag on the left half changes the brightness
            if (distanceY > levelThreshold && e1.getX() < halfWidth && !seeking) {
                gestureActive = true;
                volumeLayout.setVisibility(View.GONE);
                // Each step moves the brightness bar by 3. The seekbar listener turns that into
                // the window brightness. The label shows progress / 7, so progress 70 shows 10.
                brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() + 3);
                brightnessLayout.setVisibility(View.VISIBLE);
                brightnessText.setText("" + (brightnessSeekBar.getProgress() / 7));
                return true;
            }
            // This branch has no return. It still skips the horizontal checks below, because
            // gestureActive has just been set to true.
            if (-distanceY > levelThreshold && e1.getX() < halfWidth && !seeking) {
                gestureActive = true;
                volumeLayout.setVisibility(View.GONE);
                brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() - 3);
                brightnessLayout.setVisibility(View.VISIBLE);
                brightnessText.setText("" + (brightnessSeekBar.getProgress() / 7));
            }
            // Horizontal drag seeks the video
            float seekThreshold = 1.0f;
            // distanceX is positive when the finger moves left, which rewinds. Each event moving
            // more than 1 px jumps 1300 ms and pauses playback until ACTION_UP. The controls and
            // lock button are shown while seeking.
            if (distanceX > seekThreshold && !gestureActive) {
                videoView.seekTo(videoView.getCurrentPosition() - 1300);
                seeking = true;
                showControls();
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.ic_play);
                lockButton.setVisibility(View.VISIBLE);
                updateProgress();
                return true;
            }
            if (-distanceX > seekThreshold && !gestureActive) {
                videoView.seekTo(videoView.getCurrentPosition() + 1300);
                seeking = true;
                showControls();
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.ic_play);
                lockButton.setVisibility(View.VISIBLE);
                updateProgress();
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!unlocked) {
            return true;
        }
        // The zones are measured from the centre of the display. On a 1080 px wide screen, x > 740
        // skips forward 10 s, 540 < x ≤ 740 or 340 ≤ x < 540 toggles pause, and x < 340 rewinds 10
        // s. Exactly x = 540 does nothing.
        float halfWidth = getResources().getDisplayMetrics().widthPixels / 2.0f;
        if (e.getX() > halfWidth) {
            if (e.getX() > halfWidth + 200.0f) {
                videoView.seekTo(videoView.getCurrentPosition() + 10000);
                forwardText.setVisibility(View.VISIBLE);
                // The forward marker hides again 700 ms after the skip.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forwardText.setVisibility(View.GONE);
                    }
                }, 700);
            } else {
                if (playing) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    playing = false;
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                    playing = true;
                }
                updateProgress();
            }
        }
        if (e.getX() < halfWidth) {
            if (e.getX() < halfWidth - 200.0f) {
                videoView.seekTo(videoView.getCurrentPosition() - 10000);
                rewindText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewindText.setVisibility(View.GONE);
                    }
                }, 700);
            } else {
                if (playing) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    playing = false;
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                    playing = true;
                }
                updateProgress();
            }
        }
        // A double tap while the controls are visible cancels the pending hide and starts a new 6
        // s timer.
        if (controlsShown) {
            controlsHandler.removeCallbacks(hideControlsTask);
            scheduleHideControls();
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Four cases. Visible controls are hidden along with the lock button, and the timer is
        // cancelled. Hidden controls on an unlocked screen are shown and get a new timer. On a
        // locked screen, taps only toggle the lock button through tapToggle.
        if (controlsShown) {
            hideControls();
            scrollButton.setRotation(360);
            scrollExpanded = false;
            lockButton.setVisibility(View.GONE);
            controlsHandler.removeCallbacks(hideControlsTask);
        } else if (unlocked) {
            showControls();
            scheduleHideControls();
            lockButton.setVisibility(View.VISIBLE);
        } else if (tapToggle) {
            lockButton.setVisibility(View.GONE);
            tapToggle = false;
        } else {
            lockButton.setVisibility(View.VISIBLE);
            tapToggle = true;
        }
        // On every tap the side buttons slide back to their resting place, to match scrollExpanded
        // and the arrow rotation reset above.
        slideButtons(1);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    /**
     * Direction 1 moves the side buttons back to translation 0. Any other value moves them 180 px
     * left. Both animations take 300 ms.
     */
    public void slideButtons(int direction) {
        if (direction == 1) {
            rotateButton.animate().translationX(0).setDuration(300);
            muteButton.animate().translationX(0).setDuration(300);
            backPlayButton.animate().translationX(0).setDuration(300);
            equalizerButton.animate().translationX(0).setDuration(300);
            lockButton.animate().translationX(0).setDuration(300);
            repeatButton.animate().translationX(0).setDuration(300);
            scrollButton.animate().translationX(0).setDuration(300);
        } else {
            rotateButton.animate().translationX(-180).setDuration(300);
            muteButton.animate().translationX(-180).setDuration(300);
            backPlayButton.animate().translationX(-180).setDuration(300);
            equalizerButton.animate().translationX(-180).setDuration(300);
            lockButton.animate().translationX(-180).setDuration(300);
            repeatButton.animate().translationX(-180).setDuration(300);
            scrollButton.animate().translationX(-180).setDuration(300);
        }
    }

    /**
     * Minutes are never wrapped into hours. 75,500 ms gives "1:15", 5,000 gives "0:05", and
     * 3,725,000 gives "62:05". Seconds below 10 get a leading zero.
     */
    public String formatTime(int millis) {
        int seconds = (millis / 1000) % 60;
        int minutes = (millis / 1000) / 60;
        String result = minutes + ":";
        if (seconds < 10) {
            result += "0";
        }
        return result + seconds;
    }

    public void hideSizeTextLater() {
        // Hides the crop-mode label 700 ms after a crop change.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sizeText.setVisibility(View.GONE);
            }
        }, 700);
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Sets the seekbar from the current position. While the video plays, it posts a runnable 1 ms
     * later that calls this method again and then refreshes the elapsed and remaining labels. The
     * chain stops once isPlaying() is false, so every resume point calls this method again.
     */
    public void updateProgress() {
        seekbar.setProgress(videoView.getCurrentPosition());
        if (videoView.isPlaying()) {
            Runnable runnable = new Runnable() {
                public void run() {
                    updateProgress();
                    leftText.setText(formatTime(videoView.getCurrentPosition()));
                    // The right label shows the remaining time, duration minus position, with a
                    // leading "- ".
                    rightText.setText("- " + formatTime(videoView.getDuration() - videoView.getCurrentPosition()));
                }
            };
            handler.postDelayed(runnable, 1);
        }
    }

    /**
     * The lock button is not included here. Callers show or hide it themselves so it can stay
     * visible while the screen is locked.
     */
    public void hideControls() {
        nextButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.GONE);
        layoutControls.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
        repeatButton.setVisibility(View.GONE);
        muteButton.setVisibility(View.GONE);
        backPlayButton.setVisibility(View.GONE);
        equalizerButton.setVisibility(View.GONE);
        scrollButton.setVisibility(View.GONE);
        controlsShown = false;
    }

    public void showControls() {
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.VISIBLE);
        layoutControls.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        repeatButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);
        backPlayButton.setVisibility(View.VISIBLE);
        equalizerButton.setVisibility(View.VISIBLE);
        scrollButton.setVisibility(View.VISIBLE);
        controlsShown = true;
    }

    Handler controlsHandler;

    /**
     * Each call makes a new task and stores it in hideControlsTask. removeCallbacks can then
     * cancel only the latest one, so any earlier task still pending will run.
     */
    public void scheduleHideControls() {
        hideControlsTask = new HideControlsRunnable();
        controlsHandler.postDelayed(hideControlsTask, 6000);
    }

    private class HideControlsRunnable implements Runnable {
        @Override
        public void run() {
            // Hides the full control set, including the lock button, after 6 s without a reset.
            hideControls();
            lockButton.setVisibility(View.GONE);
        }
    }

    /**
     * PlayerHolder is started and stopped as a Service with an explicit intent. Callers set
     * PlayerHolder.mediaPath before calling this.
     */
    public void startPlaybackService() {
        startService(new Intent(this, PlayerHolder.class));
    }

    public void stopPlaybackService() {
        stopService(new Intent(this, PlayerHolder.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared player is stopped and released only while PlayerHolder reports it is active
        // in the background. The field is cleared to null so a later screen builds a fresh player.
        if (PlayerHolder.mediaPlayer != null && PlayerHolder.backgroundActive) {
            PlayerHolder.mediaPlayer.stop();
            PlayerHolder.mediaPlayer.release();
            PlayerHolder.mediaPlayer = null;
        }
        stopPlaybackService();
    }

    @Override
    public void onPause() {
        super.onPause();
        savedPosition = videoView.getCurrentPosition();
        // The position is saved under the current path before any background hand-off.
        WatchProgress.saveProgress(this, currentPath, savedPosition);
        // Same hand-off as onBackPressed: a new player is prepared from currentPath if none
        // exists, otherwise the existing one is moved to the video's position and started.
        if (backgroundPlay) {
            if (PlayerHolder.mediaPlayer == null) {
                PlayerHolder.mediaPlayer = new MediaPlayer();
                try {
                    PlayerHolder.mediaPlayer.setDataSource(currentPath);
                    PlayerHolder.mediaPlayer.prepare();
                    PlayerHolder.mediaPlayer.seekTo(videoView.getCurrentPosition());
                    PlayerHolder.mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                PlayerHolder.mediaPlayer.seekTo(videoView.getCurrentPosition());
                PlayerHolder.mediaPlayer.start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first start savedPosition is 0. After a pause it returns the video to where it
        // stopped.
        videoView.seekTo(savedPosition);
        playing = true;
        playPauseButton.setImageResource(R.drawable.ic_pause);
        // If audio kept playing in the background, the shared player is paused and the video
        // continues from that player's position. For example, if the screen was left at 30,000 ms
        // and the audio reached 95,000 ms, the video resumes at 95,000 ms.
        if (backgroundPlay && PlayerHolder.mediaPlayer != null) {
            PlayerHolder.mediaPlayer.pause();
            videoView.seekTo(PlayerHolder.mediaPlayer.getCurrentPosition());
            videoView.start();
            PlayerHolder.backgroundActive = false;
            updateProgress();
        }
    }
}
