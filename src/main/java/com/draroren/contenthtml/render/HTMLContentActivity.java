/*
 * Shows a multi-page HTML lesson in a WebView, with one local file per page, and tracks how far
 * the user got as a percentage. startContent sets up the WebView clients, a JavaScript bridge
 * named "Android" and a download handler, turns the saved checkpoint into a page index, and then
 * calls loadPage. loadPage reads the page file, inserts the shared CSS and script after the
 * opening html tag, and loads the page while the view is hidden. The page's script calls back
 * through the bridge: initialize adds a finish button and fades the view in, while interceptClick
 * marks the lesson complete and closes the screen. The fields current and higherProgress hold the
 * state that getActualProgress, getActualCheckpoint, the exit dialog and shouldShowFinishScreen
 * read.
 */
package com.draroren.contenthtml.render;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.render.BaseContentActivity;
import com.draroren.content.base.service.DeleteContentService;
import com.draroren.content.base.utils.FileUtils;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.contenthtml.R;
import com.draroren.contenthtml.model.ContentHTML;
import com.draroren.contentvideo.render.VideoContentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import static android.os.Build.VERSION_CODES.KITKAT;

public class HTMLContentActivity extends BaseContentActivity {

    /**
     * Request code checked in onRequestPermissionsResult, so that a download waiting for storage
     * permission can resume.
     */
    private static final int PERMISSION_REQUEST_CODE = 273332;

    private static final String CHARSET_ENCODING = "UTF8";
    private static final String MIME_TYPE = "text/html";

    //JavaScript tags used to inject resources
    private static final String ADD_FINISH_BUTTON = "addFinishButton(%s, %s, %b)";

    /**
     * Format templates that createCss fills with asset URLs; prepareContentForCurrentState then
     * inserts the result into each page.
     */
    private static final String CSS_FILE = "<link type=\"text/css\" href=\"%s\" rel=\"stylesheet\"/>";
    private static final String JS_FILE = "<script type=\"text/javascript\" src=\"%s\" ></script>";

    /**
     * Prefix used to run a script through loadUrl, so that addFinishButton can call a function the
     * page itself defines.
     */
    private static final String JS_INVOCATION = "javascript:%s";

    //RegEx to add tags into the html content
    private static final String HTML_HEAD_TAG_PATTERN = "(<\\s*html[^>]*>)";


    //HTML View
    private VideoEnabledWebView trainingWrapper;
    /**
     * Handles fullscreen video by swapping htmlWrapper for videoLayout; onBackPressed asks it
     * first, so Back leaves fullscreen before doing anything else.
     */
    private VideoEnabledWebChromeClient webChromeClient;
    private View htmlWrapper;
    private ViewGroup videoLayout;
    private Toolbar toolbar;

    //Paths to pages
    private String[] filePaths;
    //Current page to be shown in the WebView
    protected int current;
    //Highest page that the user accessed
    protected int higherProgress = 0;

    /**
     * At most one clip plays at a time: playAudio and loadPage both release the previous player
     * first, and onPause stops it.
     */
    private MediaPlayer audioPlayer;

    /**
     * Set when the video screen is opened, so that onResume reloads the current page; it is
     * cleared after that reload.
     */
    protected boolean needToReload = false;

    /**
     * Download arguments kept while the permission dialog is open, because
     * onRequestPermissionsResult only receives the request code and the results.
     */
    private String url;
    private String mimeType;
    private String userAgent;
    private String contentDisposition;

    /**
     * Set when the user leaves a completed lesson with Back or the toolbar, so that
     * shouldShowFinishScreen skips the finish screen.
     */
    private boolean isBackPressed = false;

    //region Initialize
    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.setContentView(R.layout.activity_html_render_content);

        super.onCreate(savedInstanceState);

