/*
 * Copies MarkPDF values to and from the Realm model MarkPDFRealm field by field for id, contentId
 * and pageNumber, and maps lists through the single-item methods.
 */
package br.com.draroren.contentpdf.model.converter;

import br.com.draroren.contentpdf.model.MarkPDF;
import br.com.draroren.contentpdf.model.MarkPDFRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class MarkPDFRealmConverter {

    public static MarkPDFRealm toRealm(MarkPDF markPDF) {
        if (markPDF == null) {
            return null;
        }

        // The id is copied across, unlike MarkPDFConverter.fromChapterModel, which sets it to 0.
        MarkPDFRealm realmModel = new MarkPDFRealm();
        realmModel.setId(markPDF.getId());
        realmModel.setContentId(markPDF.getContentId());
        realmModel.setPageNumber(markPDF.getPageNumber());

        return realmModel;
    }

    public static MarkPDF fromRealm(MarkPDFRealm markPDF) {
        if (markPDF == null) {
            return null;
        }

        return new MarkPDF(markPDF.getId(), markPDF.getContentId(), markPDF.getPageNumber());
    }

    /**
     * A null list yields an empty RealmList; a null element goes through toRealm and adds a null
     * entry.
     */
    public static RealmList<MarkPDFRealm> toRealmList(List<MarkPDF> list) {
        RealmList<MarkPDFRealm> realmList = new RealmList<>();

        if (list != null) {
            for (MarkPDF segment : list) {
                realmList.add(toRealm(segment));
            }
        }

        return realmList;
    }

    /**
     * The same rule holds in reverse: a null list gives an empty ArrayList.
     */
    public static List<MarkPDF> fromRealmList(List<MarkPDFRealm> list) {
        List<MarkPDF> markList = new ArrayList<>();

        if (list != null) {
            for (MarkPDFRealm markPDF : list) {
                markList.add(fromRealm(markPDF));
            }
        }

        return markList;
    }
}
