/*
 * Drives a single ExoPlayer instance through a fixed path. startContent picks the start: the
 * paywall at once, or loadVideo, which finds the source and calls preparePlayer. The player's
 * listener feeds onPlaybackState, which enables the controls and calls onDurationKnown once the
 * length is known. That call sets the free-portion limit and turns a pending checkpoint into a
 * position. A handler loop runs updateTime every half second; it tracks the furthest position and
 * opens the paywall at the limit, whose result comes back through onActivityResult.
 * resumeMilliseconds carries a start position between these steps: -1 means none, and -2 means
 * "checkpoint, to be resolved once the length is known". The progress getters read the positions
 * this loop keeps.
 */
package com.draroren.contentvideo.render;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.render.BaseContentActivity;
import com.draroren.contentvideo.MultipleColorSeekBar;
import com.draroren.contentvideo.R;
import com.draroren.contentvideo.TimeUtil;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;

/**
 * Plays a video with ExoPlayer on a SurfaceView, with its own controls (play/pause, seek bar,
 * times) that a tap shows or hides.
 * <p>
 * Two ways in: with the extras contentId and contentTaskId it plays a video content (the
 * downloaded file, else the stream URL from the download manager), resumes at its checkpoint,
 * stores its progress and holds playback at the content's consumable portion, where the payment
 * wall is offered. With the extra videoURL it only plays that address (a video of an HTML page) and
 * stores nothing.
 */
public class VideoContentActivity extends BaseContentActivity {
    /**
     * When this extra is present and non-empty the activity runs in address mode; throughout the
     * class, videoUrl == null is the test for content mode.
     */
    public static final String EXTRA_VIDEO_URL = "videoURL";
    /**
     * Request code that routes the payment wall result to onPaywallResult.
     */
    public static final int PAYWALL_ACTIVITY_TAG = 58291;
    /**
     * Polling period of updateRunnable, so the free-portion limit is noticed up to about half a
     * second after it is crossed.
     */
    private static final long UPDATE_INTERVAL = 500;
    /**
     * Delay before hideControlsRunnable runs; each call to scheduleHideControls restarts it.
     */
    private static final long CONTROLS_TIMEOUT = 3000;

    private FrameLayout root;
    private SurfaceView surfaceView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private AppCompatTextView toolbarTitle;
    private View controllerLayout;
    private ImageButton playButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private MultipleColorSeekBar seekBar;

    /**
     * At most one player exists: preparePlayer releases the old one first, and releasePlayer sets
     * it to null, which is why the handlers test for null.
     */
    private SimpleExoPlayer player;
    private String videoUrl;
    /**
     * Decides whether the seek bar shows the video as fully buffered, and whether onVideoError may
     * still fall back to the downloaded file.
     */
    private boolean isPlayingFromLocalFile;
    private boolean isSeekBarMoving;
    /**
     * Set by back and by a playback error, so shouldShowFinishScreen gives false even if the
     * progress reached 100.
     */
    private boolean isBackPressed;
    /**
     * Once set, the progress and checkpoint getters both report 100.
     */
    private boolean isPlaybackEnded;
    /**
     * Keeps updateTime from opening the paywall again on every tick while the position stays at or
     * past the limit.
     */
    private boolean isPaywallShown;
    /**
     * Stays 0 until onDurationKnown; the percent getters and the buffered bar test for this.
     */
    private long totalMilliseconds;
    private long currentMilliseconds;
    /**
     * Furthest position watched, which the progress follows.
     */
    private long higherMilliseconds;
    /**
     * Position where free playback ends; -1 while the length is not known.
     */
    private long progressLimit = -1;
    /**
     * Position to start from when the player is prepared again (after an error or the paywall).
     */
    private long resumeMilliseconds = -1;

