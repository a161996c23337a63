/*
 * Runs the app's audio playback as a media browser service. A media session receives transport
 * commands, an ExoPlayer plays the URI passed to onPrepareFromUri, and every change is sent back
 * to clients as a session playback state whose extras carry the duration, prepared and ended
 * flags. The expected order is ACTION_INIT_MEDIA_METADATA with title, subtitle and cover, then
 * prepare from a URI, then play. Play goes ahead only after prepare has made the session active
 * and audio focus has been granted. While the loop runs, a handler republishes the playing or
 * paused state every second. Metadata building and the foreground notification run on short-lived
 * threads that take turns through one semaphore.
 */
package com.draroren.contentaudio.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.contentaudio.R;
import com.draroren.contentaudio.render.AudioContentActivity;
import com.draroren.contentaudio.util.NotificationHelper;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;

public class BackgroundAudioService extends MediaBrowserServiceCompat {
    /**
     * These keys are the contract with session clients. Custom actions and prepare extras read the
     * title, cover, subtitle, next/previous and speed keys. The playback-state extras built here
     * carry the ended, prepared, total-duration and stop-timer keys.
     */
    public static final String ACTION_INIT_MEDIA_METADATA = "action_init_media_metadata";
    public static final String PARAM_TITLE = "param_title";
    public static final String PARAM_COVER_PATH = "param_cover_path";
    public static final String PARAM_SUBTITLE = "param_subtitle";
    public static final String PARAM_HAS_NEXT_CONTENT = "param_has_next_content";
    public static final String PARAM_HAS_PREVIOUS_CONTENT = "param_has_previous_content";
    public static final String PARAM_PLAYBACK_SPEED = "param_playback_speed";

    public static final String PARAM_IS_PLAYBACK_ENDED = "param_is_playback_ended";
    public static final String PARAM_IS_PLAYER_PREPARED = "param_is_prepared";
    public static final String PARAM_TIME_TOTAL_MILLISECONDS = "param_time_total_milliseconds";
    public static final String PARAM_SHOULD_STOP_TIMER = "param_should_stop_timer";

    public static final String ACTION_STOP_HANDLER = "action_stop_handler";
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    public static final String EXTRA_INTENT_FROM_NOTIFICATION = "EXTRA_INTENT_FROM_NOTIFICATION";

    /**
     * Set from ACTION_INIT_MEDIA_METADATA extras and only passed on to the notification builder.
     */
    private boolean hasNextContent;
    private boolean hasPreviousContent;

    /**
     * Serves as the foreground notification id and as the request code of the session activity
     * PendingIntent; onStop cancels the notification by this id.
     */
    public static final int NOTIFICATION_ID = 1_597_891;

    /**
     * Interval in milliseconds between republished states in the refresh loop.
     */
    private static final int REFRESH_DELAY_TIME = 1000;
    /**
     * Thirty seconds in milliseconds. It is the jump for fast forward and rewind, and also the
     * minimum buffer and the playback-start buffer durations of the load control.
     */
    private static final int FAST_FORWARD_TIME = 30000;

    private AudioManager audioManager;
    /**
     * One-entry cover cache: when the next metadata call passes the same cover path, this bitmap
     * is reused instead of being loaded again through Picasso.
     */
    private Bitmap previousCoverBitmap;
    private String previousCoverPath;

    /**
     * Set when focus is lost so that a later AUDIOFOCUS_GAIN resumes playback. Pause and stop
     * clear it, so regaining focus never undoes a pause the user asked for.
     */
    private boolean shouldContinuePlayback;
    /**
     * Set once a foreground notification has been posted; onStartCommand acts on the stop action
     * only after that.
     */
    private boolean isStarted;
    /**
     * True from the first STATE_READY after a prepare until the end of playback is reported or
     * stopHandler runs. It gates the refresh loop and the ended flag.
     */
    private boolean isPlayerPrepared;

    private MediaSessionCompat mediaSession;
    private SimpleExoPlayer exoPlayer;
    /**
     * Written by the metadata thread and read on the main thread by setMediaPlaybackState; it
     * stays null until the first metadata build completes.
     */
    private volatile MediaMetadataCompat.Builder metadataBuilder;

