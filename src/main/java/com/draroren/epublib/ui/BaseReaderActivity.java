package com.draroren.epublib.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.render.BaseContentActivity;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.epublib.R;
import com.draroren.epublib.Utils;
import com.draroren.epublib.ZipUtil;
import com.draroren.epublib.model.Annotation;
import com.draroren.epublib.model.AnnotationManager;
import com.draroren.epublib.model.BookData;
import com.draroren.epublib.model.BookDataManager;
import com.draroren.epublib.model.Mark;
import com.draroren.epublib.model.MarkManager;
import com.draroren.epublib.reader.CustomWebView;
import com.draroren.epublib.reader.EmptyJavaScriptImplementation;
import com.draroren.epublib.reader.EmptyWebViewImplementation;
import com.draroren.epublib.reader.JavaScriptCallback;
import com.draroren.epublib.reader.LoadingWebView;
import com.draroren.epublib.reader.ReaderManager;
import com.draroren.epublib.reader.ReaderUtil;
import com.draroren.epublib.reader.WebResourceInterface;
import com.draroren.epublib.reader.model.ReaderBookModel;
import com.draroren.epublib.reader.model.ReaderChapterModel;
import com.draroren.epublib.reader.model.ReaderContentModel;
import com.draroren.epublib.view.MultipleColorSeekBar;
import com.draroren.epublib.view.PageCurlView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The EPUB reader's engine, under ReaderActivity.
 * <p>
 * Opening: the .epub (getBookFile) is unzipped into the content's extracted folder
 * (getBookFolder) the first time, then ReaderManager reads its spine, decoding every spine
 * document through readFileData. Pagination: each spine document is laid out off screen in the
 * LoadingWebView with the reader's CSS columns (one column is one page) and the page script
 * (SearchWebView.js) reports its page count and the text of each page; the counts are cached per
 * layout in BookDataManager. Reading: the page is shown in the middle CustomWebView, scrolled to
 * its column; taps on the sides and swipes (PageCurlView) turn pages, a tap in the centre shows
 * the toolbar and the bottom progress bar.
 * <p>
 * Pages past getAllowedTotalPages (the consumable portion) are not shown: onNotAllowedPages is
 * called instead. Progress is kept as a spine index plus a percent through that spine item
 * (setSpineIndex, setSpineProgress), which the subclass stores in saveProgress.
 * <p>
 * From the toolbar the reader opens the chapter list (ReaderChaptersActivity), the chapters,
 * notes and bookmarks tabs (TabLayoutActivity), the layout settings (EditLayoutActivity) and the
 * read-aloud panel; the page opens images in ImageZoomActivity and audio and video in
 * AudioPlayerActivity and VideoPlayerActivity.
 */
