/*
 * Holds a PDF document that is opened on first use and feeds a tabbed view with LiveData lists of
 * page placeholders, bookmarks and annotations. setContentId loads the annotations at once, and
 * fetchChapterImages loads the bookmarks and then, on AsyncTask's serial executor, opens the
 * document and starts a thumbnail task. That task posts a placeholder for every page, renders the
 * bookmarked pages first, and then renders each page in order, reposting the chapter list after
 * each one. resetChapterImages reads the document directly, so it needs a document already opened
 * by fetchChapterImages. The cleared flag set in onCleared keeps queued jobs from using the
 * document afterwards.
 */
package br.com.draroren.contentpdf.viewmodel;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.ThumbSaverAsyncTask;
import br.com.draroren.contentpdf.model.AnnotationPDF;
import br.com.draroren.contentpdf.model.AnnotationPDFManager;
import br.com.draroren.contentpdf.model.ChapterModel;
import br.com.draroren.contentpdf.model.MarkPDF;
import br.com.draroren.contentpdf.model.MarkPDFManager;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TabLayoutViewModel extends AndroidViewModel {

    private MarkPDFManager markManager = new MarkPDFManager();

    private AnnotationPDFManager annotationManager = new AnnotationPDFManager();
    private MutableLiveData<String> filePath = new MutableLiveData<>();
    private MutableLiveData<String> title = new MutableLiveData<>();
    private Document document;
    /**
     * Volatile because onCleared writes it on the main thread while the executor and thumbnail
     * jobs read it.
     */
    private volatile boolean cleared;
    private MutableLiveData<ArrayList<ChapterModel>> chapterList = new MutableLiveData<>(new ArrayList<>());
    private MutableLiveData<List<MarkPDF>> markList = new MutableLiveData<>(new ArrayList<>());
    private MutableLiveData<Integer> contentId = new MutableLiveData<>();
    /**
     * Has no initial value, so it stays null until setContentId loads the annotations.
     */
    private MutableLiveData<List<AnnotationPDF>> annotationList = new MutableLiveData<>();
    private ThumbSaverInternalAsyncTask thumbSaverInternalAsyncTask;

    private int thumbnailHeight = 0;
    /**
     * Records the last value passed to fetchChapterImages; the thumbnail task keeps its own copy.
     */
    private int limit = 0;

    public TabLayoutViewModel(Application application) {
        super(application);


    }

    public LiveData<String> getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath.setValue(filePath);
    }

    public LiveData<String> getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title.setValue(title);
    }

    public LiveData<ArrayList<ChapterModel>> getChapterList() {
        return chapterList;
    }

    public LiveData<Integer> getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId.setValue(contentId);
        // The annotations are reloaded every time the content id changes.
        this.annotationList.setValue(annotationManager.getAnnotationList(contentId));
    }

    public LiveData<List<MarkPDF>> getBookmarkList() {
        return markList;
    }

    public LiveData<List<AnnotationPDF>> getAnnotationList() {
        return annotationList;
    }

    /**
     * The whole list is fetched again after the change, so this needs a content id set by
     * setContentId.
     */
    public void removeAnnotation(AnnotationPDF annotationPDF) {
        annotationManager.removeAnnotation(annotationPDF);
        this.annotationList.setValue(annotationManager.getAnnotationList(getContentId().getValue()));
    }

    /**
     * Fetches the full list again after the update, so observers see the stored state rather than
     * an in-place edit.
     */
    public void addOrUpdateAnnotation(AnnotationPDF annotationPDF) {
        annotationManager.updateAnnotation(annotationPDF);
        this.annotationList.setValue(annotationManager.getAnnotationList(getContentId().getValue()));
    }

    /**
     * Like the annotation methods, this refreshes the whole bookmark list for the current content
     * id.
     */
    public void removeBookmark(MarkPDF markPDF) {
        markManager.removeMark(markPDF);
        this.markList.setValue(markManager.getMarkList(getContentId().getValue()));
    }

    public Integer getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void fetchChapterImages(int minimumAvailable) {
        limit = minimumAvailable;
        // postValue lets the bookmarks be refreshed without blocking on the background job below.
        markList.postValue(markManager.getMarkList(contentId.getValue()));
        // Runs on the serial executor, so repeated fetches open the document only once and start
        // their tasks in call order.
        AsyncTask.execute(() -> {
            if (cleared) return;
            if (document == null) {
                document = new Document();
                document.Open(filePath.getValue(), ContextInfo.getInstance().getSecurityManager().getContentPassword());
                document.SetCache(Global.tmp_path + "/temp.dat");

            }
            thumbSaverInternalAsyncTask = new ThumbSaverInternalAsyncTask(getApplication().getApplicationContext(), document, contentId.getValue(), minimumAvailable, markList.getValue());
            thumbSaverInternalAsyncTask.execute();
        });
    }

    public void cancel() {
        if (thumbSaverInternalAsyncTask != null) {
            thumbSaverInternalAsyncTask.cancel(true);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cleared = true;
        cancel();
        // Queued on AsyncTask's serial executor, behind the work that uses the document, so it is
        // closed only when that work is done with it.
        AsyncTask.execute(() -> {
            if (document != null) {
                document.Close();
                document = null;
            }
        });
    }

    public void resetChapterImages() {
        WindowManager wm = (WindowManager) getApplication().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // requireNonNull throws at once if the window service is unavailable.
        Display display = Objects.requireNonNull(wm).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int itemsPerRow = getApplication().getApplicationContext().getResources().getInteger(R.integer.pds_per_line);
        int padding = (int) AppUtils.pxFromDp(getApplication().getApplicationContext(), 5);
        // With a 1080 px screen, 3 items per row and 15 px padding, this gives ((1080 - 30) / 3) -
        // 15 * 2 = 320.
        int targetHeight = ((size.x - padding - padding) / itemsPerRow) - (padding * (itemsPerRow - 1));
        float pageWidth = document.GetPageWidth(0);
        float pageHeight = document.GetPageHeight(0);
        // Scales that value by the first page's aspect ratio: a 600 x 800 page gives 320 * (800 /
        // 600) = 426.67, which is truncated to 426.
        thumbnailHeight = (int) (targetHeight * (pageHeight / pageWidth));

    }

    private class ThumbSaverInternalAsyncTask extends ThumbSaverAsyncTask {

        private List<MarkPDF> highPriorityPages;
        private int limit;

        public ThumbSaverInternalAsyncTask(Context context, Document document, int contentId, int limit, List<MarkPDF> highPriorityPages) {
            super(context, document, contentId);
            this.limit = limit;
            TabLayoutViewModel.this.thumbnailHeight = getThumbnailHeight();
            this.highPriorityPages = highPriorityPages;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Returns before reading the document if the view model was cleared before the task
            // ran.
            if (cleared) return null;

            ArrayList<ChapterModel> pages = new ArrayList<>();
            // Placeholders have no image; with limit 4, indices 0 to 3 get false and indices 4 and
            // up get true.
            for (int i = 0; i < TabLayoutViewModel.this.document.GetPageCount(); i++) {
                // Items go into a fresh list, so a second fetch replaces the placeholders instead
                // of adding a second set.
                pages.add(new ChapterModel(i, null, (i < limit ? false : true), contentId.getValue()));
            }
            // Posting a copy lets the loop keep changing pages while observers hold the posted
            // list.
            chapterList.postValue(new ArrayList<>(pages));

            if (highPriorityPages != null) {
                // Bookmarked pages are rendered before the full pass, so their thumbnails are
                // ready first.
                for (MarkPDF pdf : highPriorityPages) {
                    saveAndGetThumbnailFromPage(pdf.getPageNumber(), getThumbnailWidth(), getThumbnailHeight());
                    // Reposts the same list instance so that bookmark observers run again after
                    // each thumbnail.
                    markList.postValue(markList.getValue());
                }
            }
            // Checks for cancellation or clearing before each page, so cancel stops the pass
            // between pages, not during one.
            for (int i = 0; i < TabLayoutViewModel.this.document.GetPageCount(); i++) {
                if (isCancelled() || cleared) {
                    break;
                }
                String image = saveAndGetThumbnailFromPage(i, getThumbnailWidth(), getThumbnailHeight());
                ChapterModel chapterModel = new ChapterModel(i, null, (i < limit ? false : true), contentId.getValue());
                // indexOf relies on ChapterModel.equals to find the placeholder for this page, and
                // a new model is appended when none matches.
                int index = pages.indexOf(chapterModel);
                if (index == -1) {
                    pages.add(chapterModel);
                } else {
                    // Sets the image on the placeholder item that earlier posted copies also hold.
                    pages.get(index).setImage(image);
                }
                // A copy of the list is posted after each page; the items themselves are shared.
                chapterList.postValue(new ArrayList<>(pages));
            }
            return null;
        }
    }
}
