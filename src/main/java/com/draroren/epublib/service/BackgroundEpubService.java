/*
 * Runs a bound, started Android service that reads a book's pages aloud with TextToSpeech and
 * takes play, pause, page and paragraph skips from three sources: a binder, start intents and the
 * media session's button callback. A client binds, calls initializeMediaController to create the
 * speech engine, then prepareFromMap to hand over page texts by index, then play. onPlay splits
 * the current page into pieces and queues each one as an utterance whose id is its array index.
 * The progress listener uses those ids to track position and to chain to the next page. State
 * changes go to the client callback through setMediaPlaybackState, and the notification is rebuilt
 * on a worker thread.
 */
package com.draroren.epublib.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import com.squareup.picasso.Picasso;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.epublib.NotificationEpubHelper;
import com.draroren.epublib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.StringUtils;

public class BackgroundEpubService extends Service implements EpubMediaServiceListener {

    // <editor-fold defaultstate="collapsed" desc="Vars">
    private final Semaphore notificationSemaphore = new Semaphore(1, true);
    /**
     * Set only by the start-foreground intent and never cleared here. While it is false every
     * other intent action is ignored, play/pause buttons are left unhandled, and the other media
     * keys do nothing.
     */
    private boolean isStarted;
    public static final int NOTIFICATION_ID = 1397891;
    /**
     * Start intent actions; the INTENT_FILTER_ values below are also matched as actions in
     * onStartCommand.
     */
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String INTENT_FILTER_PLAY = "draroren.epub.tss.play";
    public static final String INTENT_FILTER_PAUSE = "draroren.epub.tss.pause";
    public static final String INTENT_FILTER_SKIP_TO_NEXT = "draroren.epub.tss.skip.to.next";
    public static final String INTENT_FILTER_SKIP_TO_NEXT_PARAGRAPH = "draroren.epub.tss.skip.to.next.paragraph";
    public static final String INTENT_FILTER_SKIP_TO_PREVIOUS = "draroren.epub.tss.skip.to.previous";
    public static final String INTENT_FILTER_SKIP_TO_PREVIOUS_PARAGRAPH = "draroren.epub.tss.skip.to.previous.paragraph";
    public static final String INTENT_FILTER_STOP = "draroren.epub.tss.stop";
    /**
     * Keys of the extras Bundle attached to each PlaybackStateCompat sent to the client.
     * PARAM_TEXT_IN_SPEECH_OCCURRENCES counts the earlier pieces on the page that contain the
     * current piece's text, ignoring case.
     */
    public static final String PARAM_TEXT_ACTUAL_TEXT_INDEX = "param_text_actual_text_index";
    public static final String PARAM_TEXT_TOTAL_PARAGRAPHS = "param_text_total_paragraphs";
    public static final String PARAM_TEXT_IN_SPEECH = "param_text_in_speech";
    public static final String PARAM_IS_PLAYER_PREPARED = "param_is_prepared";
    public static final String PARAM_TTS_ERROR_MSG = "param_tts_error_msg";
    public static final String PARAM_TEXT_IN_SPEECH_PAGE = "param_text_in_speech_page";
    public static final String PARAM_HAS_PREVIOUS_PAGE = "param_has_previous_page";
    public static final String PARAM_HAS_PREVIOUS_PARAGRAPH = "param_has_previous_paragraph";
    public static final String PARAM_HAS_NEXT_PAGE = "param_has_next_page";
    public static final String PARAM_HAS_NEXT_PARAGRAPH = "param_has_next_paragraph";
    public static final String PARAM_TEXT_IN_SPEECH_OCCURRENCES = "param_text_in_speech_occurrences";
    public static final String PARAM_SHOULD_STOP_TIMER = "param_should_stop_timer";

    /**
     * Created in onCreate and released in stopForegroundService. It receives media buttons both
     * through its own callback and from start intents passed to MediaButtonReceiver.handleIntent.
     */
    private MediaSessionCompat mediaSession;
    private EpubMediaController mediaController = new EpubMediaController();

    /**
     * Pieces of the current page as queued for speech; each utterance id is an index into this
     * array. It is null before the first play and while the page has no text, and the skip methods
     * return early while it is null.
     */
    private String[] splitText;

