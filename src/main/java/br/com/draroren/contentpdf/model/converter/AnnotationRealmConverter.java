/*
 * Copies annotation data field by field between the plain AnnotationPDF model and the Realm model
 * AnnotationPDFRealm, and maps whole lists by calling the single-item methods for each element. A
 * null single item maps to null, while a null list maps to an empty list.
 */
package br.com.draroren.contentpdf.model.converter;

import br.com.draroren.contentpdf.model.AnnotationPDF;
import br.com.draroren.contentpdf.model.AnnotationPDFRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class AnnotationRealmConverter {

    public static AnnotationPDFRealm toRealm(AnnotationPDF annotation) {
        if (annotation == null) {
            return null;
        }

        // All seven fields are copied, including the id, so the Realm object carries the same id
        // as the source annotation.
        AnnotationPDFRealm manager = new AnnotationPDFRealm();
        manager.setId(annotation.getId());
        manager.setContentId(annotation.getContentId());
        manager.setTitle(annotation.getTitle());
        manager.setMsg(annotation.getMsg());
        manager.setPageNumber(annotation.getPageNumber());
        manager.setStartIndex(annotation.getStartIndex());
        manager.setEndIndex(annotation.getEndIndex());

        return manager;
    }

    public static AnnotationPDF fromRealm(AnnotationPDFRealm annotation) {
        if (annotation == null) {
            return null;
        }

        // Arguments follow the constructor order id, contentId, title, pageNumber, msg,
        // startIndex, endIndex, with page number before message.
        return new AnnotationPDF(
                annotation.getId(),
                annotation.getContentId(),
                annotation.getTitle(),
                annotation.getPageNumber(),
                annotation.getMsg(),
                annotation.getStartIndex(),
                annotation.getEndIndex()
        );
    }

    /**
     * Each element goes through toRealm, so a null element adds a null entry rather than being
     * skipped.
     */
    public static RealmList<AnnotationPDFRealm> toRealmList(List<AnnotationPDF> list) {
        RealmList<AnnotationPDFRealm> realmAnnotationList = new RealmList<>();

        if (list != null) {
            for (AnnotationPDF annotation : list) {
                realmAnnotationList.add(toRealm(annotation));
            }
        }

        return realmAnnotationList;
    }

    public static List<AnnotationPDF> fromRealmList(List<AnnotationPDFRealm> list) {
        List<AnnotationPDF> annotationList = new ArrayList<>();

        if (list != null) {
            for (AnnotationPDFRealm annotation : list) {
                annotationList.add(fromRealm(annotation));
            }
        }

        return annotationList;
    }
}
