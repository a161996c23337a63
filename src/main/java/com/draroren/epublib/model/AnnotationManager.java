/*
 * Stores and queries annotations in the default Realm, converting between Annotation and
 * AnnotationRealm through AnnotationRealmConverter. Each write runs in its own transaction on the
 * instance opened in the constructor. Exceptions are printed and swallowed, so the read methods
 * return null when a query or conversion fails. clearDatabase instead opens, uses and closes a
 * separate default instance.
 */
package com.draroren.epublib.model;

import com.draroren.epublib.model.converter.AnnotationRealmConverter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class AnnotationManager {
    private Realm realm;

    public AnnotationManager() {
        realm = Realm.getDefaultInstance();
    }

    public void addAnnotation(Annotation page) {
        try {
            realm.executeTransaction(realm -> {
                AnnotationRealm annotationRealm = AnnotationRealmConverter.toRealm(page);

                // new annotations get the next id after the current maximum
                if (annotationRealm.getId() == 0) {
                    // max returns null when no annotation is stored, and then the id stays 0. With
                    // a stored maximum of 7, the new row gets id 8.
                    Number id = realm.where(AnnotationRealm.class).max("id");
                    if (id != null) {
                        annotationRealm.setId(id.intValue() + 1);
                    }
                }

                // Inserts the row, or overwrites the existing row whose primary key equals this
                // id.
                realm.copyToRealmOrUpdate(annotationRealm);

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAnnotation(Annotation page) {
        try {
            realm.executeTransaction(realm -> {
                // Because id is the primary key, an annotation with id 5 overwrites stored row 5,
                // while an id not yet stored is inserted as a new row.
                realm.copyToRealmOrUpdate(AnnotationRealmConverter.toRealm(page));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAnnotation(Annotation page) {
        try {
            realm.executeTransaction(realm -> {
                // Matching on the primary key deletes at most one row, and no match deletes
                // nothing.
                RealmResults<AnnotationRealm> pageRealm = realm.where(AnnotationRealm.class).equalTo("id", page.getId()).findAll();
                pageRealm.deleteAllFromRealm();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Annotation> getAnnotationList(int contentId) {
        try {
            RealmResults<AnnotationRealm> list = realm.where(AnnotationRealm.class).equalTo("contentId", contentId).findAll();
            // Orders by spine position, then by id. Within a spine, annotations given increasing
            // ids by addAnnotation therefore appear in the order they were added.
            list = list.sort("spineIndex", Sort.ASCENDING, "id", Sort.ASCENDING);
            return AnnotationRealmConverter.fromRealmList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public List<Annotation> getAnnotationListFromSpineIndex(int contentId, int spineOrder) {
        try {
            RealmResults<AnnotationRealm> list = realm.where(AnnotationRealm.class).
                    equalTo("contentId", contentId).
                    equalTo("spineIndex", spineOrder).
                    findAll();

            // All results share one spineIndex, so the effective order here is by id.
            list = list.sort("spineIndex", Sort.ASCENDING, "id", Sort.ASCENDING);
            return AnnotationRealmConverter.fromRealmList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Annotation getAnnotation(int id) {
        try {
            AnnotationRealm pageRealm = realm.where(AnnotationRealm.class).equalTo("id", id).findFirst();
            // findFirst yields null when no row has this id, and that null is passed to the
            // converter.
            return AnnotationRealmConverter.fromRealm(pageRealm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearDatabase() {
        // Uses its own instance and closes it after the commit, leaving the field's instance open.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(AnnotationRealm.class);
        realm.commitTransaction();
        realm.close();
    }
}
