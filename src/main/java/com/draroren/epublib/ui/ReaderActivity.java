/*
 * Extends a base reader with EPUB behaviour and a text-to-speech panel driven by a bound
 * background media service. Reading position is kept as a page index and also as a spine index
 * plus a percentage within that spine; loadCurrentPage and saveProgress convert between the two.
 * Pages past the consumable share of the book open a payment wall, deferred until the app is
 * resumed if necessary. For speech, onTTSSpeechStart binds and starts the service,
 * onServiceConnected hands it this activity as callback, and onPlaybackStateChanged applies each
 * pushed state to the page index, panel buttons, spoken text and highlights until onTTSSpeechStop
 * unbinds.
 */
package com.draroren.epublib.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.ImageLoader;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.epublib.ContentEpub;
import com.draroren.epublib.EpubPreferences;
import com.draroren.epublib.R;
import com.draroren.epublib.model.Annotation;
import com.draroren.epublib.reader.ReaderUtil;
import com.draroren.epublib.reader.model.ReaderContentModel;
import com.draroren.epublib.service.BackgroundEpubService;
import com.draroren.epublib.service.EpubMediaControllerCallback;
import com.draroren.epublib.service.EpubMediaServiceListener;
import com.draroren.epublib.service.QuitEpubService;

import java.io.File;
import java.util.Objects;

public class ReaderActivity extends BaseReaderActivity implements ServiceConnection, EpubMediaControllerCallback {

    /**
     * The three request codes only need to differ from each other so onActivityResult can route
     * each result to its handler.
     */
    private static final int ADD_ANNOTATION_ACTIVITY_TAG = 56289;
    private static final int EDIT_ANNOTATION_ACTIVITY_TAG = 56290;
    private static final int PAYWALL_ACTIVITY_TAG = 58289;
    /**
     * Highest reading percentage seen; seeded from the stored content progress in loadCurrentPage,
     * only raised in saveProgress, and forced to 100 once reading has ended.
     */
    private float highestProgress;
    /**
     * Set in onResume during speech so the next finished page scroll re-applies the speech
     * highlight exactly once.
     */
    private boolean isForcedHighlight;
    //region Media Player attrs
    private ServiceConnection connection;
    /**
     * Null until onServiceConnected; the panel's button listeners call it directly.
     */
    private EpubMediaServiceListener epubMediaController;
    private ImageView ttsBackImageView;
    private ImageView ttsCoverImageView;
    private ImageView ttsPreviousImageView;
    private ImageView ttsPlayPauseImageView;
    private ImageView ttsNextImageView;
    private ImageView ttsPreviousParagraphImageView;
    private ImageView ttsNextParagraphImageView;
    private AppCompatTextView ttsPagesTextView;
    private AppCompatTextView ttsTextInSpeechTextView;
    private AppCompatTextView ttsPlaybackSpeedTextView;
    private View ttsProgressBarLayout;
    private View ttsTextInSpeechLayout;
    private ProgressBar ttsProgressBar;
    /**
     * Latest state pushed by the service; read by the play/pause button and the forced highlight,
     * and cleared in onDestroy.
     */
    private PlaybackStateCompat state;
    /**
     * Shared by all four skip buttons, so a press on any of them blocks the others for the same
     * window.
     */
    private long lastClickTime = 0;
    /**
     * Holds only 1, 1.5 or 2 once the speed button has been pressed; seeded from the per-task
     * preference.
     */
    private float actualSpeedSpeech = 1;
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;
    //endregion

