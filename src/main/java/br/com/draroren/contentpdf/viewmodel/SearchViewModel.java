/*
 * Holds a PDF document that is opened on first use, searches every page of it for a query on
 * AsyncTask's serial executor, and publishes the matching pages as a LiveData list. setFilePath
 * and setContentId must be called before doSearch, because the background job reads both values to
 * open the document and to build thumbnail paths. Once the result list is posted, a second queued
 * job starts a thumbnail task that renders an image for each matching page and reposts the list as
 * images arrive. The cleared flag set in onCleared keeps queued jobs from opening or using the
 * document after the view model is gone.
 */
package br.com.draroren.contentpdf.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.ThumbSaverAsyncTask;
import br.com.draroren.contentpdf.model.SearchPDFModel;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.draroren.content.base.ContextInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchViewModel extends AndroidViewModel {

    private MutableLiveData<String> filePath = new MutableLiveData<>();
    /**
     * Opened by the first search, reused by later ones, and closed by the job queued in onCleared.
     */
    private Document document;
    /**
     * Volatile because onCleared writes it on the main thread while the executor and thumbnail
     * jobs read it.
     */
    private volatile boolean cleared;

    /**
     * Starts as an empty list, so observers get a non-null value before any search runs.
     */
    private MutableLiveData<List<SearchPDFModel>> searchPDFItemList = new MutableLiveData<>(new ArrayList<>());
    private MutableLiveData<Integer> contentId = new MutableLiveData<>();
    private ThumbSaverInternalAsyncTask thumbSaverInternalAsyncTask;

    /**
     * Stays 0 until the first search opens the document and computes it.
     */
    private int thumbnailHeight = 0;
    private int limit = 0;

    public SearchViewModel(Application application) {
        super(application);
    }

    public LiveData<String> getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath.setValue(filePath);
    }

    public LiveData<Integer> getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId.setValue(contentId);
    }

    public Integer getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Only the most recently started thumbnail task is held here, so only that one is cancelled.
     */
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

    // SearchPDF related methods
    public LiveData<List<SearchPDFModel>> getSearchResults() {
        return searchPDFItemList;
    }

    /**
     * Uses postValue, so it can be called from a background thread.
     */
    public void setSearchResults(List<SearchPDFModel> searchPDFItemList) {
        this.searchPDFItemList.postValue(searchPDFItemList);
    }

    public void doSearch(String query) {

        // Searches run one after another on the serial executor, in call order, so only the first
        // one opens the document.
        AsyncTask.execute(() -> {
            if (cleared) return;
            if (document == null) {
                document = new Document();
                document.Open(filePath.getValue(), ContextInfo.getInstance().getSecurityManager().getContentPassword());
                document.SetCache(Global.tmp_path + "/temp.dat");
                int thumbnailWidth = getApplication().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.pdf_search_item_width);
                float pageWidth = document.GetPageWidth(0);
                float pageHeight = document.GetPageHeight(0);
                // Keeps the first page's aspect ratio at the fixed item width: a 200 px width and
                // a 600 x 800 page give 200 * (800 / 600) = 266.67, which is truncated to 266.
                thumbnailHeight = (int) (thumbnailWidth * (pageHeight / pageWidth));
            }

            List<SearchPDFModel> list = new ArrayList<>();
            int count = document.GetPageCount();
            for (int i = 0; i < count; i++) {
                Page page = document.GetPage(i);
                page.ObjsStart();
                Page.Finder finder = page.FindOpen(query, false, false);
                if (finder != null && finder.GetCount() > 0) {
                    // Page numbers are 1-based, and the last flag is true only past limit: with
                    // limit 3, indices 4 and up are flagged, while index 3 is not.
                    SearchPDFModel item = new SearchPDFModel(query, Global.tmp_path + "/" + getContentId().getValue() + "/" + i + ".jpg", i + 1, finder.GetCount(), i > limit);
                    list.add(item);
                }
                // The finder is closed whether or not it found matches.
                if (finder != null) {
                    finder.Close();
                }
                page.Close();
            }
            // The posted list is the same instance given to the thumbnail task, which lets that
            // task test whether its list is still current.
            searchPDFItemList.postValue(list);
            if (!list.isEmpty()) {
                // This job queues behind jobs already waiting, including the document close from
                // onCleared, so it checks cleared again before using the document.
                AsyncTask.execute(() -> {
                    if (cleared) return;
                    thumbSaverInternalAsyncTask = new ThumbSaverInternalAsyncTask(getApplication().getApplicationContext(), document, contentId.getValue(),
                            list);
                    thumbSaverInternalAsyncTask.execute();
                });
            }
        });
    }

    private class ThumbSaverInternalAsyncTask extends ThumbSaverAsyncTask {

        private List<SearchPDFModel> highPriorityPages;

        public ThumbSaverInternalAsyncTask(Context context, Document document, int contentId, List<SearchPDFModel> pages) {
            super(context, document, contentId);
            this.highPriorityPages = pages;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (highPriorityPages != null) {
                for (int i = 0; i < highPriorityPages.size(); i++) {
                    if (isCancelled() || cleared) {
                        break;
                    }
                    // Items that already have an image are not rendered again.
                    if (highPriorityPages.get(i).getImage() == null) {
                        // The stored page number is 1-based, so 1 is subtracted to get the page
                        // index.
                        String image = saveAndGetThumbnailFromPage(highPriorityPages.get(i).getPageNumber() - 1, getThumbnailWidth(), getThumbnailHeight());
                        // The image is set on this task's own list, which is reposted only while it
                        // is still the current result list.
                        highPriorityPages.get(i).setImage(image);
                        if (searchPDFItemList.getValue() == highPriorityPages) {
                            searchPDFItemList.postValue(highPriorityPages);
                        }
                    }
                }
            }

            return null;
        }
    }
}
