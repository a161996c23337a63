/*
 * Maps between the immutable Category model and the mutable CategoryRealm rows, walking
 * sub-categories recursively in both directions. The lists built here are always new and never
 * null, even when the source list or field is null.
 */
package br.com.draroren.contextcategories.model.converter;

import br.com.draroren.contextcategories.model.Category;
import br.com.draroren.contextcategories.model.CategoryRealm;

import com.draroren.content.base.database.IntRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts categories to and from their Realm form; sub-categories are converted recursively.
 */
public class CategoryRealmConverter {

    /**
     * Returns an unmanaged object. The sub-category tree goes through toRealmList, and the
     * recursion stops at leaves because getSubCategories gives an empty list, not null.
     */
    public static CategoryRealm toRealm(Category category) {
        if (category == null) {
            return null;
        }
        CategoryRealm realm = new CategoryRealm();
        realm.setId(category.getId());
        realm.setName(category.getName());
        realm.setDescription(category.getDescription());
        realm.setImage(category.getImage());
        realm.setOrder(category.getOrder());
        realm.setRoot(category.isRoot());
        RealmList<IntRealm> sections = new RealmList<>();
        if (category.getSectionList() != null) {
            for (Integer sectionId : category.getSectionList()) {
                if (sectionId != null) {
                    sections.add(new IntRealm(sectionId));
                }
            }
        }
        realm.setSectionList(sections);
        realm.setSubCategories(toRealmList(category.getSubCategories()));
        return realm;
    }

    public static Category fromRealm(CategoryRealm realm) {
        if (realm == null) {
            return null;
        }
        // A null section list in the row reads back as an empty list.
        List<Integer> sections = new ArrayList<>();
        if (realm.getSectionList() != null) {
            for (IntRealm section : realm.getSectionList()) {
                sections.add(section.getValue());
            }
        }
        // Sub-categories go through the same recursion, so a root with two children that each have
        // one child yields five Category objects.
        return new Category(realm.getId(), realm.getName(), realm.getDescription(), realm.getImage(), realm.getOrder(),
                realm.isRoot(), sections, fromRealmList(realm.getSubCategories()));
    }

    /**
     * Null input gives an empty list; null items are skipped.
     */
    public static RealmList<CategoryRealm> toRealmList(List<Category> categories) {
        RealmList<CategoryRealm> ret = new RealmList<>();
        if (categories != null) {
            for (Category category : categories) {
                if (category != null) {
                    ret.add(toRealm(category));
                }
            }
        }
        return ret;
    }

    /**
     * Null input gives an empty list; order is kept.
     */
    public static List<Category> fromRealmList(List<CategoryRealm> realms) {
        // Unlike toRealmList, null entries are not skipped here: fromRealm turns each one into a
        // null element.
        List<Category> ret = new ArrayList<>();
        if (realms != null) {
            for (CategoryRealm realm : realms) {
                ret.add(fromRealm(realm));
            }
        }
        return ret;
    }
}
