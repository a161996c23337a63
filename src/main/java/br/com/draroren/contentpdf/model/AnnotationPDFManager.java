/*
 * Stores, updates, deletes and queries annotations in Realm, converting between AnnotationPDF and
 * AnnotationPDFRealm through AnnotationRealmConverter. Writes other than clearDatabase run in
 * executeTransaction on the Realm instance opened when the manager is created. Every method except
 * clearDatabase catches exceptions, prints them and carries on. List queries filter by content id
 * and order rows by page number, then id; getAnnotationHash regroups the same rows by page.
 */
package br.com.draroren.contentpdf.model;

import br.com.draroren.contentpdf.model.converter.AnnotationRealmConverter;

import com.radaee.util.PDFAnnot;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnnotationPDFManager {
	
	private Realm realm = Realm.getDefaultInstance();
	
	public void addAnnotation(AnnotationPDF annotationPDF) {

        try {
            // Id assignment happens inside the transaction, so the max read and the insert see the
            // same data.
            realm.executeTransaction(realm -> {
                AnnotationPDFRealm annotationPDFRealm = AnnotationRealmConverter.toRealm(annotationPDF);

                // A 0 id takes the largest stored id plus one, e.g. max 7 gives 8; with no rows
                // stored, max is null and the id stays 0.
                if (annotationPDFRealm.getId() == 0) {
                    Number max = realm.where(AnnotationPDFRealm.class).max(AnnotationPDFRealm.ID);

                    if (max != null) {
                        annotationPDFRealm.setId(max.intValue() + 1);
                    }
                }

                realm.copyToRealmOrUpdate(annotationPDFRealm);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	public void updateAnnotation(AnnotationPDF annotationPDF) {
        try {
            realm.executeTransaction(realm -> {
                // Writes the converted object as is, with no id assignment, replacing the stored
                // row it matches by primary key or inserting it.
                realm.copyToRealmOrUpdate(AnnotationRealmConverter.toRealm(annotationPDF));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void removeAnnotation(AnnotationPDF annotationPDF) {

        try {
            realm.executeTransaction(realm -> {
                // Deletes by id only; if nothing matches, nothing is removed.
                RealmResults<AnnotationPDFRealm> resultAnnotations = realm.where(AnnotationPDFRealm.class).equalTo(AnnotationPDFRealm.ID, annotationPDF.getId()).findAll();
                resultAnnotations.deleteAllFromRealm();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	public List<AnnotationPDF> getAnnotationList(int contentId) {
        try {
            return AnnotationRealmConverter.fromRealmList(realm.where(AnnotationPDFRealm.class)
                    .equalTo(AnnotationPDFRealm.CONTENT_ID, contentId)
                    .findAll().sort(AnnotationPDFRealm.PAGE_NUMBER, Sort.ASCENDING, AnnotationPDFRealm.ID, Sort.ASCENDING));
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null, not an empty list, when the query or conversion fails.
            return null;
        }
    }

    /**
     * Groups a content item's annotations by page number into PDFAnnot objects built from id,
     * page, start and end index. Rows come sorted by page, then id, so each page's list is in id
     * order: rows (page 3, id 5), (page 3, id 9), (page 7, id 2) give {3: [5, 9], 7: [2]}. On
     * failure the map built so far is returned, never null.
     */
    public HashMap<Integer, List<PDFAnnot>> getAnnotationHash(int contentId) {
        HashMap<Integer, List<PDFAnnot>> hashAnnotation = new HashMap<>();

        try {
            List<AnnotationPDF> annotationsList = AnnotationRealmConverter.fromRealmList(realm.where(AnnotationPDFRealm.class)
                    .equalTo(AnnotationPDFRealm.CONTENT_ID, contentId)
                    .findAll().sort(AnnotationPDFRealm.PAGE_NUMBER, Sort.ASCENDING, AnnotationPDFRealm.ID, Sort.ASCENDING));
            if (annotationsList != null) {
                for (AnnotationPDF annotationPDF : annotationsList) {
                    if (!hashAnnotation.containsKey(annotationPDF.getPageNumber())) {
                        hashAnnotation.put(annotationPDF.getPageNumber(), new ArrayList<>());
                    }
                    hashAnnotation.get(annotationPDF.getPageNumber()).add(new PDFAnnot(annotationPDF.getId(), annotationPDF.getPageNumber(), annotationPDF.getStartIndex(), annotationPDF.getEndIndex()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashAnnotation;
    }

	/**
	 * Returns one page's annotations for a content item in id order, or null on failure.
	 */
	public List<AnnotationPDF> getAnnotationListFromSpineIndex(int contentId, int pageNumber) {
        try {
            return AnnotationRealmConverter.fromRealmList(realm.where(AnnotationPDFRealm.class)
                    .equalTo(AnnotationPDFRealm.CONTENT_ID, contentId)
                    .equalTo(AnnotationPDFRealm.PAGE_NUMBER, pageNumber)
                    .findAll().sort(AnnotationPDFRealm.PAGE_NUMBER, Sort.ASCENDING, AnnotationPDFRealm.ID, Sort.ASCENDING));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	public AnnotationPDF getAnnotation(int annotationId) {
        try {
            return AnnotationRealmConverter.fromRealm(realm.where(AnnotationPDFRealm.class)
                    .equalTo(AnnotationPDFRealm.ID, annotationId)
                    .findFirst());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Removes every stored annotation for all content items. It uses its own Realm instance,
	 * closed afterwards, rather than the manager's field, and does not catch exceptions.
	 */
	public void clearDatabase() {
		final Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		realm.delete(AnnotationPDFRealm.class);
		realm.commitTransaction();
		realm.close();
	}

}