    /**
     * The loop reposts itself even when updateTime returns early (no player, paywall open); only
     * onDestroy stops it.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
            getHandler().postDelayed(this, UPDATE_INTERVAL);
        }
    };

    /**
     * Kept as one instance so removeCallbacks can find it; a new method reference at each call
     * would not match the posted one.
     */
    private final Runnable hideControlsRunnable = this::hideControls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_content);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void injectExtras() {
        super.injectExtras();
        Bundle extras = getIntent().getExtras();
        // Without the extra videoUrl stays null, which the rest of the class reads as content
        // mode.
        if (extras != null && extras.containsKey(EXTRA_VIDEO_URL)) {
            videoUrl = extras.getString(EXTRA_VIDEO_URL);
        }
    }

    /**
     * A plain video address needs no content; a video content goes through the usual checks.
     */
    @Override
    protected boolean checkContent() {
        // An empty address counts as none and goes through the content checks.
        if (videoUrl != null && !videoUrl.isEmpty()) {
            return true;
        }
        // getLocalFile and deleteContentFiles cast the content to ContentDownloadable, so content
        // mode accepts nothing else.
        return content instanceof ContentDownloadable && super.checkContent();
    }

    @Override
    protected void injectViews() {
        root = findViewById(R.id.video_root);
        surfaceView = findViewById(R.id.video_surface_view);
        progressBar = findViewById(R.id.video_progress_bar);
        toolbar = findViewById(R.id.video_toolbar);
        toolbarTitle = findViewById(R.id.video_toolbar_title);
        controllerLayout = findViewById(R.id.video_controller_layout);
        playButton = findViewById(R.id.video_play_button);
        currentTimeText = findViewById(R.id.video_current_time);
        totalTimeText = findViewById(R.id.video_total_time);
        seekBar = findViewById(R.id.video_seek_bar);
    }

    @Override
    protected void initViews() {
        // mutate() gives this icon its own state, so the white tint does not spread to other uses
        // of the same resource.
        Drawable back = ContextCompat.getDrawable(this, R.drawable.icone_voltar);
        if (back != null) {
            back.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(back);
        }
        // The toolbar's own title is cleared because the name is shown in toolbarTitle.
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbarTitle.setText(content != null ? content.getName() : "");

        // The button stays disabled until the player first reports STATE_READY.
        playButton.setEnabled(false);
        playButton.setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
            } else {
                // After the end, play starts again from 0 instead of doing nothing.
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);
            }
            scheduleHideControls();
        });

        // A tap toggles the controls; hideControls leaves them visible while paused or dragging.
        root.setOnClickListener(v -> {
            if (controllerLayout.getVisibility() == View.VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The thumb cannot be dragged past the end of the free portion.
                if (fromUser && progressLimit >= 0 && progress > progressLimit) {
                    // Progress is in milliseconds, the same unit as the limit: with progressLimit
                    // 300000, a drag to 400000 snaps back to 300000.
                    bar.setProgress((int) progressLimit);
                }
                // The label follows the thumb during a drag too, since updateTime stops updating
                // it while isSeekBarMoving is set.
                currentTimeText.setText(TimeUtil.millisecondsTimeFormatted(bar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // The flag stops updateTime from moving the thumb under the finger, and removing
                // the timer keeps the controls up during the drag.
                isSeekBarMoving = true;
                getHandler().removeCallbacks(hideControlsRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                isSeekBarMoving = false;
                if (player != null) {
                    // The player seeks only on release; a release exactly at the limit opens the
                    // paywall on the next tick.
                    player.seekTo(bar.getProgress());
                }
                scheduleHideControls();
            }
        });

        currentTimeText.setText(TimeUtil.millisecondsTimeFormatted(0));
        totalTimeText.setText(TimeUtil.millisecondsTimeFormatted(0));
    }

    @Override
    public void startContent() {
        // With nothing free, the paywall opens before any player exists; a full purchase then goes
        // to loadVideo from onPaywallResult.
        if (content != null && videoUrl == null && content.getConsumablePortion() == 0) {
            // Nothing of the video is free.
            openPaywallActivity();
            return;
        }
        // Only a checkpoint strictly between 0 and 100 is resumed; 0 or 100 start from the
        // beginning with resumeMilliseconds left at -1.
        if (content != null && videoUrl == null && shouldUseCheckpoint()
                && content.getCheckpoint() > 0 && content.getCheckpoint() < 100) {
            // The length is not known yet: the checkpoint is turned into a position once it is.
            resumeMilliseconds = -2;
        }
        loadVideo();
    }

    /**
     * Finds the video (the given address, the downloaded file, or the stream URL) and prepares it.
     */
    private void loadVideo() {
        // The spinner stays up until the player reports a state other than buffering.
        progressBar.setVisibility(View.VISIBLE);
        if (videoUrl != null) {
            preparePlayer(Uri.parse(videoUrl));
            return;
        }

        File localFile = getLocalFile();
        if (localFile != null) {
            isPlayingFromLocalFile = true;
            preparePlayer(Uri.fromFile(localFile));
            return;
        }

        isPlayingFromLocalFile = false;
        // The URL arrives asynchronously and is handled on the main thread through the handler. It
        // is dropped if the activity is already finishing. A failure goes to onVideoError, which
        // may still fall back to a file that has arrived meanwhile.
        contextInfo.getDownloadManager().getUrl(content.getId()).subscribe(
                url -> getHandler().post(() -> {
                    if (!isFinishing()) {
                        preparePlayer(Uri.parse(url));
                    }
                }),
                throwable -> getHandler().post(this::onVideoError));
    }

    /**
     * The downloaded file of the content, or null while it is not on disk. A downloaded HLS
     * playlist is stored under a "_dl" variant of its name.
     */
    private File getLocalFile() {
        String path = contextInfo.getFileManager().getContentPath(content.getId(),
                ((ContentDownloadable) content).getFilename());
        if (path == null) {
            return null;
        }
        // e.g. ".../video.m3u8" becomes ".../video_dl.m3u8"; every occurrence of ".m3u8" in the
        // path is replaced.
        if (path.contains(".m3u8")) {
            path = path.replace(".m3u8", "_dl.m3u8");
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    private void preparePlayer(Uri uri) {
        // Releasing first keeps two players from drawing on the same surface, for example on the
        // fallback to the local file.
        releasePlayer();

        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(surfaceView);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                onPlaybackState(state);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // The icon follows the player's real state, so it also changes when playback
                // stalls, ends or is paused by onPause.
                playButton.setImageResource(isPlaying ? R.drawable.ic_music_player_pause
                        : R.drawable.ic_music_player_play);
                if (isPlaying) {
                    // The screen stays on only while playing; on pause the controls come back so
                    // the play button can be reached.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    scheduleHideControls();
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    showControls();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                error.printStackTrace();
                onVideoError();
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                fitSurface(videoSize.width, videoSize.height, videoSize.pixelWidthHeightRatio);
            }
        });

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)));
        player.setMediaSource(buildMediaSource(uri, dataSourceFactory));
        player.prepare();
        // Only a real position (>= 0) is used here, e.g. after an error; -2 waits for
        // onDurationKnown. Resetting it to -1 keeps a later prepare from seeking again.
        if (resumeMilliseconds >= 0) {
            player.seekTo(resumeMilliseconds);
            resumeMilliseconds = -1;
        }
        player.setPlayWhenReady(true);

        // Removing before posting keeps exactly one update loop when the player is prepared again.
        getHandler().removeCallbacks(updateRunnable);
        getHandler().post(updateRunnable);
    }

    private MediaSource buildMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        // HLS is chosen whenever ".m3u8" appears anywhere in the address, which also covers the
        // local "_dl.m3u8" playlist.
        if (uri.toString().contains(".m3u8")) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    private void onPlaybackState(int state) {
        if (state == Player.STATE_BUFFERING) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        if (state == Player.STATE_READY) {
            playButton.setEnabled(true);
            // The player reports an unknown length as a non-positive value, and the comparison
            // keeps onDurationKnown from running again for the same length.
            if (totalMilliseconds != player.getDuration() && player.getDuration() > 0) {
                onDurationKnown(player.getDuration());
            }
        } else if (state == Player.STATE_ENDED) {
            // Watched to the end: the content is done and the player closes.
            isPlaybackEnded = true;
            currentMilliseconds = totalMilliseconds;
            higherMilliseconds = totalMilliseconds;
            if (content != null) {
                updateContentInfo();
            }
            finish();
        }
    }

    private void onDurationKnown(long duration) {
        totalMilliseconds = duration;
        // The seek bar works in milliseconds as an int, so lengths above Integer.MAX_VALUE ms
        // would wrap.
        seekBar.setMax((int) duration);
        totalTimeText.setText(TimeUtil.millisecondsTimeFormatted(duration));

        // Below 100 percent a limit is set; in address mode or at 100 percent there is none, and
        // the bar is limited only by the length.
        if (content != null && videoUrl == null && content.getConsumablePortion() < 100) {
            progressLimit = TimeUtil.percentToMilliseconds(duration, content.getConsumablePortion());
            seekBar.setProgressLimit((int) duration, (int) progressLimit);
        } else {
            progressLimit = -1;
            seekBar.setProgressLimit((int) duration, (int) duration);
        }

        // The pending checkpoint is resolved once. A checkpoint at or past the limit restarts from
        // 0, so the wall does not open at once. Example: with limit 300000 and checkpoint position
        // 360000, playback starts at 0.
        if (resumeMilliseconds == -2) {
            resumeMilliseconds = -1;
            long checkpointPosition = TimeUtil.percentToMilliseconds(duration, content.getCheckpoint());
            if (progressLimit >= 0 && checkpointPosition >= progressLimit) {
                checkpointPosition = 0;
            }
            player.seekTo(checkpointPosition);
        }
        seekBar.invalidate();
    }

    /**
     * Follows the player position: labels, seek bar, furthest position, and the end of the free
     * portion.
     */
    private void updateTime() {
        if (player == null) {
            return;
        }
        currentMilliseconds = player.getCurrentPosition();
        // The furthest position only grows, so seeking back never lowers the progress.
        if (currentMilliseconds > higherMilliseconds) {
            higherMilliseconds = currentMilliseconds;
        }

        // The return skips this tick's label and seek-bar updates after the wall opens.
        if (progressLimit >= 0 && currentMilliseconds >= progressLimit && !isPaywallShown) {
            openPaywallActivity();
            return;
        }

        // The seek bar draws the buffered part from the secondary progress taken as a percent.
        long bufferedMilliseconds = isPlayingFromLocalFile ? totalMilliseconds : player.getBufferedPosition();
        // Example: total 200000 and buffered 50000 give 25; a local file always gives 100.
        seekBar.setSecondaryProgress(totalMilliseconds > 0 ? (int) (bufferedMilliseconds * 100 / totalMilliseconds) : 0);
        // While dragging, the thumb and label belong to the user.
        if (!isSeekBarMoving) {
            seekBar.setProgress((int) currentMilliseconds);
            currentTimeText.setText(TimeUtil.millisecondsTimeFormatted(currentMilliseconds));
        }
    }

    /**
     * Stops at the end of the free portion and shows the payment wall; without one the player
     * closes.
     */
    private void openPaywallActivity() {
        // Set before anything else, so the loop cannot open the wall twice even when no wall
        // intent comes back.
        isPaywallShown = true;
        if (player != null) {
            player.setPlayWhenReady(false);
            // Resume goes 5 s before the stop, never below 0: a stop at 302000 gives 297000. It is
            // used only if the player is prepared again.
            resumeMilliseconds = Math.max(0, currentMilliseconds - 5000);
        }
        // A null intent means there is no wall to show, so the player closes.
        Intent intent = contextInfo.getInAppManager().showPaymentWall(this, null);
        if (intent == null) {
            onBackPressed();
            return;
        }
        startActivityForResult(intent, PAYWALL_ACTIVITY_TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYWALL_ACTIVITY_TAG) {
            onPaywallResult(resultCode);
        }
    }

    /**
     * Playback goes on only when the purchase made the whole video available; any other outcome
     * closes the player.
     */
    private void onPaywallResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            fetchContent();
            // Only exactly 100 counts, so a purchase that still leaves part of the video locked
            // closes the player.
            if (content != null && content.getConsumablePortion() == 100) {
                isPaywallShown = false;
                progressLimit = -1;
                // A paused player continues from where it stopped. Without one (the wall opened in
                // startContent) the video is loaded from scratch.
                if (player != null) {
                    seekBar.setProgressLimit((int) totalMilliseconds, (int) totalMilliseconds);
                    seekBar.invalidate();
                    player.setPlayWhenReady(true);
                } else {
                    loadVideo();
                }
                return;
            }
        }
        // A cancelled or failed payment, or a partial unlock, ends here.
        onBackPressed();
    }

    /**
     * A failed stream is retried from the downloaded file when it has arrived meanwhile; otherwise
     * the player closes.
     */
    private void onVideoError() {
        if (isFinishing()) {
            return;
        }
        // The fallback happens at most once, because isPlayingFromLocalFile is set before the
        // retry and blocks a second one.
        if (content != null && videoUrl == null && !isPlayingFromLocalFile && getLocalFile() != null) {
            // The retry starts where the stream stopped, through the resume seek in preparePlayer.
            resumeMilliseconds = currentMilliseconds;
            isPlayingFromLocalFile = true;
            preparePlayer(Uri.fromFile(getLocalFile()));
            return;
        }
        Toast.makeText(this, R.string.mycontent_open_error_internet, Toast.LENGTH_SHORT).show();
        // Marked like a back press, so no finish screen follows an error.
        isBackPressed = true;
        finish();
    }

    /**
     * Scales the surface to the video's aspect ratio inside the screen.
     */
    private void fitSurface(int videoWidth, int videoHeight, float pixelRatio) {
        // Zero sizes, e.g. before layout, leave the surface as it is.
        if (videoWidth == 0 || videoHeight == 0 || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        // Example: 1920x1080 with pixel ratio 1 gives about 1.778; on a 1080x2340 screen (0.46)
        // the width wins: 1080 by 607.
        float videoRatio = videoWidth * pixelRatio / videoHeight;
        float screenRatio = (float) root.getWidth() / root.getHeight();
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if (videoRatio > screenRatio) {
            params.width = root.getWidth();
            params.height = (int) (root.getWidth() / videoRatio);
        } else {
            params.width = (int) (root.getHeight() * videoRatio);
            params.height = root.getHeight();
        }
        surfaceView.setLayoutParams(params);
    }

    private void showControls() {
        toolbar.setVisibility(View.VISIBLE);
        controllerLayout.setVisibility(View.VISIBLE);
        scheduleHideControls();
    }

    private void hideControls() {
        getHandler().removeCallbacks(hideControlsRunnable);
        // The controls are kept while paused or while the thumb is held; only the timer is
        // cancelled.
        if (player != null && player.isPlaying() && !isSeekBarMoving) {
            toolbar.setVisibility(View.GONE);
            controllerLayout.setVisibility(View.GONE);
        }
    }

    private void scheduleHideControls() {
        getHandler().removeCallbacks(hideControlsRunnable);
        getHandler().postDelayed(hideControlsRunnable, CONTROLS_TIMEOUT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Leaving the screen pauses playback; the position is kept in the player.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        finish();
    }

    @Override
    public void onDestroy() {
        // The handler callbacks are removed before the player is released, so none of them runs
        // against a destroyed activity.
        getHandler().removeCallbacks(updateRunnable);
        getHandler().removeCallbacks(hideControlsRunnable);
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Percent of the video watched so far (the furthest position), 100 once it played to the end.
     */
    @Override
    public int getActualProgress() {
        if (isPlaybackEnded) {
            return 100;
        }
        if (totalMilliseconds <= 0) {
            return 0;
        }
        // The furthest position is used: 150000 of 600000 gives 25, even after seeking back.
        return (int) Math.min(100, higherMilliseconds * 100 / totalMilliseconds);
    }

    @Override
    public int getActualCheckpoint() {
        if (isPlaybackEnded) {
            return 100;
        }
        if (totalMilliseconds <= 0) {
            // Before the length is known, the stored checkpoint is kept unchanged.
            return content != null ? content.getCheckpoint() : 0;
        }
        // Unlike the progress, the checkpoint is the current position, so reopening resumes where
        // the user left.
        return (int) Math.min(100, currentMilliseconds * 100 / totalMilliseconds);
    }

    @Override
    public void deleteContentFiles() {
        if (content != null) {
            contextInfo.getFileManager().deleteContent(content.getId(),
                    ((ContentDownloadable) content).getFilename());
        }
    }

    /**
     * The finish screen follows only a video watched to the end, not one left with back.
     */
    @Override
    public boolean shouldShowFinishScreen() {
        // An error or back press sets isBackPressed, so only natural completion with full progress
        // shows it.
        return !isBackPressed && getActualProgress() >= 100;
    }
}