    //region ProtectedContent attrs
    Target ttsTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ttsCoverImageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };
    //endregion

    //region ProtectedContent
    @Override
    public void onResume() {
        super.onResume();

        // A deferred action, such as a paywall postponed while the app was in the background, runs
        // once and is cleared; it replaces the speech reload on this resume.
        if (onAppResumeRunnable != null) {
            onAppResumeRunnable.run();
            onAppResumeRunnable = null;
            return;
        }
        // In speech mode the page is reloaded and isForcedHighlight is set so onPageScrollFinished
        // re-highlights the spoken text.
        if (isOnSpeechMode()) {
            isForcedHighlight = true;
            reloadPage(getPageIndex());
            onUpdatePage();
        }
    }
    //endregion

   //region TTS

   @Override
   protected void initializeTTSView(View ttsView) {
       ttsBackImageView = ttsView.findViewById(R.id.tts_back_image_view);
       ttsCoverImageView = ttsView.findViewById(R.id.tts_cover_image);
       ttsPreviousImageView = ttsView.findViewById(R.id.tts_previous_icon);
       ttsPlayPauseImageView = ttsView.findViewById(R.id.tts_play_pause_icon);
       ttsNextImageView = ttsView.findViewById(R.id.tts_next_icon);
       ttsPreviousParagraphImageView = ttsView.findViewById(R.id.tts_previous_paragraph_icon);
       ttsNextParagraphImageView = ttsView.findViewById(R.id.tts_next_paragraph_icon);
       ttsPagesTextView = ttsView.findViewById(R.id.tts_page_text_view);
       ttsTextInSpeechTextView = ttsView.findViewById(R.id.tts_text_in_speech);
       ttsPlaybackSpeedTextView = ttsView.findViewById(R.id.tts_playback_speed_text_view);
       ttsProgressBarLayout = ttsView.findViewById(R.id.tts_progress_bar_layout);
       ttsProgressBar = ttsView.findViewById(R.id.tts_progress_bar);
       ttsTextInSpeechLayout = ttsView.findViewById(R.id.scroll_text_in_speech);

       // Tints the indeterminate spinner with the flavour's primary colour and clears its
       // background.
       ImageUtil.setColorFilter(ttsProgressBar.getIndeterminateDrawable(), ContextInfo.getInstance().getFlavorManager().getPrimaryColor());
       ttsProgressBar.setBackgroundColor(Color.TRANSPARENT);

       ttsBackImageView.setOnClickListener(view -> hideTTS());
       ttsPreviousImageView.setOnClickListener(view -> {
           // Debounce: presses at 1000 ms and 1300 ms elapsed time differ by 300, under 500, so
           // the second is ignored; elapsedRealtime is used because it is unaffected by wall-clock
           // changes.
           if ((SystemClock.elapsedRealtime() - lastClickTime) < MIN_TIME_PREVENT_DOUBLE_CLICK) {
               return;
           }
           lastClickTime = SystemClock.elapsedRealtime();

           epubMediaController.skipToPrevious();
       });

       ttsPreviousParagraphImageView.setOnClickListener(view -> {

           if ((SystemClock.elapsedRealtime() - lastClickTime) < MIN_TIME_PREVENT_DOUBLE_CLICK) {
               return;
           }
           lastClickTime = SystemClock.elapsedRealtime();
           epubMediaController.skipToPreviousParagraph();
       });
       ttsNextParagraphImageView.setOnClickListener(view -> {
           if ((SystemClock.elapsedRealtime() - lastClickTime) < MIN_TIME_PREVENT_DOUBLE_CLICK) {
               return;
           }
           lastClickTime = SystemClock.elapsedRealtime();
           epubMediaController.skipToNextParagraph();
       });
       // Play/pause has no debounce and does nothing until the service has pushed a first state;
       // any state other than playing is treated as paused.
       ttsPlayPauseImageView.setOnClickListener(view -> {
           if (state != null) {
               if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                   epubMediaController.pause();
               } else {
                   epubMediaController.play();
               }
           }
       });
       ttsNextImageView.setOnClickListener(view -> {
           if ((SystemClock.elapsedRealtime() - lastClickTime) < MIN_TIME_PREVENT_DOUBLE_CLICK) {
               return;
           }
           lastClickTime = SystemClock.elapsedRealtime();
           epubMediaController.skipToNext();
       });

       // The speed is stored per content task, so each task keeps its own playback speed.
       actualSpeedSpeech = new EpubPreferences(this).playBackSpeed(contentTaskId).get();
       ttsPlaybackSpeedTextView.setOnClickListener(view -> {
           // Cycles 1 to 1.5 to 2 and back to 1; any other stored value, such as 1.25, falls to
           // the else branch and becomes 1. The new speed goes to the service, the label and the
           // preference.
           if (actualSpeedSpeech == 1) {
               actualSpeedSpeech = 1.5f;
           } else if (actualSpeedSpeech == 1.5f) {
               actualSpeedSpeech = 2;
           } else {
               actualSpeedSpeech = 1;
           }
           epubMediaController.setPlaybackSpeed(actualSpeedSpeech);
           ttsPlaybackSpeedTextView.setText(actualSpeedSpeech + "x");
           new EpubPreferences(this).playBackSpeed(contentTaskId).put(actualSpeedSpeech);
       });
       ttsPlaybackSpeedTextView.setText(actualSpeedSpeech + "x");

       ttsBackImageView.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
       ttsPreviousImageView.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
       ttsPlayPauseImageView.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
       ttsNextImageView.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
       ttsPreviousParagraphImageView.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
       ttsNextParagraphImageView.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);

       // Uses the content image, falling back to the task image when the content has none.
       ImageLoader.loadImageAsync(this, content.getImage() != null ? content.getImage() : contentTask.getImage(), ttsTarget);
   }
    //endregion

    //region MySslWebviewClientListener

    @Override
    public String getBookFolder() {
        // Both paths cast content to ContentEpub for its filename, so any other content type
        // throws ClassCastException here.
        return ContextInfo.getInstance().getFileManager().getContentFolderExtracted(contentId, ((ContentEpub) content).getFilename());
    }

    @Override
    public String getBookFile() {
        return contextInfo.getFileManager().getContentPath(content.getId(), ((ContentEpub) content).getFilename());
    }

    @Override
    public int loadCurrentPage() {
        // Resets the progress high-water mark to the stored value before the page is derived.
        highestProgress = content.getProgress();
        try {
            // Page = first value of the spine's page pair + spine progress × the spine's page
            // count / 100, rounded. With 40, 50 percent and 10 pages: 40 + 500/100 = 45. Any
            // failure, such as a spine index outside the loaded contents, opens the book at page
            // 0.
            return Math.round(getPageFromContent(getSpineIndex()).first + (getSpineProgress() * getReaderBookModel().getContents().get(getSpineIndex()).getTotalOfPages()) / 100f);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void setAllowedTotalPages() {
        // Rounds the allowed count up: 250 pages at 30 percent gives ceil(75.0) = 75, and 7 pages
        // at 50 percent gives ceil(3.5) = 4.
        setAllowedTotalPages((int) Math.ceil(((float) getTotalPages() * content.getConsumablePortion()) / 100f));
    }

    @Override
    public void onNotAllowedPages() {
        // When not resumed, the method stores itself as the resume action, so onResume re-enters
        // it and the payment wall opens only in the foreground.
        if (isAppResumed()) {
            runOnUiThread(() -> {
                Intent intent = ContextInfo.getInstance().getInAppManager().showPaymentWall(this, null);
                // A null intent means no payment wall can be shown, so the reader closes instead
                // of showing locked pages.
                if (intent == null) {
                    finish();
                    return;
                }

                startActivityForResult(intent, PAYWALL_ACTIVITY_TAG);
            });
        } else {
            onAppResumeRunnable = this::onNotAllowedPages;
        }
    }

    @Override
    public void saveProgress() {
        // 1. Check if the book is loading
        if (isBookLoading() || getTotalPages() == 0) {
            return;
        }

        // 2. Calculate current reading progress
        // If user has finished reading, set highest progress to 100%
        // If not, get current progress
        if (isReadEnded) {
            highestProgress = 100f;
        } else {
            float actualProgress = getCurrentProgress();
            if (highestProgress < actualProgress) {
                highestProgress = actualProgress;
            }
        }

        // 3. Get current content information
        Pair<Integer, ReaderContentModel> contentModel = getContentFromPage(getPageIndex());
        if (contentModel != null) {
            setSpineIndex(contentModel.first);
            // Percentage through the current spine: page 45 in a spine starting at 40 with 10
            // pages gives 5 × 100 / 10 = 50. The pair is null when no spine holds the page, and
            // the previous spine values are then saved unchanged.
            setSpineProgress((getPageIndex() - contentModel.second.getStartPage()) * 100 / contentModel.second.getTotalOfPages());
        }

        // 4. Update content manager with the current progress
        ContextInfo.getInstance().getContentManager().updateSpineProgress(contentId, getSpineIndex(), getSpineProgress());
    }

    @Override
    public void onAddAnnotation(final String text, final int textIndex) {
        // Without a spine for the current page there is no position to attach the annotation to,
        // so nothing opens.
        Pair<Integer, ReaderContentModel> contentModel = getContentFromPage(getPageIndex());
        if (contentModel == null) {
            return;
        }

        Intent intent = new Intent(this, AddAnnotationActivity.class);
        intent.putExtra("contentId", content.getId());
        intent.putExtra("spineIndex", contentModel.first);
        // Uses the same spine-percentage formula as saveProgress, so a new annotation is
        // positioned the same way as the saved reading position.
        intent.putExtra("spineProgress", (getPageIndex() - contentModel.second.getStartPage()) * 100 / contentModel.second.getTotalOfPages());
        intent.putExtra("selectedText", text);
        intent.putExtra("selectedTextIndex", textIndex);
        startActivityForResult(intent, ADD_ANNOTATION_ACTIVITY_TAG);
    }

    @Override
    public void onEditAnnotation(final int annotationId) {
        // Posted to the UI thread, so this can be called from a non-UI thread such as a web view
        // bridge.
        runOnUiThread(() -> {
            Annotation annotation = getAnnotationManager().getAnnotation(annotationId);
            if (annotation == null) {
                // Handle the case where the annotation is not found
                return;
            }

            Intent intent = new Intent(this, EditAnnotationActivity.class);
            intent.putExtra("selectedAnnotation", annotation);
            startActivityForResult(intent, EDIT_ANNOTATION_ACTIVITY_TAG);
        });
    }
    //endregion

    //region OnActivityResult
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result is handled 300 ms later through executeRunnable rather than immediately.
        // Unknown request codes are ignored.
        executeRunnable(() -> {
            switch (requestCode) {
                case ADD_ANNOTATION_ACTIVITY_TAG:
                    onAddAnnotationResult(resultCode);
                    break;
                case EDIT_ANNOTATION_ACTIVITY_TAG:
                    onRemoveAnnotationResult(resultCode);
                    break;
                case PAYWALL_ACTIVITY_TAG:
                    onPayWallResult(resultCode);
                    break;
            }
        }, 300);
    }

    /**
     * This method is called when add annotation activity is finished
     */
    private void onAddAnnotationResult(final int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // The annotation was added successfully
            getMiddlePageWebView().clearURL();
            reloadPage(getPageIndex());
        }
    }

    /**
     * This method is called when edit annotation activity is finished
     */
    private void onRemoveAnnotationResult(final int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // The annotation was changed
            getMiddlePageWebView().clearURL();
            reloadPage(getPageIndex());
        }
    }

    private void onPayWallResult(final int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // After payment the content is refetched, this reader closes and a fresh renderer
            // starts with the updated content; it is only started when both content and task are
            // still present.
            fetchContent();
            finish();
            if (content != null && contentTask != null) {
                startActivity(content.getRenderer(this, contentTask));
            }
        } else {
            // A cancelled or failed payment reloads the book.
            reloadBook(true);
        }
    }
    //endregion

    //region ProgressBridgeListener

    @Override
    public int getActualProgress() {
        // Saves first so the returned value and the stored position agree.
        saveProgress();

        // The last page is checked before reading end, so a book ended on its last page still
        // reports 99; 100 comes only from isReadEnded. Otherwise 42.7 percent reports 42.
        if (isOnLastPage) {
            return 99;
        } else if (isReadEnded) {
            return 100;
        } else {
            return (int) Math.floor(getCurrentProgress());
        }
    }

    @Override
    public int getActualCheckpoint() {
        saveProgress();

        if (isOnLastPage) {
            return 99;
        } else {
            // getActualProgress saves progress again and applies the same last-page rule.
            return (int) Math.floor(getActualProgress());
        }
    }

    @Override
    public void initializeProgressValues() {
        if (this.content == null) {
            finish();
            return;
        }

        ContentEpub content = (ContentEpub) this.content;
        // Resumes from the stored spine position when the base class asks for the checkpoint, and
        // otherwise starts at spine 0, 0 percent.
        if (shouldUseCheckpoint()) {
            setSpineIndex(content.getSpineIndex());
            setSpineProgress(content.getSpineProgress());
        } else {
            setSpineIndex(0);
            setSpineProgress(0);
        }
    }

    //endregion

    //region Decoded data

    @Override
    public String readFileData(File epubFile) throws FileNotDecodedException {
        // A null result means the file could not be decrypted, which is reported as
        // FileNotDecodedException.
        String data = ContextInfo.getInstance().getSecurityManager().decryptSymData(epubFile);
        if (data == null) {
            throw new FileNotDecodedException();
        }

        return data;
    }
    //endregion

    //region General

    @Override
    public void onBackPressed() {
        // A checkpoint of 100 only comes from an ended read that is not on the last page; that
        // case runs the finish-content flow instead of saving and closing.
        if (!isBookLoading() && getActualCheckpoint() >= 100) {
            delegateUserFinishContent();
            return;
        }

        saveProgress();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops speech first so the service is unbound and its notification cancelled before the
        // state is dropped.
        onTTSSpeechStop();
        state = null;
    }
    //endregion

    //region MediaPlayer Service

    // Invoked when connection succeed
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Cast the binder and take the media controller from it
        BackgroundEpubService.EpubMediaController binder = (BackgroundEpubService.EpubMediaController) iBinder;
        // Playback starts at the speed currently in the panel, and this activity receives all
        // later state changes.
        epubMediaController = binder.getEpubMediaController();
        epubMediaController.initializeMediaController(actualSpeedSpeech, this);
    }

    @Override
    protected void onPageScrollFinished() {
        // The flag is cleared before the checks, so the forced highlight is tried only once per
        // resume; it is applied only while speech is actually playing, the app is resumed and the
        // highlight resource flag is on.
        if (isForcedHighlight) {
            isForcedHighlight = false;
            if (getResources().getBoolean(R.bool.reader_should_highlight_text_using_tts) &&
                    isAppResumed() &&
                    state.getState() == PlaybackStateCompat.STATE_PLAYING) {

                UiThreadExecutor.runTask("",
                        () -> executeRunnable(() -> ReaderUtil.addHightlightWholeText(getMiddlePageWebView(), state.getExtras().getString("param_text_in_speech"), state.getExtras().getInt("param_text_in_speech_occurrences"), 0, 0)), 0);
            }
        }
    }

    @Override
    public void onTTSSpeechStart() {
        // A non-null connection means a bind is already under way, so repeated starts do nothing.
        // The connection is set before the delayed bind, so a second call within the 200 ms delay
        // is ignored too.
        if (connection == null) {
            lock();
            connection = this;
            executeRunnable(() -> {
                Intent intent = new Intent(this, BackgroundEpubService.class);
                intent.setAction("ACTION_START_FOREGROUND_SERVICE");
                bindService(intent, connection, Context.BIND_AUTO_CREATE);
                // On SDK levels above O_MR1 the service is started as a foreground service,
                // otherwise as a plain service; QuitEpubService is started in both cases.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                startService(new Intent(this, QuitEpubService.class));
            }, 200);
        }
    }

    @Override
    public void onTTSSpeechStop() {
        // The highlight is removed even when no service is bound.
        ReaderUtil.removeHighlight(getMiddlePageWebView());
        if (connection != null) {
            // The action extra sent with stopService mirrors the start action, and the
            // notification posted under the service's id is cancelled.
            unbindService(connection);
            connection = null;

            Intent intent = new Intent(this, BackgroundEpubService.class);
            intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
            stopService(intent);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            notificationManagerCompat.cancel(BackgroundEpubService.NOTIFICATION_ID);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        this.state = state;

        if (this.state == null) {
            return;
        }

        // On connecting, the service is loaded with the book's speech text, title, cover and page
        // count, then plays from the current page while the panel shows the page count and a
        // spinner.
        if (this.state.getState() == PlaybackStateCompat.STATE_CONNECTING) {
            ttsPlayPauseImageView.setImageResource(R.drawable.ic_epub_player_play_disabled);
            epubMediaController.prepareFromMap(getTextForTTS(), getReaderBookModel().getBook().getTitle(), contentTask.getImage(), getTotalPages());
            epubMediaController.play(getPageIndex());
            UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                ttsPagesTextView.setText(getString(R.string.reader_page_count, getPageIndex() + 1, String.valueOf(getAllowedTotalPages())));
                showTTSProgressBar();
            }), 0);
        }

        // Stopped and error states both close the panel and return before any page or button
        // handling; errors also show the service's message as a toast.
        if (this.state.getState() == PlaybackStateCompat.STATE_STOPPED) {
            UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                ttsPlayPauseImageView.setImageResource(R.drawable.ic_epub_player_play_disabled);
                hideTTS();
            }), 0);
            return;
        }

        if (this.state.getState() == PlaybackStateCompat.STATE_ERROR) {
            Bundle extras = state.getExtras();
            Objects.requireNonNull(extras);
            Toast.makeText(ReaderActivity.this, extras.getString("param_tts_error_msg"), Toast.LENGTH_SHORT).show();
            UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                ttsPlayPauseImageView.setImageResource(R.drawable.ic_epub_player_play_disabled);
                hideTTS();
            }), 0);

            return;
        }

        // The page being spoken comes from the state extras, defaulting to 0 when the service
        // omits it.
        int currentPage = 0;
        if (this.state.getExtras().containsKey("param_text_in_speech_page")) {
            currentPage = this.state.getExtras().getInt("param_text_in_speech_page");
        }

        // Each navigation flag present in the extras enables its button with the normal tint or
        // disables it with the disabled tint; a missing flag leaves that button as it was.
        if (this.state.getExtras().containsKey("param_has_next_page")) {
            boolean hasNextPage = this.state.getExtras().getBoolean("param_has_next_page");
            if (hasNextPage) {
                UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                    ttsNextImageView.setColorFilter(ContextCompat.getColor(ReaderActivity.this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
                    ttsNextImageView.setEnabled(true);
                }), 0);
            } else {
                UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                    ttsNextImageView.setColorFilter(ContextCompat.getColor(ReaderActivity.this, R.color.colorDisabled), PorterDuff.Mode.SRC_ATOP);
                    ttsNextImageView.setEnabled(false);
                }), 0);
            }
        }

        if (this.state.getExtras().containsKey("param_has_next_paragraph")) {
            boolean hasNextPage = this.state.getExtras().getBoolean("param_has_next_paragraph");
            if (hasNextPage) {
                UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                    ttsNextParagraphImageView.setColorFilter(ContextCompat.getColor(ReaderActivity.this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
                    ttsNextParagraphImageView.setEnabled(true);
                }), 0);

            } else {
                UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                    ttsNextParagraphImageView.setColorFilter(ContextCompat.getColor(ReaderActivity.this, R.color.colorDisabled), PorterDuff.Mode.SRC_ATOP);
                    ttsNextParagraphImageView.setEnabled(false);
                }), 0);
            }
        }

        if (this.state.getExtras().containsKey("param_has_previous_page")) {
            boolean hasPreviousPage = this.state.getExtras().getBoolean("param_has_previous_page");
            if (hasPreviousPage) {
                UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                    ttsPreviousImageView.setColorFilter(ContextCompat.getColor(ReaderActivity.this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
                    ttsPreviousImageView.setEnabled(true);
                }), 0);
            } else {
                UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                    ttsPreviousImageView.setColorFilter(ContextCompat.getColor(ReaderActivity.this, R.color.colorDisabled), PorterDuff.Mode.SRC_ATOP);
                    ttsPreviousImageView.setEnabled(false);
                }), 0);
            }
        }

        if (this.state.getExtras().containsKey("param_has_previous_paragraph")) {
            boolean hasPreviousPage = this.state.getExtras().getBoolean("param_has_previous_paragraph");
            if (hasPreviousPage) {
                UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                    ttsPreviousParagraphImageView.setColorFilter(ContextCompat.getColor(ReaderActivity.this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
                    ttsPreviousParagraphImageView.setEnabled(true);
                }), 0);
            } else {
                UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                    ttsPreviousParagraphImageView.setColorFilter(ContextCompat.getColor(ReaderActivity.this, R.color.colorDisabled), PorterDuff.Mode.SRC_ATOP);
                    ttsPreviousParagraphImageView.setEnabled(false);
                }), 0);
            }
        }

        // Skipping forward spoke past a page. If it leaves 120 pages of 120 done (speech page
        // 119), the book is finished. If it reaches 30 with 30 pages allowed, the panel closes,
        // the page resets to 0 and the payment wall follows. Otherwise the page is reloaded when
        // resumed, or just saved in the background.
        if (this.state.getState() == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT) {
            currentPage++;
            setPageIndex(currentPage);
            UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                ttsPlayPauseImageView.setImageResource(R.drawable.ic_epub_player_play_disabled);
                ttsPagesTextView.setText(getString(R.string.reader_page_count, getPageIndex() + 1, String.valueOf(getAllowedTotalPages())));
                showTTSProgressBar();
            }), 0);

            if (currentPage == getTotalPages()) {
                hideTTS();
                delegateUserFinishContent();
            } else if (getPageIndex() >= getAllowedTotalPages()) {
                UiThreadExecutor.runTask("", () -> {
                    hideTTS();
                    setPageIndex(0);
                    onNotAllowedPages();
                }, 0);
            } else {
                // In the background no page is rendered; the new position is only saved and the
                // content info updated.
                if (isAppResumed()) {
                    UiThreadExecutor.runTask("", () -> {
                        ReaderUtil.removeHighlight(getMiddlePageWebView());
                        reloadPage(getPageIndex());
                        onUpdatePage();
                    }, 0);
                } else {
                    executeRunnable(() -> {
                        saveProgress();
                        updateContentInfo();
                    });
                }
            }
        } else if (this.state.getState() == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS) {
            // Skipping back has no allowed-pages or finish checks; it only moves the page and
            // reloads or saves it.
            currentPage--;
            setPageIndex(currentPage);
            UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                ttsPlayPauseImageView.setImageResource(R.drawable.ic_epub_player_play_disabled);
                showTTSProgressBar();
                ttsPagesTextView.setText(getString(R.string.reader_page_count, getPageIndex() + 1, String.valueOf(getAllowedTotalPages())));

                    })
            , 0);

            if (isAppResumed()) {
                UiThreadExecutor.runTask("", () -> {
                    ReaderUtil.removeHighlight(getMiddlePageWebView());
                    reloadPage(getPageIndex());
                }, 0);
            } else {
                executeRunnable(() -> {
                    saveProgress();
                    updateContentInfo();
                });
            }
        }

        if (this.state.getState() == PlaybackStateCompat.STATE_PAUSED) {
            UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                ttsPlayPauseImageView.setImageResource(R.drawable.ic_epub_player_play);
            }), 0);
        }

        // While playing, the page index follows the spoken page. An empty spoken text shows the
        // spinner; otherwise the text replaces it, the icon becomes pause and, if the resource
        // flag is on and the app resumed, the text is highlighted in the page.
        if (this.state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            setPageIndex(currentPage);
            String textInSpeech = this.state.getExtras().getString("param_text_in_speech");
            if (TextUtils.isEmpty(textInSpeech)) {
                ttsTextInSpeechTextView.setText("");
                showTTSProgressBar();
            } else {
                UiThreadExecutor.runTask("", () -> executeRunnable(() -> {
                    ttsPlayPauseImageView.setImageResource(R.drawable.ic_epub_player_pause);

                    SpannableString spannableText = new SpannableString(textInSpeech);
                    ttsTextInSpeechTextView.setText(spannableText);
                    hideTTSProgressBar();
                }), 0);

                if (getResources().getBoolean(R.bool.reader_should_highlight_text_using_tts) && isAppResumed()) {
                    UiThreadExecutor.runTask("",
                            () -> executeRunnable(() -> ReaderUtil.addHightlightWholeText(getMiddlePageWebView(), state.getExtras().getString("param_text_in_speech"), state.getExtras().getInt("param_text_in_speech_occurrences"), 0, 0)), 0);
                }
            }
        }
    }

    /**
     * The spinner and the spoken-text area are shown alternately, never both.
     */
    private void showTTSProgressBar() {
        ttsTextInSpeechLayout.setVisibility(View.GONE);
        ttsProgressBarLayout.setVisibility(View.VISIBLE);
    }

    private void hideTTSProgressBar() {
        ttsTextInSpeechLayout.setVisibility(View.VISIBLE);
        ttsProgressBarLayout.setVisibility(View.GONE);
    }

    //endregion
}
