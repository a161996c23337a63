/*
 * Keeps the state of a tabbed reader screen as LiveData: book title, chapters, content models, the
 * current content id, and the annotations and bookmarks for that id. Setting the content id
 * reloads both lists from the two managers. Every annotation or bookmark change writes to a
 * manager and then republishes the list for the stored id. So setContentId has to run before those
 * changes, because until then the stored id is null. All setters use setValue, so they must be
 * called on the main thread.
 */
package com.draroren.epublib.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.draroren.epublib.model.Annotation;
import com.draroren.epublib.model.AnnotationManager;
import com.draroren.epublib.model.Mark;
import com.draroren.epublib.model.MarkManager;
import com.draroren.epublib.reader.model.ReaderChapterModel;
import com.draroren.epublib.reader.model.ReaderContentModel;

import java.util.ArrayList;
import java.util.List;

public class TabLayoutViewModel extends ViewModel {

    /**
     * Each view model gets its own managers, and the LiveData lists below are snapshots taken from
     * them after every change.
     */
    private AnnotationManager annotationManager = new AnnotationManager();
    private MarkManager markManager = new MarkManager();

    private MutableLiveData<String> bookTitle = new MutableLiveData<>();
    private MutableLiveData<ArrayList<ReaderChapterModel>> chapterList = new MutableLiveData<>();
    private MutableLiveData<Integer> contentId = new MutableLiveData<>();
    private MutableLiveData<ArrayList<ReaderContentModel>> contentModelList = new MutableLiveData<>();
    private MutableLiveData<List<Annotation>> annotationList = new MutableLiveData<>();
    private MutableLiveData<List<Mark>> markList = new MutableLiveData<>();

    public LiveData<String> getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle.setValue(bookTitle);
    }

    public LiveData<ArrayList<ReaderChapterModel>> getChapterList() {
        return chapterList;
    }

    public void setChapterList(ArrayList<ReaderChapterModel> chapterList) {
        this.chapterList.setValue(chapterList);
    }

    public LiveData<Integer> getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId.setValue(contentId);
        // The id is stored before the lists are published, so an observer of the lists that reads
        // getContentId already sees the new id.
        this.annotationList.setValue(annotationManager.getAnnotationList(contentId));
        this.markList.setValue(markManager.getMarkList(contentId));
    }

    public LiveData<ArrayList<ReaderContentModel>> getContentModelList() {
        return contentModelList;
    }

    public void setContentModelList(ArrayList<ReaderContentModel> contentModelList) {
        this.contentModelList.setValue(contentModelList);
    }

    public LiveData<List<Annotation>> getAnnotationList() {
        return annotationList;
    }

    public void removeAnnotation(Annotation annotation) {
        annotationManager.removeAnnotation(annotation);
        annotationList.setValue(annotationManager.getAnnotationList(getContentId().getValue()));
    }

    /**
     * The manager's updateAnnotation call serves both adding and updating, and the list is then
     * queried again rather than edited in place.
     */
    public void addOrUpdateAnnotation(Annotation annotation) {
        annotationManager.updateAnnotation(annotation);
        annotationList.setValue(annotationManager.getAnnotationList(getContentId().getValue()));
    }

    public LiveData<List<Mark>> getBookmarkList() {
        return markList;
    }

    public void removeBookmark(Mark mark) {
        markManager.removeMark(mark);
        markList.setValue(markManager.getMarkList(getContentId().getValue()));
    }
}
