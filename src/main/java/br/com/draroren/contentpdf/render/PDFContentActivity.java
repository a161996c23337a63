/*
 * Shows a locally stored PDF in a full-screen reader with page buttons, a thumbnail strip,
 * bookmarks, text annotations, text search and a paywall for content that may only be read in
 * part. startContent resolves the file path and resume page, then loadPDF sets the PDF library's
 * global options, opens the document and registers the layout listener. From then on
 * OnPDFPageChanged is the hub that keeps the shared state in step: the zero-based current page,
 * the page label, the highest progress reached, the bookmark icon and the consumable page limit.
 * Search, the page index, annotation editing and the paywall run as child activities whose results
 * come back through onActivityResult, keyed by the request-code constants.
 */
package br.com.draroren.contentpdf.render;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import br.com.draroren.contentpdf.ContentPDF;
import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.ThumbSaverAsyncTask;
import br.com.draroren.contentpdf.model.AnnotationPDF;
import br.com.draroren.contentpdf.model.AnnotationPDFManager;
import br.com.draroren.contentpdf.model.MarkPDF;
import br.com.draroren.contentpdf.model.MarkPDFManager;
import br.com.draroren.contentpdf.model.SearchPDFModel;
import br.com.draroren.contentpdf.view.PDFThumbView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFGLLayoutView;
import com.radaee.view.ILayoutView;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.VersionMigrationPreferences;
import com.draroren.content.base.render.BaseContentActivity;
import com.draroren.content.base.service.DeleteContentService;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.content.base.utils.UiThreadExecutor;

import java.io.File;
import java.util.ArrayList;

/**
 * Reader activity built on BaseContentActivity. It reports progress through getActualProgress and
 * getActualCheckpoint, both derived from the current page and the highest progress reached.
 */
public class PDFContentActivity extends BaseContentActivity {

    /**
     * Request code for the paywall activity, matched in onActivityResult and routed to
     * onPaywallResult.
     */
    public static final int PAYWALL_ACTIVITY_TAG = 58749;
    /**
     * Result extra holding the chosen page. The tab-layout result is used as a zero-based index;
     * the search result is one-based and has 1 subtracted.
     */
    public final static String PDF_PAGE_SELECTED = "PDF_PAGE_SELECTED";
    /**
     * Result extra carrying the previous search results, kept so the search screen can be reopened
     * with them.
     */
    public static final String PDF_PREVIOUS_RESULT = "PDF_PREVIOUS_RESULT";
    /**
     * Result extra carrying the query typed in the search screen.
     */
    public static final String PDF_QUERY_SEARCH = "PDF_QUERY_SEARCH";
    /**
     * Request code for TabLayoutActivity, the page index opened from the index menu item.
     */
    private static final int PDF_TAB_LAYOUT = 51299;
    /**
     * Request code for PDFSearchActivity.
     */
    private static final int PDF_SEARCH = 52299;
    /**
     * Request codes for the add and edit annotation screens. A successful result from either
     * refreshes the annotation hash shown by the layout view.
     */
    private static final int ADD_ANNOTATION_ACTIVITY_TAG = 51289;
    private static final int EDIT_ANNOTATION_ACTIVITY_TAG = 51290;
    /**
     * Result extra holding an AnnotationPDF; its one-based page number is turned into a zero-based
     * index.
     */
    public static final String PDF_ANNOTATION_SELECTED = "PDF_ANNOTATION_SELECTED";
    /**
     * Highest reading progress reached, as a percentage from 0 to 100. It is seeded from the
     * stored checkpoint and only raised through disableButtonForALittle or loadPage.
     */
    protected double higherProgress = 0;
    /**
     * Zero-based index of the page on screen. It may briefly equal totalPages, which loadPage
     * treats as reaching the end.
     */
    protected int current;
    /**
     * Set when the user declines the finish dialog on the last page. It makes both progress
     * getters return 99.
     */
    protected boolean isOnLastPage;
    private ImageButton left, right;
    private TextView progress;
    private Toolbar toolbar;
    private AppCompatTextView toolbarTitle;
    private ProgressBar progressBarView;
    /**
     * Cleared while a slide-mode delay runs. right() ignores presses until it is set again.
     */
    private boolean buttonEnabled = true;
    private int totalPages;
    private MenuItem markMenuItem;
    private boolean isReadEnded;
    private boolean isBackPressed;
    private MediaPlayer audioPlayer;
    private CountDownTimer countDownTimer;
    private View progressContainer, bottomThumbToolbar, leftArea, rightArea;
    private PDFGLLayoutView pdfLayoutView;
    private PDFThumbView pdfThumb;
    private Document document;
    private String filePath;
    private GestureDetector gestureDetector;
    private RelativeLayout htmlWrapper;
    private View trialLayout;
    /**
     * Number of pages the user may read. It stays 0 until handlePageCount runs, so readers should
     * go through getAllowedTotalPages.
     */
    private int allowedTotalPages;
    private final MarkPDFManager markManager = new MarkPDFManager();
    private final AnnotationPDFManager annotationPDFManager = new AnnotationPDFManager();
    private ThumbSaverAsyncTask thumbSaverAsyncTask;
    private boolean isSearching;
    private boolean isSearchPageLoaded;
    /**
     * Zero-based page returned by the search screen; -1 means no search page is pending.
     */
    private int searchPage = -1;
    private int searchDirection = 0;
    /**
     * The last query and its result list are kept between searches so the search screen can
     * restore them; both are cleared when search is cancelled.
     */
    private String searchString = null;
    private ArrayList<SearchPDFModel> searchItemList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so view lookups made during the superclass call
        // find this layout's views.
        setContentView(R.layout.activity_pdf_content);
        super.onCreate(savedInstanceState);
        applyPDFTheme();

