/*
 * Plays a local video file, named by the FILE_PATH extra, on a SurfaceView with a platform
 * MediaController. That controller's show and hide also reveal or hide the system bars and the
 * action bar. The activity itself serves as the controller's MediaPlayerControl, the player's
 * prepared listener and the surface callback. setupVideo builds and prepares a MediaPlayer, starts
 * it and seeks to the saved progress. onPause stores the position, releases the player and sets it
 * to null, and onResume rebuilds it whenever it is null. Playing to the end finishes with
 * RESULT_OK, back or up finishes with RESULT_CANCELED, and a player error or a failed setup simply
 * finishes.
 */
package com.draroren.epublib.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.epublib.R;
import com.draroren.epublib.Utils;
import com.draroren.epublib.reader.ReaderUtil;

import java.io.FileInputStream;

public class VideoPlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaController.MediaPlayerControl, SurfaceHolder.Callback {

    /**
     * The path is opened with FileInputStream, so it must name a readable local file.
     */
    public static final String FILE_PATH_EXTRA = "FILE_PATH";

    protected AppCompatTextView bookName;
    protected SurfaceView surfaceView;
    protected RelativeLayout videoLayout;
    protected Toolbar toolbar;
    protected LinearLayout controllerLayout;

    protected String bookTitle, filePath;

    /**
     * Playback position in milliseconds, saved in onPause. onResume rebuilds the player at this
     * position.
     */
    protected int progress = 0;

    /**
     * Null between onPause and the next setupVideo; the surface callbacks check for that, and the
     * control methods catch the resulting exceptions.
     */
    private MediaPlayer mediaPlayer;
    private MediaController mediaController;
    private Handler handler = new Handler();
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epub_video_player);

        if(AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The bars start visible; the controller's hide override is what later hides them.
        Utils.showSystemUI(getWindow(), getResources().getConfiguration().orientation);

        if (getIntent() != null) {
            // Read by its literal key, which is the same string as BOOK_TITLE_EXTRA in the other
            // reader activities.
            bookTitle = getIntent().getStringExtra("BOOK_TITLE");
            filePath = getIntent().getStringExtra(FILE_PATH_EXTRA);
            initializeViews();
            initializeActionBar();
            afterViews();
        } else {
            finish();
        }
    }

    private void initializeViews(){
        surfaceView = findViewById(R.id.surface_view);
        videoLayout = findViewById(R.id.video_layout);
        toolbar = findViewById(R.id.chapter_list_toolbar);
        bookName = findViewById(R.id.book_name_text_view);
        controllerLayout = findViewById(R.id.media_controller_layout);
    }

    private void initializeActionBar() {
        // The toolbar's top margin is the status bar height and the controller's bottom margin the
        // navigation bar height; onConfigurationChanged reruns this, so both are recomputed after
        // rotation.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)toolbar.getLayoutParams();
        mlp.topMargin = ReaderUtil.getStatusBarHeight(this);

        ViewGroup.MarginLayoutParams mlp2 = ((ViewGroup.MarginLayoutParams)controllerLayout.getLayoutParams());
        mlp2.bottomMargin = ReaderUtil.getNavigationBarHeight(this);

        toolbar.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.icone_voltar);
        // Unlike the other activities, a missing icon is tolerated here and the toolbar keeps its
        // default navigation icon.
        if(icon != null) {
            icon.mutate();
            ImageUtil.setColorFilter(icon, ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            toolbar.setNavigationIcon(icon);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppUtils.setStatusColor(getWindow(), ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        bookName.setText(bookTitle);
    }

    protected void afterViews() {
        // The visibility listener is registered only on devices without a hardware menu key.
        if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (mediaController != null) {
                        // Show the controls again once the system bars leave fullscreen
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            mediaController.show();
                        }
                    }
                }
            });
        }

        // Each tap toggles the controller; returning false leaves the touch unconsumed.
        videoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaController != null) {
                    if (mediaController.isShowing()) {
                        mediaController.hide();
                    } else {
                        mediaController.show();
                    }
                }
                return false;
            }
        });

        setupVideo();
    }

    protected void setupVideo() {
        surfaceHolder = surfaceView.getHolder();
        // Removing before adding keeps the activity registered once, since onResume calls
        // setupVideo again after every pause.
        surfaceHolder.removeCallback(this);
        surfaceHolder.addCallback(this);

        mediaPlayer = new MediaPlayer();

        try {
            // On the first run the surface may not exist yet; surfaceCreated then attaches the
            // display once it does.
            if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(new FileInputStream(filePath).getFD());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        mediaController = new MediaController(this) {

            @Override
            public void show(int timeout) {
                // Passing 0 ignores the requested timeout, so the controls stay up until hide is
                // called, for example by a tap.
                super.show(0);
                Utils.showSystemUI(VideoPlayerActivity.this.getWindow(), getResources().getConfiguration().orientation);
                getSupportActionBar().show();
            }

            @Override
            public void hide() {
                super.hide();
                Utils.hideSystemUI(VideoPlayerActivity.this.getWindow());
                getSupportActionBar().hide();
            }
        };

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener for it.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VideoPlayerActivity.this.onError();
                return true;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // On the first run progress is 0; after a pause the new player resumes from the position
        // saved in onPause.
        mediaPlayer.start();
        mediaPlayer.seekTo(progress);
    }

    public void onError() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a pause the player was released, so a fresh player is built at the saved
        // position.
        if (mediaPlayer == null) {
            setupVideo();
        }
    }

    @Override
    protected void onPause() {
        // The position must be read before release; nulling the field is what tells onResume to
        // rebuild the player.
        progress = mediaPlayer.getCurrentPosition();
        mediaController.hide();
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        super.onPause();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        // The controller can poll these while the player is null or released; the catch then
        // returns 0 or false instead of throwing.
        try {
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getBufferPercentage() {
        // The source is a local file, so no buffering progress is reported.
        return 0;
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
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The activity becomes the controller's control interface, and the controls are anchored
        // over controllerLayout.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(controllerLayout);

        // Posted to the main thread's queue, so enabling and showing happen after this callback
        // returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mediaController.setEnabled(true);
                mediaController.show();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Exceptions are swallowed so a surface event arriving during teardown cannot crash the
        // activity.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            if (mediaPlayer != null) {
                // Resizes to the new surface size; this runs only while a player exists, because
                // changeVideoSize reads its dimensions.
                changeVideoSize();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (mediaPlayer != null) {
                // Detaches the player from the surface that is going away; a new surface is
                // attached again in surfaceCreated.
                mediaPlayer.setDisplay(null);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Skipped while finishing, since the player may already be gone.
        if (!isFinishing()) {
            initializeActionBar();
            changeVideoSize();
        }
    }

    private void changeVideoSize() {
        int videoHeight = mediaPlayer.getVideoHeight();
        int videoWidth = mediaPlayer.getVideoWidth();
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        android.view.ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = screenWidth;
        // Keeps the video's aspect ratio at full screen width; for a 1280×720 video on a 1080-wide
        // screen, 720/1280×1080 = 607.5, cast to 607. A 0×0 report gives NaN, which the cast turns
        // into 0.
        params.height = (int) (((float) videoHeight / (float) videoWidth) * (float) screenWidth);
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar's up arrow both report cancellation, unlike completion, which
        // reports RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the app locale to this activity's resources, as the other reader activities do.
        super.attachBaseContext(ContextWrapper.wrap(base, ContextInfo.getInstance().getAppLocale().getLocale()));
    }

}