        initialize();
    }

    @Override
    protected void injectViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        htmlWrapper = findViewById(R.id.html_wrapper);
        trainingWrapper = (VideoEnabledWebView) findViewById(R.id.training_wrapper);
        videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

    }
    protected void initialize() {
        // Remote WebView debugging is turned on only for debuggable builds on KitKat or later.
        if(Build.VERSION.SDK_INT >= KITKAT
                && ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        setSupportActionBar(toolbar);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getSupportActionBar().setTitle(getActionBarTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icone_voltar);
        // mutate gives this screen its own copy of the icon, so the tint does not spread to other
        // users of the same drawable resource.
        drawable.mutate();
        drawable.setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);

        toolbar.setTitleTextColor(Color.WHITE);
        // Because the toolbar became the action bar above, this replaces the generic title from
        // getActionBarTitle with the lesson's own name.
        toolbar.setTitle(content.getName());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An unfinished lesson asks for confirmation before closing; a finished one closes
                // at once and records the exit as a back press.
                if (content.getProgress() < 100) {

                    delegateUserFinishContent(false);

                } else {
                    isBackPressed = true;
                    finish();
                }
            }
        });

        // If the flavor colors cannot be read, the white title set above stays in place.
        try {
            toolbar.setTitleTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            toolbar.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads only after returning from the video screen, so an ordinary resume does not
        // reload the page.
        if (needToReload) {
            loadPage(current);
            needToReload = false;
        }
    }

    /**
     * These are public and non-final, so a subclass can supply its own title and dialog title.
     */
    public String getActionBarTitle() {
        return getString(R.string.content_html);
    }

    public String getDialogFinishTitle(){
        return getString(R.string.dialog_finish_html);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void startContent() {


        // htmlWrapper is what the chrome client hides while a video plays fullscreen, and
        // videoLayout is where it places the video view.
        View nonVideoLayout = htmlWrapper;
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, trainingWrapper);

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
            {
                // Fullscreen video hides the status bar and keeps the screen awake; leaving
                // fullscreen clears both flags again.
                if (fullscreen)
                {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
                else
                {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                }

            }
        });
        trainingWrapper.setWebChromeClient(webChromeClient);

        trainingWrapper.setWebViewClient(new InsideWebViewClient());

        // Before the first load, the saved checkpoint (a percent of pages) is mapped back to a
        // page index. Adding 0.5 undoes the rounding in getCurrentUserProgress: with 3 pages, page
        // 1 is saved as round(33.33) = 33 and restored as (int)(33.5 * 3 / 100) = 1, whereas 33 *
        // 3 / 100 would give 0. A checkpoint of 0 or 100 leaves current at its default of 0.
        htmlWrapper.setVisibility(View.VISIBLE);

        //Retrieve the higher position that the user has achieve
        this.higherProgress = this.content.getCheckpoint();

        //Retrieves the paths to the html content
        this.filePaths = ContextInfo.getInstance().getFileManager().getContentPath(content.getId(),
                ((ContentHTML) content).getFilename(), "html");

        //If there is a higher position achieved by the user
        if (higherProgress > 0 && higherProgress < 100) {
            //The progress retrieved from the user is used to set the current position
            current = (int) (((this.higherProgress + 0.5) * this.filePaths.length) / 100);
            //The higher position has to be recalculated, because the higher position can be different
            //from the position where the user left the content
            higherProgress = getCurrentUserProgress();
        }

        WebSettings webSettings = trainingWrapper.getSettings();
        // JavaScript must be enabled for the page script that calls back through the Android
        // bridge registered next.
        webSettings.setJavaScriptEnabled(true);

        // Exposes myJsInterface to page scripts as window.Android; its methods run on a WebView
        // background thread, not on the UI thread.
        trainingWrapper.addJavascriptInterface(new myJsInterface(), "Android");

        trainingWrapper.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, long contentLength) {

                try {

                    // If the URL's path names a file that exists on the device, the file is opened
                    // in another app through the FileProvider authority packageName + ".provider"
                    // instead of being downloaded.
                    File file = new File(Uri.parse(url).getPath());

                    if(file.exists()){

                        String mineType  = getType(file);;

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkURI = FileProvider.getUriForFile(
                                HTMLContentActivity.this,
                                getApplicationContext()
                                        .getPackageName() + ".provider", file);
                        intent.setDataAndType(apkURI, mineType);
                        try {
                            startActivity(intent);
                        }catch (Exception e){
                            Toast.makeText(HTMLContentActivity.this, R.string.contenthtml_open_file_error, Toast.LENGTH_SHORT).show();
                        }
                        // Returns here so the local file is not also queued for download.
                        return;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


                try {
                    // From Android 6 on, storage permission is granted at run time; without it the
                    // arguments are stored in fields and the download resumes in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(HTMLContentActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                            downloadFile(url,mimeType,userAgent,contentDisposition);
                        } else {

                            String[] PERMISSIONS = {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            };
                            HTMLContentActivity.this.url = url;
                            HTMLContentActivity.this.mimeType = mimeType;
                            HTMLContentActivity.this.userAgent = userAgent;
                            HTMLContentActivity.this.contentDisposition = contentDisposition;
                            requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
                        }
                    } else {

                        downloadFile(url,mimeType,userAgent,contentDisposition);
                    }
                }catch (Exception e){
                    Toast.makeText(HTMLContentActivity.this, R.string.contenthtml_download_file_error, Toast.LENGTH_SHORT).show();
                }
            }

        });

        //Based on the progress defined above, the content is initialized at the correct page
        initContent();
    }

    /**
     * Returns whatever content type the file URL's connection reports, or null if opening the
     * connection throws.
     */
    private static String getType(File file) {
        String type = null;
        try {
            URL u = file.toURL();
            URLConnection uc = null;
            uc = u.openConnection();
            type = uc.getContentType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    private void initContent() {

        // A missing or empty page list closes the screen instead of loading anything.
        if (filePaths != null && filePaths.length != 0) {
            //Navigates to the current position based on the progress of the user
            loadPage(current);
        } else {
            finish();
        }
    }


    /**
     * Inserts the asset CSS and script right after the opening html tag, so "<html lang=x><body>"
     * becomes "<html lang=x><link .../><script ...></script><body>". Content without an html tag
     * comes back unchanged, and empty input or a failed replace yields an empty string.
     */
    public String prepareContentForCurrentState(String content) {

        String currentHTML = "";
        try {
            if (!TextUtils.isEmpty(content)) {
                currentHTML = content.replaceFirst(HTML_HEAD_TAG_PATTERN, "$1" + createCss());
            }
        } catch (Exception e) {
        }

        return currentHTML;
    }

    private String createCss() {

        return String.format(CSS_FILE, "file:///android_asset/ContentHTML.css") + String.format(JS_FILE, "file:///android_asset/ContentHTML.js");
    }


    /**
     * Navigates to the position that the user got to
     *
     * @param position the current position of the user
     */
    private void loadPage(int position) {
        // Any audio from the previous page stops before the next page loads.
        stopAudio();
        try {

            // The view stays hidden until the page script calls initialize, after which injectJs
            // shows it with a fade.
            trainingWrapper.setVisibility(View.INVISIBLE);

            trainingWrapper.loadDataWithBaseURL("file://" + this.filePaths[position].substring(0, this.filePaths[position].lastIndexOf("/") + 1), prepareContentForCurrentState(FileUtils.getStringFromFile(this.filePaths[position])), MIME_TYPE, CHARSET_ENCODING, null);

        } catch (Exception e) {
            e.printStackTrace();
            //If the content cannot be shown, the activity is closed
            this.finish();
        }
    }

    private void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Gets the position in percentage of the last page
     *
     * @return the position in percentage of the last page
     */
    protected int getCurrentUserProgress() {
        // Returns the current page index as a percent of all pages: index 2 of 5 gives round(20.0
        // * 2) = 40. It reaches 100 only once current has been moved past the last page.
        return (int) Math.round(((double) 100 / (double) this.filePaths.length) * this.current);
    }

    //endregion

    private void delegateUserFinishContent(final boolean forceFinish) {
        // When forceFinish is true, Yes marks the lesson complete and advances a page before
        // closing; the shown callers pass false, so Yes simply closes. No leaves the page as it
        // is, and the dialog cannot be dismissed without a choice.
        new AlertDialog.Builder(this, R.style.BaseAppDialogTheme)
                .setTitle(getDialogFinishTitle())
                .setMessage(getDialogFinishMessage())
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (forceFinish) {
                            higherProgress = 100;
                            current++;
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    protected String getDialogFinishMessage() {

        // The finish text is used only once current has moved past the last page; otherwise the
        // back text is shown.
        if (getCurrentUserProgress() >= 100) {

            return getString(R.string.finish_html_msg);
        }

        return getString(R.string.back_html_msg);
    }

    @Override
    public void onBackPressed() {

        // Back first leaves fullscreen video, then walks back through the WebView's history, and
        // only then applies the same exit rule as the toolbar button.
        if (!webChromeClient.onBackPressed()) {
            if ( trainingWrapper.canGoBack() ) {
                trainingWrapper.goBack();
            } else {
                if(content.getProgress() < 100) {
                    delegateUserFinishContent(false);
                }else {
                    isBackPressed = true;
                    finish();
                }
            }
        }
    }

    /**
     * Adds the finish button to the html page
     */
    public void addFinishButton() {
        //Calls a JavaScript function defined locally in the html content
        trainingWrapper.loadUrl(String.format(JS_INVOCATION, String.format(ADD_FINISH_BUTTON, "\"" + getString(R.string.html_web_view_finish_msg) + "\"", "\"" + String.format("#%06X", (0xFFFFFF & ContextInfo.getInstance().getFlavorManager().getPrimaryColor())) + "\"", Build.VERSION.SDK_INT < KITKAT)));
    }

    protected void injectJs() {

        // initialize arrives on the bridge thread, so the work is passed to UiThreadExecutor with
        // no delay; it is skipped if the screen is already finishing.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // Calls the page's addFinishButton with the finish text, the primary color
                    // without its alpha byte as #RRGGBB (0xFF3366CC gives "#3366CC"), and whether
                    // the device is older than KitKat.
                    addFinishButton();
                    trainingWrapper.setVisibility(View.VISIBLE);
                    // Completes the reveal that loadPage started by hiding the view, fading it in
                    // over one second.
                    ObjectAnimator.ofFloat(trainingWrapper, "alpha", 0f, 1f).setDuration(1000).start();
                }
            }
        }, 0);
    }

    //region Stop Audio and Events

    @Override
    protected void onPause() {
        super.onPause();
        // Stops audio so it does not keep playing when the screen goes to the background.
        this.stopAudio();
    }

    @Override
    public int getActualProgress() {
        // This is the restored progress from startContent, or 100 once the lesson is completed
        // through interceptClick or a forced dialog finish.
        return higherProgress;
    }

    @Override
    public int getActualCheckpoint() {
        // The checkpoint is the current page as a percent, which startContent turns back into a
        // page index on the next visit.
        return this.getCurrentUserProgress();
    }

    @Override
    public void deleteContentFiles() {
        DeleteContentService.intent(this.getApplicationContext()).deleteContent(content.getId(),
                ((ContentHTML) content).getFilename()).start();
    }

    // endregion
    @Override
    protected void initViews() {
        // Nothing to do here
    }

    @Override
    public boolean shouldShowFinishScreen() {
        // The finish screen appears only for a completed lesson that was not left with Back or the
        // toolbar.
        return !isBackPressed && this.getActualProgress() >= 100;
    }


    class myJsInterface {

        @JavascriptInterface
        public void log(String msg) {
            // Lets page scripts write to the debug log.
            Log.d("TAG", msg);
        }


        @JavascriptInterface
        public void initialize() {

            // Page scripts call this once they are ready; it adds the finish button and reveals
            // the hidden WebView.
            injectJs();
        }

        @JavascriptInterface
        public void playVideo(String videoUrl) {

            // The video plays in its own screen, and the flag set below makes onResume reload this
            // page on return.
            Intent intent = new Intent(HTMLContentActivity.this, VideoContentActivity.class);
            intent.putExtra("videoURL", videoUrl);
            startActivity(intent);
            // Reload the current page when returning to this screen
            needToReload = true;


        }

        @JavascriptInterface
        public void playAudio(String audioPath) {
            // Null or empty paths are ignored; otherwise the previous clip is released first, so
            // only one player exists.
            if (audioPath != null && !audioPath.isEmpty()) {
                stopAudio();
                audioPlayer = new MediaPlayer();
                try {
                    audioPlayer.setDataSource(audioPath);
                    // prepare blocks until the source is ready, and here that happens on the
                    // bridge thread rather than the UI thread.
                    audioPlayer.prepare();
                    audioPlayer.start();
                } catch (IOException e) {
                    // A source that cannot be read leaves no player behind.
                    audioPlayer.release();
                    audioPlayer = null;
                }
            }
        }

        @JavascriptInterface
        public void interceptClick() {
            // Sets progress to 100 and advances current by one page; finish is posted to the
            // handler because this method runs on the bridge thread.
            higherProgress = 100;
            current++;
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    HTMLContentActivity.this.finish();
                }
            });
        }


    }

    /**
     * Serves subtitle files from disk and stops one embedded media widget page from loading.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class InsideWebViewClient extends WebViewClient {


        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            String filePath = request.getUrl().toString();

            // Caption tracks (.vtt) are read straight from disk and returned with a permissive
            // Access-Control-Allow-Origin header. Any other URL, or a missing file, falls through
            // to the default handling.
            if (filePath.endsWith(".vtt")) {
                File file = new File(filePath.replace("file://", ""));
                if (file.exists()) {
                    try {
                        Map<String, String> mp2 = new HashMap<String, String>();
                        mp2.put("Access-Control-Allow-Origin", "*");
                        return new WebResourceResponse("text/vtt", "UTF-8", 200, "OK", mp2, new FileInputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }


            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();

            // Returning true keeps the WebView from navigating to that widget page; for every
            // other URL, false lets the WebView load it.
            if (url.contains("file://cdn.embedly.com/widgets/media.html")) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Applies the same rule for WebViews that call the older string-URL version of this
         * method.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.contains("file://cdn.embedly.com/widgets/media.html")) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Queues the file with the system DownloadManager, passing the WebView's cookies and user
     * agent. The file is saved in the public Downloads folder under a name guessed from the URL,
     * the content disposition and the MIME type, and any failure shows the download error.
     */
    private void downloadFile(String url, String mimeType, String userAgent, String contentDisposition) {

        try {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));

            request.setMimeType(mimeType);
            String cookies = CookieManager.getInstance().getCookie(url);
            request.addRequestHeader("cookie", cookies);
            request.addRequestHeader("User-Agent", userAgent);
            request.setDescription(getString(R.string.contenthtml_download_started));
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(
                            url, contentDisposition, mimeType));
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.enqueue(request);
            Toast.makeText(HTMLContentActivity.this, R.string.contenthtml_download_started, Toast.LENGTH_LONG).show();
        }catch (Exception e){

           Toast.makeText(HTMLContentActivity.this, R.string.contenthtml_download_file_error, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request started by the download listener is handled here; a denial or
        // an empty result shows the download error.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile(url,mimeType,userAgent,contentDisposition);
            } else {
                Toast.makeText(HTMLContentActivity.this, R.string.contenthtml_download_file_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
