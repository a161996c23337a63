/*
 * Converts menu sections between the Section model and SectionRealm, including each section's
 * nested sub-sections. toRealm and fromRealm recurse through toRealmList and fromRealmList, one
 * nesting level per step, so a whole section tree is copied in one call. Null inputs give null
 * items or empty lists.
 */
package com.draroren.flavor.model.converter;

import com.draroren.flavor.model.Section;
import com.draroren.flavor.model.SectionRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class SectionRealmConverter {

    public static SectionRealm toRealm(Section model) {
        // An id of 0 is treated like a missing section and yields null, so neither that section
        // nor its sub-sections are converted.
        if(model == null || model.getId() == 0){
            return null;
        }
        SectionRealm realm = new SectionRealm();
        realm.setId(model.getId());
        realm.setName(model.getName());
        realm.setImage(model.getIcon());
        // The action is stored in its string form, and getAction() is dereferenced here, so the
        // model's action must be non-null.
        realm.setAction(model.getAction().toString());
        realm.setActionParam(model.getActionParam());
        realm.setOrder(model.getOrder());
        realm.setBadgeCounter(model.getBadgeCounter());
        realm.setRoot(model.isRoot());
        realm.setSectionList(toRealmList(model.getSubSections()));

        return realm;

    }

    public static Section fromRealm(SectionRealm realm){
        if(realm == null){
            return null;
        }

        return new Section(
                realm.getId(),
                realm.getName(),
                realm.getImage(),
                realm.getAction(),
                realm.getActionParam(),
                realm.getOrder(),
                realm.getBadgeCounter(),
                fromRealmList(realm.getSectionList()),
                realm.isRoot());
    }

    public static RealmList<SectionRealm> toRealmList(List<Section> models){
        RealmList<SectionRealm> ret = new RealmList<SectionRealm>();
        if(models != null){
            for(Section model: models){
                ret.add(toRealm(model));
            }
        }
        return ret;
    }

    public static List<Section> fromRealmList(List<SectionRealm> realms){
        List<Section> ret = new ArrayList<Section>();
        if(realms != null){
            for(SectionRealm realm: realms){
                ret.add(fromRealm(realm));
            }
        }
        return ret;
    }
}
