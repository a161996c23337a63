/*
 * Adds, removes and queries page marks in Realm, converting between MarkPDF and MarkPDFRealm
 * through MarkPDFRealmConverter. Writes run in executeTransaction on the Realm opened when the
 * manager is created. Except in clearDatabase, errors are printed and swallowed, and queries fall
 * back to null or false.
 */
package br.com.draroren.contentpdf.model;

import br.com.draroren.contentpdf.model.converter.MarkPDFRealmConverter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class MarkPDFManager {
	
	private Realm realm = Realm.getDefaultInstance();
	
	public void addMark(final MarkPDF markPDF) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    MarkPDFRealm markPDFRealm = MarkPDFRealmConverter.toRealm(markPDF);

                    // A 0 id becomes the largest stored id plus one (max 4 gives 5); with no
                    // stored marks, max is null and the id stays 0.
                    if (markPDFRealm.getId() == 0) {
                        Number max = realm.where(MarkPDFRealm.class).max(MarkPDFRealm.ID);

                        if (max != null) {
                            markPDFRealm.setId(max.intValue() + 1);
                        }
                    }

                    realm.copyToRealmOrUpdate(markPDFRealm);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void removeMark(final MarkPDF markPDF) {

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Matches by content id and page rather than id, so every mark on that page of
                    // that content is removed, even when the given mark's id is 0.
                    RealmResults<MarkPDFRealm> resultMark = realm
                            .where(MarkPDFRealm.class)
                            .equalTo(MarkPDFRealm.CONTENT_ID, markPDF.getContentId())
                            .equalTo(MarkPDFRealm.PAGE_NUMBER, markPDF.getPageNumber())
                            .findAll();

                    resultMark.deleteAllFromRealm();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ordered by page only; returns null on failure.
     */
    public List<MarkPDF> getMarkList(int contentId) {
        try {
            return MarkPDFRealmConverter.fromRealmList(realm.where(MarkPDFRealm.class)
                    .equalTo(MarkPDFRealm.CONTENT_ID, contentId)
                    .findAll().sort(MarkPDFRealm.PAGE_NUMBER, Sort.ASCENDING));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Counts matching rows without loading them; a page is marked when there is at least one, and
	 * any error reads as not marked.
	 */
	public boolean isMarked(int contentId, int pageNumber) {
        try {
            return realm.where(MarkPDFRealm.class)
                    .equalTo(MarkPDFRealm.CONTENT_ID, contentId)
                    .equalTo(MarkPDFRealm.PAGE_NUMBER, pageNumber)
                    .count() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Deletes all marks for every content item on a separately opened Realm that it closes;
	 * exceptions are not caught here.
	 */
	public void clearDatabase() {
		final Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		realm.delete(MarkPDFRealm.class);
		realm.commitTransaction();
		realm.close();
	}

}
