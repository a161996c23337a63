/*
 * Base screen that shows downloaded HTML slides one page at a time in a WebView, with previous,
 * next and close buttons, a page counter and progress tracking. startContent resolves the slide
 * files, resumes from the saved checkpoint and installs a JavaScript bridge. After loadPage
 * renders a file and the page finishes loading, injectJs sends the page's first audio to a native
 * MediaPlayer and its first video to VideoContentActivity. Moving past the last slide opens a
 * finish dialog whose text and positive action are supplied by subclasses. current is the page
 * index shared by navigation, loading and checkpointing.
 */
package com.draroren.contentppt.model.render;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.render.BaseContentActivity;
import com.draroren.content.base.service.DeleteContentService;
import com.draroren.content.base.utils.FileUtils;
import com.draroren.contentppt.R;
import com.draroren.contentppt.model.ContentPPT;
import com.draroren.contentvideo.render.VideoContentActivity;

import java.io.IOException;

public abstract class HTMLContentActivity extends BaseContentActivity {

    /**
     * Encoding and MIME type passed to loadDataWithBaseURL for every page.
     */
    private static final String CHARSET_ENCODING = "UTF8";
    private static final String MIME_TYPE = "text/html";
    /**
     * Set when a video is handed off to another activity, so that onResume reloads the current
     * page.
     */
    protected boolean needToReload = false;
    /**
     * Highest progress percent reached so far. It is seeded from the checkpoint and reported by
     * getActualProgress.
     */
    protected int higherProgress = 0;
    /**
     * Zero-based index of the page shown. It equals filePaths.length once the user steps past the
     * last page.
     */
    protected int current;
    private RelativeLayout htmlWrapper;
    private WebView trainingWrapper;
    private ImageButton left;
    private ImageButton right;
    private TextView progress;
    private RelativeLayout bar;
    private ImageButton close;
    private MediaPlayer audioPlayer;
    private String[] filePaths;
    /**
     * False while the slide timer runs, so right() ignores taps during that time.
     */
    private boolean buttonEnabled = true;
    private Handler handler = new Handler();
    /**
     * Set when the user leaves by back or close, which makes shouldShowFinishScreen return false.
     */
    private boolean isBackPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up only after super.onCreate, because subclasses set the layout before
        // calling it.
        super.onCreate(savedInstanceState);
        injectViews();
        initViews();
        initialize();
    }

    @Override
    protected void injectViews() {
        htmlWrapper = findViewById(R.id.html_wrapper);
        trainingWrapper = findViewById(R.id.training_wrapper);
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        progress = findViewById(R.id.progress);
        bar = findViewById(R.id.bar);
        close = findViewById(R.id.close);
    }

    @Override
    protected void initViews() {
        left.setOnClickListener(view -> left());
        right.setOnClickListener(view -> right());
        close.setOnClickListener(view -> close());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading brings back the slide whose video element the injected script removed when
        // playback was handed off.
        if (needToReload) {
            loadPage(current);
            needToReload = false;
        }
    }

    /**
     * Enabled views get the flavor's nav tint on their drawable. Disabled views get a fixed grey
     * filter on the ImageView itself.
     */
    public void setViewEnabled(Boolean enabled, ImageView view) {
        if (enabled) {
            view.getDrawable().setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            int color = Color.parseColor("#a8a8a8");
            view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void initialize() {
        // Styling failures from the flavor manager are logged and ignored, so the screen still
        // opens.
        try {
            bar.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
            progress.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            close.getDrawable().setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startContent() {
        htmlWrapper.setVisibility(View.VISIBLE);
        higherProgress = content.getCheckpoint();
        // Resolves the slide file paths for this content id and filename. The cast requires the
        // content to be a ContentPPT.
        filePaths = ContextInfo.getInstance().getFileManager().getContentPath(content.getId(), ((ContentPPT) content).getFilename(), "html");
        // The checkpoint is a percent of pages. For example, a checkpoint of 50 with 10 files
        // gives current = (50.5 * 10) / 100 = 5, and progress is then recomputed from that page as
        // 50. A checkpoint of 0 or 100 leaves current unchanged and keeps the checkpoint as
        // progress.
        if (higherProgress > 0 && higherProgress < 100) {
            current = (int) (((higherProgress + 0.5) * filePaths.length) / 100);
            higherProgress = getCurrentUserProgress();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            trainingWrapper.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        trainingWrapper.getSettings().setJavaScriptEnabled(true);
        // Exposes myJsInterface to page scripts under the name Android, which the script from
        // injectJs calls.
        trainingWrapper.addJavascriptInterface(new myJsInterface(), "Android");
        initContent();
        onContentLoad();
    }

    private void initContent() {
        showOrHideButtons();
        // Without any slide files there is nothing to show, so the screen closes.
        if (filePaths == null || filePaths.length == 0) {
            finish();
        } else {
            this.loadPage(current);

        }
    }

    private void loadPage(int index) {
        // Any audio from the previous page is stopped before switching pages.
        stopAudio();
        // An index past the last file means the user has gone through every slide, so the finish
        // dialog is shown instead of a page.
        if (index >= filePaths.length) {
            showOrHideButtons();
            delegateUserFinishContent();
        } else {
            try {
                // The WebView stays hidden until injectJs fades it in after the page has finished
                // loading.
                trainingWrapper.setVisibility(View.INVISIBLE);
                trainingWrapper.setWebViewClient(new MyWvClient());
                // The base URL is the file's own directory, so relative references in the HTML
                // resolve next to it. A failure to read or load the file closes the screen.
                trainingWrapper.loadDataWithBaseURL("file://" + filePaths[index].substring(0, filePaths[index].lastIndexOf("/") + 1), FileUtils.getStringFromFile(filePaths[index]), MIME_TYPE, CHARSET_ENCODING, null);
                // The counter shows a one-based page number. For example, the third of 10 pages
                // reads "3 de 10".
                progress.setText((index + 1) + " de " + filePaths.length);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    private void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    protected abstract String getDialogFinishMessage();

    protected abstract String getDialogFinishTitle();

    /**
     * Percent of pages before current. For example, current 3 with 8 files gives round(37.5) = 38.
     */
    protected int getCurrentUserProgress() {
        return (int) Math.round(100.0 / (double) filePaths.length * (double) (current));
    }

    /**
     * The dialog cannot be cancelled. Choosing "no" steps current back from past-the-end to the
     * last page and refreshes the buttons, while choosing "yes" hands over to the subclass.
     */
    private void delegateUserFinishContent() {
        new AlertDialog.Builder(this, R.style.BaseAppDialogTheme)
                .setTitle(getDialogFinishTitle())
                .setMessage(getDialogFinishMessage())
                .setPositiveButton(R.string.yes, (dialog, which) -> onFinishDialogPositiveClick())
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    current = current - 1;
                    showOrHideButtons();
                })
                .setCancelable(false)
                .show();
    }

    protected abstract void onContentLoad();

    protected abstract void onFinishDialogPositiveClick();

    private void showOrHideButtons() {
        // Previous is enabled from the second page on. Next stays enabled on every page up to and
        // including the last, since stepping past the last page triggers the finish dialog.
        left.setEnabled(current > 0);
        setViewEnabled(current > 0, left);
        right.setEnabled(current <= filePaths.length - 1);
        setViewEnabled(current <= filePaths.length - 1, right);
    }

    protected void left() {
        ContextInfo.getInstance().getBaseManager().onClickSound();
        // The index never goes below 0. The next button is also re-enabled before the page
        // reloads.
        current = (current == 0) ? 0 : current - 1;
        buttonEnabled = true;
        this.right.setEnabled(true);
        setViewEnabled(true, right);
        showOrHideButtons();
        loadPage(current);
    }

    protected void right() {
        ContextInfo.getInstance().getBaseManager().onClickSound();
        // Taps during the slide lock play the click sound but do nothing else.
        if (!buttonEnabled) {
            return;
        }
        current = current > filePaths.length ? filePaths.length : current + 1;
        showOrHideButtons();
        // Only a step that raises progress above the best reached so far goes through the slide
        // lock.
        if (getCurrentUserProgress() > higherProgress) {
            disableButtonForALittle(getCurrentUserProgress());
        }

        loadPage(current);
    }

    // Locks the "next" button for the slide time before the new progress is recorded
    private void disableButtonForALittle(int currentUserProgressActual) {
        // There is no lock when the slide time is 0, or when this step or the content is already
        // at 100, so progress is raised at once. For example, with 4 files and current 3,
        // round(100/4*4) = 100, so this step records 100 instead of the 75 passed in.
        if (((ContentPPT) content).getSlideTime() == 0 || currentUserProgressActual == 100 || content.getProgress() == 100) {
            if ((int) Math.round(100.0 / (double) filePaths.length * (double) (current + 1)) >= 100) {
                higherProgress = 100;
            } else {
                higherProgress = currentUserProgressActual;
            }
        } else {
            buttonEnabled = false;
            this.right.setEnabled(false);
            setViewEnabled(false, right);

            // After slideTime seconds the button comes back and progress is raised by the same
            // rule, using the value of current at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonEnabled = true;
                    HTMLContentActivity.this.right.setEnabled(true);
                    setViewEnabled(true, right);
                    if ((int) Math.round(100.0 / (double) filePaths.length * (double) (current + 1)) >= 100) {
                        higherProgress = 100;
                    } else {
                        higherProgress = currentUserProgressActual;
                    }
                }
            }, ((ContentPPT) content).getSlideTime() * 1000);
        }
    }

    protected void close() {
        // Goes through onBackPressed, so closing also suppresses the finish screen.
        onBackPressed();
        ContextInfo.getInstance().getBaseManager().onClickSound();
    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        finish();
    }

    /**
     * Triggers injectJs each time a page finishes loading.
     */
    class MyWvClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            injectJs();
        }
    }

    protected void injectJs() {
        // Skipped when the activity is finishing or when onDestroy has cleared the handler. The
        // script runs 200 ms after the page loads.
        if (!isFinishing()) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // The script sends the first audio element's source to playAudio and
                            // removes that element. It makes the first video hand its source to
                            // interceptPlay when played, and after 1.5 s it clicks the first child
                            // of the element with id Kubric_viewport. Before KitKat the same
                            // script is run through loadUrl.
                            trainingWrapper.evaluateJavascript("javascript: " +
                                            "(function() {" +
                                            "    var audioPlayer = document.getElementsByTagName(\"audio\")[0];" +
                                            "   if (audioPlayer) {" +
                                            "        Android.playAudio(audioPlayer.src);" +
                                            "        audioPlayer.parentNode.removeChild(audioPlayer);" +
                                            "   }" +
                                            "   var video = document.getElementsByTagName(\"video\")[0];" +
                                            "   if (video) {" +
                                            "       video.setAttribute(\"controls\",\"controls\");" +
                                            "       video.addEventListener('play', function(e){" +
                                            "           e.preventDefault();" +
                                            "           Android.interceptPlay(video.src);" +
                                            "            this.parentElement.removeChild(this);" +
                                            "       });" +
                                            "   }" +
                                            "   setTimeout(function() {" +
                                            "        document.getElementById('Kubric_viewport').firstElementChild.click();" +
                                            "   }, 1500);" +
                                            "})()",
                                    null);
                        } else {
                            trainingWrapper.loadUrl("javascript: " +
                                    "(function() {" +
                                    "    var audioPlayer = document.getElementsByTagName(\"audio\")[0];" +
                                    "   if (audioPlayer) {" +
                                    "        Android.playAudio(audioPlayer.src);" +
                                    "        audioPlayer.parentNode.removeChild(audioPlayer);" +
                                    "   }" +
                                    "   var video = document.getElementsByTagName(\"video\")[0];" +
                                    "   if (video) {" +
                                    "       video.setAttribute(\"controls\",\"controls\");" +
                                    "       video.addEventListener('play', function(e){" +
                                    "           e.preventDefault();" +
                                    "           Android.interceptPlay(video.src);" +
                                    "            this.parentElement.removeChild(this);" +
                                    "       });" +
                                    "   }" +
                                    "   setTimeout(function() {" +
                                    "        document.getElementById('Kubric_viewport').firstElementChild.click();" +
                                    "   }, 1500);" +
                                    "})()");
                        }
                        // Reveals the page with a one-second fade-in.
                        trainingWrapper.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(trainingWrapper, View.ALPHA, 0f, 1f).setDuration(1000).start();
                    }
                }, 200);
            }
        }
    }

    /**
     * Page scripts call these methods through the bridge, which WebView runs off the main thread.
     */
    class myJsInterface {
        @JavascriptInterface
        public void interceptPlay(String url) {
            // Opens the video in a native player and flags a reload, because the script has
            // already removed the video element from the page.
            Intent i = new Intent(HTMLContentActivity.this, VideoContentActivity.class);
            i.putExtra("videoURL", url);
            startActivity(i);
            needToReload = true;
        }

        @JavascriptInterface
        public void playAudio(String url) {
            // Prepares and starts the URL synchronously. Any earlier player is released first, and
            // if the source fails to load, the new player is released and dropped.
            if (url != null && !url.isEmpty()) {
                stopAudio();
                audioPlayer = new MediaPlayer();
                try {
                    audioPlayer.setDataSource(url);
                    audioPlayer.prepare();
                    audioPlayer.start();
                } catch (IOException ignored) {
                    audioPlayer.release();
                    audioPlayer = null;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending slide-timer and script callbacks are dropped, and clearing the handler stops
        // injectJs from posting more.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio does not continue once the screen leaves the foreground, because the player is
        // released rather than paused.
        stopAudio();
    }

    @Override
    public int getActualProgress() {
        return higherProgress;
    }

    @Override
    public int getActualCheckpoint() {
        // The checkpoint is the percent of pages before current, the value that startContent turns
        // back into a page index.
        return (int) Math.round(100.0 / (double) filePaths.length * (double) current);
    }

    @Override
    public void deleteContentFiles() {
        // Removes the downloaded files for this content id and filename through
        // DeleteContentService.
        DeleteContentService.intent(getApplicationContext()).deleteContent(content.getId(), ((ContentPPT) content).getFilename()).start();
    }

    @Override
    public boolean shouldShowFinishScreen() {
        // The finish screen appears only when the user did not leave by back or close and progress
        // has reached 100.
        return !isBackPressed && getActualProgress() >= 100;
    }
}