    private MediaMetadataCompat metadata;
    private EpubMediaControllerCallback mediaControllerCallback;
    private TextToSpeech textToSpeech;
    /**
     * Key into pagesMap of the page being read; navigation treats the keys as 0 to pagesMap.size()
     * - 1.
     */
    private int actualPage;
    private int totalPages;
    private String title;
    private String coverPath;
    /**
     * Cover cache: the bitmap is reloaded only when coverPath differs from the path it was last
     * loaded from.
     */
    private String previousCoverPath;
    private Bitmap previousCoverBitmap;
    private float playbackSpeed = 1.0f;
    private Map<Integer, String> pagesMap;
    private AudioManager audioManager;

    /**
     * Pieces longer than this go to splitBigText, which cuts them after full stops into chunks of
     * at most 301 characters wherever a stop exists.
     */
    public static final int MAX_CHARACTERS = 300;
    /**
     * True from the first utterance start until the page finishes, a blank page is skipped, or the
     * service stops. onDone chains to the next page only while it is true, and onPause uses it to
     * pick the notification action.
     */
    private boolean isPlayerPrepared;
    /**
     * Index in splitText of the piece being spoken, updated by the utterance listener. play()
     * queues from here, so pausing and playing again restarts the current piece, while play(int)
     * resets it to 0.
     */
    private int actualUtteranceId = 0;
    private final IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Registered together with the first audio manager lookup in onPlay, and unregistered during
     * teardown.
     */
    private final BecomingNoisyReceiver noisyAudioStreamReceiver = new BecomingNoisyReceiver();
    /**
     * Set when focus is lost during speech, or kept if an earlier loss had already set it; the
     * next focus gain plays again and clears it. A user pause sets it to false.
     */
    private boolean shouldContinuePlayback;
    /**
     * While true, the next onPlay that gets focus first plays the silent raw clip. It starts true
     * and every focus loss sets it again.
     */
    private boolean shouldHackSound = true;
    // </editor-fold>

