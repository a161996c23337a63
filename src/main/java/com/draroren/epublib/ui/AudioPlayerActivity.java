/*
 * Plays one local audio file, whose path arrives as an intent extra, under a MediaController that
 * stays on screen, with the activity acting as the MediaPlayerControl the controller drives.
 * setupAudio prepares a MediaPlayer synchronously, wires its listeners, starts playback and seeks
 * to the saved position. onPause saves that position and releases the player, and onResume
 * rebuilds it. Reaching the end returns RESULT_OK, a touch on the audio layout returns
 * RESULT_CANCELED, and player errors simply finish.
 */
package com.draroren.epublib.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.draroren.content.base.utils.AppUtils;
import com.draroren.epublib.R;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayerActivity extends Activity implements MediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener {

    public static final String FILE_PATH_EXTRA = "FILE_PATH";
    protected RelativeLayout audioLayout;
    protected LinearLayout controllerLayout;
    protected String filePath;
    private MediaPlayer mediaPlayer;
    private MediaController mediaController;
    /**
     * Playback position in milliseconds. It is saved in onPause and restored by the seek in
     * setupAudio, and starts at 0.
     */
    protected int progress = 0;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_epub_audio_player);
        if (AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // With no intent there is no file to play, so the activity finishes before touching any
        // views.
        if (getIntent() != null) {
            filePath = getIntent().getStringExtra(FILE_PATH_EXTRA);
        } else {
            finish();
            return;
        }
        initializeViews();
        afterViews();

    }

    private void initializeViews() {
        audioLayout = findViewById(R.id.audio_layout);
        controllerLayout = findViewById(R.id.media_controller_layout);
    }

    protected void afterViews() {
        // Any touch on the audio layout ends the screen with RESULT_CANCELED. Returning false
        // leaves the event unconsumed.
        audioLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return false;
            }
        });
        setupAudio();
    }

    protected void setupAudio() {

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(new FileInputStream(filePath).getFD());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare() blocks until the file is ready, so start() further down can be called
            // directly.
            mediaPlayer.prepare();
        } catch (IOException ex) {
            ex.printStackTrace();
            finish();
            return;
        }

        // Keeps the controller visible: no timeout, and hiding shows it again
        if (mediaController == null)
        mediaController = new MediaController(this) {
            public void show(int timeout) {
                super.show(0);
            }

            // Turns hiding into show() with the default timeout, and that call lands in the
            // zero-timeout override above.
            public void hide() {
                super.show();
            }
        };

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener is not
                // also called for it.
                AudioPlayerActivity.this.onError();

                return true;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        mediaPlayer.start();
        // Seeking after start lets a player rebuilt in onResume continue from the position saved
        // in onPause. On the first setup, progress is 0.
        mediaPlayer.seekTo(progress);
    }

    public void onError() {
        finish();
    }


    /**
     * The player is released here and recreated on resume, continuing from the saved position.
     */
    @Override
    protected void onPause() {
        // The position is read before stop and release, because the released player can no longer
        // report it.
        progress = mediaPlayer.getCurrentPosition();
        mediaController.hide();
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer == null) {
            setupAudio();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mediaController.show();
        return false;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * The controller can poll after onPause has nulled the player. Catching any Exception,
     * including that null dereference, turns the failure into 0. The next two getters follow the
     * same pattern.
     */
    @Override
    public int getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (Exception ex) {
            return 0;
        }

    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int i) {
        mediaPlayer.seekTo(i);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Registers this activity as the controller's MediaPlayerControl and anchors the
        // controller to the controller layout.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(controllerLayout);
        // Enabling and showing are posted to the handler, so they run on a later turn of its
        // message loop rather than inside this callback.
        handler.post(new Runnable() {
            public void run() {
                mediaController.setEnabled(true);
                mediaController.show();
            }
        });
    }
}
