/*
 * Runs the full-screen player for one audio item. onCreate connects a MediaBrowserCompat to
 * BackgroundAudioService, and onConnected attaches a MediaControllerCompat. prepareAudioPlayer
 * then resolves a local file or a download URL through getAudioURI and asks the service to prepare
 * it. The service answers through controllerCallback, whose STATE_CONNECTING branch sets the total
 * time and progressLimit and then seeks and plays via setStartAudioPosition. Each position update
 * passes through updateCurrentTime, which opens the paywall at progressLimit; the paywall detaches
 * controller and browser, and a successful result reconnects so the same chain runs again.
 */
package com.draroren.contentaudio.render;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.render.BaseContentActivity;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.ContentBaseTarget;
import com.draroren.content.base.utils.ImageLoader;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.content.base.utils.MediaEvent;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.contentaudio.ContentAudio;
import com.draroren.contentaudio.R;
import com.draroren.contentaudio.service.BackgroundAudioService;
import com.draroren.contentaudio.util.AudioPreferences;
import com.draroren.contentaudio.util.TimeUtil;
import com.draroren.contentaudio.view.MultipleColorSeekBar;
import com.draroren.contentaudio.view.PlayerButton;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.PublishSubject;

public class AudioContentActivity extends BaseContentActivity
        implements BottomSheetPlaybackSpeedFragment.OnChangePlaybackSpeedListener,
        BottomSheetPlaybackTimerFragment.OnChangePlaybackTimerListener {
    /**
     * Request code given to startActivityForResult in openPaywallActivity and matched in
     * onActivityResult to route the result to onPaywallResult.
     */
    public static final int PAYWALL_ACTIVITY_TAG = 58290;
    /**
     * Milliseconds subtracted from the current position when the paywall opens, so a later resume
     * replays the last stretch; at 65000 ms the stored resume point is 60000 ms.
     */
    public static final int BACK_TIME_AFTER_PAYWALL = 5000;
    /**
     * Intent extra read by injectExtras; when present, its boolean replaces showSubtitle, which
     * configViews uses to show or hide the chapter subtitle.
     */
    public static final String EXTRA_SHOW_SUBTITLE = "ExtraShowSubtitle";

    protected boolean showSubtitle = true;

    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private ImageView imageViewCover;
    private ImageView imageViewThumb;
    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewSubtitle;
    private AppCompatTextView textViewProgress;
    private AppCompatTextView textViewProgressTotal;
    private PlayerButton playerButtonPlay;
    private PlayerButton playerButtonNext;
    private PlayerButton playerButtonPrevious;
    private AppCompatButton playerButtonPlaybackSpeed;
    private View controllerLayout;
    private View navigationBarMask;
    private AppCompatImageButton playerButtonPlaybackTimer;
    private AppCompatTextView playerTextPlaybackTimer;
    private CountDownTimer countDownTimer;
    private PlayerButton playerButtonRewind;
    private PlayerButton playerButtonFastForward;
    private Toolbar toolbar;
    private AppCompatTextView toolbarTitle;
    private View statusBarMask;
    private MultipleColorSeekBar seekBar;
    /**
     * True while a fragment opened from the options menu is on screen. onPrepareOptionsMenu then
     * shows only the player item, and onBackPressed closes the fragment instead of leaving.
     */
    private boolean hasMenuItemFragment;

    /**
     * Speed sent with prepareFromUri; configViews replaces it with the stored per-task value and
     * onChangePlaybackSpeed updates it.
     */
    private float actualPlaybackSpeed = 1.f;
    /**
     * Sleep-timer length in minutes passed to the timer bottom sheet; -1 means no timer is
     * running.
     */
    private int actualPlaybackTimer = -1;
    /**
     * Latest position in milliseconds given to updateCurrentTime. It drives the progress
     * percentages, the paywall check and retry-from-here after errors.
     */
    private long currentProgressMilliseconds = 0;
    /**
     * Position in milliseconds that playback may not reach without the paywall. It is set in the
     * STATE_CONNECTING branch and enforced by the seek bar listener, updateCurrentTime and
     * setStartAudioPosition.
     */
    private long progressLimit = 0;
    /**
     * Set when the user leaves on purpose, so shouldShowFinishScreen does not show the finish
     * screen.
     */
    private boolean isBackPressed = false;
    /**
     * Lets the cover fade-in run only on the first bitmap delivered to targetUpdateBitmaps.
     */
    private boolean isInitialized = false;
    /**
     * One-shot resume point in milliseconds. setStartAudioPosition prefers it over the checkpoint
     * when it is positive, then resets it to 0.
     */
    private long lastPositionMilliseconds = 0;
    /**
     * True while the user drags the seek bar, so service position updates do not move the thumb
     * under the finger.
     */
    private boolean isSeekBarMoving = false;
    /**
     * Set by pause and cleared by play. While it is set, reaching progressLimit does not open the
     * paywall and a service request to stop the timer is ignored.
     */
    private boolean shouldBlockTimeUpdate = false;
    private MediaBrowserCompat mediaBrowser;
    private long totalAudioMilliseconds = 0;
    /**
     * Mirrors the service's "param_is_prepared" extra and selects the enabled or disabled play
     * icon when paused.
     */
    private boolean isPlayerPrepared = false;

    @Override
    protected boolean shouldSendProgress() {
        return false;
    }

    /**
     * True when the prepared URI points at a file on disk; the buffered bar is then drawn at the
     * full length instead of at the service's buffered position.
     */
    private boolean isPlayingFromLocalFile = false;
    /**
     * Receives the task image: a blurred copy fills the background cover and the original fills
     * the thumbnail.
     */
    private ContentBaseTarget targetUpdateBitmaps = new ContentBaseTarget() {

        @Override
        protected void onLoadStart(Drawable placeHolderDrawable) {
        }

        @Override
        protected void onLoad(Bitmap bitmap) {
            // Posted to the UI thread so the view updates happen there whichever thread delivers
            // the bitmap.
            AudioContentActivity.this.runOnUiThread(() -> {
                imageViewCover.setImageBitmap(ImageUtil.blurBitmap(bitmap, .1f, 2));
                imageViewThumb.setImageBitmap(bitmap);
                // Both images fade in over 1000 ms together only the first time; later loads swap
                // bitmaps without animation.
                if (!isInitialized) {
                    ObjectAnimator
                            .ofFloat(imageViewCover, View.ALPHA, 0f, 1f)
                            .setDuration(1000)
                            .start();
                    ObjectAnimator
                            .ofFloat(imageViewThumb, View.ALPHA, 0f, 1f)
                            .setDuration(1000)
                            .start();
                }
                isInitialized = true;
            });
        }

        @Override
        protected void onLoadFail(Drawable errorDrawable) {
        }
    };

    /**
     * Runs after mediaBrowser.connect() completes. A suspension or failure goes to onError, which
     * shows the error, deletes the stored content files and backs out.
     */
    private final MediaBrowserCompat.ConnectionCallback connectionCallbacks =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {

                    MediaSessionCompat.Token token = mediaBrowser.getSessionToken();

                    // A controller is created and the callback registered only when none is
                    // attached, so a reconnect does not register controllerCallback twice.
                    // openPaywallActivity clears the controller, so a reconnect after payment
                    // builds a new one.
                    if (MediaControllerCompat.getMediaController(AudioContentActivity.this)
                            == null) {
                        MediaControllerCompat mediaController;
                        // If the controller cannot bind to the session token, the player closes
                        // through onError.
                        try { mediaController = new MediaControllerCompat(AudioContentActivity.this, token);
                        } catch (android.os.RemoteException e) { onError(); return; }
                        mediaController.registerCallback(controllerCallback);
                        MediaControllerCompat.setMediaController(AudioContentActivity.this,
                                                                 mediaController);
                    }

                    // Preparation runs on every connect, including the reconnect after a
                    // successful paywall.
                    prepareAudioPlayer();
                }

                @Override
                public void onConnectionSuspended() {
                    onError();
                }

                @Override
                public void onConnectionFailed() {
                    onError();
                }
            };

    /**
     * Turns service playback states into UI changes. The service passes details such as the total
     * length and timer-stop requests in the state's extras bundle.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    super.onPlaybackStateChanged(state);

                    if (state == null) {
                        return;
                    }

                    // When a state has no extras, isPlayerPrepared keeps its previous value.
                    if (state.getExtras() != null) {
                        isPlayerPrepared = state.getExtras().getBoolean("param_is_prepared", false);
                    }

                    // STATE_CONNECTING with extras means the service has loaded the media. The
                    // total length arrives, progressLimit is derived from it and the content's
                    // consumable portion, and playback starts at the computed position. The early
                    // return skips the general position update below for this state.
                    if (state.getState() == PlaybackStateCompat.STATE_CONNECTING) {
                        if (state.getExtras() != null) {
                            playerButtonFastForward.setEnabled(true);
                            playerButtonRewind.setEnabled(true);
                            totalAudioMilliseconds =
                                    state.getExtras().getLong("param_time_total_milliseconds");
                            updateTotalTime(totalAudioMilliseconds);
                            // If percentToMilliseconds yields 120000 for a 600000 ms track,
                            // positions from 120000 ms onward are blocked behind the paywall.
                            progressLimit = TimeUtil.percentToMilliseconds(totalAudioMilliseconds,
                                                                           content
                                                                                   .getConsumablePortion
                                                                                           ());
                            // Both values are narrowed to int for the seek bar, which holds
                            // lengths up to Integer.MAX_VALUE milliseconds, about 24 days.
                            seekBar.setProgressLimit(((int) totalAudioMilliseconds),
                                                     (int) progressLimit);
                            setStartAudioPosition();
                            return;
                        }
                    } else if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                        // Playing swaps to the pause icon, hides the loading overlay, announces
                        // playback on the bus and re-enables the timer button.
                        playerButtonPlay.setImageResource(R.drawable.ic_music_player_pause);
                        progressLayout.setVisibility(View.GONE);

                        ContextInfo.getInstance().getBus().post(
                                new MediaEvent(contentId, true));
                        playerButtonPlaybackTimer.setEnabled(true);
                        updateContentInfo();
                    } else if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
                        playerButtonPlay.setImageResource(isPlayerPrepared
                                                          ? R.drawable.ic_music_player_play
                                                          : R.drawable.ic_music_player_play_disabled);
                        ContextInfo.getInstance().getBus().post(
                                new MediaEvent(contentId, false));
                        // A pause flagged by the service with "param_should_stop_timer" cancels
                        // the sleep timer. This is skipped when the pause came from this activity,
                        // because pause sets shouldBlockTimeUpdate.
                        if (!shouldBlockTimeUpdate && state.getExtras() != null &&
                                state.getExtras().containsKey("param_should_stop_timer") &&
                                state.getExtras().getBoolean("param_should_stop_timer")) {
                            // The timer button is disabled after onChangePlaybackTimer(-1) because
                            // that call re-enables it.
                            onChangePlaybackTimer(-1);
                            playerButtonPlaybackTimer.setEnabled(false);
                        }
                    } else if (state.getState() == PlaybackStateCompat.STATE_ERROR) {
                        // On error the source is looked up again. If a downloaded file now exists,
                        // playback restarts on that file from the current position. Otherwise the
                        // user sees the connection error and the player stops with its timer
                        // cleared.
                        getAudioURI().subscribe(pair -> {
                            if (pair.second) {
                                isPlayingFromLocalFile = true;
                                lastPositionMilliseconds = currentProgressMilliseconds;
                                stop();
                                prepareAudioPlayer();
                            } else {
                                Toast.makeText(AudioContentActivity.this,
                                               R.string.mycontent_open_error_internet,
                                               Toast.LENGTH_SHORT).show();
                                stop();
                                onChangePlaybackTimer(-1);
                                playerButtonPlaybackTimer.setEnabled(false);
                            }
                        }, throwable -> {
                            Toast.makeText(AudioContentActivity.this,
                                           R.string.mycontent_open_error_internet,
                                           Toast.LENGTH_SHORT).show();
                            stop();
                            onChangePlaybackTimer(-1);
                            playerButtonPlaybackTimer.setEnabled(false);
                        });
                    }

                    // A local file counts as fully buffered.
                    long bufferedMilliseconds = isPlayingFromLocalFile
                                                ? totalAudioMilliseconds
                                                : state.getBufferedPosition();

                    updateCurrentTime(state.getPosition(), bufferedMilliseconds);

                    // The service requests a track change with these states.
                    // "param_is_playback_ended" tells onNextButtonPressed whether the next track
                    // should skip its checkpoint.
                    if (state.getState() == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT) {
                        ContextInfo.getInstance().getBus().post(
                                new MediaEvent(contentId, false));
                        onNextButtonPressed(state.getExtras().containsKey("param_is_playback_ended")
                                            && state.getExtras().getBoolean("param_is_playback_ended"));
                    } else if (state.getState() == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS) {
                        ContextInfo.getInstance().getBus().post(
                                new MediaEvent(contentId, false));
                        onPreviousButtonPressed(content);
                    }
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                }
            };

    @Override
    protected void initViews() {
        // MUST BE EMPTY
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate, so its views already exist for anything
        // the base class's creation looks up by id.
        setContentView(R.layout.activity_audio_content);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        super.onCreate(savedInstanceState);

        // Tablets may rotate freely; phones stay in portrait, following the sensor.
        if (AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Connecting is asynchronous; connectionCallbacks continues the setup once the service
        // answers.
        mediaBrowser = new MediaBrowserCompat(this,
                                              new ComponentName(this, BackgroundAudioService.class),
                                              connectionCallbacks,
                                              null);
        mediaBrowser.connect();
        applyAudioTheme();
    }

    private void applyAudioTheme() {

        // Clearing the translucent flags and drawing the bar backgrounds lets the transparent bar
        // colours below take effect, while the layout extends under both system bars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // Insets are applied as margins: the toolbar moves below the status bar, the controls move
        // above the navigation bar, and each mask view takes its bar's height. A zero inset leaves
        // the matching layout untouched.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), (view, insets) -> {

            if (insets.getSystemWindowInsetTop() > 0) {
                ViewGroup.MarginLayoutParams toolbarParams =
                        (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                toolbarParams.setMargins(0, insets.getSystemWindowInsetTop(), 0, 0);

                statusBarMask.getLayoutParams().height = insets.getSystemWindowInsetTop();
            }

            if (insets.getSystemWindowInsetBottom() > 0) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) controllerLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, insets.getSystemWindowInsetBottom());

                navigationBarMask.getLayoutParams().height = insets.getSystemWindowInsetBottom();
            }

            return insets;
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onChangeTrack(intent);
    }

    /**
     * Switches the player to the track the intent describes. A contentId of -1 closes the player
     * as a deliberate exit, and the current track's id is ignored.
     */
    private void onChangeTrack(Intent intent) {
        if (intent.getIntExtra("contentId", 0) == -1) {
            isBackPressed = true;
            finish();
            return;
        }

        if (intent.getIntExtra("contentId", 0) == contentId) {
            return;
        }

        // The intent is stored even for launches from the notification, which stop here without
        // reloading the track.
        setIntent(intent);

        if (intent.hasExtra("EXTRA_INTENT_FROM_NOTIFICATION")) {
            return;
        }

        // Runs while contentId still names the outgoing track, before the new ids are read below.
        updateContentInfo();

        contentId =
                intent.getIntExtra("contentId", -1);
        contentTaskId =
                intent.getIntExtra("contentTaskId", -1);
        shouldUseCheckpoint =
                intent.getBooleanExtra("shouldUseCheckPoint", false);

        // Reloads content for the new ids; the download manager is then asked to add it and start
        // downloading.
        fetchContent();

        ContextInfo.getInstance().getDownloadManager().addItemAndStart(content, contentTask);

        // Resetting the resume point and the local flag makes the new track start from its
        // checkpoint or from zero, not from the previous track's position.
        lastPositionMilliseconds = 0;
        isPlayingFromLocalFile = false;
        updateTotalTime(0);
        updateCurrentTime(0, 0);

        // When connected, the service handler is stopped and the new track is prepared directly.
        // Otherwise connect leads to onConnected, which prepares it.
        if (mediaBrowser.isConnected()) {
            stopPlayerHandler();
            prepareAudioPlayer();
        } else {
            mediaBrowser.connect();
        }
    }

    /**
     * Shows the connection error, deletes the stored files for this content through the file
     * manager, then leaves through onBackPressed.
     */
    private void onError() {
        Toast.makeText(this,
                       R.string.mycontent_open_error_internet,
                       Toast.LENGTH_SHORT).show();
        ContextInfo.getInstance().getFileManager().deleteContent(content.getId());
        onBackPressed();
    }

    /**
     * Runs on each connection and on retries. configViews runs first because initMediaMetadata
     * reads the title and subtitle from the text views. A consumable portion of 0 goes straight to
     * the paywall without preparing anything.
     */
    private void prepareAudioPlayer() {
        try {
            configViews();

            if (content.getConsumablePortion() == 0) {
                openPaywallActivity();
            } else {
                initMediaMetadata();

                // The disabled play icon stays until the service reports a state.
                playerButtonPlay.setImageResource(R.drawable.ic_music_player_play_disabled);

                Bundle extras = new Bundle();
                extras.putFloat("param_playback_speed", actualPlaybackSpeed);

                // The Pair's second value records whether the URI is local; a lookup failure
                // closes the player through onError.
                getAudioURI().subscribe(pair -> {
                    MediaControllerCompat.getMediaController(this).getTransportControls()
                            .prepareFromUri(pair.first, extras);
                    isPlayingFromLocalFile = pair.second;
                }, throwable -> onError());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The seek bar maximum and the total label come from the same millisecond value; passing 0
     * resets both between tracks.
     */
    private void updateTotalTime(long totalTime) {
        seekBar.setMax((int) totalTime);
        textViewProgressTotal.setText(String.format("%s", TimeUtil.millisecondsTimeFormatted(totalTime)));
    }

    /**
     * Records the position, opens the paywall when partly consumable content reaches
     * progressLimit, and updates the labels and bars. The thumb moves only when the user is not
     * dragging it.
     */
    private void updateCurrentTime(long currentTime, long bufferedTime) {
        currentProgressMilliseconds = currentTime;

        // With progressLimit 120000 and a position of 120000, the paywall opens unless pause set
        // shouldBlockTimeUpdate or the content is fully consumable (portion 100).
        if (!shouldBlockTimeUpdate && content.getConsumablePortion() != 100 &&
                currentProgressMilliseconds >= progressLimit) {
            openPaywallActivity();
        }

        textViewProgress.setText(String.format("%s", TimeUtil.millisecondsTimeFormatted(currentTime)));

        seekBar.setBufferProgress((int) bufferedTime);

        if (isSeekBarMoving) {
            return; // skip update
        }

        seekBar.setProgress((int) currentTime);
    }

    /**
     * Resolves the audio source as a Pair of URI and local-file flag: a file on disk is used if it
     * exists, otherwise the download manager supplies a remote URL. A PublishSubject delivers only
     * to subscribers present when onNext runs, so callers subscribe to the returned value at once.
     */
    private Observable<Pair<Uri, Boolean>> getAudioURI() {
        PublishSubject<Pair<Uri, Boolean>> subject = PublishSubject.create();

        String completePath = contextInfo.getFileManager().getContentPath(content.getId(),
                                                                          ((ContentAudio)
                                                                                  content)
                                                                                  .getFilename());

        // Playlists are looked up under their downloaded name, so "track.m3u8" becomes
        // "track_dl.m3u8".
        if (completePath.contains(".m3u8")) {
            completePath = completePath.replace(".m3u8", "_dl" + ".m3u8");
        }

        File file = new File(completePath);

        if (!file.exists()) {
            ContextInfo.getInstance().getDownloadManager().getUrl(content.getId())
                    .subscribe(audioUrl -> {
                        subject.onNext(Pair.create(Uri.parse(audioUrl), false));
                    }, throwable -> {
                        // The underlying error is replaced by a plain Exception, so subscribers
                        // only learn that the lookup failed.
                        subject.onError(new Exception());
                    });
        } else {
            Uri uri = Uri.parse(completePath);
            // The local result goes through executeRunnable instead of onNext here. An inline
            // onNext would run before the caller subscribes and the value would be lost.
            executeRunnable(() -> {
                subject.onNext(Pair.create(uri, true));
            });
        }

        return subject;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void injectExtras() {
        super.injectExtras();

        Bundle extras = getIntent().getExtras();

        // The default of true applies only when the key is present; without the key, showSubtitle
        // keeps its field value.
        if (extras != null && extras.containsKey(EXTRA_SHOW_SUBTITLE)) {
            showSubtitle = extras.getBoolean(EXTRA_SHOW_SUBTITLE, true);
        }
    }

    /**
     * configSeekBar assigns the seekBar field that updateTotalTime and updateCurrentTime write to.
     */
    @Override
    public void startContent() {
        initializeViews();
        configActionBar();
        configSeekBar();
    }

    /**
     * Percentage of the track played, computed in long arithmetic and capped at 100; it is 0 until
     * the length is known. For example, 90000 of 180000 ms gives 50.
     */
    @Override
    public int getActualProgress() {
        if (totalAudioMilliseconds == 0) {
            return 0;
        }

        int actualProgress = (int) (currentProgressMilliseconds * 100 /
                totalAudioMilliseconds);

        return actualProgress > 100 ? 100 : actualProgress;
    }

    /**
     * Same calculation as getActualProgress, reported as the checkpoint percentage.
     */
    @Override
    public int getActualCheckpoint() {
        if (totalAudioMilliseconds == 0) {
            return 0;
        }

        int actualCheckpoint = (int) (currentProgressMilliseconds * 100 /
                totalAudioMilliseconds);

        return actualCheckpoint > 100 ? 100 : actualCheckpoint;
    }

    @Override
    public boolean shouldShowFinishScreen() {
        // The finish screen appears only when the track reached 100%, the user did not leave on
        // purpose, and no next audio item follows.
        return !isBackPressed && getActualProgress() >= 100 && !hasNextContent();
    }

    /**
     * seekBar is not looked up here; configSeekBar assigns it.
     */
    @Override
    public void injectViews() {
        progressBar = findViewById(R.id.music_player_progress_bar);
        progressLayout = findViewById(R.id.music_player_progress_bar_layout);
        imageViewCover = findViewById(R.id.imageView_cover);
        imageViewThumb = findViewById(R.id.imageView_music_player_thumb);
        textViewTitle = findViewById(R.id.textView_music_player_title);
        textViewSubtitle = findViewById(R.id.textView_music_player_subtitle);
        textViewProgress = findViewById(R.id.textView_music_player_progress);
        textViewProgressTotal = findViewById(R.id.textView_music_player_progress_total);
        playerButtonPlay = findViewById(R.id.playerButton_music_player_play);
        playerButtonNext = findViewById(R.id.playerButton_music_player_next);
        playerButtonPrevious = findViewById(R.id.playerButton_music_player_previous);
        playerButtonPlaybackSpeed = findViewById(R.id.playerButton_music_player_pitch);
        playerButtonRewind = findViewById(R.id.playerButton_music_player_time_backward);
        playerButtonFastForward = findViewById(R.id.playerButton_music_player_time_forward);
        toolbar = findViewById(R.id.music_player_toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        statusBarMask = findViewById(R.id.status_bar_mask);
        navigationBarMask = findViewById(R.id.navitation_bar_mask);
        controllerLayout = findViewById(R.id.linear_layout_media_controller);
        playerButtonPlaybackTimer = findViewById(R.id.playerButton_music_player_timer);
        playerTextPlaybackTimer = findViewById(R.id.playerText_music_player_timer);
    }

    /**
     * Colours the seek bar and keeps drags within progressLimit. The seek is sent only when the
     * drag ends, so the service gets one request per gesture.
     */
    private void configSeekBar() {
        seekBar = findViewById(R.id.seekBar_music_player);

        seekBar.colorize(AppUtils.getSeekBaseColor(this),
                         AppUtils.getSeekBlockedColor(this),
                         AppUtils.getSeekThumbColor(this),
                         AppUtils.getSeekEndColor(this));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress,
                                          boolean fromUser) {
                // The label follows the thumb during a drag even though service position updates
                // no longer move it.
                textViewProgress.setText(String.format("%s",
                                             TimeUtil.millisecondsTimeFormatted((long) progress)));

                // With progressLimit 120000, dragging to 150000 snaps the thumb back to 120000.
                // The resulting callback sees 120000, which is not above the limit, so it stops
                // there.
                if (progress > (int) progressLimit) {
                    seekBar.setProgress((int) progressLimit);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekBarMoving = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeekBarMoving = false;
                seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflate = getMenuInflater();

        // The menu is inflated only when the base manager allows it for this task and content;
        // true is returned either way.
        if (ContextInfo.getInstance().getBaseManager().shouldShowMenu(contentTask, content)) {
            inflate.inflate(R.menu.audio_menu, menu);
        }

        return true;
    }

    /**
     * Metodo para customizar o menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        try {
            // Each visible item is tinted white. invalidateOptionsMenu rebuilds the menu through
            // onCreateOptionsMenu, so visibility is decided again on a fresh inflation each time.
            int size = menu.size();

            for (int i = 0; i < size; i++) {
                if (menu.getItem(i).isVisible()) {
                    ImageUtil.setColorFilter(menu.getItem(i).getIcon(), Color.WHITE);
                    // show player item only if has a fragment showing and vice-versa
                    menu.getItem(i)
                            .setVisible((menu.getItem(i).getItemId() == R.id.menu_player) ==
                                                hasMenuItemFragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled through executeAsync and always reported as consumed. The player item closes the
        // open fragment; any other item stores whether showMenuItemFragment displayed one. The
        // menu is then invalidated so the visible items swap.
        executeAsync(() -> {
            ContextInfo.getInstance().getBaseManager().onClickSound();

            if (item.getItemId() == R.id.menu_player) {
                hasMenuItemFragment = false;
                hideMenuItemFragment();
            } else {
                hasMenuItemFragment = showMenuItemFragment(item);
            }

            invalidateOptionsMenu();
        });

        return true;
    }

    private void configActionBar() {
        toolbarTitle.setText(contentTask
                                     .getName());
        toolbarTitle.setTextColor(Color.WHITE);

        // The back icon is mutated before tinting so the white filter does not change the shared
        // drawable used elsewhere.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icone_voltar);
        if (drawable != null) {
            drawable.mutate();
            ImageUtil.setColorFilter(drawable, Color.WHITE);
            toolbar.setNavigationIcon(drawable);
        }

        //noinspection ConstantConditions
        setSupportActionBar(toolbar);
        // A navigation click plays the click sound and takes the same path as the back key.
        toolbar.setNavigationOnClickListener(v -> {
            ContextInfo.getInstance().getBaseManager().onClickSound();
            onBackPressed();
        });
    }

    @Override
    public void onBackPressed() {

        // A back press first closes a menu fragment; only the next press stops the service
        // handler, pauses and finishes.
        if (hasMenuItemFragment) {
            hasMenuItemFragment = false;
            hideMenuItemFragment();
            invalidateOptionsMenu();
        } else {
            isBackPressed = true;
            stopPlayerHandler();
            pause();
            finish();
        }
    }

    @Override
    public boolean shouldUseCheckpoint() {
        // A checkpoint is used only when the base class allows it and the stored checkpoint is
        // above zero.
        return super.shouldUseCheckpoint() && content.getCheckpoint() > 0;
    }

    /**
     * Positive values come from error retries and paywall returns. After openPaywallActivity at
     * 3000 ms the stored value is -2000, so this returns false and the checkpoint or zero is used
     * instead.
     */
    public boolean shouldUseLastPosition() {
        return lastPositionMilliseconds > 0;
    }

    /**
     * Moves to the previous audio item inside this activity, and that item always resumes from its
     * checkpoint. If checkContent rejects it, the player closes. The method shares the activity's
     * lock with onNextButtonPressed and openPaywallActivity.
     */
    private synchronized void onPreviousButtonPressed(Content content) {
        if (hasPreviousContent()) {
            stopPlayerHandler();
            pause();
            Intent intent = getPreviousContentIntent(content);

            int previousContentId = Objects.requireNonNull(intent.getExtras()).getInt("contentId");
            int previousContentTaskId = intent.getExtras().getInt("contentTaskId");
            Intent onFinishIntent =
                    intent.getExtras().getParcelable("onFinishIntent");
            Objects.requireNonNull(onFinishIntent);
            onFinishIntent.putExtra("shouldUseCheckPoint", true);

            if (LoadingContentActivity.checkContent(getApplicationContext(), previousContentTaskId,
                                                    previousContentId)) {
                // The switch runs 200 ms later through UiThreadExecutor, after the pause and the
                // handler stop have been sent to the service.
                UiThreadExecutor.runTask(
                        "",
                        () -> onChangeTrack(onFinishIntent),
                        200L);
            } else {
                finish();
            }
        }
    }

    /**
     * Moves to the next item. An item rendered through LoadingContentActivity is switched in place
     * when checkContent passes. Any other renderer is started as a new activity and this one
     * finishes. With no next audio item, the player closes.
     */
    private synchronized void onNextButtonPressed(boolean isPlayBackEnded) {
        if (hasNextContent()) {
            pause();
            stopPlayerHandler();
            Intent intent = getNextContentIntent(contentTask.getNextContentToDo(content));
            if (intent.getComponent() != null &&
                    intent.getComponent().getClassName()
                            .equals(LoadingContentActivity.class.getName())) {

                int nextContentId =
                        Objects.requireNonNull(intent.getExtras()).getInt("contentId");
                int nextContentTaskId = intent.getExtras()
                        .getInt("contentTaskId");
                // A next track reached because playback ended starts from the beginning; a manual
                // skip lets it resume from its checkpoint.
                boolean shouldUseCheckPoint = !isPlayBackEnded;
                Intent onFinishIntent =
                        intent.getExtras().getParcelable("onFinishIntent");
                Objects.requireNonNull(onFinishIntent);
                onFinishIntent.putExtra("shouldUseCheckPoint",
                                        shouldUseCheckPoint);

                if (LoadingContentActivity.checkContent(getApplicationContext(), nextContentTaskId,
                                                        nextContentId)) {
                    UiThreadExecutor.runTask(
                            "",
                            () -> onChangeTrack(onFinishIntent),
                            200L);
                } else {
                    finish();
                }
            } else {
                startActivity(intent);
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Cancels the sleep timer and stores a resume point 5000 ms before the current position. It
     * then stops playback and detaches controller and browser so nothing plays behind the paywall.
     * If no paywall intent is returned, the player closes.
     */
    private synchronized void openPaywallActivity() {
        onChangePlaybackTimer(-1);
        lastPositionMilliseconds =
                currentProgressMilliseconds - BACK_TIME_AFTER_PAYWALL;
        stop();

        // After this, getMediaController returns null, so the transport helpers below do nothing
        // until onConnected attaches a new controller.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().stop();
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
            MediaControllerCompat.setMediaController(this, null);
        }

        if (mediaBrowser.isConnected()) {
            mediaBrowser.disconnect();
        }

        Intent intent = ContextInfo.getInstance().getInAppManager().showPaymentWall(this, null);

        if (intent == null) {
            onBackPressed();
            return;
        }

        startActivityForResult(intent, PAYWALL_ACTIVITY_TAG);
    }

    /**
     * Reloads task and content so the purchase is reflected. Only a fully consumable result
     * (portion 100) reconnects the browser, with the loading overlay shown until playback starts.
     * Missing content, a still-partial portion or a cancelled paywall all close the player.
     */
    private void onPaywallResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            contentTask = (ContentTask) contextInfo.getContentManager().getContentById(
                    contentTaskId);

            content = contextInfo.getContentManager().getContentById(contentId);

            if (content == null) {
                onBackPressed();
            } else if (content.getConsumablePortion() == 100) {
                progressLayout.setVisibility(View.VISIBLE);
                mediaBrowser.connect();
            } else {
                onBackPressed();
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAYWALL_ACTIVITY_TAG) {
            onPaywallResult(resultCode);
        }

        // super is still called for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This and the transport helpers below do nothing when no controller is attached, as while the
     * paywall is open.
     */
    private void seekTo(long position) {
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().seekTo(position);
        }
    }

    private void play() {
        // Clearing the block lets the paywall check in updateCurrentTime fire again once playback
        // resumes.
        shouldBlockTimeUpdate = false;

        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().play();
        }
    }

    /**
     * Custom action sent by name to the service before switching tracks or leaving.
     */
    private void stopPlayerHandler() {
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls()
                    .sendCustomAction("action_stop_handler", null);
        }
    }

    private void pause() {
        // The block is set before pausing so position updates that arrive while paused cannot open
        // the paywall.
        shouldBlockTimeUpdate = true;

        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().pause();
        }
    }

    private void rewind() {
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().rewind();
        }
    }

    private void fastForward() {
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().fastForward();
        }
    }

    private void changePlaybackSpeed(float playbackSpeed) {
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls()
                    .setPlaybackSpeed(playbackSpeed);
        }
    }

    /**
     * Disables the seek buttons and shows the play icon; the STATE_CONNECTING branch enables them
     * again when a new source loads.
     */
    private void stop() {
        playerButtonFastForward.setEnabled(false);
        playerButtonRewind.setEnabled(false);
        playerButtonPlay.setImageResource(R.drawable.ic_music_player_play);

        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().stop();
        }
    }

    /**
     * Sends the cover path, title, subtitle and neighbour flags to the service as a custom action.
     * Title and subtitle are read from the text views, so configViews must have filled them first.
     */
    private void initMediaMetadata() {
        Bundle bundle = new Bundle();

        bundle.putString("param_cover_path", contentTask.getImage());
        bundle.putString("param_title", textViewTitle.getText().toString());
        bundle.putString("param_subtitle",
                         textViewSubtitle.getText().toString());
        bundle.putBoolean("param_has_previous_content", hasPreviousContent());
        bundle.putBoolean("param_has_next_content", hasNextContent());

        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls()
                    .sendCustomAction("action_init_media_metadata", bundle);
        }
    }

    /**
     * Wires all button listeners and starts the cover load.
     */
    protected void initializeViews() {
        //Define a cor da barra de progresso
        ImageUtil.setColorFilter(progressBar.getIndeterminateDrawable(),
                                 ContextInfo.getInstance().getFlavorManager().getPrimaryColor());

        progressBar.setBackgroundColor(Color.TRANSPARENT);

        // Posting waits for layout, so imageViewThumb.getWidth() has its measured value when it
        // sizes the image request.
        imageViewThumb.post(() -> {
            if (!TextUtils.isEmpty(contentTask.getImage())) {
                ImageLoader.loadImageAsync(AudioContentActivity.this,
                                           contentTask.getImage(),
                                           imageViewThumb.getWidth(),
                                           0,
                                           targetUpdateBitmaps,
                                           40);
            }
        });

        playerButtonNext.setPlayerButtonListener(() -> {
            onNextButtonPressed(false);
        });

        playerButtonPrevious.setPlayerButtonListener(() -> {
            onPreviousButtonPressed(content);
        });

        playerButtonPlay.setOnClickListener(view -> {
            // The action follows the controller's current state: playing cancels the timer and
            // pauses, error retries from the current position, and any other state plays.
            int state = MediaControllerCompat.getMediaController(this).getPlaybackState().getState();

            if (state == PlaybackStateCompat.STATE_PLAYING) {
                onChangePlaybackTimer(-1);
                // Disabled after onChangePlaybackTimer(-1), which re-enables the button.
                playerButtonPlaybackTimer.setEnabled(false);
                pause();
            } else if (state == PlaybackStateCompat.STATE_ERROR) {
                lastPositionMilliseconds = currentProgressMilliseconds;
                prepareAudioPlayer();
            } else {
                play();
            }
        });

        // The empty listener makes the overlay clickable, so taps do not reach the controls
        // underneath while it is shown.
        progressLayout.setOnClickListener(view -> {
        });

        playerButtonRewind.setPlayerButtonListener(this::rewind);

        playerButtonFastForward.setPlayerButtonListener(this::fastForward);

        // The speed and timer sheets open with the current values and report back through
        // onChangePlaybackSpeed and onChangePlaybackTimer.
        playerButtonPlaybackSpeed.setOnClickListener(view -> {
            BottomSheetPlaybackSpeedFragment
                    .newInstance(actualPlaybackSpeed)
                    .showNow(getSupportFragmentManager(), getPackageName());
        });

        playerButtonPlaybackTimer.setOnClickListener(view -> {
            BottomSheetPlaybackTimerFragment
                    .newInstance(actualPlaybackTimer)
                    .showNow(getSupportFragmentManager(), getPackageName());
        });

        // The countdown text opens the same timer sheet as the button.
        playerTextPlaybackTimer.setOnClickListener(view -> {
            BottomSheetPlaybackTimerFragment
                    .newInstance(actualPlaybackTimer)
                    .showNow(getSupportFragmentManager(), getPackageName());
        });
    }

    /**
     * Fills the title and chapter subtitle, sets the enabled state and colours of the player
     * buttons, and loads the saved speed. Fast-forward and rewind start disabled until the service
     * reports a loaded source.
     */
    protected void configViews() {
        // Configura o titulo
        if (content.getName().length() > 0) {
            String string = content.getName();
            textViewTitle.setText(string);
        }

        if (contentTask.getDescription().length() > 0) {
            if (showSubtitle) {
                textViewSubtitle.setVisibility(View.VISIBLE);

                try {
                    // The subtitle shows a 1-based chapter position: content at index 2 of 5 items
                    // gives 3 and 5 as format arguments. Any exception leaves it blank.
                    int contentIndex = ContentTask.getItems(contentTask).indexOf(content);
                    textViewSubtitle.setText(getString(R.string.chapters_description,
                                                       contentIndex + 1,
                                                       ContentTask.getItems(contentTask).size()));
                } catch (Exception ignored) {
                    textViewSubtitle.setText("");
                }
            } else {
                textViewSubtitle.setVisibility(View.GONE);
            }
        }

        int secondColorNormal = ContextCompat.getColor(this, R.color.white);
        int firstColorNormal = ContextCompat.getColor(this, R.color.audio_seek_button);
        int firstColorDisabled = ContextCompat.getColor(this, R.color.audio_seek_button_disable);
        int firstColorPressed = ContextCompat.getColor(this, R.color.audio_seek_button_pressed);
        int previousColorNormal;

        // The previous button's colour is chosen and copied first, because the next-button branch
        // may overwrite firstColorNormal with the disabled colour.
        if (hasPreviousContent()) {
            playerButtonPrevious.setEnabled(true);
            previousColorNormal = firstColorNormal;
        } else {
            playerButtonPrevious.setEnabled(false);
            previousColorNormal = firstColorDisabled;
        }

        if (hasNextContent()) {
            playerButtonNext.setEnabled(true);
        } else {
            playerButtonNext.setEnabled(false);
            firstColorNormal = firstColorDisabled;
        }

        playerButtonFastForward.setEnabled(false);
        playerButtonRewind.setEnabled(false);

        playerButtonPrevious.setColors(previousColorNormal, firstColorDisabled, firstColorPressed);
        playerButtonNext.setColors(firstColorNormal, firstColorDisabled, firstColorPressed);

        playerButtonPlay.setColors(secondColorNormal, firstColorDisabled, firstColorPressed);

        playerButtonFastForward.setColors(secondColorNormal, firstColorDisabled, firstColorPressed);
        playerButtonRewind.setColors(secondColorNormal, firstColorDisabled, firstColorPressed);

        // Speed is stored per content task. The label shows the float value, for example "1.5X".
        AudioPreferences audioPreferences = new AudioPreferences(this);
        actualPlaybackSpeed = audioPreferences.playBackSpeed(contentTaskId).get();
        playerButtonPlaybackSpeed.setText(actualPlaybackSpeed + "X");
    }

    /**
     * Metodo que retorna o intent para a atividade anterior. Caso a anterior nao exista retorna null.
     */
    private Intent getPreviousContentIntent(Content content) {

        if (content == null) {
            return null;
        }

        if (contentTask.getPreviousContentToDo(content) == null) {
            return null;
        }

        Intent intent = contentTask.getPreviousContentToDo(content)
                .getRenderer(getApplicationContext(), contentTask);

        // When a previous renderer exists, this activity's own intent is marked not to use a
        // checkpoint.
        if (intent != null) {
            getIntent().putExtra("shouldUseCheckPoint", false);
        }

        return intent;
    }

    /**
     * Only audio items count as neighbours; a non-audio item before or after disables the matching
     * button.
     */
    private boolean hasPreviousContent() {
        return contentTask.getPreviousContentToDo(content) instanceof ContentAudio;
    }

    private boolean hasNextContent() {
        return contentTask.getNextContentToDo(content) instanceof ContentAudio;
    }

    /**
     * The start position is a positive lastPositionMilliseconds if there is one, else the stored
     * checkpoint converted to milliseconds, else 0. A start at or beyond progressLimit for partly
     * consumable content opens the paywall instead of playing.
     */
    private void setStartAudioPosition() {
        long startingPositionMilliseconds = 0;

        if (shouldUseLastPosition()) {
            startingPositionMilliseconds = lastPositionMilliseconds;
        } else if (shouldUseCheckpoint()) {
            startingPositionMilliseconds = TimeUtil
                    .percentToMilliseconds(totalAudioMilliseconds, content.getCheckpoint());
        }

        if (content.getConsumablePortion() != 100 &&
                startingPositionMilliseconds >= progressLimit) {
            openPaywallActivity();
            return;
        }

        // The labels are set to the start position before the seek, so they show the new time at
        // once.
        updateCurrentTime(startingPositionMilliseconds, 0);

        // Cleared so a later prepare does not jump back to this position.
        lastPositionMilliseconds = 0;

        seekTo(startingPositionMilliseconds);

        play();
    }

    /**
     * Overridden with an empty body, so the superclass version never runs for this activity.
     */
    @Override
    public void deleteContentFiles() {
    }

    /**
     * Overridden with an empty body, so the superclass version never runs for this activity.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void finish() {
        // Every exit path posts a stopped MediaEvent for this content before finishing.
        ContextInfo.getInstance().getBus().post(new MediaEvent(contentId, false));
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops service playback, then releases the controller, the browser connection and the
        // sleep timer.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().stop();
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
            MediaControllerCompat.setMediaController(this, null);
        }

        if (mediaBrowser.isConnected()) {
            mediaBrowser.disconnect();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onChangePlaybackSpeed(float playbackSpeed) {
        // Stores the speed for this task, updates the label, sends the speed to the service and
        // logs a "CONTENT_AUDIO_RATE" event with the value.
        actualPlaybackSpeed = playbackSpeed;
        AudioPreferences audioPreferences = new AudioPreferences(this);
        audioPreferences.playBackSpeed(contentTaskId).put(actualPlaybackSpeed);
        playerButtonPlaybackSpeed.setText(actualPlaybackSpeed + "X");
        changePlaybackSpeed(actualPlaybackSpeed);

        try {
            JSONObject jsonPayload = new JSONObject().put("value", actualPlaybackSpeed);
            ContextInfo.getInstance().getEventsManager()
                    .trackEvent("CONTENT_AUDIO_RATE", jsonPayload);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onChangePlaybackTimer(int playbackTimer) {
        // Any earlier countdown is cancelled first, so only one runs. A positive value starts a
        // countdown of that many minutes that ticks every second; zero or a negative value resets
        // the timer display and re-enables its button.
        actualPlaybackTimer = playbackTimer;

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (playbackTimer > 0) {
            try {
                JSONObject jsonPayload = new JSONObject().put("value", playbackTimer);
                ContextInfo.getInstance().getEventsManager()
                        .trackEvent("CONTENT_AUDIO_TIMER",
                                    jsonPayload);
            } catch (JSONException ignored) {
            }

            // For example, 15 minutes gives 15 * 60 * 1000 = 900000 ms.
            countDownTimer = new CountDownTimer(playbackTimer * 60 * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    playerTextPlaybackTimer.setVisibility(View.VISIBLE);
                    // Formats whole minutes and leftover seconds: 125000 ms gives 2 minutes and
                    // 125 - 120 = 5 seconds, shown as "02:05".
                    playerTextPlaybackTimer.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS
                                                            .toMinutes(millisUntilFinished),
                                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                                            TimeUnit.MINUTES.toSeconds(TimeUnit
                                                                                               .MILLISECONDS.toMinutes(
                                                                    millisUntilFinished))));
                    playerTextPlaybackTimer.setTextColor(Color.RED);
                    playerButtonPlaybackTimer.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

                    ((PlayerButton) playerButtonPlaybackTimer).setColors(ContextCompat.getColor(getApplicationContext(), R
                                                                                 .color.audio_timer_button),
                                                                         ContextCompat.getColor(getApplicationContext(), R.color.audio_seek_button_disable),
                                                                         ContextCompat.getColor(getApplicationContext(), R.color.audio_timer_button_pressed));
                }

                public void onFinish() {
                    // When the countdown ends, playback pauses, the timer state resets and the
                    // button stays disabled until STATE_PLAYING enables it again.
                    pause();

                    actualPlaybackTimer = -1;

                    playerTextPlaybackTimer.setVisibility(View.GONE);
                    playerButtonPlaybackTimer.clearColorFilter();
                    ((PlayerButton) playerButtonPlaybackTimer).setColors(ContextCompat.getColor(getApplicationContext(), R.color
                                                                                 .audio_seek_button),
                                                                         ContextCompat.getColor(getApplicationContext(), R.color.audio_seek_button_disable),
                                                                         ContextCompat.getColor(getApplicationContext(), R.color.audio_seek_button_pressed));

                    playerButtonPlaybackTimer.setEnabled(false);
                }
            }.start();
        } else {
            playerTextPlaybackTimer.setVisibility(View.GONE);
            playerButtonPlaybackTimer.clearColorFilter();
            ((PlayerButton) playerButtonPlaybackTimer).setColors(ContextCompat.getColor(getApplicationContext(), R.color
                                                                         .audio_seek_button),
                                                                 ContextCompat.getColor(getApplicationContext(), R.color.audio_seek_button_disable),
                                                                 ContextCompat.getColor(getApplicationContext(), R.color.audio_seek_button_pressed));

            playerButtonPlaybackTimer.setEnabled(true);
        }
    }
}