        // The thumbnail bar stays hidden when the resource flag disables it or when the content
        // runs in slide mode, which is any non-zero slide time.
        if (!getResources().getBoolean(R.bool.pdf_menu_should_show_thumb_bottom_bar) ||
                ((ContentPDF) content).getSlideTime() != 0)
            bottomThumbToolbar.setVisibility(View.GONE);
    }

    /**
     * Pixel threshold for the slide-mode swipe blocker: any leftward drag longer than 1 pixel
     * counts.
     */
    private static final int SWIPE_MIN_DISTANCE = 1;

    /**
     * Lets the window draw behind the system bars. Layout flags are chosen by whether the light
     * status bar flag is already set; light navigation bar icons are only added on API 26 and
     * above.
     */
    private void applyPDFTheme() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if ((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            else
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }

        // Re-runs whenever insets are dispatched, including after requestApplyInsets in
        // onConfigurationChanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.toolbar), (v, insets) -> {
            // When the screen has a cutout, the page view and the content wrapper are inset by the
            // cutout's safe area on every side.
            if (insets.getDisplayCutout() != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) findViewById(R.id.pdf_layout_view).getLayoutParams();
                params.setMargins(insets.getDisplayCutout().getSafeInsetLeft(), insets.getDisplayCutout().getSafeInsetTop(), insets.getDisplayCutout().getSafeInsetRight(), insets.getDisplayCutout().getSafeInsetBottom());

                ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) findViewById(R.id.content_wrapper).getLayoutParams();
                params2.setMargins(insets.getDisplayCutout().getSafeInsetLeft(), insets.getDisplayCutout().getSafeInsetTop(), insets.getDisplayCutout().getSafeInsetRight(), insets.getDisplayCutout().getSafeInsetBottom());
            }
            int orientation = AppUtils.getOrientation(PDFContentActivity.this);
            // In landscape the toolbar and bottom bar sit flush with the edges. In portrait they
            // are pushed clear of the system bars. For example, with a toolbar height of 56 and a
            // top inset of 24, the trial banner's top margin is 80 in portrait and 56 in
            // landscape, so it always sits just below the toolbar.
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = 0;
                ((ViewGroup.MarginLayoutParams) bottomThumbToolbar.getLayoutParams()).bottomMargin = 0;
                ((ViewGroup.MarginLayoutParams) trialLayout.getLayoutParams()).topMargin = ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).height;
            } else {
                ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop();
                ((ViewGroup.MarginLayoutParams) bottomThumbToolbar.getLayoutParams()).bottomMargin = insets.getSystemWindowInsetBottom();
                ((ViewGroup.MarginLayoutParams) trialLayout.getLayoutParams()).topMargin = ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).height + insets.getSystemWindowInsetTop();
            }
            // Insets are returned unconsumed so child views still receive them.
            return insets;
        });

        AppUtils.setNavigationColor(getWindow(), ContextInfo.getInstance().getFlavorManager().getNavBgColor());
    }

    @Override
    protected void injectViews() {
        // Caches every view reference used elsewhere. The other methods assume these lookups
        // succeeded.
        bottomThumbToolbar = findViewById(R.id.bottom_thumb_toolbar);
        pdfThumb = findViewById(R.id.pdf_thumb);
        htmlWrapper = findViewById(R.id.html_wrapper);
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        progress = findViewById(R.id.progress);
        pdfLayoutView = findViewById(R.id.pdf_layout_view);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        progressContainer = findViewById(R.id.progress_container);
        progressBarView = findViewById(R.id.progress_bar_view);
        leftArea = findViewById(R.id.bottom_left_area);
        rightArea = findViewById(R.id.bottom_right_area);
        trialLayout = findViewById(R.id.trial_layout);
    }

    @Override
    protected void initViews() {
        // Auto-hide timer: after pdf_timeout milliseconds without being cancelled it hides the
        // toolbars. showActions restarts it, and user interaction such as button presses, menu use
        // and thumbnail touches cancels it.
        countDownTimer = new CountDownTimer(getResources().getInteger(R.integer.pdf_timeout), 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                hideActions();
            }
        };

        left.setOnClickListener(view -> left());
        right.setOnClickListener(view -> right());

        // An exception at any step below is printed, and the remaining setup steps, including the
        // gesture detector and the paywall bar, are skipped.
        try {

            toolbarTitle.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());

            Drawable back = ContextCompat.getDrawable(this, R.drawable.icone_voltar);
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource.
            back.mutate();
            ImageUtil.setColorFilter(back, ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            toolbar.setNavigationIcon(back);

            toolbar.setTitle("");

            AppUtils.setOverflowButtonColor(PDFContentActivity.this, ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            setSupportActionBar(toolbar);

            toolbar.setNavigationOnClickListener(v -> close());

            ImageUtil.setColorFilter(progressBarView.getIndeterminateDrawable(), ContextInfo.getInstance().getFlavorManager().getPrimaryColor());
            progressBarView.setBackgroundColor(Color.TRANSPARENT);

            toolbar.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
            progress.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            pdfThumb.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());

            ((GradientDrawable) ((LayerDrawable) leftArea.getBackground()).findDrawableByLayerId(R.id.area_left_bg)).setColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
            ((GradientDrawable) ((LayerDrawable) rightArea.getBackground()).findDrawableByLayerId(R.id.area_right_bg)).setColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());

            // Touching the thumbnail strip stops the auto-hide timer. Returning false lets the
            // strip still handle the touch itself.
            pdfThumb.setOnTouchListener((v, event) -> {
                countDownTimer.cancel();
                return false;
            });

            // Used only as the page view's touch handler during a slide-mode delay. onScroll
            // returns true for a leftward drag, for example from x 300 to x 250 (50 > 1), so that
            // swipe is consumed and cannot turn the page early; rightward drags are not consumed.
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE;
                }
            });

            initializePaymentWallBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Passes the new orientation to the thumbnail strip, then re-applies insets and reloads
        // the page so the layout matches the new size.
        super.onConfigurationChanged(newConfig);
        pdfThumb.setOrientation(newConfig.orientation);

        if (!isFinishing()) {
            ViewCompat.requestApplyInsets(findViewById(R.id.toolbar));

            // The page index is captured before the async work so the reload targets the page
            // shown at rotation time.
            int pageToReload = current;
            showProgressBar();
            executeAsync(() -> {
                // Resetting this flag keeps the page change caused by the reload from being taken
                // as the user leaving the search result, which would close the search.
                if (isSearching) isSearchPageLoaded = false;
                loadPage(pageToReload);
                executeAsync(() -> {
                    hideProgressBar();
                    pdfThumb.thumbGotoPage(pageToReload);
                    showMarkMenu();
                });
            });
            showActions();
        }
    }

    /**
     * Only recolours the icon: enabled icons get the navigation tint and disabled ones a fixed
     * grey. Callers set the enabled state themselves.
     */
    public void setViewEnabled(Boolean enable, ImageView view) {
        if (enable) {
            ImageUtil.setColorFilter(view.getDrawable(), ContextInfo.getInstance().getFlavorManager().getNavTintColor());
        } else {
            view.setColorFilter(Color.parseColor("#a8a8a8"), PorterDuff.Mode.SRC_ATOP);

        }
    }

    @Override
    public void startContent() {
        htmlWrapper.setVisibility(View.VISIBLE);
        higherProgress = content.getCheckpoint();
        // A null or empty path means the file is unavailable, so the activity finishes without
        // loading anything.
        filePath = contextInfo.getFileManager().getContentPath(content.getId(), ((ContentPDF) content).getFilename());
        if (filePath == null || filePath.isEmpty()) {
            finish();
        } else {
            toolbarTitle.setText(content.getName());
            // loadPDF must run before the resume calculation because it sets totalPages.
            loadPDF();

            // Maps the stored percentage to a page. With 40 pages and a checkpoint of 37.5,
            // round(15.0) gives page 15. A checkpoint of 99 gives round(39.6) = 40, which equals
            // totalPages, so it is pulled back to 39. Progress is then recomputed from the page:
            // 100 / 40 × 15 = 37.5.
            if (higherProgress > 0 && higherProgress < 100) {
                current = (int) Math.round((totalPages * higherProgress) / 100);
                if (current == totalPages)
                    current--;
                higherProgress = getCurrentUserProgress();
            }
            initContent();
        }
    }

    /**
     * When a subscription banner is in use, it is styled by the base manager and tapping it opens
     * the paywall.
     */
    private void initializePaymentWallBar() {
        if (ContextInfo.getInstance().getBaseManager().showSubscriptionLayout()) {
            ContextInfo.getInstance().getBaseManager().customizeSubscriptionLayout(trialLayout);
            trialLayout.setOnClickListener(view -> onNotAllowedPages());
        }
    }

    /**
     * Loads the resume page after a 300 ms delay and then hides the spinner. With no path or no
     * pages the activity finishes instead.
     */
    protected void initContent() {
        showOrHideButtons();
        if (filePath != null && totalPages != 0) {
            executeAsync(new Runnable() {
                @Override
                public void run() {
                    loadPage(current);
                    hideProgressBar();
                }
            }, 300);
        } else {
            finish();
        }
    }

    /**
     * Any page change stops audio first. An index past the last page means the reader moved beyond
     * the end: progress becomes 100 and the finish dialog opens instead of a page change.
     */
    private void loadPage(int pageNumber) {
        stopAudio();
        if (pageNumber < totalPages) {
            pdfLayoutView.PDFGotoPage(pageNumber);
            // The label is one-based, so page index 0 of 12 is shown through the pages string as 1
            // of 12.
            progress.setText(getString(R.string.pages, pageNumber + 1, totalPages));
        } else {
            isOnLastPage = false;
            stopAudio();
            higherProgress = 100;
            delegateUserFinishContent();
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
     * Percentage of pages before the current one. With 8 pages, index 2 gives 25.0 and the last
     * index, 7, gives 87.5. The last page therefore never reaches 100 here; that is handled in
     * disableButtonForALittle.
     */
    protected double getCurrentUserProgress() {
        return (100.0 / totalPages) * current;
    }

    /**
     * Back is enabled from the second page on. Forward stays enabled on the last page (current <=
     * totalPages - 1), so pressing it moves past the end and opens the finish dialog through
     * loadPage.
     */
    private void showOrHideButtons() {
        left.setEnabled(current > 0);
        setViewEnabled(current > 0, left);
        right.setEnabled(current <= (totalPages - 1));
        setViewEnabled(current <= (totalPages - 1), right);
    }

    protected void left() {
        countDownTimer.cancel();

        ContextInfo.getInstance().getBaseManager().onClickSound();

        // Steps back one page without going below 0. In a dual-page spread it steps back again so
        // the left page of the spread is the target.
        int pageToLoad = current==0?0:(current-1);
        current = pageToLoad;

        if (pdfLayoutView.vCheckDualPage(current)) {
            current = (current!=0)?(current-1):0;
        }

        // Going back clears the slide-mode lock flag so right() will respond again.
        buttonEnabled = true;

        loadPage(current);
    }

    protected void right() {
        countDownTimer.cancel();
        ContextInfo.getInstance().getBaseManager().onClickSound();
        // The click sound plays even when a slide delay is blocking the move.
        if (!buttonEnabled) return;

        // Advances one page, or two when the layout shows a dual-page spread. current may reach
        // totalPages, which loadPage turns into the finish dialog.
        current = (current <= totalPages) ? current + 1 : totalPages;

        if (pdfLayoutView.vCheckDualPage(current)) {
            current = (current <= totalPages) ? current + 1 : totalPages;
        }

        loadPage(current);
    }

    /**
     * Called when the page's progress exceeds the best recorded so far. Outside slide mode, and
     * for 100, progress is recorded at once.
     */
    private void disableButtonForALittle(double tempProgress) {
        if (((ContentPDF) content).getSlideTime() == 0 || tempProgress == 100) {
            // The page after current decides whether the end is reached. With 10 pages, index 9
            // gives round(100) = 100, so progress becomes 100 on the last page. Index 4 gives 50,
            // so the passed value of 40 is kept.
            if ((int) Math.round((100.0 / totalPages) * (current + 1)) >= 100) {
                higherProgress = 100;
            } else {
                higherProgress = tempProgress;
            }
            return;
        }

        // Slide mode: block advancing until the slide time has passed
        buttonEnabled = false;
        // Blocks both the forward button and leftward swipes until slideTime seconds have passed.
        // After that delay the page view's touch handler is replaced with one that consumes
        // nothing, and the view is scrolled back to the current page.
        right.setEnabled(false);
        setViewEnabled(false, right);
        pdfLayoutView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        executeAsync(() -> {
            buttonEnabled = true;
            pdfLayoutView.setOnTouchListener((v, event) -> false);
            right.setEnabled(true);
            setViewEnabled(true, right);

            if ((int) Math.round((100.0 / totalPages) * (current + 1)) >= 100) {
                higherProgress = 100;
            } else {
                higherProgress = tempProgress;
            }

            pdfLayoutView.PDFScrolltoPage(current);
        }, ((ContentPDF) content).getSlideTime() * 1000);
    }

    @Override
    public int getActualProgress() {
        // Declining the finish dialog on the last page takes precedence, capping progress at 99
        // even when the read has been marked as ended.
        if (isOnLastPage) return 99;
        if (isReadEnded) return 100;
        return (int) Math.round(higherProgress);
    }

    @Override
    public int getActualCheckpoint() {
        if (isOnLastPage) return 99;
        // The checkpoint comes from the page position alone, not from the highest progress
        // reached.
        return (int) Math.round(getCurrentUserProgress());
    }

    @Override
    public void deleteContentFiles() {
        // When the file was opened, the service is given the file name. Otherwise it gets none,
        // and the library's temporary folder for this content is emptied here as well.
        if (filePath != null && totalPages != 0) {
            DeleteContentService.intent(getApplicationContext()).deleteContent(content.getId(), ((ContentPDF) content).getFilename()).start();
        } else {
            DeleteContentService.intent(getApplicationContext()).deleteContent(content.getId(), null).start();

            File file = new File(Global.tmp_path + "/" + contentId + "/");
            if (file.exists() && file.isDirectory()) for (String fileint : file.list())
                (new File(file, fileint)).delete();
        }
    }

    @Override
    public boolean shouldShowFinishScreen() {
        // Leaving through back or the toolbar's back arrow never shows the finish screen, whatever
        // the progress.
        return !isBackPressed && getActualProgress() >= 100;
    }

    private void loadPDF() {
        // The library is initialised with licence values from string resources. Every Global
        // option below is set before the document and view are opened.
        Global.Init(this, 0, getString(R.string.radaee_company), getString(R.string.radaee_email), getString(R.string.radaee_key));
        Global.def_view = getPageType();
        // Library debug output follows the app's debuggable flag.
        Global.debug_mode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Global.render_mode = 2;
        Global.zoomLevel = 3.0f;
        Global.zoomStep = 2.0f;
        Global.thumbViewHeight = 90;
        Global.save_thumb_in_cache = true;
        Global.cacheEnabled = true;
        Global.thumbViewBgColor = ContextInfo.getInstance().getFlavorManager().getNavBgColor();

        //Color Settings
        Global.findPrimaryColor = ContextCompat.getColor(PDFContentActivity.this, R.color.find_primary_color);
        Global.findSecondaryColor = ContextCompat.getColor(PDFContentActivity.this, R.color.find_primary_color);
        Global.useSelIcons = false;
        Global.selColor = ContextCompat.getColor(PDFContentActivity.this, R.color.pdf_selection_color);
        Global.rectColor = ContextCompat.getColor(PDFContentActivity.this, R.color.pdf_annotation_color);
        Global.fling_speed = 2;

        Global.fit_different_page_size = true;

        VersionMigrationPreferences versionMigrationSharedPrefs = new VersionMigrationPreferences(getApplicationContext());

        // One-time migration: files under the old temporary path are deleted on a background
        // thread, and a preference flag makes sure this only happens once. It must read
        // Global.tmp_path before that path is reassigned below.
        if (!versionMigrationSharedPrefs.updatedToPrivatePdfFolderVersion().get()) {
            File filesDir = new File(Global.tmp_path);
            if (filesDir.exists() && filesDir.list().length > 0) {
                new Thread(() -> ContextInfo.getInstance().getFileManager().deleteRecursive(filesDir)).start();
            }
            versionMigrationSharedPrefs.updatedToPrivatePdfFolderVersion().put(true);
        }

        Global.tmp_path = ContextInfo.getInstance().getFileManager().getContentsPath();

        document = new Document();

        // The document is opened with the password from the security manager, and its cache file
        // is placed in the new temporary path.
        document.Open(filePath, ContextInfo.getInstance().getSecurityManager().getContentPassword());
        document.SetCache(Global.tmp_path + "/temp.dat");
        // handlePageCount must run here because the pages array below depends on totalPages and
        // the allowed count.
        handlePageCount();

        // Page list handed to PDFOpen and to the thumbnail contract. When the content is only
        // partly readable it is {0, ceil(allowed / 2)}; for 7 allowed pages that is 3 + 1 = 4,
        // giving {0, 4}. Fully readable content gets {0}, and slide mode lists every page index.
        int[] pages;
        if (((ContentPDF) content).getSlideTime() == 0) {
            if (allowedTotalPages != totalPages)
                pages = new int[]{0, (getAllowedTotalPages() / 2) + (getAllowedTotalPages() % 2)};
            else
                pages = new int[]{0};
        } else {
            pages = new int[totalPages];
            for (int i = 0; i < totalPages; i += 1)
                pages[i] = i;
        }

        pdfLayoutView.PDFOpen(document, new ILayoutView.PDFLayoutListener() {
            @Override
            public void OnPDFPageModified(int pageno) {

            }

            @Override
            public void OnPDFPageRendered(ILayoutView.IVPage ppg) {
            }

            @Override
            public boolean OnPDFDoubleTapped(int pageno, float x, float y) {
                return false;
            }

            // Fired by the layout view on each page change. Updates current and then, in order,
            // search state, the paywall limit, the label, the bookmark icon, the buttons, progress
            // and the thumbnail strip.
            @Override
            public void OnPDFPageChanged(int pageno) {
                if (!isFinishing() && content != null) {
                    current = pageno;
                    // The first page change after a search starts marks the result page as loaded,
                    // and the next one closes the search. Clearing isSearching first means the
                    // check below does not immediately re-arm it.
                    if (isSearchPageLoaded) {
                        isSearching = false;
                        closeSearch();
                    }

                    if (isSearching) {
                        isSearchPageLoaded = true;
                    }

                    // Pages beyond the consumable portion send the user to the paywall
                    if (content.getConsumablePortion() < 100 && current > getAllowedTotalPages() - 1) {
                        onNotAllowedPages();
                        current = getAllowedTotalPages() - 1;
                        loadPage(current);
                        return;
                    }
                    progress.setText(getString(R.string.pages, current + 1, totalPages));
                    showMarkMenu();
                    showOrHideButtons();

                    // Only a page further than any reached before goes through
                    // disableButtonForALittle. Revisiting earlier pages re-enables the forward
                    // button directly.
                    if (getCurrentUserProgress() > higherProgress) {
                        disableButtonForALittle(getCurrentUserProgress());
                    } else {
                        right.setEnabled(true);
                        setViewEnabled(true, right);
                    }

                    pdfThumb.thumbGotoPage(pageno);
                    updateContentInfo();
                }
            }

            // The annotation is looked up by page number alone. The edit screen is started on the
            // UI thread because this callback may arrive elsewhere.
            @Override
            public void OnPDFAnnotTapped(int pageno, Page.Annotation annot) {
                runOnUiThread(() -> {
                    AnnotationPDF selectedAnnotation = annotationPDFManager.getAnnotation(pageno);
                    if (selectedAnnotation != null) {
                        Intent editAnnotationIntent = new Intent(PDFContentActivity.this, EditAnnotationActivity.class);
                        editAnnotationIntent.putExtra("selectedAnnotation", selectedAnnotation);
                        startActivityForResult(editAnnotationIntent, EDIT_ANNOTATION_ACTIVITY_TAG);
                    }
                });
            }

            // A tap on empty page space toggles the toolbars.
            @Override
            public void OnPDFBlankTapped(int pageno) {
                changeActions();
            }

            @Override
            public void OnPDFLongPressed(int pageno, float x, float y) {
            }

            @Override
            public void OnPDFOpenURI(String uri) {
            }

            @Override
            public void OnPDFOpenMovie(String path) {
            }

            @Override
            public void OnPDFOpen3D(String path) {
            }

            @Override
            public void OnPDFOpenSound(int[] paras, String path) {
            }

            @Override
            public void OnPDFOpenAttachment(String path) {
            }

            @Override
            public void OnPDFOpenJS(String script) {
            }

            @Override
            public void OnPDFPageDisplayed(Canvas canvas, ILayoutView.IVPage ppg) {
            }

            // Finishing a text selection opens the add-annotation screen. The page is sent
            // one-based, matching the -1 applied when an annotation is opened from the index.
            @Override
            public void OnPDFSelectEnd(String text, int pageno, int startIndex, int endIndex) {
                Intent addAnnotationIntent = new Intent(PDFContentActivity.this, AddAnnotationActivity.class);
                addAnnotationIntent.putExtra("contentId", content.getId());
                addAnnotationIntent.putExtra("pageNumber", pageno + 1);
                addAnnotationIntent.putExtra("startIndex", startIndex);
                addAnnotationIntent.putExtra("endIndex", endIndex);
                addAnnotationIntent.putExtra("selectedText", text);
                startActivityForResult(addAnnotationIntent, ADD_ANNOTATION_ACTIVITY_TAG);
            }

            @Override
            public void OnPDFSearchFinished(boolean found) {
                showSearch(found);
            }

            @Override
            public void OnPDFZoomStart() {
            }

            @Override
            public void OnPDFZoomEnd() {
            }
        }, pages, annotationPDFManager.getAnnotationHash(contentId));

        // Every thumbnail is flagged true except the pages in the pages array, and the flags are
        // passed to the thumbnail strip, where tapping a thumbnail jumps the page view.
        int page_count = document.GetPageCount();
        boolean[] contract = new boolean[page_count];
        for (int i = 0; i < page_count; i += 1)
            contract[i] = true;
        for (int page : pages)
            contract[page] = false;
        pdfThumb.thumbOpen(document, page -> pdfLayoutView.PDFGotoPage(page), false, contract);
        pdfLayoutView.PDFSetPageColor(getPageColor());

        showActions();
        // Thumbnails are saved in the background; the task is cancelled before the index screen
        // opens and in onDestroy.
        thumbSaverAsyncTask = new ThumbSaverAsyncTask(this, document, contentId);
        thumbSaverAsyncTask.execute();
    }

    /**
     * Allowed pages are rounded up: 10 pages at 25% give ceil(2.5) = 3. The thumbnail strip is
     * told both counts only when the content is partly readable.
     */
    private void handlePageCount() {
        totalPages = document.GetPageCount();
        if (content.getConsumablePortion() < 100) {
            allowedTotalPages = (int) Math.ceil((float) document.GetPageCount() * content.getConsumablePortion() / 100f);
            pdfThumb.setProgressLimit(totalPages, getAllowedTotalPages());
        } else {
            allowedTotalPages = totalPages;
        }
    }

    /**
     * Toggles by the action bar's visibility, so the toolbars and their extra bars move together.
     */
    public void changeActions() {
        if (getSupportActionBar().isShowing()) {
            hideActions();
        } else {
            showActions();
        }
    }

    /**
     * Restarting the timer means the bars hide again after pdf_timeout milliseconds. The trial
     * banner and thumbnail bar fade in over 200 ms, and the strip is scrolled to the current page
     * after it becomes visible.
     */
    public void showActions() {
        countDownTimer.cancel();
        countDownTimer.start();
        getSupportActionBar().show();

        if (content.getConsumablePortion() < 100 && ContextInfo.getInstance().getBaseManager().showSubscriptionLayout()) {
            trialLayout.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(trialLayout, "alpha", 0f, 1f);
            anim.setDuration(200);
            anim.start();
        }

        if (((ContentPDF) content).getSlideTime() == 0) {
            showSystemUI();
            if (getResources().getBoolean(R.bool.pdf_menu_should_show_thumb_bottom_bar)) {
                bottomThumbToolbar.setVisibility(View.VISIBLE);
                ObjectAnimator anim = ObjectAnimator.ofFloat(bottomThumbToolbar, "alpha", 0f, 1f);
                anim.setDuration(200);
                anim.start();
                executeAsync(() -> pdfThumb.thumbGotoPage(current));
            }
        } else {
            showSystemUI();
        }
    }

    public void unlockActions() {

    }

    public void lockActions() {
        hideActions();
    }

    /**
     * Fades the bars out over 200 ms. The trial banner becomes GONE when its animation ends, and
     * the thumbnail bar after a matching 200 ms delay.
     */
    public void hideActions() {
        getSupportActionBar().hide();

        if (((ContentPDF) content).getSlideTime() == 0 && getResources().getBoolean(R.bool.pdf_menu_should_show_thumb_bottom_bar)) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(bottomThumbToolbar, "alpha", 1f, 0f);
            anim.setDuration(200);
            anim.start();
        }

        if (ContextInfo.getInstance().getBaseManager().showSubscriptionLayout()) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(trialLayout, "alpha", 1f, 0f);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    trialLayout.setVisibility(View.GONE);
                }
            });
            anim.setDuration(200);
            anim.start();
        }

        hideSystemUI();
        executeAsync(() -> bottomThumbToolbar.setVisibility(View.GONE), 200);
    }

    protected boolean shouldSendProgress() {
        return false;
    }

    public int getPageColor() {
        return ContextCompat.getColor(PDFContentActivity.this, R.color.pdf_color_page);
    }

    public int getPageType() {
        return getResources().getInteger(R.integer.page_type);
    }

    /**
     * Routes child-activity results by request code. Annotation changes and page jumps go straight
     * to the layout view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYWALL_ACTIVITY_TAG) {
            onPaywallResult(resultCode);
        } else if (requestCode == PDF_TAB_LAYOUT) {
            // The annotation hash is refreshed for any result code, so edits made in the index
            // show even when the user leaves without picking something.
            pdfLayoutView.vUpdateAnnotationHash(annotationPDFManager.getAnnotationHash(contentId));
            if (resultCode == Activity.RESULT_OK) {
                if ((data != null) && (data.getExtras() != null) && (data.getExtras().containsKey(PDF_PAGE_SELECTED))) {
                    showProgressBar();
                    executeAsync(() -> {
                        current = data.getExtras().getInt(PDF_PAGE_SELECTED);
                        loadPage(current);
                        executeAsync(() -> {
                                    hideProgressBar();
                                    pdfThumb.thumbGotoPage(current);
                                }
                        );
                    });
                } else if ((data != null) && (data.getExtras() != null) && (data.getExtras().containsKey(PDF_ANNOTATION_SELECTED))) {
                    AnnotationPDF annotation = (AnnotationPDF) data.getExtras().get(PDF_ANNOTATION_SELECTED);
                    if (annotation != null) {
                        // Annotation page numbers are one-based, so 1 is subtracted to get the
                        // index.
                        current = annotation.getPageNumber() - 1;
                        pdfLayoutView.vUpdateAnnotationHash(annotationPDFManager.getAnnotationHash(contentId));
                    }
                    executeAsync(() -> {
                        loadPage(current);
                        executeAsync(() -> {
                                    hideProgressBar();
                                    pdfThumb.thumbGotoPage(current);
                                }
                        );
                    });
                } else {
                    showMarkMenu();
                }
            }

        } else if (requestCode == PDF_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                if ((data != null) && (data.getExtras() != null) && (data.getExtras().containsKey(PDF_PAGE_SELECTED))) {

                    // The search screen returns a one-based page. A result beyond the allowed
                    // pages shows the limit dialog instead of jumping there.
                    searchPage = data.getExtras().getInt(PDF_PAGE_SELECTED) - 1;
                    if (content.getConsumablePortion() < 100 && searchPage > getAllowedTotalPages() - 1) {
                        delegateUserSearchingPaywall();
                    } else {
                        current = searchPage;
                        searchString = data.getExtras().getString(PDF_QUERY_SEARCH);

                        searchItemList = (ArrayList<SearchPDFModel>) data.getExtras().getSerializable(PDF_PREVIOUS_RESULT);
                        // Loads the result page, hides the spinner, syncs thumbnails, then after
                        // 100 ms restarts the find from that page so the match is highlighted.
                        executeAsync(() -> {
                            loadPage(current);
                            executeAsync(() -> {
                                hideProgressBar();
                                pdfThumb.thumbGotoPage(current);
                                executeAsync(() -> {
                                    doSearch();
                                }, 100);
                            });
                        });
                    }
                } else {
                    // With no page chosen, or when search is cancelled, the stored query and
                    // results are dropped and any active find is ended.
                    searchString = null;
                    searchItemList = null;
                    closeSearch();
                }
            } else {
                searchString = null;
                searchItemList = null;
                closeSearch();
            }
        } else if (requestCode == ADD_ANNOTATION_ACTIVITY_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                pdfLayoutView.vUpdateAnnotationHash(annotationPDFManager.getAnnotationHash(contentId));
            }
        } else if (requestCode == EDIT_ANNOTATION_ACTIVITY_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                pdfLayoutView.vUpdateAnnotationHash(annotationPDFManager.getAnnotationHash(contentId));
            }
        }
    }

    /**
     * On a successful purchase the content is fetched again, this screen closes and the renderer
     * is restarted so the content reopens with its new access. Otherwise the reader returns to the
     * last allowed page after 500 ms and hides the spinner 500 ms later.
     */
    private void onPaywallResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            fetchContent();
            finish();
            if (content != null && contentTask != null) {
                startActivity(content.getRenderer(this, contentTask));
            }
        } else {
            current = allowedTotalPages - 1;
            showProgressBar();
            executeAsync(() -> {
                loadPage(current);
                executeAsync(this::hideProgressBar, 500);
            }, 500);
        }
    }

    /**
     * Falls back to totalPages while allowedTotalPages is still 0, before handlePageCount runs.
     */
    public int getAllowedTotalPages() {
        return (allowedTotalPages == 0) ? totalPages : allowedTotalPages;
    }

    /**
     * Posted to the UI thread because it is also reached from the page-change callback.
     */
    public void onNotAllowedPages() {
        runOnUiThread(this::goToPaywallActivity);
    }

    /**
     * If no paywall screen is available, the reader closes. SINGLE_TOP keeps a second copy from
     * stacking when the paywall is requested again while it is already on top.
     */
    private void goToPaywallActivity() {
        Intent paywallIntent = ContextInfo.getInstance().getInAppManager().showPaymentWall(this, null);
        if (paywallIntent == null) {
            finish();
            return;
        }
        paywallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(paywallIntent, PAYWALL_ACTIVITY_TAG);
    }

    protected void close() {
        onBackPressed();
        ContextInfo.getInstance().getBaseManager().onClickSound();
    }

    @Override
    public void onBackPressed() {
        // Recorded before finishing so shouldShowFinishScreen returns false.
        isBackPressed = true;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAudio();
    }

    @Override
    public void onDestroy() {
        // The thumbnail task is cancelled and the view and strip are closed before the document
        // they use is closed, then the library's temporary files are removed.
        if (thumbSaverAsyncTask != null) {
            thumbSaverAsyncTask.cancel(true);
        }

        if (document != null) {
            pdfLayoutView.PDFClose();

            if (pdfThumb != null) {
                pdfThumb.thumbClose();
                pdfThumb = null;
            }
            document.Close();
            document = null;
        }

        Global.RemoveTmp();

        super.onDestroy();
    }

    /**
     * Returns early when the overlay is already showing so the fade-in does not restart.
     */
    public void showProgressBar() {
        if (progressContainer.getVisibility() == View.VISIBLE) return;
        progressContainer.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(progressContainer, View.ALPHA, 0f, 1f);
        anim.setDuration(10);
        anim.start();
    }

    public void hideProgressBar() {
        // Returns early when already gone, so repeated hide calls are harmless.
        if (progressContainer.getVisibility() == View.GONE) return;
        progressContainer.setVisibility(View.GONE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(progressContainer, View.ALPHA, 1f, 0f);
        anim.setDuration(1000);
        anim.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (isFinishing())
            return;
    }

    private void showSystemUI() {
        // In landscape the system bars stay hidden even when the toolbars appear.
        int orientation = AppUtils.getOrientation(getApplicationContext());
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            hideSystemUI();
            return;
        }

        // In portrait the bars are shown by setting flags without FULLSCREEN or HIDE_NAVIGATION,
        // keeping light-icon flags only where the current state already has the light status bar
        // and the API level allows them.
        if ((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
        }
    }

    private void hideSystemUI() {
        int orientation = AppUtils.getOrientation(getApplicationContext());
        // Landscape and an active search use immersive sticky mode, with light icon flags kept
        // where supported; portrait applies the same hiding flags.
        if ((orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) || isSearching) {
            if ((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        } else {
            View v = getWindow().getDecorView();
            if ((v.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0) {
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        }
    }

    /**
     * Tints every menu icon with the navigation colour and colours every title through a span, so
     * overflow items match the theme.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                ImageUtil.setColorFilter(menu.getItem(i).getIcon(), ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            }

            if (menu.getItem(i).getTitle() != null) {
                SpannableString s = new SpannableString(menu.getItem(i).getTitle());
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.overflow_item_text_color)), 0, s.length(), 0);
                menu.getItem(i).setTitle(s);
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pdf, menu);
        // Cached for showMarkMenu, which does nothing until the menu exists.
        markMenuItem = menu.findItem(R.id.action_mark);
        showOrHideButtons();

        // The finish item is hidden for partly readable content and for content already at 100%
        // progress.
        if (content.getConsumablePortion() < 100) menu.findItem(R.id.action_end).setVisible(false);
        if(content.getProgress() >= 100) menu.findItem(R.id.action_end).setVisible(false);

        return true;
    }

    /**
     * A match loads the stored search page; otherwise only the spinner is hidden.
     */
    private void showSearch(boolean found) {
        if (found) {
            hideProgressBar();
            loadPage(searchPage);
        } else {
            hideProgressBar();
        }
    }

    /**
     * Starts a forward find from the current page. isSearching lets OnPDFPageChanged track the
     * jump to the result and close the search afterwards.
     */
    private void doSearch() {
        searchDirection = 1;
        showProgressBar();
        pdfLayoutView.PDFFindStart(searchString, false, false, current);
        isSearching = true;
        pdfLayoutView.PDFFind(searchDirection);
    }

    /**
     * Resets all search state so the next page change is handled as normal reading.
     */
    private void closeSearch() {
        isSearching = false;
        isSearchPageLoaded = false;
        searchPage = -1;
        searchDirection = 0;
        pdfLayoutView.PDFFindEnd();
    }

    /**
     * Non-cancellable choice between opening the paywall and staying; the negative button only
     * closes the dialog.
     */
    private void delegateUserSearchingPaywall() {
        new AlertDialog.Builder(PDFContentActivity.this, R.style.BaseAppDialogTheme)
                .setTitle(R.string.pdf_content_search_limit_title)
                .setMessage(R.string.pdf_content_search_limit_msg)
                .setPositiveButton(R.string.pdf_content_search_limit_positive, (dialog, which) -> goToPaywallActivity())
                .setNegativeButton(R.string.pdf_content_search_limit_negative, (dialog, which) -> {
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // An open overflow menu stops the auto-hide timer so the toolbar stays up while the menu
        // is shown.
        if (featureId == AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR && menu != null) {
            countDownTimer.cancel();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Any menu selection stops the auto-hide timer.
        countDownTimer.cancel();
        // After the search screen is started, control continues into the chain below, whose final
        // branch returns false for the search item.
        if (item.getItemId() == R.id.search_menu) {
            Intent mIntent = new Intent(this, PDFSearchActivity.class);
            mIntent.putExtra("CONTENT_ID", content.getId());
            mIntent.putExtra("BOOK_TITLE", content.getName());
            mIntent.putExtra("CONTENT_FILE_PATH", filePath);
            mIntent.putExtra("CONTENT_LIMIT", getAllowedTotalPages());

            if (searchString != null) {
                mIntent.putExtra("CONTENT_PREVIOUS_QUERY", searchString);
            }
            if (searchItemList != null) {
                mIntent.putExtra("CONTENT_PREVIOUS_LIST", searchItemList);
            }

            startActivityForResult(mIntent, PDF_SEARCH);
        }
        // Set only when the bookmark found is on the right page of a spread; 0 means the current
        // page is the one to remove.
        int pageNumber = 0;
        if (item.getItemId() == R.id.action_end) {
            // The finish dialog is posted with a 200 ms delay after audio stops.
            stopAudio();
            UiThreadExecutor.runTask("", () -> delegateUserFinishContent(), 200);
            return false;
        } else if (item.getItemId() == R.id.action_share) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareMsg = ContextInfo.getInstance().getBaseManager().getShareMsg(contentTask, content);

            share.putExtra(Intent.EXTRA_TEXT, shareMsg);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, getString(R.string.pdf_share)));
        } else if (item.getItemId() == R.id.action_index) {
            // The thumbnail saver is cancelled before the index screen opens.
            if (thumbSaverAsyncTask != null) {
                thumbSaverAsyncTask.cancel(true);
            }
            Intent preview = new Intent(this, TabLayoutActivity.class);
            preview.putExtra("CONTENT_ID", content.getId());
            preview.putExtra("BOOK_TITLE", content.getName());
            preview.putExtra("CONTENT_FILE_PATH", filePath);
            preview.putExtra("CONTENT_LIMIT", getAllowedTotalPages());

            startActivityForResult(preview, PDF_TAB_LAYOUT);
        } else if (item.getItemId() == R.id.action_mark) {
            // In a spread, a bookmark on either page counts as the spread being bookmarked, and
            // that same page is removed. A new bookmark is always added to the current page.
            boolean isPageMarked = markManager.isMarked(contentId, current);
            if (!isPageMarked && pdfLayoutView.vCheckDualPage(current)) {
                pageNumber = current <= totalPages ? (current + 1) : totalPages;
                isPageMarked = markManager.isMarked(contentId, pageNumber);
            }

            if (isPageMarked) {
                markManager.removeMark(new MarkPDF(contentId, pageNumber > 0 ? pageNumber : current));
            } else {
                ContextInfo.getInstance().getEventsManager().trackEvent("CONTENT_PDF_BOOKMARK");
                markManager.addMark(new MarkPDF(contentId, current));

            }
            // Refreshes the icon to match the new bookmark state.
            showMarkMenu();

        } else {
            return false;
        }
        return true;
    }

    /**
     * Cancelable dialog offering to mark the content as read. It is shown when reading moves past
     * the end or when the finish item is chosen.
     */
    private void delegateUserFinishContent() {
        new AlertDialog.Builder(PDFContentActivity.this, R.style.BaseAppDialogTheme)
                .setTitle(getDialogFinishTitle())
                .setMessage(getDialogFinishMessage())
                .setPositiveButton(R.string.yes, (dialog, which) -> onFinishDialogPositiveClick())
                .setNegativeButton(R.string.no, (dialog, which) -> onFinishDialogNegativeClick())
                .setCancelable(true)
                .show();
    }

    protected String getDialogFinishMessage() {
        return getString(R.string.finish_pdf_msg, content.getName());
    }

    protected void onFinishDialogPositiveClick() {
        // Marks the read as ended, so getActualProgress reports 100 unless isOnLastPage is set.
        isReadEnded = true;
        finish();
    }

    /**
     * Declining only closes the reader when on the last page. With 10 pages, index 9 gives 10 >=
     * 10, so isOnLastPage caps progress at 99; on any earlier page the reader stays open.
     */
    protected void onFinishDialogNegativeClick() {
        if (totalPages > 0) {
            if (current + 1 >= totalPages) {
                isOnLastPage = true;
                finish();
            }
        }
    }

    protected String getDialogFinishTitle() {
        return getString(R.string.pdf_finish_title);
    }

    /**
     * Chooses the filled or outline bookmark icon. In a dual-page spread the right page's bookmark
     * also counts, and the icon is re-tinted after each swap.
     */
    private void showMarkMenu() {
        if (markMenuItem == null) {
            return;
        }
        boolean isPageMarked = markManager.isMarked(contentId, current);
        if(!isPageMarked && pdfLayoutView.vCheckDualPage(current)) {
            int nextPage = current <= totalPages ? (current + 1) : totalPages;
            isPageMarked = markManager.isMarked(contentId, nextPage);
        }

        if (isPageMarked) {
            markMenuItem.setIcon(R.drawable.icone_bookmark);
        } else {
            markMenuItem.setIcon(R.drawable.icone_bookmark_transparent);
        }
        ImageUtil.setColorFilter(markMenuItem.getIcon(), ContextInfo.getInstance().getFlavorManager().getNavTintColor());
    }
}