    private final IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final BecomingNoisyReceiver noisyAudioStreamReceiver = new BecomingNoisyReceiver();
    /**
     * One fair permit, so the metadata and notification threads never build at the same time.
     */
    private final Semaphore notificationSemaphore = new Semaphore(1, true);
    private final Handler handler = new Handler();
    /**
     * Republishing STATE_PLAYING gives clients a fresh position and timestamp. While the player is
     * buffering, neither check matches and nothing is published for that tick.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isPlayerPrepared) {
                if (isPlaying()) {
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                }
                if (isPaused()) {
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                }
            }
            // The runnable reposts itself even when the player is not prepared, so only
            // handler.removeCallbacksAndMessages ends the loop.
            handler.postDelayed(runnable, REFRESH_DELAY_TIME);
        }
    };

    /**
     * Ignored while the session is inactive. All three kinds of loss pause playback, including the
     * one that allows ducking.
     */
    private final AudioManager.OnAudioFocusChangeListener audioChangeListener = focusChange -> {
        if (mediaSession.isActive()) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (shouldContinuePlayback) {
                        // Resuming through the transport controls runs onPlay again, which
                        // requests focus anew and reposts the notification.
                        mediaSession.getController().getTransportControls().play();
                        shouldContinuePlayback = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    shouldContinuePlayback = true;
                    exoPlayer.setPlayWhenReady(false);
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    showNotification(isPlayerPrepared ? 3 : 1);
                    break;
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        // A null intent or null action falls straight through to the superclass.
        if (intent != null && (action = intent.getAction()) != null) {
            switch (action) {
                case ACTION_STOP_FOREGROUND_SERVICE:
                    // A stop intent that arrives before any notification has been posted does
                    // nothing.
                    if (isStarted) {
                        stopForegroundService();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mediaSession = new MediaSessionCompat(getApplicationContext(), BackgroundAudioService.class.getSimpleName());

        // This first state advertises only play and pause; every later state from
        // setMediaPlaybackState advertises the full action set.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE);

        mediaSession.setPlaybackState(stateBuilder.build());
        mediaSession.setCallback(new AudioSessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        Intent initIntent = new Intent(getApplicationContext(), AudioContentActivity.class);
        initIntent.putExtra(EXTRA_INTENT_FROM_NOTIFICATION, EXTRA_INTENT_FROM_NOTIFICATION);
        initIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID, initIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pendingIntent);
        // Publishing the token lets MediaBrowser clients connect to this session.
        setSessionToken(mediaSession.getSessionToken());

        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector player = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

        // Buffers at least 30 s, up to Integer.MAX_VALUE ms, and needs 30 s buffered both to start
        // and to resume after a rebuffer. Because the byte target is unbounded, only these
        // durations limit loading.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setTargetBufferBytes(Integer.MAX_VALUE)
                .setBufferDurationsMs(
                        FAST_FORWARD_TIME,
                        Integer.MAX_VALUE,
                        FAST_FORWARD_TIME,
                        FAST_FORWARD_TIME)
                .createDefaultLoadControl();

        exoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), player, loadControl);
        // Passing false keeps ExoPlayer from handling audio focus itself; the service requests
        // focus through AudioManager in onPlay.
        exoPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_SPEECH).build(), false);
        exoPlayer.setVolume(1f);
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The first READY after a prepare publishes CONNECTING, which carries the
                // duration. Later READY events skip this until isPlayerPrepared is reset.
                if (playbackState == Player.STATE_READY && !isPlayerPrepared) {
                    isPlayerPrepared = true;
                    setMediaPlaybackState(PlaybackStateCompat.STATE_CONNECTING);
                }
                // setMediaPlaybackState then sees STATE_ENDED, adds PARAM_IS_PLAYBACK_ENDED and
                // clears isPlayerPrepared, so the end is reported only once.
                if (playbackState == Player.STATE_ENDED && isPlayerPrepared) {
                    setMediaPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException exception) {
                // The error is only published; the player is not reset here.
                setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR);
            }
        });

        // Audio focus is asked for only when playback starts, in onPlay().
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * However the service ends (onStop, task removal or the stop action), the player, the session,
     * audio focus and the noisy receiver are released with it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending refresh runnable before the player it reads is released.
        handler.removeCallbacksAndMessages(null);
        audioManager.abandonAudioFocus(audioChangeListener);
        exoPlayer.release();
        mediaSession.release();
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example when play never ran, or when onStop has already unregistered it.
        try {
            unregisterReceiver(noisyAudioStreamReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // The app name serves as the root id, with no extras.
        return new BrowserRoot(getString(R.string.app_name), null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Nothing is browsable; every parent gets a null result.
        result.sendResult(null);
    }

    /**
     * Builds the extras bundle for a state update. On CONNECTING it adds the total duration and
     * also writes it into the metadata once ACTION_INIT_MEDIA_METADATA has built it.
     */
    private void setMediaPlaybackState(int state) {
        Bundle information = new Bundle();
        if (state == PlaybackStateCompat.STATE_CONNECTING) {
            // When the player does not know the duration it returns C.TIME_UNSET, which is passed
            // on unchanged.
            information.putLong(PARAM_TIME_TOTAL_MILLISECONDS, exoPlayer.getDuration());
            if (metadataBuilder != null) {
                metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, exoPlayer.getDuration());
                mediaSession.setMetadata(metadataBuilder.build());
            }
        }
        // The check reads the player, not the requested state. The first publish after the end
        // carries ended=true and clears the flag; later ones skip it.
        if (exoPlayer.getPlaybackState() == Player.STATE_ENDED && isPlayerPrepared) {
            information.putBoolean(PARAM_IS_PLAYBACK_ENDED, true);
            isPlayerPrepared = false;
        }
        information.putBoolean(PARAM_IS_PLAYER_PREPARED, isPlayerPrepared);
        setMediaPlaybackState(state, information);
    }

    /**
     * onPause calls this directly with its own extras, so that path skips the duration and ended
     * logic.
     */
    private void setMediaPlaybackState(int state, Bundle information) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setExtras(information);
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_REWIND |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_FAST_FORWARD |
                PlaybackStateCompat.ACTION_PLAY_PAUSE
        );
        stateBuilder.setBufferedPosition(exoPlayer.getBufferedPosition());
        // Clients extrapolate the position from the position, speed and elapsedRealtime timestamp;
        // at 10000 ms and speed 1.5, two seconds later they show 13000 ms.
        stateBuilder.setState(state, exoPlayer.getCurrentPosition(), exoPlayer.getPlaybackParameters().speed, SystemClock.elapsedRealtime());
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    public boolean isPlaying() {
        // During buffering, both isPlaying and isPaused return false.
        return exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady();
    }

    public boolean isPaused() {
        return exoPlayer.getPlaybackState() == Player.STATE_READY && !exoPlayer.getPlayWhenReady();
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param bandwidthMeter the current bandwidth meter
     * @return the DataSource factory
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);
    }

    /**
     * Creates a media source.
     *
     * @param uri                   playable content uri
     * @param dataSourceFactory     factory for creating {@link DataSource}s for the media stream
     */
    private MediaSource buildMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        // Takes the whole path despite the variable name. A path such as "/a/list.m3u8" selects
        // HLS and any other path is progressive; a query string is not part of the path, so it
        // never counts. An opaque URI has no path and throws here.
        String lastPathSegment = uri.getPath();
        Objects.requireNonNull(lastPathSegment);
        if (lastPathSegment.contains(".m3u8")) {
            return new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri);
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    private synchronized void initMediaSessionMetadata(String title, String subtitle, String coverPath) {
        // Picasso's blocking get() must not run on the main thread, so each call starts its own
        // worker thread.
        Thread thread = new Thread(() -> {
            try {
                notificationSemaphore.acquire();

                // Filled here, and handed to the field only when complete, so the main thread never
                // sees a half-built one.
                MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, Html.fromHtml(title).toString());
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, Html.fromHtml(title).toString());
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, Html.fromHtml(subtitle).toString());
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, " ");

                if (!TextUtils.isEmpty(coverPath)) {
                    try {
                        if (AppUtils.getAvailableMemory(getApplicationContext()) >= 200) {
                            // resize(200, 0) sets the width to 200 and keeps the aspect ratio for
                            // the height.
                            Bitmap arts = !TextUtils.isEmpty(previousCoverPath) && previousCoverPath.equals(coverPath) ?
                                    previousCoverBitmap :
                                    Picasso.get().load(coverPath).resize(200, 0).get();
                            this.previousCoverBitmap = arts;
                            this.previousCoverPath = coverPath;
                            if (previousCoverBitmap != null) {
                                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, previousCoverBitmap);
                                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, previousCoverBitmap);
                                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, previousCoverBitmap);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.metadataBuilder = metadataBuilder;
                mediaSession.setMetadata(metadataBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The permit is released after the catch, so a failed build still lets the next thread
            // run.
            notificationSemaphore.release();
        });
        thread.start();
    }

    private void showNotification(int playbackState) {
        Thread thread = new Thread(() -> {
            try {
                notificationSemaphore.acquire();
                // Marks the service as started before startForeground is called, so onStartCommand
                // honours the stop action from here on.
                if (!isStarted) isStarted = true;
                // Posting through startForeground both shows the notification and keeps the
                // service in the foreground.
                startForeground(NOTIFICATION_ID, NotificationHelper.createNotification(this, getApplicationContext(), mediaSession, playbackState, hasNextContent, hasPreviousContent));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            notificationSemaphore.release();
        });
        thread.start();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task stops the service as well.
        stopForegroundService();
    }

    private void stopForegroundService() {
        // Removes the notification along with foreground status; stopSelf then lets the service
        // end and reach onDestroy.
        stopForeground(true);
        stopSelf();
    }

    private class AudioSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            // Stops the player and the refresh loop, but leaves the session active and the
            // notification in place.
            if (!TextUtils.isEmpty(action) && action.equals(ACTION_STOP_HANDLER)) {
                stopHandler();
            }
            if (!TextUtils.isEmpty(action) && action.equals(ACTION_INIT_MEDIA_METADATA)) {
                // Stored before the notification thread starts, so the notification posted below
                // reads the new values.
                hasNextContent = extras.getBoolean(PARAM_HAS_NEXT_CONTENT);
                hasPreviousContent = extras.getBoolean(PARAM_HAS_PREVIOUS_CONTENT);
                // Missing texts default to "..."; a missing cover yields metadata without art.
                initMediaSessionMetadata(extras.getString(PARAM_TITLE, "..."), extras.getString(PARAM_SUBTITLE, "..."), extras.getString(PARAM_COVER_PATH, null));
                showNotification(1);
            }
        }

        @Override
        public void onPrepareFromUri(Uri uri, Bundle extras) {
            super.onPrepareFromUri(uri, extras);

            // Applied before prepare, so the new item starts at the requested speed.
            if (extras.containsKey(PARAM_PLAYBACK_SPEED)) {
                this.onSetPlaybackSpeed(extras.getFloat(PARAM_PLAYBACK_SPEED));
            }

            DataSource.Factory dataSourceFactory = buildDataSourceFactory(
                    new DefaultBandwidthMeter.Builder(getApplicationContext()).build());
            MediaSource audioSource = buildMediaSource(uri, dataSourceFactory);

            // Starts the new source from its default position.
            exoPlayer.prepare(audioSource, true, false);
            // onPlay and the focus listener act only while the session is active, so play is
            // ignored until this runs.
            mediaSession.setActive(true);
            handler.post(runnable);
        }

        @Override
        public void onPlay() {
            super.onPlay();
            // If the session is inactive or focus is refused, nothing happens and no state is
            // published.
            if (mediaSession.isActive() && audioManager.requestAudioFocus(audioChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                exoPlayer.setPlayWhenReady(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                // Starts the service explicitly so it outlives unbinding clients; the
                // startForeground call made by the notification thread satisfies the
                // foreground-service requirement.
                ContextCompat.startForegroundService(getApplicationContext(), new Intent(BackgroundAudioService.this.getApplicationContext(), BackgroundAudioService.class));

                showNotification(2);

                // Registered with each granted play, so unplugging headphones pauses playback.
                registerReceiver(noisyAudioStreamReceiver, intentFilter);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Cleared so that a later focus gain does not restart a pause the user asked for.
            shouldContinuePlayback = false;

            audioManager.abandonAudioFocus(audioChangeListener);

            exoPlayer.setPlayWhenReady(false);

            Bundle extras = new Bundle();
            extras.putBoolean(PARAM_IS_PLAYER_PREPARED, isPlayerPrepared);
            // The stop-timer flag appears only in this pause state.
            extras.putBoolean(PARAM_SHOULD_STOP_TIMER, true);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED, extras);

            showNotification(isPlayerPrepared ? 3 : 1);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            // Only publishes the state; the player itself is left unchanged here.
            setMediaPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            setMediaPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS);
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
            // At position 50000 with duration 60000, the target 80000 is clamped to 60000.
            long time = exoPlayer.getCurrentPosition() + FAST_FORWARD_TIME;
            onSeekTo(time > exoPlayer.getDuration() ? exoPlayer.getDuration() : time);
        }

        @Override
        public void onRewind() {
            super.onRewind();
            // At position 20000 the target -10000 is clamped to 0.
            long time = exoPlayer.getCurrentPosition() - FAST_FORWARD_TIME;
            onSeekTo(time < 0 ? 0 : time);
        }

        @Override
        public void onSeekTo(long position) {
            super.onSeekTo(position);
            exoPlayer.seekTo(position);
        }

        @Override
        public void onSetPlaybackSpeed(float speed) {
            super.onSetPlaybackSpeed(speed);
            exoPlayer.setPlaybackParameters(new PlaybackParameters(speed));
        }

        @Override
        public void onStop() {
            super.onStop();
            // Cancels the notification right away; stopForegroundService below removes it as well.
            NotificationManagerCompat.from(getApplicationContext()).cancel(NOTIFICATION_ID);

            shouldContinuePlayback = false;

            audioManager.abandonAudioFocus(audioChangeListener);

            stopHandler();

            // Deactivated first, so onPlay and the focus listener ignore any command that arrives
            // before release.
            mediaSession.setActive(false);
            mediaSession.release();

            try {
                unregisterReceiver(noisyAudioStreamReceiver);
            } catch (Exception ignored) {
            }

            stopForegroundService();
        }

        /**
         * Clearing isPlayerPrepared silences the refresh loop and the ended logic;
         * removeCallbacksAndMessages drops the refresh runnable.
         */
        private void stopHandler() {
            exoPlayer.stop();
            isPlayerPrepared = false;
            handler.removeCallbacksAndMessages(null);
        }
    }

    private class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Goes through the transport controls so that the full onPause path runs,
                // including the focus release and the notification.
                mediaSession.getController().getTransportControls().pause();
            }
        }
    }

}
