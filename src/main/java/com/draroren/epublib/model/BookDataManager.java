/*
 * Caches per-spine pagination results for a book under one layout (orientation, margin, line
 * height, text size) in the default Realm, and reads them back for the same layout. The public
 * addBookData builds BookData values on the caller's thread and hands the write to
 * UiThreadExecutor.runTask. The private overload then writes the whole list in one transaction.
 * Exceptions are printed and swallowed, so getBookDataList returns null on failure.
 */
package com.draroren.epublib.model;

import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.epublib.model.converter.BookDataRealmConverter;
import com.draroren.epublib.reader.model.ReaderContentModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class BookDataManager {
    private Realm realm;

    public BookDataManager() {
        realm = Realm.getDefaultInstance();
    }

    public void addBookData( List<ReaderContentModel> readerContentModels,
                             int contentId,
                             int orientation,
                             int margin,
                             int lineHeight,
                             int textSize) {

        List<BookData> list = new ArrayList<>();
        for (int i = 0; i < readerContentModels.size(); i++) {
            // The list position becomes the spine index, so three models are stored as spine
            // indices 0, 1 and 2, all sharing the same layout values.
            list.add(new BookData(contentId,
                    orientation, margin, lineHeight, textSize,
                    i, readerContentModels.get(i).getTotalOfPages(), readerContentModels.get(i).getPageText()));
        }

        // The BookData list is built before scheduling, so the task captures only those values and
        // not the models.
        UiThreadExecutor.runTask("", () -> addBookData(list), 0L);
    }

    private void addBookData(List<BookData> list) {
        try {
            realm.executeTransaction(realm -> {
                // A null list writes nothing, but the transaction still opens and commits.
                if (list != null) {
                    for (BookData bookData : list) {
                        BookDataRealm bookDataRealm = BookDataRealmConverter.toRealm(bookData);
                        // Entries that the converter maps to null are skipped instead of failing
                        // the whole transaction.
                        if (bookDataRealm != null) {
                            realm.copyToRealmOrUpdate(bookDataRealm);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<BookData> getBookDataList(int contentId, int orientation, int margin, int lineHeight, int textSize) {
        try {
            // Matches all five layout fields but not spineIndex, so one call returns every stored
            // spine for that layout, in no explicit order.
            RealmResults<BookDataRealm> list = realm.where(BookDataRealm.class)
                    .equalTo("contentId", contentId)
                    .equalTo("orientation", orientation)
                    .equalTo("lineHeight", lineHeight)
                    .equalTo("textSize", textSize)
                    .equalTo("margin", margin)
                    .findAll();

            return BookDataRealmConverter.fromRealmList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearDatabase() {
        // Uses its own instance and closes it after the commit, independent of the field's
        // instance.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(BookDataRealm.class);
        realm.commitTransaction();
        realm.close();
    }
}