    @Override
    public void onCreate() {
        // Creating the session here means it exists before any onStartCommand, where
        // MediaButtonReceiver.handleIntent dispatches to it.
        super.onCreate();
        mediaSession = new MediaSessionCompat(getApplicationContext(), "TAG");
        mediaSession.setMediaButtonReceiver(null);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                int keyCode = event.getKeyCode();
                int action = event.getAction();
                // Only the key-up of a non-repeated press acts, so one press gives one command.
                if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        // Play/pause toggles on whether the engine is speaking right now. Before
                        // start it returns false and leaves the event unhandled, while the other
                        // keys report it handled even when they do nothing.
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if (isStarted && textToSpeech != null && textToSpeech.isSpeaking()) {
                                pause();
                            } else if (isStarted) {
                                if (textToSpeech != null && pagesMap != null) {
                                    play();
                                }
                            } else {
                                return false;
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            if (isStarted && textToSpeech != null && pagesMap != null) {
                                play();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            if (isStarted && textToSpeech != null) {
                                pause();
                            }
                            break;
                        // Next and previous move by whole pages and need a split page to exist;
                        // previous(true, false) starts the earlier page at its first piece.
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            if (isStarted && splitText != null) {
                                next(true);
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if (isStarted && splitText != null) {
                                previous(true, false);
                            }
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
        mediaSession.setActive(true);
    }

    private void playHackSound() {
        // Plays a short silent clip
        final MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.silent_sound);
        player.setOnCompletionListener(mp -> player.release());
        player.start();
    }

    /**
     * Every intent is first offered to MediaButtonReceiver, then its action is matched.
     * START_NOT_STICKY means the system does not recreate the service with a null intent after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_START_FOREGROUND_SERVICE: {
                    try {
                        if (!isStarted) {
                            // A second start does nothing. The placeholder metadata shows the
                            // creating-notification text until showNotification builds the real
                            // one.
                            isStarted = true;

                            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
                            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, getString(R.string.epub_creating_notification));
                            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.epub_creating_notification));
                            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "");
                            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, " ");

                            // startForeground is called only above API 27; on older versions this
                            // branch posts no notification.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                                startForeground(NOTIFICATION_ID, NotificationEpubHelper.createNotification(this, getApplicationContext(), metadataBuilder.build(), 1, hasNextContent(), hasPreviousContent(), hasNextParagraph(), hasPreviousParagraph()));
                            }
                        }
                    } catch (Exception ignore) {
                        // Any failure while going foreground tears the whole service down.
                        stopForegroundService();
                    }
                    break;
                }
                case ACTION_STOP_FOREGROUND_SERVICE: {
                    if (isStarted) {
                        stopForegroundService();
                    }
                    break;
                }
                case INTENT_FILTER_PLAY: {
                    if (isStarted) {
                        play();
                    }
                    break;
                }
                case INTENT_FILTER_PAUSE: {
                    if (isStarted) {
                        pause();
                    }
                    break;
                }
                case INTENT_FILTER_SKIP_TO_NEXT: {
                    if (isStarted) {
                        skipToNext();
                    }
                    break;
                }
                case INTENT_FILTER_SKIP_TO_PREVIOUS: {
                    if (isStarted) {
                        skipToPrevious();
                    }
                    break;
                }
                case INTENT_FILTER_SKIP_TO_NEXT_PARAGRAPH: {
                    if (isStarted) {
                        skipToNextParagraph();
                    }
                    break;
                }
                case INTENT_FILTER_SKIP_TO_PREVIOUS_PARAGRAPH: {
                    if (isStarted) {
                        skipToPreviousParagraph();
                    }
                    break;
                }
                case INTENT_FILTER_STOP: {
                    if (isStarted) {
                        stop();
                    }
                    break;
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance, created with the service.
        return mediaController;
    }

    /**
     * Binder class
     */
    public class EpubMediaController extends Binder {

        /**
         * Hands bound clients this service through the EpubMediaServiceListener interface.
         */
        public EpubMediaServiceListener getEpubMediaController() {
            return BackgroundEpubService.this;
        }
    }

    /**
     * Builds the metadata and posts the notification on a new thread. The fair one-permit
     * semaphore makes these threads build and post one at a time, in the order they reach acquire.
     * The action number goes unchanged to NotificationEpubHelper, along with the four navigation
     * flags, which are read on the worker thread at build time rather than when the call was made.
     */
    private synchronized void showNotification(int action) {
        new Thread(() -> {
            try {
                notificationSemaphore.acquire();

                MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

                // Title
                if (StringUtils.isEmpty(title)) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, getString(R.string.epub_creating_notification));
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.epub_creating_notification));
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "");
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, " ");
                } else {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, Html.fromHtml(title).toString());
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, Html.fromHtml(title).toString());
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, getString(R.string.reader_page_count, actualPage + 1, String.valueOf(totalPages)));
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, " ");
                }

                if (!TextUtils.isEmpty(coverPath)) {
                    try {
                        // The cover is loaded only when AppUtils reports at least 200 available
                        // memory; otherwise the notification goes out without art.
                        if (AppUtils.getAvailableMemory(getApplicationContext()) >= 200) {
                            // Reuse old bitmap if it is the same
                            previousCoverBitmap = !TextUtils.isEmpty(previousCoverPath) && previousCoverPath.equals(coverPath) ? previousCoverBitmap : Picasso.get().load(coverPath).resize(200, 0).get();
                            previousCoverPath = coverPath;
                            if (previousCoverBitmap != null) {
                                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, previousCoverBitmap);
                                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, previousCoverBitmap);
                                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, previousCoverBitmap);
                            }
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }

                metadata = metadataBuilder.build();

                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, NotificationEpubHelper.createNotification(this, getApplicationContext(), metadata, action, hasNextContent(), hasPreviousContent(), hasNextParagraph(), hasPreviousParagraph()));
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            // Released after the catch, so a failed build still frees the permit for the next
            // notification.
            notificationSemaphore.release();
        }).start();
    }

    /**
     * Scans from the page before actualPage down to page 1 for text; page 0 is never checked, so
     * on page 1 this is false. For example, with actualPage 5, pages 3 and 4 blank and page 2
     * filled, it returns true.
     */
    private boolean hasPreviousContent() {
        if (pagesMap != null) {
            if (pagesMap.size() == 0)
                return false;

            for (int i = actualPage - 1; i > 0; i--) {
                if (!StringUtils.isEmpty(pagesMap.get(i)))
                    return true;
            }
        }
        return false;
    }

    private boolean hasNextContent() {
        // Checks only that a higher key fits in the map's size, not that the page has text;
        // getNextPage does the text search.
        return pagesMap != null && actualPage + 1 < pagesMap.size();
    }

    private boolean hasPreviousParagraph() {
        // A previous paragraph exists past the first piece, or at the first piece when an earlier
        // page has text.
        return pagesMap != null && (actualUtteranceId > 0 || (actualUtteranceId == 0 && hasPreviousContent()));
    }

    private boolean hasNextParagraph() {
        // Needs splitText, and falls back to hasNextContent only at the last piece. With 4 pieces
        // and actualUtteranceId 2, it returns true without looking at pages.
        return pagesMap != null && splitText != null && (actualUtteranceId < splitText.length - 1 || (actualUtteranceId == splitText.length - 1 && hasNextContent()));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the task away reports STOPPED to the client if speech had started, then shuts
        // everything down.
        if (isPlayerPrepared) {
            isPlayerPrepared = false;
            setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        }
        stopForegroundService();
    }

    /**
     * Tears down in order: the resume flag, audio focus, the speech engine, the receiver, the
     * media session, the notification and then the service. It is reached from stop, onDestroy,
     * onTaskRemoved, the stop action and a failed start, so it can run more than once. The
     * swallowed unregister exception covers a receiver that was never registered or was already
     * removed.
     */
    private void stopForegroundService() {
        shouldContinuePlayback = false;
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioChangeListener);
        }
        if (textToSpeech != null) {
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
            textToSpeech.shutdown();
        }

        isPlayerPrepared = false;

        if (noisyAudioStreamReceiver != null) {
            try {
                unregisterReceiver(noisyAudioStreamReceiver);
            } catch (Exception ignored) {
            }
        }

        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        UiThreadExecutor.runTask("", () -> ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID), 0L);
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void initializeMediaController(float speed, final EpubMediaControllerCallback callback) {
        // Creates the engine and, once it reports ready, checks that the app locale from
        // ContextInfo is available. If so, it sets the language, the given rate and the progress
        // listener. If not, it shuts that engine down and tries once more with the engine package
        // named below, reporting STATE_ERROR if that also fails. Playback depends on
        // prepareListener having run, since that listener drives position and page changes.
        playbackSpeed = speed;
        mediaControllerCallback = callback;
        textToSpeech = new TextToSpeech(getApplicationContext(), status -> {
            final Locale locale = new Locale(ContextInfo.getInstance().getAppLocale().getLanguage(), ContextInfo.getInstance().getAppLocale().getCountry());
            boolean hasLocale = false;
            // The listener reads the field, so while the field is null nothing is set up and no
            // state is reported.
            if (textToSpeech != null) {
                // Just check if the language is installed on the device to read
                int result = textToSpeech.isLanguageAvailable(locale);
                // A failed init status is treated like a missing language and leads to the
                // fallback engine.
                if (status == TextToSpeech.SUCCESS && (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)) {
                    hasLocale = true;
                }

                if (hasLocale) {
                    // Set the language determined above
                    textToSpeech.setLanguage(locale);
                    textToSpeech.setSpeechRate(speed);
                    // Define the listener
                    prepareListener();
                } else {
                    // Go to the Google Engine
                    textToSpeech.stop();
                    textToSpeech.shutdown();
                    // The second engine's listener repeats the same checks, and its failure branch
                    // is the only place this method reports an error.
                    textToSpeech = new TextToSpeech(getApplicationContext(), status1 -> {
                        final Locale locale1 = new Locale(ContextInfo.getInstance().getAppLocale().getLanguage(), ContextInfo.getInstance().getAppLocale().getCountry());
                        boolean hasLocale1 = false;
                        if (textToSpeech != null) {
                            // Just check if the language is installed on the device to read
                            int result1 = textToSpeech.isLanguageAvailable(locale1);
                            if (status1 == TextToSpeech.SUCCESS && (result1 == TextToSpeech.LANG_AVAILABLE || result1 == TextToSpeech.LANG_COUNTRY_AVAILABLE || result1 == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)) {
                                hasLocale1 = true;
                            }

                            if (hasLocale1) {
                                // Set the language determined above
                                textToSpeech.setLanguage(locale1);
                                textToSpeech.setSpeechRate(speed);
                                // Define the listener
                                prepareListener();
                            } else {
                                // Notify the error and do not convert to speech
                                final Bundle bundle = new Bundle();
                                bundle.putString(PARAM_TTS_ERROR_MSG, getString(R.string.tts_not_available));
                                setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, bundle);
                            }
                        }
                    }, "com.google.android.tts");
                }
            }
        });
    }

    @Override
    public void prepareFromMap(Map<Integer, String> map, String title, String coverPath, int pages) {
        // Only stores the values; nothing is spoken or shown until play. The map is held by
        // reference, so later changes to the caller's map are seen here.
        pagesMap = map;
        this.title = title;
        this.coverPath = coverPath;
        totalPages = pages;
    }

    @Override
    public void play(int pageNumber) {
        // Starts a page from its first piece, whereas play() resumes at actualUtteranceId on
        // actualPage.
        actualPage = pageNumber;
        actualUtteranceId = 0;
        play();
    }

    private void prepareListener() {
        // Installs the utterance callbacks that keep actualUtteranceId in step with speech and
        // advance pages, then reports CONNECTING to the client.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Utterance ids are the splitText indices passed to speak in onPlay, so parsing
                // one gives the piece's position.
                actualUtteranceId = Integer.parseInt(utteranceId);
                if (!isPlayerPrepared) {
                    isPlayerPrepared = true;
                }
                // Counting and reporting run on BackgroundExecutor and read splitText as it is at
                // that time.
                BackgroundExecutor.execute(() -> {
                    int actualUtterance = Integer.parseInt(utteranceId);
                    String actualText = splitText[actualUtterance];
                    String actualParagraph = splitText[actualUtterance];

                    // Count earlier paragraphs containing the current one
                    int count = 0;
                    for (int i = 0; i < actualUtterance; i++) {
                        String s = splitText[i].toLowerCase();
                        if (s.contains(actualParagraph.trim().toLowerCase())) {
                            count++;
                        }
                    }

                    final Bundle bundle = new Bundle();
                    bundle.putBoolean(PARAM_IS_PLAYER_PREPARED, isPlayerPrepared);
                    bundle.putString(PARAM_TEXT_IN_SPEECH, actualText);
                    bundle.putInt(PARAM_TEXT_ACTUAL_TEXT_INDEX, actualUtteranceId);
                    bundle.putInt(PARAM_TEXT_TOTAL_PARAGRAPHS, splitText.length);
                    bundle.putInt(PARAM_TEXT_IN_SPEECH_OCCURRENCES, count);
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING, bundle);
                });
            }

            @Override
            public void onDone(String utteranceId) {
                // Only the last piece's completion acts. With 3 pieces, onDone for id 2 gives 3,
                // which equals the length, so the service moves to the next page if it is still
                // prepared.
                int actual = Integer.parseInt(utteranceId) + 1;
                if (actual == splitText.length) {
                    // Clearing the flag before next means a repeated onDone for the same page does
                    // not skip again.
                    if (isPlayerPrepared) {
                        isPlayerPrepared = false;
                        next(true);
                    }
                }
            }

            @Override
            public void onError(String utteranceId) {
                // Any utterance error is reported as STATE_ERROR with the default message; the
                // page and piece position are left as they were.
                final Bundle bundle = new Bundle();
                bundle.putString(PARAM_TTS_ERROR_MSG, getString(R.string.tts_default_error));
                setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, bundle);
            }
        });
        setMediaPlaybackState(PlaybackStateCompat.STATE_CONNECTING);
    }

    /**
     * Simply set playback state
     *
     * @param state playback state
     */
    private void setMediaPlaybackState(int state) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_IS_PLAYER_PREPARED, isPlayerPrepared);
        setMediaPlaybackState(state, bundle);
    }

    /**
     * Sets the playback state to a specified state with EXTRA DATA
     *
     * @param state playback state
     */
    private void setMediaPlaybackState(int state, final Bundle bundle) {
        // Adds the current page and the four navigation flags to the given bundle, so every
        // reported state tells the client which skips apply. Position is always 0, speed is
        // playbackSpeed, and the same five actions are advertised for every state. The state goes
        // only to the client callback, which is skipped while none is set, and not to the media
        // session.
        final PlaybackStateCompat.Builder playbackState = new PlaybackStateCompat.Builder();
        bundle.putInt(PARAM_TEXT_IN_SPEECH_PAGE, actualPage);
        bundle.putBoolean(PARAM_HAS_PREVIOUS_PAGE, hasPreviousContent());
        bundle.putBoolean(PARAM_HAS_PREVIOUS_PARAGRAPH, hasPreviousParagraph());
        bundle.putBoolean(PARAM_HAS_NEXT_PAGE, hasNextContent());
        bundle.putBoolean(PARAM_HAS_NEXT_PARAGRAPH, hasNextParagraph());
        playbackState.setExtras(bundle);
        long actions = PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS|
                PlaybackStateCompat.ACTION_PAUSE |PlaybackStateCompat.ACTION_PLAY_PAUSE;
        playbackState.setActions(actions);
        playbackState.setState(state, 0, playbackSpeed, 0);
        if (mediaControllerCallback != null) {
            mediaControllerCallback.onPlaybackStateChanged(playbackState.build());
        }
    }

    /**
     * Split limit for splitBigText; the backward scan starts at this index.
     */
    private static final int MAX_CHARACTERS_SPLIT = 300;

    /**
     * Scans backward from index 300 to index 1 for a full stop, cuts just after it, and recurses
     * on the rest while the rest is still over 300 characters. For 450 characters whose last stop
     * in that range is at index 120, the first chunk is characters 0 to 120 and the remaining 329
     * are split again. If no stop is found, the text stays one piece however long it is. Callers
     * must pass more than 300 characters, since charAt(300) is read first.
     */
    private List<String> splitBigText(String text) {
        List<String> result = new ArrayList<>();
        int counter = MAX_CHARACTERS_SPLIT;
        while (counter > 0) {
            char character = text.charAt(counter);
            if (character == '.') {
                counter++;
                String substring = text.substring(0, counter);
                result.add(substring);
                text = text.substring(counter);
                break;
            }
            counter--;
        }
        if(!result.isEmpty() && text.length()>MAX_CHARACTERS_SPLIT)
            result.addAll(splitBigText(text));
        else if(text.length()>0)
            result.add(text);
        return result;
    }

    /**
     * Every kind of focus loss pauses speech and remembers to resume if it was speaking, or was
     * already to resume after an earlier loss. Ducking is not used, because speech stops even on a
     * duck request.
     */
    private final AudioManager.OnAudioFocusChangeListener audioChangeListener = focusChange -> {
        // isSpeaking is read before onPause stops the engine, which is what lets an active reading
        // resume on gain. textToSpeech is already set here, because focus is only requested in
        // onPlay, which uses the engine.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Play the silent sound again on next resume
                shouldHackSound = true;
                onPause(shouldContinuePlayback || textToSpeech.isSpeaking());
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Play the silent sound again on next resume
                shouldHackSound = true;
                onPause(shouldContinuePlayback || textToSpeech.isSpeaking());
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Play the silent sound again on next resume
                shouldHackSound = true;
                onPause(shouldContinuePlayback || textToSpeech.isSpeaking());
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Only a gain after a loss that recorded speaking plays again, and the flag is
                // cleared so that a later gain does not restart playback.
                if (shouldContinuePlayback) {
                    play();
                    shouldContinuePlayback = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                if (shouldContinuePlayback) {
                    play();
                    shouldContinuePlayback = false;
                }
                break;
        }
    };

    @Override
    public void play() {
        // Requires initializeMediaController and prepareFromMap first, because onPlay reads
        // textToSpeech and pagesMap without null checks.
        onPlay(false);
    }

    /**
     * Does nothing when audio focus is refused, so no state or notification changes. Otherwise it
     * re-splits the whole current page on every call and queues pieces from actualUtteranceId, or
     * from the last piece when lastParagraph is true.
     */
    private void onPlay(boolean lastParagraph) {
        // The manager lookup and the receiver registration happen together, only on the first
        // play.
        if (audioManager == null) {
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            registerReceiver(noisyAudioStreamReceiver, intentFilter);
        }
        int audioFocusResult = audioManager.requestAudioFocus(audioChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (shouldHackSound) {
                shouldHackSound = false;
                playHackSound();
            }
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
            // Reset first, so a blank or missing page leaves splitText null, which the skip
            // methods treat as nothing to skip within.
            splitText = null;
            String text = pagesMap.get(actualPage);

            if (text != null && !TextUtils.isEmpty(text.trim())) {
                List<String> strings = new ArrayList<>();
                // Pieces are cut at any newline or run of two or more whitespace characters: "A.
                // B.\nC." gives "A.", "B." and "C.".
                for (String value : text.split("\\s{2,}|\\n")) {
                    if (value.length() > MAX_CHARACTERS)
                        strings.addAll(splitBigText(value));
                    else
                        strings.add(value);
                }
                splitText = strings.toArray(new String[0]);
            }

            // Queuing is posted to the main looper rather than done inline. When there is no text,
            // or only one blank piece, the service clears isPlayerPrepared and moves to the next
            // page after 200 ms.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                if (splitText != null) {
                    if (!(splitText.length == 1 && TextUtils.isEmpty(splitText[0].trim()))) {
                        textToSpeech.stop();
                        if (lastParagraph) {
                            actualUtteranceId = splitText.length - 1;
                        }
                        // After a single stop, each piece is queued with QUEUE_ADD, lowercased,
                        // with its index as the utterance id; newlines are also removed from the
                        // stored piece.
                        for (int i = actualUtteranceId; i < splitText.length; i++) {
                            splitText[i] = splitText[i].replace("\n", "");
                            textToSpeech.speak(splitText[i].toLowerCase(), TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
                        }
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            isPlayerPrepared = false;
                            next(true);
                        }, 200);
                    }
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        isPlayerPrepared = false;
                        next(true);
                    }, 200);
                }
            }, 0);
            // PLAYING is reported right away, before the posted queuing has run.
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            showNotification(2);
        }
    }

    private void onPause(boolean continuePlayingWhenAudioGetBack) {
        // Stops the engine but keeps actualPage and actualUtteranceId, so play() restarts the
        // current piece. The extras also carry PARAM_SHOULD_STOP_TIMER.
        shouldContinuePlayback = continuePlayingWhenAudioGetBack;
        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
        final Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_IS_PLAYER_PREPARED, isPlayerPrepared);
        bundle.putBoolean(PARAM_SHOULD_STOP_TIMER, true);
        setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED, bundle);
        showNotification(isPlayerPrepared ? 3 : 1);
    }

    @Override
    public void pause() {
        // A user pause passes false, cancelling any resume that a focus loss had recorded.
        onPause(false);
    }

    private void next(boolean shouldPlay) {
        // The notification and SKIPPING_TO_NEXT go out even when there is no next page. Otherwise
        // the service moves to the first later page with text and plays it from its first piece
        // when shouldPlay is true or the engine is still speaking.
        showNotification(1);
        setMediaPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
        if (hasNextContent()) {
            // getNextPage scans from the already incremented index: from page 3, with page 4 blank
            // and page 5 filled, it returns 5. If every later page is blank, it returns 0.
            actualPage += 1;
            actualPage = getNextPage();
            if (shouldPlay || textToSpeech.isSpeaking()) {
                play(actualPage);
            }
        }
    }

    private void nextParagraph() {
        // Within the page it bumps actualUtteranceId, pauses, and 200 ms later replays the page
        // from that piece; at the last piece it moves to the next page instead. The pause also
        // clears shouldContinuePlayback.
        if (actualUtteranceId < splitText.length - 1) {
            actualUtteranceId += 1;
            if (textToSpeech.isSpeaking()) {
                pause();
            }
            new Handler(Looper.getMainLooper()).postDelayed(this::play, 200);
        } else if(hasNextContent()){
            next(true);
        }
    }

    private void previousParagraph() {
        // Mirrors nextParagraph; at the first piece it opens the previous page at its last piece
        // through previous(true, true).
        if (actualUtteranceId > 0) {
            actualUtteranceId -= 1;
            if (textToSpeech.isSpeaking()) {
                pause();
            }
            new Handler(Looper.getMainLooper()).postDelayed(this::play, 200);
        } else if(hasPreviousContent()){
            previous(true, true);
        }
    }

    /**
     * @param shouldPlay                        should continue playback after change page
     * @param shouldContinuePreviousParagraph   this avoids to play previous page from first paragraph
     */
    private void previous(boolean shouldPlay, boolean shouldContinuePreviousParagraph) {
        // As in next, the notification and SKIPPING_TO_PREVIOUS go out whether or not a page is
        // found.
        showNotification(1);
        setMediaPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS);
        if (hasPreviousContent()) {
            // getPreviousPage scans down from the already decremented index to page 1.
            // hasPreviousContent checked that same range, so a page with text is found here: from
            // page 5 with page 4 blank and page 3 filled, it lands on 3.
            actualPage -= 1;
            actualPage = getPreviousPage();
            if (shouldPlay || textToSpeech.isSpeaking()) {
                // With shouldContinuePreviousParagraph, onPlay(true) starts at the page's last
                // piece without resetting to 0; otherwise play(int) starts at the first piece.
                if (shouldContinuePreviousParagraph) {
                    onPlay(true);
                } else {
                    play(actualPage);
                }
            }
        }
    }

    private int getPreviousPage() {
        // Returns the highest key from actualPage down to 1 whose page has text, or 0 if there is
        // none; callers assign the result to actualPage.
        int actualPageAux = actualPage;
        this.actualPage -= 1;
        for (int i = actualPageAux; i > 0; i--) {
            String aux = pagesMap.get(i);
            if (!TextUtils.isEmpty(aux)) {
                return i;
            }
        }
        return 0;
    }

    private int getNextPage() {
        // Returns the lowest key from actualPage up to pagesMap.size() - 1 whose page has text, or
        // 0 if there is none; callers assign the result to actualPage.
        int actualPageAux = actualPage;
        this.actualPage += 1;
        for (int i = actualPageAux; i < pagesMap.size(); i++) {
            String aux = pagesMap.get(i);
            if (!TextUtils.isEmpty(aux)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void skipToNext() {
        // Page skips need a split page; with splitText null, for example before the first play,
        // they return without reporting anything.
        if(splitText == null)
            return;
        next(true);
    }

    @Override
    public void skipToPrevious() {
        if(splitText == null)
            return;
        previous(true, false);
    }

    @Override
    public void skipToNextParagraph() {
        // Paragraph skips use the same guard because nextParagraph and previousParagraph index
        // splitText directly.
        if(splitText == null)
            return;
        nextParagraph();
    }

    @Override
    public void skipToPreviousParagraph() {
        if(splitText == null)
            return;
        previousParagraph();
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        // Stores the rate for later state reports and gives it to the engine. While speaking, it
        // pauses and replays after 200 ms, so the current and remaining pieces are queued again
        // with the new rate set.
        playbackSpeed = speed;
        textToSpeech.setSpeechRate(playbackSpeed);
        if (textToSpeech.isSpeaking()) {
            pause();
            new Handler(Looper.getMainLooper()).postDelayed(this::play, 200);
        }
    }

    @Override
    public void stop() {
        // Stopping ends the service rather than pausing it; the engine and session are shut down,
        // so playback needs initializeMediaController again.
        stopForegroundService();
    }

    @Override
    public void onDestroy() {
        // Can run after stop has already torn down, so teardown is reached a second time.
        super.onDestroy();
        stopForegroundService();
    }

    /**
     * Pauses when audio is about to become noisy, such as when headphones are unplugged; like a
     * user pause, it does not resume on focus gain.
     */
    private class BecomingNoisyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pause();
            }
        }
    }
}
