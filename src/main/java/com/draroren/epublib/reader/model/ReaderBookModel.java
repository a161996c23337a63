/*
 * Groups a book's authors, chapters and content parts with the Book they came from, and tracks how
 * pages are laid out across the content parts. Callers report each part's page count through
 * setContentPageSize, which recomputes every part's start page and adds to the book total.
 * getContentToLoad and getContentsToLoad pick unloaded parts, priority parts first. The two reset
 * methods clear either the load flags alone, or the flags together with all page data and the
 * total.
 */
package com.draroren.epublib.reader.model;

import com.draroren.epublib.epub.Book;

import java.util.ArrayList;
import java.util.List;

public class ReaderBookModel {

    private final List<ReaderAuthorModel> mAuthos;

    private final List<ReaderContentModel> mContents;

    private final List<ReaderChapterModel> mChapters;

    private final Book book;

    /**
     * Running page total for the book. Each setContentPageSize call adds to it, and only
     * resetPageCount sets it back to zero.
     */
    private int pageCount = 0;

    public ReaderBookModel(List<ReaderAuthorModel> authors, List<ReaderContentModel> contents,
                           List<ReaderChapterModel> chapters, Book book) {
        mAuthos = authors;
        mContents = contents;
        mChapters = chapters;
        this.book = book;
    }

    public Book getBook() {
        return book;
    }

    public List<ReaderAuthorModel> getAuthos() {
        return mAuthos;
    }

    public List<ReaderContentModel> getContents() {
        return mContents;
    }

    public List<ReaderChapterModel> getChapters() {
        return mChapters;
    }


    /**
     * Start pages are recomputed for every part in list order, so each part starts at the sum of
     * the page counts before it. The matched part's new count is stored before it is added. For
     * example, counts 3, 0, 5 give start pages 0, 3, 3.
     */
    public void setContentPageSize(String index, int totalOfPages, String[] pageText) {
        pageCount += totalOfPages;
        int startPage = 0;

        for (int i = 0; i < mContents.size(); i++) {

            mContents.get(i).setStartPage(startPage);

            if (mContents.get(i).getIndex().equals(index)) {
                mContents.get(i).setTotalOfPages(totalOfPages);
                mContents.get(i).setPageText(pageText);
                mContents.get(i).setLoaded(true);
            }

            startPage += mContents.get(i).getTotalOfPages();
        }
    }

    /**
     * Returns the first unloaded priority part if there is one, else the first unloaded part in
     * order, else -1 when all are loaded or the list is empty.
     */
    public int getContentToLoad() {

        int firstToLoad = -1;
        for (int i = 0; i < mContents.size(); i++) {

            if (firstToLoad == -1 && !mContents.get(i).isLoaded()) {
                firstToLoad = i;
            }

            if (mContents.get(i).isPriority() && !mContents.get(i).isLoaded()) {
                return i;
            }
        }

        return firstToLoad;

    }

    public List<Integer> getContentsToLoad() {

        List<Integer> contentsToLoad = new ArrayList<>();


        // Unloaded priority parts come first, then the remaining unloaded parts in index order.
        // The contains check stops a priority part from being listed twice.
        for (int i = 0; i < mContents.size(); i++) {
            if (mContents.get(i).isPriority() && !mContents.get(i).isLoaded()) {
                contentsToLoad.add(i);
            }
        }

        for (int i = 0; i < mContents.size(); i++) {
            if (!contentsToLoad.contains(i) && !mContents.get(i).isLoaded()) {
                contentsToLoad.add(i);
            }
        }

        return contentsToLoad;
    }

    public int getBookSize() {
        return pageCount;
    }

    public void resetPageStatus() {
        for (int i = 0; i < mContents.size(); i++) {
            mContents.get(i).setLoaded(false);
        }
    }

    public void resetPageCount() {
        pageCount = 0;

        for (int i = 0; i < mContents.size(); i++) {

            mContents.get(i).setLoaded(false);
            mContents.get(i).setStartPage(0);
            mContents.get(i).setTotalOfPages(0);
        }
    }
}