public abstract class BaseReaderActivity extends BaseContentActivity implements
        CustomWebView.CustomWebViewInterface,
        JavaScriptCallback.JavascriptCallbackInterface,
        WebResourceInterface,
        ReaderManager.ReaderLoaderInterface,
        ZipUtil.UnzipInterface,
        PageCurlView.PageCurlListener {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the screens apart by them,
     * so they must stay distinct. Media and image zoom results are not acted on.
     */
    private static final int CHAPTERS_ACTIVITY_TAG = 56291;
    private static final int TAB_LAYOUT_ACTIVITY_TAG = 56292;
    private static final int EDIT_LAYOUT_ACTIVITY_TAG = 56293;
    private static final int MEDIA_ACTIVITY_TAG = 56294;
    private static final int IMAGE_ZOOM_ACTIVITY_TAG = 56295;

    /**
     * Result extras of the chapter list and the tabs; onReaderItemSelected checks chapter, then
     * bookmark, then annotation, so only the first one present is used.
     */
    public static final String READER_CHAPTER_SELECTED = "READER_CHAPTER_SELECTED";
    public static final String READER_ANNOTATION_SELECTION = "READER_ANNOTATION_SELECTION";
    public static final String READER_BOOKMARK_SELECTED = "READER_BOOKMARK_SELECTED";

    /**
     * Its presence in the book folder is taken to mean the book was already unzipped.
     */
    private static final String CONTAINER_FILE = "META-INF/container.xml";
    /**
     * A spine document whose page script never answers (e.g. malformed markup) counts as one
     * empty page after this delay, so the book still opens.
     */
    private static final long PAGE_COUNT_TIMEOUT = 10000;
    /**
     * Measured after trimming; shorter queries are refused with a message.
     */
    private static final int MIN_SEARCH_LENGTH = 3;

    /**
     * Runs once at the next onResume (see ReaderActivity); used for screens that need a resumed
     * activity, such as the paywall and the finish dialog.
     */
    protected Runnable onAppResumeRunnable;
    /**
     * The user confirmed the end of the book; the progress becomes 100.
     */
    protected boolean isReadEnded;
    /**
     * The user declined to finish while on the last page; the progress stays at 99.
     */
    protected boolean isOnLastPage;

    //region Views
    private Toolbar toolbar;
    private AppCompatTextView toolbarTitle;
    private View trialLayout;
    private View bottomBar;
    private MultipleColorSeekBar seekBar;
    private TextView progressTextView;
    private TextView pageNumberTextView;
    private View progressContainer;
    private ProgressBar progressBarView;
    private CustomWebView middlePageWebView;
    private LoadingWebView loadingWebView;
    private PageCurlView pageCurlView;
    private View ttsView;
    private MenuItem markMenuItem;
    private ActionMode selectionActionMode;
    //endregion

    //region Reader state
    private ReaderBookModel readerBookModel;
    /**
     * Starts true, so page turns, menu actions and progress saving wait for the first pagination.
     */
    private boolean isBookLoading = true;
    /**
     * Gates the finish dialog, which is put off to onAppResumeRunnable while this is false.
     */
    private boolean isAppResumed;
    /**
     * Set by onInit once the page view has its size; cleared on a configuration change.
     */
    private boolean isPageViewReady;
    /**
     * A pagination found the view not ready; onInit resumes it.
     */
    private boolean isWaitingForPageView;
    private boolean isFixedLayout;
    private boolean isMultimediaPlaying;
    /**
     * Counts read from the cache are not stored again in onPaginationFinished.
     */
    private boolean isPaginationFromCache;
    /**
     * Zero-based page number across the whole book.
     */
    private int pageIndex;
    /**
     * Spine index of the stored position, set by the subclass through setSpineIndex.
     */
    private int spineIndex;
    private float spineProgress;
    /**
     * Limit set by the subclass; read through getAllowedTotalPages, which turns 0 or an overlarge
     * value into the total.
     */
    private int allowedTotalPages;
    /**
     * Spine index the loading view is counting, -1 when none; late answers and timeouts for any
     * other index are dropped.
     */
    private int countingContentIndex = -1;
    private String searchQuery;
    /**
     * Margin, line height and text size indexes the current counts belong to; together with the
     * orientation they key the pagination cache.
     */
    private int[] layoutSettings;
    private final Runnable hideActionsRunnable = this::hideActions;
    //endregion

    private MarkManager markManager;
    private AnnotationManager annotationManager;
    private BookDataManager bookDataManager;

    //region Subclass contract

    /**
     * Folder the .epub is unzipped into.
     */
    public abstract String getBookFolder();

    /**
     * Path of the downloaded .epub.
     */
    public abstract String getBookFile();

    /**
     * The page to open at, from the stored spine index and spine progress.
     */
    public abstract int loadCurrentPage();

    /**
     * Computes the number of pages the user may read and passes it to setAllowedTotalPages(int).
     */
    public abstract void setAllowedTotalPages();

    /**
     * Called when the user tries to go past the allowed pages.
     */
    public abstract void onNotAllowedPages();

    /**
     * Stores the current position (setSpineIndex, setSpineProgress) with the content.
     */
    public abstract void saveProgress();

    public abstract void onAddAnnotation(String text, int textIndex);

    public abstract void onEditAnnotation(int annotationId);

    /**
     * Reads the spine indexes to start from into setSpineIndex and setSpineProgress.
     */
    public abstract void initializeProgressValues();

    /**
     * Decodes one document of the book.
     */
    public abstract String readFileData(File epubFile) throws FileNotDecodedException;

    protected abstract void initializeTTSView(View ttsView);

    public abstract void onTTSSpeechStart();

    public abstract void onTTSSpeechStop();

    /**
     * Called once the page has been scrolled into view.
     */
    protected void onPageScrollFinished() {
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first: the base class binds the views inside its onCreate.
        setContentView(R.layout.activity_epub_reader);
        super.onCreate(savedInstanceState);
        // Orientation left free; lock() pins it only while speech runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void injectViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        trialLayout = findViewById(R.id.trial_layout);
        bottomBar = findViewById(R.id.reader_bottom_bar);
        seekBar = findViewById(R.id.reader_seek_bar);
        progressTextView = findViewById(R.id.reader_progress_text_view);
        pageNumberTextView = findViewById(R.id.reader_page_number_text_view);
        progressContainer = findViewById(R.id.progress_container);
        progressBarView = findViewById(R.id.progress_bar_view);
        middlePageWebView = findViewById(R.id.reader_middle_web_view);
        loadingWebView = findViewById(R.id.reader_loading_web_view);
        pageCurlView = findViewById(R.id.reader_page_curl_view);
        ttsView = findViewById(R.id.reader_tts_view);
    }

    @SuppressLint({"AddJavascriptInterface", "ClickableViewAccessibility"})
    @Override
    protected void initViews() {
        int navBgColor = ContextInfo.getInstance().getFlavorManager().getNavBgColor();
        int navTintColor = ContextInfo.getInstance().getFlavorManager().getNavTintColor();

        toolbar.setBackgroundColor(navBgColor);
        toolbar.setTitle("");
        toolbarTitle.setTextColor(navTintColor);
        Drawable back = ContextCompat.getDrawable(this, R.drawable.icone_voltar);
        if (back != null) {
            // Mutated so the tint does not reach other users of the same drawable resource.
            back.mutate();
            ImageUtil.setColorFilter(back, navTintColor);
            toolbar.setNavigationIcon(back);
        }
        AppUtils.setOverflowButtonColor(this, navTintColor);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> close());
        AppUtils.setStatusColor(getWindow(), navBgColor);

        bottomBar.setBackgroundColor(navBgColor);
        progressTextView.setTextColor(navTintColor);
        seekBar.colorize(AppUtils.getSeekBaseColor(this), Color.WHITE, AppUtils.getSeekThumbColor(this), AppUtils.getSeekEndColor(this));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The seek bar is 0-based and the label 1-based; the total shown is the
                    // allowed pages, not the book's.
                    progressTextView.setText(getString(R.string.reader_page_count, progress + 1, String.valueOf(getAllowedTotalPages())));
                    // The toolbar stays while the thumb is dragged; onStopTrackingTouch schedules
                    // the hide again.
                    getHandler().removeCallbacks(hideActionsRunnable);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                getHandler().removeCallbacks(hideActionsRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Past the allowed pages goToPage puts the thumb back and calls onNotAllowedPages.
                goToPage(bar.getProgress());
                scheduleHideActions();
            }
        });

        ImageUtil.setColorFilter(progressBarView.getIndeterminateDrawable(), ContextInfo.getInstance().getFlavorManager().getPrimaryColor());
        progressBarView.setBackgroundColor(Color.TRANSPARENT);

        // The page shows the reader mode's colours, so the overlay under a turning page matches.
        int paperColor = getPaperColor();
        findViewById(R.id.reader_root).setBackgroundColor(paperColor);
        pageCurlView.setPaperColor(paperColor);
        pageCurlView.setPageView(middlePageWebView);
        pageCurlView.setPageCurlListener(this);

        middlePageWebView.setBackgroundColor(Color.TRANSPARENT);
        middlePageWebView.setCustomWebViewInterface(this);
        middlePageWebView.setWebResourceInterface(this);
        // The page on screen reports everything to this activity; the counting page below reports
        // only counts.
        middlePageWebView.addJavascriptInterface(new JavaScriptCallback(this), ReaderUtil.JAVASCRIPT_INTERFACE_NAME);

        // The counting page only reports page counts; its other script events are not the
        // reader's.
        loadingWebView.setCustomWebViewInterface(new EmptyWebViewImplementation());
        loadingWebView.setWebResourceInterface(this);
        loadingWebView.addJavascriptInterface(new JavaScriptCallback(new EmptyJavaScriptImplementation() {
            @Override
            public void onPageCount(int pagesCount, int currentPage, String[] contentData) {
                // currentPage is taken as the spine index being counted; onContentPageCount drops
                // any index but countingContentIndex.
                runOnUiThread(() -> onContentPageCount(currentPage, pagesCount, contentData));
            }

            @Override
            public boolean isFixedLayout() {
                return isFixedLayout;
            }
        }), ReaderUtil.JAVASCRIPT_INTERFACE_NAME);

        ttsView.setBackgroundColor(Color.WHITE);
        ttsView.setClickable(true);
        initializeTTSView(ttsView);

        if (ContextInfo.getInstance().getBaseManager() != null && ContextInfo.getInstance().getBaseManager().showSubscriptionLayout()) {
            ContextInfo.getInstance().getBaseManager().customizeSubscriptionLayout(trialLayout);
            // Tapping the trial banner acts as going past the allowed pages.
            trialLayout.setOnClickListener(view -> onNotAllowedPages());
        }

        // The toolbar stays hidden and the spinner shown until the first pagination ends.
        hideActions();
        showProgressBar();
    }

    @Override
    public void startContent() {
        toolbarTitle.setText(content.getName());
        // Captured before loading, so the pagination and its cache key use the same settings.
        layoutSettings = currentLayoutSettings();
        // Unzipping and parsing run off the main thread; results come back through runOnUiThread.
        BackgroundExecutor.execute(this::prepareBook);
    }

    @Override
    public void onResume() {
        super.onResume();
        isAppResumed = true;
        // Reapplied on every resume, as the layout screen can change the stored brightness.
        applyScreenBrightness();
    }

    @Override
    protected void onPause() {
        isAppResumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed after the subclass has finished its own onDestroy, which may still talk to
        // the page.
        final CustomWebView middle = middlePageWebView;
        final CustomWebView loading = loadingWebView;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (middle != null) {
                middle.destroy();
            }
            if (loading != null) {
                loading.destroy();
            }
        });
    }

    @Override
    public boolean shouldShowFinishScreen() {
        return isReadEnded;
    }

    /**
     * Removes the downloaded book and its unzipped files, so the next opening downloads it again.
     */
    @Override
    public void deleteContentFiles() {
        try {
            // Both the folder and the .epub are removed; a failure is only logged.
            contextInfo.getFileManager().deleteRecursive(new File(getBookFolder()));
            contextInfo.getFileManager().deleteRecursive(new File(getBookFile()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Book loading

    /**
     * Background thread: unzips the book once, then reads it.
     */
    private void prepareBook() {
        try {
            File bookFile = new File(getBookFile());
            File bookFolder = new File(getBookFolder());
            // Without the downloaded file there is nothing to unzip or read.
            if (!bookFile.isFile()) {
                runOnUiThread(this::onContentError);
                return;
            }
            // A folder already holding container.xml is read without unzipping again.
            if (new File(bookFolder, CONTAINER_FILE).isFile()) {
                loadBook();
            } else {
                if (!bookFolder.isDirectory()) {
                    bookFolder.mkdirs();
                }
                // Continues in onUnzipComplete or onUnzipError.
                ZipUtil.unzip(this, bookFile, bookFolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(this::onContentError);
        }
    }

    @Override
    public void onUnzipComplete() {
        // Audio and video files are still being written; the book opens meanwhile.
        new Thread(this::loadBook).start();
    }

    @Override
    public void onUnzipError() {
        // Once the book is open an unzip error does not close the reader; before that, the book
        // cannot be shown.
        if (readerBookModel == null) {
            runOnUiThread(this::onContentError);
        }
    }

    @Override
    public void onUnzipProgressChanged(int progress) {
    }

    private void loadBook() {
        try {
            ReaderBookModel model = new ReaderManager(getApplicationContext(), this).getBookObject(getBookFile());
            // A book whose spine gave no documents is treated as undecodable rather than opened
            // empty.
            if (model.getContents().isEmpty()) {
                throw new FileNotDecodedException();
            }
            runOnUiThread(() -> onBookLoaded(model));
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(this::onContentError);
        }
    }

    /**
     * ReaderManager reads each spine document through here, so the subclass's decoding applies.
     */
    @Override
    public String loadStringFromFile(File file) throws FileNotDecodedException {
        return readFileData(file);
    }

    private void onBookLoaded(ReaderBookModel model) {
        // Loading finishes on a background thread; the activity may be gone by then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        readerBookModel = model;
        isFixedLayout = model.getBook().isFixedLayout();
        initializeProgressValues();
        // A stored position outside this book's spine restarts at the beginning.
        if (spineIndex < 0 || spineIndex >= model.getContents().size()) {
            spineIndex = 0;
            spineProgress = 0;
        }
        // The document of the stored position is flagged before counting starts.
        model.getContents().get(spineIndex).setPriority(true);
        paginate();
    }

    /**
     * Counts the pages of every spine document for the current layout, from the cache when this
     * layout was counted before.
     */
    private void paginate() {
        if (readerBookModel == null) {
            return;
        }
        isBookLoading = true;
        showProgressBar();
        // Counts are cleared before either the cache or the loading view fills them.
        readerBookModel.resetPageCount();

        List<ReaderContentModel> contents = readerBookModel.getContents();
        List<BookData> cached = getBookDataManager().getBookDataList(contentId, getResources().getConfiguration().orientation,
                layoutSettings[0], layoutSettings[1], layoutSettings[2]);
        // The cache counts only with one entry per spine document; fixed-layout books are always
        // counted afresh.
        if (cached != null && cached.size() == contents.size() && !isFixedLayout) {
            isPaginationFromCache = true;
            for (BookData bookData : cached) {
                // Entries naming a spine index outside the book are skipped; a stored count of 0
                // still takes one page.
                if (bookData.getSpineIndex() >= 0 && bookData.getSpineIndex() < contents.size()) {
                    readerBookModel.setContentPageSize(contents.get(bookData.getSpineIndex()).getIndex(),
                            Math.max(1, bookData.getTotalPages()), bookData.getPageText());
                }
            }
            // -1 means every document has a count; otherwise the partial cache is dropped and
            // every document is counted.
            if (readerBookModel.getContentToLoad() == -1) {
                onPaginationFinished();
                return;
            }
            readerBookModel.resetPageCount();
        }
        isPaginationFromCache = false;

        // The page size is known only once the page view has been laid out (onInit).
        if (!isPageViewReady) {
            // onInit calls countNextContent once the view is laid out.
            isWaitingForPageView = true;
            return;
        }
        countNextContent();
    }

    private void countNextContent() {
        // The next document still without a count, or -1 once all are counted.
        int next = readerBookModel.getContentToLoad();
        if (next == -1) {
            onPaginationFinished();
            return;
        }
        // Recorded before loading, so the answer and the timeout below can be matched to this
        // document.
        countingContentIndex = next;
        ReaderContentModel model = readerBookModel.getContents().get(next);
        String html = ReaderUtil.prepareContentForCurrentState(this, model, loadingWebView, isFixedLayout);
        loadingWebView.clearURL();
        loadingWebView.loadDataWithBaseURL(getContentBaseUrl(model), html, next);

        final int counting = next;
        // Fires only while this document is still awaited; it then counts as one page without page
        // text.
        getHandler().postDelayed(() -> {
            if (countingContentIndex == counting && isBookLoading) {
                onContentPageCount(counting, 1, null);
            }
        }, PAGE_COUNT_TIMEOUT);
    }

    /**
     * The counting page reported the pages of spine document contentIndex.
     */
    private void onContentPageCount(int contentIndex, int pagesCount, String[] pageText) {
        // Drops stale answers, answers arriving after loading ended, and indexes outside the book.
        if (readerBookModel == null || !isBookLoading || contentIndex != countingContentIndex
                || contentIndex < 0 || contentIndex >= readerBookModel.getContents().size()) {
            return;
        }
        // Cleared before moving on, so a second answer for the same document is ignored.
        countingContentIndex = -1;
        ReaderContentModel model = readerBookModel.getContents().get(contentIndex);
        // A document always takes at least one page, even an empty one.
        readerBookModel.setContentPageSize(model.getIndex(), Math.max(1, pagesCount), pageText);
        countNextContent();
    }

    private void onPaginationFinished() {
        isBookLoading = false;
        // Only fresh counts of reflowable books are stored; cached ones are already there.
        if (!isPaginationFromCache && !isFixedLayout) {
            getBookDataManager().addBookData(readerBookModel.getContents(), contentId, getResources().getConfiguration().orientation,
                    layoutSettings[0], layoutSettings[1], layoutSettings[2]);
        }

        // Asked once the counts are final, so getTotalPages holds the whole book.
        setAllowedTotalPages();

        int page = loadCurrentPage();
        // E.g. stored page 120 with 100 allowed pages of 150 opens page 99; the clamp below keeps
        // an empty book at page 0.
        if (page >= getAllowedTotalPages()) {
            page = getAllowedTotalPages() - 1;
        }
        page = Math.max(0, Math.min(page, getTotalPages() - 1));

        // Max is the last page index: 150 pages give 0 to 149.
        seekBar.setMax(Math.max(0, getTotalPages() - 1));
        seekBar.setProgressLimit(getTotalPages(), getAllowedTotalPages());
        // The banner shows only when the limit cuts the book and the base manager asks for it.
        trialLayout.setVisibility(getAllowedTotalPages() < getTotalPages()
                && ContextInfo.getInstance().getBaseManager() != null
                && ContextInfo.getInstance().getBaseManager().showSubscriptionLayout() ? View.VISIBLE : View.GONE);

        // reloadPage sets pageIndex before onUpdatePage reads and stores it.
        reloadPage(page);
        onUpdatePage();
        hideProgressBar();
        invalidateOptionsMenu();
    }

    /**
     * Counts the pages again (after a layout change, or to return within the allowed pages) and
     * reopens the book. With keepPosition the current page is stored first and reopened;
     * otherwise the stored position is used.
     */
    public void reloadBook(boolean keepPosition) {
        if (readerBookModel == null) {
            return;
        }
        // While counting, pageIndex belongs to no finished pagination, so the stored position is
        // kept.
        if (keepPosition && !isBookLoading) {
            saveProgress();
        }
        // Speech stops first: the page numbers of getTextForTTS change with the new count.
        hideTTS();
        layoutSettings = currentLayoutSettings();
        // Cleared so reloadPage loads the document again with the new layout instead of only
        // scrolling the old one.
        middlePageWebView.clearURL();
        loadingWebView.clearURL();
        if (spineIndex >= 0 && spineIndex < readerBookModel.getContents().size()) {
            readerBookModel.getContents().get(spineIndex).setPriority(true);
        }
        paginate();
    }

    /**
     * Margin, line height and text size indexes: the layout a pagination is valid for.
     */
    private int[] currentLayoutSettings() {
        // The order is fixed: paginate and the cache use [0] margin, [1] line height, [2] text
        // size.
        return new int[]{ReaderUtil.getMargin(this), ReaderUtil.getLineHeight(this), ReaderUtil.getTextSize(this)};
    }

    /**
     * Base URL of a spine document: its own file in the extracted folder, so the relative links,
     * images and styles of the document resolve.
     */
    private String getContentBaseUrl(ReaderContentModel model) {
        // getFilePath is relative to the book folder, e.g. "OEBPS/Text/ch1.xhtml".
        return Uri.fromFile(new File(getBookFolder(), model.getFilePath())).toString();
    }

    //endregion

    //region Pages

    public ReaderBookModel getReaderBookModel() {
        return readerBookModel;
    }

    public boolean isBookLoading() {
        return isBookLoading;
    }

    public int getTotalPages() {
        return readerBookModel == null ? 0 : readerBookModel.getBookSize();
    }

    public void setAllowedTotalPages(int allowedTotalPages) {
        this.allowedTotalPages = allowedTotalPages;
    }

    /**
     * Pages the user may read; 0 (no limit computed) means the whole book.
     */
    public int getAllowedTotalPages() {
        // E.g. allowed 0 or 500 in a 300-page book gives 300.
        if (allowedTotalPages <= 0 || allowedTotalPages > getTotalPages()) {
            return getTotalPages();
        }
        return allowedTotalPages;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    public void setSpineIndex(int spineIndex) {
        this.spineIndex = spineIndex;
    }

    public float getSpineProgress() {
        return spineProgress;
    }

    public void setSpineProgress(float spineProgress) {
        this.spineProgress = spineProgress;
    }

    /**
     * Percent of the book before the current page (0 on the first page); while the book is not
     * paginated yet, the stored checkpoint.
     */
    public float getCurrentProgress() {
        if (isBookLoading || getTotalPages() == 0) {
            // The checkpoint stored with the content, or 0 without content.
            return content != null ? content.getCheckpoint() : 0;
        }
        // E.g. page index 49 of 200 gives 24.5; the last page gives 99.5, so 100 comes only from
        // isReadEnded.
        return (pageIndex * 100f) / getTotalPages();
    }

    /**
     * First page of spine document index, with the document; null for an index outside the book.
     */
    @Nullable
    public Pair<Integer, ReaderContentModel> getPageFromContent(int index) {
        if (readerBookModel == null || index < 0 || index >= readerBookModel.getContents().size()) {
            return null;
        }
        ReaderContentModel model = readerBookModel.getContents().get(index);
        // The start page is a 0-based book page.
        return new Pair<>(model.getStartPage(), model);
    }

    /**
     * Spine index and document holding the page; null outside the book.
     */
    @Nullable
    public Pair<Integer, ReaderContentModel> getContentFromPage(int page) {
        if (readerBookModel == null) {
            return null;
        }
        List<ReaderContentModel> contents = readerBookModel.getContents();
        for (int i = 0; i < contents.size(); i++) {
            ReaderContentModel model = contents.get(i);
            // A document covers [start, start + pages): start 50 with 20 pages covers 50 to 69.
            if (page >= model.getStartPage() && page < model.getStartPage() + model.getTotalOfPages()) {
                return new Pair<>(i, model);
            }
        }
        return null;
    }

    public CustomWebView getMiddlePageWebView() {
        return middlePageWebView;
    }

    /**
     * Shows the page: its spine document is loaded when it is not the one on screen, then the
     * document is scrolled to the page's column.
     */
    public void reloadPage(int page) {
        if (readerBookModel == null || isBookLoading || getTotalPages() == 0) {
            return;
        }
        // Out-of-range pages are clamped, not refused.
        page = Math.max(0, Math.min(page, getTotalPages() - 1));
        pageIndex = page;
        Pair<Integer, ReaderContentModel> contentModel = getContentFromPage(page);
        if (contentModel == null) {
            return;
        }
        // Column inside the document: page 57 in a document starting at 50 is column 7.
        int column = page - contentModel.second.getStartPage();
        String baseUrl = getContentBaseUrl(contentModel.second);
        String html = null;
        // With the same document on screen html stays null, and the page only scrolls to the
        // column.
        if (!baseUrl.equals(middlePageWebView.getBaseURL())) {
            html = ReaderUtil.prepareContentForCurrentState(this, contentModel.second, middlePageWebView, isFixedLayout);
        }
        middlePageWebView.setSpineIndex(contentModel.first);
        middlePageWebView.loadDataWithBaseURL(baseUrl, html, "javascript:scrollToPage(" + column + ")", page);
        updatePageNumber();
    }

    /**
     * Refreshes what depends on the current page (page number, progress bar, bookmark icon) and
     * stores the position.
     */
    public void onUpdatePage() {
        if (isBookLoading) {
            return;
        }
        updatePageNumber();
        seekBar.setProgress(pageIndex);
        showMarkMenu();
        // Every page change is stored through the subclass.
        saveProgress();
    }

    private void updatePageNumber() {
        String text = getString(R.string.reader_page_count, pageIndex + 1, String.valueOf(getAllowedTotalPages()));
        pageNumberTextView.setText(text);
        progressTextView.setText(text);
    }

    public void nextPage() {
        if (isBookLoading) {
            return;
        }
        // The end of the book is checked before the allowed limit, so the last page of a fully
        // readable book asks to finish.
        if (pageIndex + 1 >= getTotalPages()) {
            delegateUserFinishContent();
            return;
        }
        if (pageIndex + 1 >= getAllowedTotalPages()) {
            onNotAllowedPages();
            return;
        }
        reloadPage(pageIndex + 1);
        onUpdatePage();
    }

    public void previousPage() {
        if (isBookLoading || pageIndex <= 0) {
            return;
        }
        reloadPage(pageIndex - 1);
        onUpdatePage();
    }

    /**
     * Goes to the page, unless it lies past the allowed pages.
     */
    public void goToPage(int page) {
        if (isBookLoading) {
            return;
        }
        if (page >= getAllowedTotalPages()) {
            // The seek bar thumb is put back on the current page.
            seekBar.setProgress(pageIndex);
            onNotAllowedPages();
            return;
        }
        reloadPage(page);
        onUpdatePage();
    }

    /**
     * Text of every page by page number, read aloud by the speech service.
     */
    public Map<Integer, String> getTextForTTS() {
        Map<Integer, String> map = new HashMap<>();
        if (readerBookModel == null) {
            return map;
        }
        for (ReaderContentModel model : readerBookModel.getContents()) {
            String[] pageText = model.getPageText();
            for (int i = 0; i < model.getTotalOfPages(); i++) {
                // Keys are book pages; a page without stored text maps to "", so every page has an
                // entry.
                map.put(model.getStartPage() + i, pageText != null && i < pageText.length && pageText[i] != null ? pageText[i] : "");
            }
        }
        return map;
    }

    //endregion

    //region Finish

    /**
     * Asks whether the book is finished: yes ends the reading with progress 100, no on the last
     * page leaves with 99. Waits for the reader to be resumed when it is not.
     */
    public void delegateUserFinishContent() {
        if (!isAppResumed) {
            // Retried on the next resume; the dialog needs a resumed activity.
            onAppResumeRunnable = this::delegateUserFinishContent;
            return;
        }
        new AlertDialog.Builder(this, R.style.BaseAppDialogTheme)
                .setTitle(R.string.reader_finish_title)
                .setMessage(getString(R.string.reader_finish_msg, content.getName()))
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    isReadEnded = true;
                    isOnLastPage = false;
                    saveProgress();
                    finish();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    // "No" closes the reader only on the last page; opened from the menu elsewhere
                    // it only dismisses.
                    if (getTotalPages() > 0 && pageIndex + 1 >= getTotalPages()) {
                        isOnLastPage = true;
                        finish();
                    }
                })
                .setCancelable(true)
                .show();
    }

    protected void close() {
        if (ContextInfo.getInstance().getBaseManager() != null) {
            ContextInfo.getInstance().getBaseManager().onClickSound();
        }
        onBackPressed();
    }

    public boolean isAppResumed() {
        return isAppResumed;
    }

    public void executeRunnable(Runnable runnable, long delayMillis) {
        executeAsync(runnable, delayMillis);
    }

    //endregion

    //region Toolbar, progress and menu

    private void showActions() {
        toolbar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        scheduleHideActions();
    }

    private void hideActions() {
        getHandler().removeCallbacks(hideActionsRunnable);
        toolbar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    private void scheduleHideActions() {
        getHandler().removeCallbacks(hideActionsRunnable);
        // The delay comes from resources; every later call restarts it.
        getHandler().postDelayed(hideActionsRunnable, getResources().getInteger(R.integer.reader_toolbar_timeout));
    }

    private void toggleActions() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            hideActions();
        } else if (!isOnSpeechMode()) {
            showActions();
        }
    }

    public void showProgressBar() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_epub_reader, menu);
        markMenuItem = menu.findItem(R.id.action_mark);
        // "End" is hidden for partially readable content and for content already completed.
        if (content != null && (content.getConsumablePortion() < 100 || content.getProgress() >= 100)) {
            menu.findItem(R.id.action_end).setVisible(false);
        }
        showMarkMenu();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every prepare tints all icons and titles again, as the menu may have been rebuilt.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                ImageUtil.setColorFilter(item.getIcon(), ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            }
            if (item.getTitle() != null) {
                SpannableString title = new SpannableString(item.getTitle().toString());
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.default_tertiary_color)), 0, title.length(), 0);
                item.setTitle(title);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            close();
            return true;
        }
        // Back works while loading; every other action waits for the pagination.
        if (isBookLoading) {
            return true;
        }
        scheduleHideActions();
        if (id == R.id.action_mark) {
            toggleBookmark();
        } else if (id == R.id.search_menu) {
            showSearchDialog();
        } else if (id == R.id.action_index) {
            openTabLayout();
        } else if (id == R.id.action_epub_chapters) {
            openChapters();
        } else if (id == R.id.action_epub_layout) {
            startActivityForResult(new Intent(this, EditLayoutActivity.class), EDIT_LAYOUT_ACTIVITY_TAG);
        } else if (id == R.id.action_epub_tts) {
            showTTS();
        } else if (id == R.id.action_share) {
            share();
        } else if (id == R.id.action_end) {
            executeRunnable(this::delegateUserFinishContent, 200);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void share() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, content.getName());
        String shareMsg = ContextInfo.getInstance().getBaseManager() != null
                ? ContextInfo.getInstance().getBaseManager().getShareMsg(contentTask, content) : content.getName();
        share.putExtra(Intent.EXTRA_TEXT, shareMsg);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getString(R.string.reader_share)));
    }

    private void openChapters() {
        Intent intent = new Intent(this, ReaderChaptersActivity.class);
        intent.putExtra(ReaderChaptersActivity.BOOK_TITLE_EXTRA, content.getName());
        // Copied into an ArrayList, the Serializable list type putExtra takes.
        ArrayList<ReaderChapterModel> chapters = new ArrayList<>(readerBookModel.getChapters());
        intent.putExtra(ReaderChaptersActivity.CHAPTER_LIST_EXTRA, chapters);
        startActivityForResult(intent, CHAPTERS_ACTIVITY_TAG);
    }

    private void openTabLayout() {
        Intent intent = new Intent(this, TabLayoutActivity.class);
        intent.putExtra(TabLayoutActivity.BOOK_TITLE_EXTRA, content.getName());
        intent.putExtra(TabLayoutActivity.CONTENT_ID_EXTRA, contentId);
        intent.putExtra(TabLayoutActivity.FIXED_LAYOUT, isFixedLayout);
        ArrayList<ReaderChapterModel> chapters = new ArrayList<>(readerBookModel.getChapters());
        ArrayList<ReaderContentModel> contents = new ArrayList<>(readerBookModel.getContents());
        intent.putExtra(TabLayoutActivity.CHAPTER_LIST_EXTRA, chapters);
        intent.putExtra(TabLayoutActivity.CONTENT_MODEL_LIST_EXTRA, contents);
        startActivityForResult(intent, TAB_LAYOUT_ACTIVITY_TAG);
    }

    //endregion

    //region Bookmarks and annotations

    public MarkManager getMarkManager() {
        if (markManager == null) {
            markManager = new MarkManager();
        }
        return markManager;
    }

    public AnnotationManager getAnnotationManager() {
        if (annotationManager == null) {
            annotationManager = new AnnotationManager();
        }
        return annotationManager;
    }

    private BookDataManager getBookDataManager() {
        if (bookDataManager == null) {
            bookDataManager = new BookDataManager();
        }
        return bookDataManager;
    }

    /**
     * Bookmark of the current page: its spine index and the percent of that document before it.
     */
    @Nullable
    private Mark getCurrentPageMark() {
        Pair<Integer, ReaderContentModel> contentModel = getContentFromPage(pageIndex);
        if (contentModel == null || contentModel.second.getTotalOfPages() == 0) {
            return null;
        }
        // E.g. page 55 in a document starting at 50 with 20 pages gives 25; isMarked compares this
        // exact value.
        float progress = ((pageIndex - contentModel.second.getStartPage()) * 100f) / contentModel.second.getTotalOfPages();
        return new Mark(contentId, contentModel.first, progress);
    }

    private void toggleBookmark() {
        Mark mark = getCurrentPageMark();
        if (mark == null) {
            return;
        }
        if (getMarkManager().isMarked(mark.getContentId(), mark.getSpineIndex(), mark.getSpineProgress())) {
            getMarkManager().removeMark(mark);
            Toast.makeText(this, R.string.reader_bookmark_removed, Toast.LENGTH_SHORT).show();
        } else {
            ContextInfo.getInstance().getEventsManager().trackEvent("CONTENT_EPUB_BOOKMARK");
            getMarkManager().addMark(mark);
            Toast.makeText(this, R.string.reader_bookmark_added, Toast.LENGTH_SHORT).show();
        }
        showMarkMenu();
    }

    private void showMarkMenu() {
        if (markMenuItem == null) {
            return;
        }
        Mark mark = isBookLoading ? null : getCurrentPageMark();
        boolean isMarked = mark != null && getMarkManager().isMarked(mark.getContentId(), mark.getSpineIndex(), mark.getSpineProgress());
        markMenuItem.setIcon(isMarked ? R.drawable.icone_bookmark : R.drawable.icone_bookmark_transparent);
        if (markMenuItem.getIcon() != null) {
            ImageUtil.setColorFilter(markMenuItem.getIcon(), ContextInfo.getInstance().getFlavorManager().getNavTintColor());
        }
    }

    private void highlightAnnotations() {
        // Only the notes of the document currently in the page view are drawn.
        List<Annotation> annotations = getAnnotationManager().getAnnotationListFromSpineIndex(contentId, middlePageWebView.getSpineIndex());
        if (annotations != null && !annotations.isEmpty()) {
            ReaderUtil.highlightAnnotationList(middlePageWebView, annotations);
        }
    }

    //endregion

    //region Activity results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHAPTERS_ACTIVITY_TAG:
            case TAB_LAYOUT_ACTIVITY_TAG:
                showMarkMenu();
                // A result with data is a picked item; RESULT_OK without data means notes were
                // edited.
                if (resultCode == RESULT_OK && data != null) {
                    final Intent result = data;
                    executeRunnable(() -> onReaderItemSelected(result), 300);
                } else if (resultCode == RESULT_OK) {
                    // Notes were edited or removed: the page is drawn again with its highlights.
                    middlePageWebView.clearURL();
                    executeRunnable(() -> reloadPage(pageIndex), 300);
                }
                break;
            case EDIT_LAYOUT_ACTIVITY_TAG:
                applyScreenBrightness();
                // A new layout or paper colour needs a new count with the position kept; any other
                // change only redraws the page.
                if (!java.util.Arrays.equals(layoutSettings, currentLayoutSettings()) || paperColor != currentPaperColor()) {
                    recreatePaper();
                    reloadBook(true);
                } else {
                    middlePageWebView.clearURL();
                    reloadPage(pageIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A chapter, note or bookmark picked in the chapter list or the tabs.
     */
    private void onReaderItemSelected(Intent data) {
        if (readerBookModel == null || isBookLoading) {
            return;
        }
        int page = -1;
        if (data.hasExtra(READER_CHAPTER_SELECTED)) {
            page = getChapterPage(data.getStringExtra(READER_CHAPTER_SELECTED));
        } else if (data.hasExtra(READER_BOOKMARK_SELECTED)) {
            Mark mark = (Mark) data.getSerializableExtra(READER_BOOKMARK_SELECTED);
            Pair<Integer, ReaderContentModel> contentModel = mark == null ? null : getPageFromContent(mark.getSpineIndex());
            if (contentModel != null) {
                // Percent back to a page: start 50, 20 pages and 25 give 55, so a bookmark lands
                // at the same relative place after a new layout.
                page = Math.round(contentModel.first + (contentModel.second.getTotalOfPages() * mark.getSpineProgress()) / 100f);
            }
        } else if (data.hasExtra(READER_ANNOTATION_SELECTION)) {
            Annotation annotation = (Annotation) data.getSerializableExtra(READER_ANNOTATION_SELECTION);
            Pair<Integer, ReaderContentModel> contentModel = annotation == null ? null : getPageFromContent(annotation.getSpineIndex());
            if (contentModel != null) {
                // The note's text is looked for in the page texts; without a hit the document's
                // first page is used.
                page = findTextPage(contentModel.second, annotation.getTitle());
                if (page < 0) {
                    page = contentModel.first;
                }
            }
        }
        if (page >= 0) {
            goToPage(page);
        }
    }

    /**
     * First page of the spine document a table-of-contents entry points to ("OEBPS/ch1.xhtml#s2"
     * gives the first page of OEBPS/ch1.xhtml); -1 when no document matches.
     */
    private int getChapterPage(String chapterIndex) {
        if (chapterIndex == null) {
            return -1;
        }
        String path = ReaderUtil.getFixedPath(chapterIndex);
        for (ReaderContentModel model : readerBookModel.getContents()) {
            // Matched against the file path or against the model's index.
            if (path.equals(model.getFilePath()) || path.equals(model.getIndex())) {
                return model.getStartPage();
            }
        }
        // Looser fallback: the first document in spine order whose path appears inside the entry.
        for (ReaderContentModel model : readerBookModel.getContents()) {
            if (chapterIndex.contains(model.getFilePath())) {
                return model.getStartPage();
            }
        }
        return -1;
    }

    private int findTextPage(ReaderContentModel model, String text) {
        if (TextUtils.isEmpty(text) || model.getPageText() == null) {
            return -1;
        }
        // Case-insensitive in the default locale; the first page containing the text wins.
        String needle = text.trim().toLowerCase(Locale.getDefault());
        String[] pageText = model.getPageText();
        for (int i = 0; i < pageText.length && i < model.getTotalOfPages(); i++) {
            if (pageText[i] != null && pageText[i].toLowerCase(Locale.getDefault()).contains(needle)) {
                return model.getStartPage() + i;
            }
        }
        return -1;
    }

    //endregion

    //region Layout settings

    private void applyScreenBrightness() {
        // Without a stored choice the window follows the system brightness.
        int stored = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getInt(ReaderUtil.SCREEN_BRIGHTNESS_TAG, -1);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (stored == -1) {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            try {
                String[] options = getResources().getStringArray(R.array.screen_brightness_options);
                // The stored index is clamped to the options, so 9 with 5 options uses the last; a
                // parse failure falls back to the system brightness.
                layoutParams.screenBrightness = Float.parseFloat(options[Math.max(0, Math.min(stored, options.length - 1))]);
            } catch (Exception e) {
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            }
        }
        getWindow().setAttributes(layoutParams);
    }

    /**
     * The colour the page was last painted with (getPaperColor), to tell a change of reader mode.
     */
    private int paperColor = Color.WHITE;

    private int getPaperColor() {
        // paperColor changes only here, so onActivityResult can compare it with currentPaperColor.
        paperColor = currentPaperColor();
        return paperColor;
    }

    private int currentPaperColor() {
        switch (ReaderUtil.getReaderMode(this)) {
            case ReaderUtil.READER_MODE_NIGHT:
                return Color.BLACK;
            case ReaderUtil.READER_MODE_SEPIA:
                return ContextCompat.getColor(this, R.color.reader_mode_sepia);
            default:
                return Color.WHITE;
        }
    }

    private void recreatePaper() {
        int color = getPaperColor();
        findViewById(R.id.reader_root).setBackgroundColor(color);
        pageCurlView.setPaperColor(color);
    }

    //endregion

    //region Search

    private void showSearchDialog() {
        final EditText editText = new EditText(this);
        editText.setHint(R.string.reader_search_hint);
        editText.setGravity(Gravity.CENTER);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        if (searchQuery != null) {
            editText.setText(searchQuery);
            editText.setSelection(searchQuery.length());
        }
        new AlertDialog.Builder(this, R.style.BaseAppDialogTheme)
                .setTitle(R.string.reader_menu_search)
                .setView(editText)
                .setPositiveButton(R.string.reader_menu_search, (dialog, which) -> {
                    String query = editText.getText().toString().trim();
                    if (query.length() < MIN_SEARCH_LENGTH) {
                        Toast.makeText(this, R.string.reader_search_min_length, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    search(query);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    searchQuery = null;
                    ReaderUtil.removeHighlight(middlePageWebView);
                })
                .show();
    }

    /**
     * Goes to the next page after the current one whose text holds the query, going round to the
     * start of the book; the matches are highlighted once the page is shown.
     */
    private void search(String query) {
        searchQuery = query;
        int total = getTotalPages();
        String needle = query.toLowerCase(Locale.getDefault());
        Map<Integer, String> pages = getTextForTTS();
        for (int step = 1; step <= total; step++) {
            // Wraps round: from page 198 of 200 the order is 199, 0, 1 ... 198, with the current
            // page last; an empty book skips the loop.
            int page = (pageIndex + step) % total;
            String text = pages.get(page);
            if (text != null && text.toLowerCase(Locale.getDefault()).contains(needle)) {
                // The first match decides: when it lies past the allowed pages the search stops
                // there with a message.
                if (page >= getAllowedTotalPages()) {
                    Toast.makeText(this, R.string.reader_search_limit, Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the current page matches, so it is highlighted in place.
                if (page == pageIndex) {
                    ReaderUtil.search(middlePageWebView, query);
                } else {
                    // onPageFinished highlights searchQuery once the new page is loaded.
                    goToPage(page);
                }
                return;
            }
        }
        // No match anywhere: the query is dropped, so later pages are not highlighted.
        searchQuery = null;
        ReaderUtil.removeHighlight(middlePageWebView);
        Toast.makeText(this, getString(R.string.reader_search_no_result, query), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSearch(int result) {
        // Highlighting on the page is all there is to do; a page without matches has none.
    }

    //endregion

    //region Read aloud

    public boolean isOnSpeechMode() {
        return ttsView != null && ttsView.getVisibility() == View.VISIBLE;
    }

    public void showTTS() {
        if (isBookLoading || isOnSpeechMode()) {
            return;
        }
        hideActions();
        ttsView.setVisibility(View.VISIBLE);
        onTTSSpeechStart();
    }

    public void hideTTS() {
        if (!isOnSpeechMode()) {
            return;
        }
        ttsView.setVisibility(View.GONE);
        onTTSSpeechStop();
        // The orientation is released together with the end of speech.
        unlock();
    }

    /**
     * Keeps the current orientation while speech runs, so the reader is not recreated.
     */
    public void lock() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void unlock() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    //endregion

    //region CustomWebViewInterface

    @Override
    public void onPageFinished(String url, int page) {
        // A spine document was loaded into the page: its notes and search matches are marked.
        ReaderUtil.fixImageHeight(middlePageWebView);
        highlightAnnotations();
        if (searchQuery != null) {
            ReaderUtil.search(middlePageWebView, searchQuery);
        }
    }

    @Override
    public void onScrollChanged() {
        // Scrolling is driven by the page script only.
    }

    @Override
    public void onScaleChanged() {
        // Zoom is disabled in the reader's pages.
    }

    @Override
    public void onInit(int width, int height) {
        // Page counting waits for this first report of the view's size.
        isPageViewReady = true;
        if (isWaitingForPageView) {
            isWaitingForPageView = false;
            if (readerBookModel != null && isBookLoading) {
                countNextContent();
            }
        }
    }

    @Override
    public ActionMode onStartActionMode(ActionMode mode) {
        selectionActionMode = mode;
        attachSelectionListeners();
        return mode;
    }

    /**
     * The selection menu (menu_selection) is filled again by the page view whenever the selection
     * changes, so its items get their click handlers again each time.
     */
    private void attachSelectionListeners() {
        if (selectionActionMode == null || selectionActionMode.getMenu() == null) {
            return;
        }
        MenuItem annotate = selectionActionMode.getMenu().findItem(R.id.action_selection_annotate);
        if (annotate != null) {
            annotate.setOnMenuItemClickListener(item -> {
                ReaderUtil.getSelectionText(middlePageWebView, true);
                finishSelection();
                return true;
            });
        }
        MenuItem copy = selectionActionMode.getMenu().findItem(R.id.action_selection_copy);
        if (copy != null) {
            copy.setOnMenuItemClickListener(item -> {
                ReaderUtil.getSelectionText(middlePageWebView, false);
                finishSelection();
                return true;
            });
        }
    }

    /**
     * Closes the selection menu once the page script has read the selection.
     */
    private void finishSelection() {
        final ActionMode mode = selectionActionMode;
        executeRunnable(() -> {
            if (mode != null) {
                mode.finish();
            }
            // Cleared only when no newer selection menu replaced this one in the meantime.
            if (selectionActionMode == mode) {
                selectionActionMode = null;
            }
            middlePageWebView.textSelected = false;
        }, 300);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Always true: the page view never navigates by itself; every link is handled here or
        // dropped.
        if (url == null) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);

        // Pictures are checked first, so an image link opens the zoom screen whatever its scheme.
        if (ReaderUtil.isImageURL(ReaderUtil.getFixedPath(url))) {
            openImage(url);
            return true;
        }
        if ("http".equals(scheme) || "https".equals(scheme) || "mailto".equals(scheme)) {
            // Without an app for the link nothing happens.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }
        if ("file".equals(scheme) && uri.getPath() != null && readerBookModel != null) {
            // A link to another document of the book opens that document's first page.
            String folder = new File(getBookFolder()).getAbsolutePath();
            String path = uri.getPath();
            // Only files inside the book folder: ".../book/OEBPS/ch2.xhtml" gives
            // "OEBPS/ch2.xhtml"; the fragment is not part of the path.
            if (path.startsWith(folder)) {
                String relative = path.substring(folder.length()).replaceFirst("^/+", "");
                int page = getChapterPage(relative);
                if (page >= 0) {
                    goToPage(page);
                }
            }
        }
        return true;
    }

    /**
     * Shows a picture of the book full screen: the picture is copied into the app's private file
     * ImageZoomActivity reads.
     */
    private void openImage(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return;
        }
        // Decoded at full size; an unreadable file does nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        String fileName = Utils.createImageFromBitmap(this, bitmap);
        if (fileName == null) {
            return;
        }
        Intent intent = new Intent(this, ImageZoomActivity.class);
        intent.putExtra("imageBytePath", fileName);
        startActivityForResult(intent, IMAGE_ZOOM_ACTIVITY_TAG);
    }

    @Override
    public void onTouchLeft() {
        // Taps are ignored while a page curls, so one gesture turns one page.
        if (!isCurling()) {
            previousPage();
        }
    }

    @Override
    public void onTouchRight() {
        if (!isCurling()) {
            nextPage();
        }
    }

    @Override
    public void onTouchCenter() {
        toggleActions();
    }

    @Override
    public PageCurlView getPageCurlView() {
        return pageCurlView;
    }

    private boolean isCurling() {
        return pageCurlView != null && pageCurlView.isCurling();
    }

    //endregion

    //region PageCurlListener

    @Override
    public boolean canCurlNext() {
        // No curl while text is selected, so dragging a selection does not turn the page.
        return !isBookLoading && !middlePageWebView.textSelected;
    }

    @Override
    public boolean canCurlPrevious() {
        return !isBookLoading && pageIndex > 0 && !middlePageWebView.textSelected;
    }

    @Override
    public void onCurlNext() {
        nextPage();
    }

    @Override
    public void onCurlPrevious() {
        previousPage();
    }

    //endregion

    //region JavascriptCallbackInterface (called on the page's script thread)

    @Override
    public void onPageCount(int pagesCount, int currentPage, String[] contentData) {
        // The page on screen can report counts too; onContentPageCount takes only the document
        // being counted.
        runOnUiThread(() -> onContentPageCount(currentPage, pagesCount, contentData));
    }

    @Override
    public void onMediaPlaying(boolean isMultimediaPlaying) {
        this.isMultimediaPlaying = isMultimediaPlaying;
    }

    /**
     * Audio or video of the page: the file is played in its own screen.
     */
    @Override
    public void onMediaRequest(String mediaRequest, int mediatype) {
        runOnUiThread(() -> {
            String path = mediaRequest == null ? null : Uri.parse(mediaRequest).getPath();
            // Media files may still be unzipping (see onUnzipComplete), so the file is checked
            // first.
            if (path == null || !new File(path).isFile()) {
                Toast.makeText(this, R.string.reader_media_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent;
            if (mediatype == JavaScriptCallback.MEDIA_VIDEO) {
                intent = new Intent(this, VideoPlayerActivity.class);
                intent.putExtra(VideoPlayerActivity.FILE_PATH_EXTRA, path);
                intent.putExtra("BOOK_TITLE", content.getName());
            } else {
                intent = new Intent(this, AudioPlayerActivity.class);
                intent.putExtra(AudioPlayerActivity.FILE_PATH_EXTRA, path);
            }
            startActivityForResult(intent, MEDIA_ACTIVITY_TAG);
        });
    }

    @Override
    public void onGetSelectionSize(int size) {
        runOnUiThread(() -> {
            middlePageWebView.selectTextSize = size;
            // textSelected blocks page curls; attachSelectionListeners rebinds the refilled menu.
            middlePageWebView.textSelected = size > 0;
            attachSelectionListeners();
        });
    }

    /**
     * The selected text, asked for by the copy action.
     */
    @Override
    public void onSelectionText(String text, boolean isKeyboardOpen) {
        runOnUiThread(() -> {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(content.getName(), text));
                Toast.makeText(this, R.string.reader_selection_copied, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The selected text with the number of earlier occurrences of the same text in the document
     * (sent as text in cfi), asked for by the annotate action.
     */
    @Override
    public void onGetTextWithIndex(String text, String fullText, int page, boolean isFullText) {
        runOnUiThread(() -> {
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                return;
            }
            int textIndex = 0;
            try {
                // A non-numeric index counts as 0, the first occurrence.
                textIndex = Integer.parseInt(fullText);
            } catch (Exception ignored) {
            }
            onAddAnnotation(text.trim(), textIndex);
        });
    }

    /**
     * Text of the column on screen: kept as the current page's text.
     */
    @Override
    public void onGetVisibleText(String fullText) {
        runOnUiThread(() -> {
            Pair<Integer, ReaderContentModel> contentModel = getContentFromPage(pageIndex);
            if (contentModel == null) {
                return;
            }
            String[] pageText = contentModel.second.getPageText();
            // The text array grows to the page count and keeps earlier texts: 3 texts for a 5-page
            // document give 5 slots, the last two null until seen.
            if (pageText == null || pageText.length < contentModel.second.getTotalOfPages()) {
                String[] resized = new String[contentModel.second.getTotalOfPages()];
                if (pageText != null) {
                    System.arraycopy(pageText, 0, resized, 0, Math.min(pageText.length, resized.length));
                }
                pageText = resized;
                contentModel.second.setPageText(pageText);
            }
            int column = pageIndex - contentModel.second.getStartPage();
            if (column >= 0 && column < pageText.length) {
                pageText[column] = fullText;
            }
        });
    }

    @Override
    public boolean isFixedLayout() {
        return isFixedLayout;
    }

    /**
     * The page script scrolled the page into view.
     */
    @Override
    public void onPageScroll() {
        runOnUiThread(() -> {
            // The script can answer after the activity is destroyed.
            if (isDestroyed()) {
                return;
            }
            onPageScrollFinished();
        });
    }

    @Override
    public void setLayerType(boolean isVisible) {
        // Hardware layer while visible, software otherwise.
        runOnUiThread(() -> middlePageWebView.setLayerType(isVisible ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null));
    }

    @Override
    public void onLoad() {
        runOnUiThread(() -> {
            // During pagination the spinner stays until onPaginationFinished.
            if (!isBookLoading) {
                hideProgressBar();
            }
        });
    }

    @Override
    public void onAnnotationClick(int index) {
        // The tap on a note must not also turn the page.
        runOnUiThread(() -> middlePageWebView.setClickDisabled(true));
        onEditAnnotation(index);
    }

    /**
     * The page script reports the column on screen; the page number follows it.
     */
    @Override
    public void setCurrentPage(int currentPage) {
        runOnUiThread(() -> {
            Pair<Integer, ReaderContentModel> contentModel = getPageFromContent(middlePageWebView.getSpineIndex());
            if (contentModel == null || isBookLoading) {
                return;
            }
            // Column clamped into the document: 12 in a 10-page document gives its last page;
            // pages past the allowed ones never become current.
            int page = contentModel.first + Math.max(0, Math.min(currentPage, contentModel.second.getTotalOfPages() - 1));
            if (page != pageIndex && page < getAllowedTotalPages()) {
                pageIndex = page;
                onUpdatePage();
            }
        });
    }

    @Override
    public void onDoubleTap(String wordSelection) {
        // Double taps on pictures are handled by the page view (shouldOverrideUrlLoading).
    }

    //endregion

    //region WebResourceInterface

    /**
     * Serves the book's own files to the page. Text resources (styles, documents) are decoded
     * like the spine documents when they are stored encoded; anything else is served as stored.
     * Other URLs (the app's assets, the web) are left to the page view.
     */
    @Override
    public WebResourceResponse getWebResourceResponseFromFile(String filePath) {
        try {
            Uri uri = Uri.parse(filePath);
            // Only file URLs are served here; null leaves the request to the page view.
            if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
                return null;
            }
            File folder = new File(getBookFolder());
            File file = new File(uri.getPath());
            // getCanonicalPath resolves ".." first; the trailing separator keeps out a sibling
            // folder such as "book2" beside "book".
            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
                return null;
            }
            String extension = ReaderUtil.getFileExtension(file.getName()).toLowerCase(Locale.ROOT);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // css is always text/css; unknown extensions become application/octet-stream.
            if ("css".equals(extension)) {
                mimeType = "text/css";
            } else if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
            if ("css".equals(extension) || "xhtml".equals(extension) || "html".equals(extension) || "htm".equals(extension)) {
                String decoded = null;
                try {
                    decoded = readFileData(file);
                } catch (FileNotDecodedException ignored) {
                }
                // A decoding failure or empty output falls back to the stored bytes.
                if (decoded != null && !decoded.isEmpty()) {
                    // Re-encoded as UTF-8, matching the encoding declared in the response.
                    return new WebResourceResponse(mimeType, "UTF-8", new ByteArrayInputStream(decoded.getBytes(StandardCharsets.UTF_8)));
                }
            }
            return new WebResourceResponse(mimeType, null, new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //endregion

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only reached when the manifest keeps the reader across rotations: pages are counted
        // again for the new size.
        isPageViewReady = false;
        // The position is stored before recounting for the new size.
        reloadBook(true);
        // paginate now waits, so this delayed onInit resumes the count once the view has its new
        // size.
        executeRunnable(() -> onInit(middlePageWebView.getWidth(), middlePageWebView.getHeight()), 500);
    }
}
