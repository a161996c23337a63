/*
 * Maps brands between the plain Brand model and the Realm-stored BrandRealm, one object at a time
 * or as whole lists. Integer id lists on Brand become RealmLists of IntRealm wrappers and are
 * turned back into ArrayLists of Integer when reading. BrandManager uses toRealmList when
 * replacing the stored brands and fromRealm/fromRealmList when reading them.
 */
package com.draroren.minutocarreira.authenticated.brand.converter;

import com.draroren.content.base.database.IntRealm;
import com.draroren.minutocarreira.authenticated.brand.Brand;
import com.draroren.minutocarreira.authenticated.brand.BrandRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class BrandRealmConverter {

    public static BrandRealm toRealm(Brand brand) {
        if (brand == null)
            return null;

        // The BrandRealm is created unmanaged; it becomes stored only when BrandManager copies it
        // into a Realm transaction.
        BrandRealm brandRealm = new BrandRealm();

        brandRealm.setId(brand.getId());
        brandRealm.setDescription(brand.getDescription());
        brandRealm.setImage(brand.getImage());
        brandRealm.setName(brand.getName());
        brandRealm.setOrder(brand.getOrder());

        // A null id list is left unset instead of becoming an empty list; a list [3, 7] becomes
        // two IntRealm objects holding 3 and 7.
        if (brand.getSectionList() != null) {
            RealmList<IntRealm> realmList = new RealmList<>();
            for (Integer i: brand.getSectionList()) {
                realmList.add(new IntRealm(i));
            }
            brandRealm.setSectionList(realmList);
        }

        if (brand.getCategoriesList() != null) {
            RealmList<IntRealm> realmList = new RealmList<>();
            for (Integer i: brand.getCategoriesList()) {
                realmList.add(new IntRealm(i));
            }
            brandRealm.setCategoriesList(realmList);
        }

        return brandRealm;
    }

    /**
     * Null input gives null output, so a failed lookup passes straight through to the caller.
     */
    public static Brand fromRealm(BrandRealm brandRealm) {
        if (brandRealm == null)
            return null;

        List<Integer> sectionListIds = null;
        List<Integer> categoriesListIds = null;

        // Values are copied into new ArrayLists, so the returned Brand holds plain Integers rather
        // than references to Realm list objects.
        if (brandRealm.getSectionList() != null) {
            sectionListIds = new ArrayList<>();
            for (int i = 0; i < brandRealm.getSectionList().size(); i++) {
                sectionListIds.add(brandRealm.getSectionList().get(i).getValue());
            }
        }

        if (brandRealm.getCategoriesList() != null) {
            categoriesListIds = new ArrayList<>();
            for (int i = 0; i < brandRealm.getCategoriesList().size(); i++) {
                categoriesListIds.add(brandRealm.getCategoriesList().get(i).getValue());
            }
        }

        return new Brand(brandRealm.getId(),
                brandRealm.getName(),
                brandRealm.getDescription(),
                brandRealm.getImage(),
                brandRealm.getOrder(),
                sectionListIds,
                categoriesListIds
        );
    }

    /**
     * A null input yields an empty list, never null; a null Brand element becomes a null entry
     * through toRealm.
     */
    public static RealmList<BrandRealm> toRealmList(List<Brand> brandList) {
        RealmList<BrandRealm> realmList = new RealmList<>();

        if (brandList == null)
            return realmList;

        for (Brand brand: brandList) {
            realmList.add(toRealm(brand));
        }

        return realmList;
    }

    /**
     * Same null handling as toRealmList: null input gives an empty list, and a null element gives
     * a null entry.
     */
    public static List<Brand> fromRealmList(List<BrandRealm> realmList) {
        List<Brand> brandList = new ArrayList<>();

        if (realmList == null)
            return brandList;

        for (BrandRealm brandRealm: realmList) {
            brandList.add(fromRealm(brandRealm));
        }

        return brandList;
    }
}
