/*
 * Realm-persisted form of a brand, filled and read only through BrandRealmConverter and queried by
 * BrandManager, which looks rows up by id and sorts lists by order.
 */
package com.draroren.minutocarreira.authenticated.brand;

import com.draroren.content.base.database.IntRealm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class BrandRealm extends RealmObject {

    /**
     * Primary key, so copyToRealmOrUpdate in BrandManager overwrites an existing row with the same
     * id instead of adding a second one.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String description;
    private String image;
    /**
     * Sort key for BrandManager's lists; lower values come first, and equal values have no defined
     * relative order.
     */
    private int order;
    /**
     * Each IntRealm element holds one integer id, which the converter reads back with getValue.
     */
    private RealmList<IntRealm> sectionList;
    private RealmList<IntRealm> categoriesList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public RealmList<IntRealm> getSectionList() {
        return sectionList;
    }

    public void setSectionList(RealmList<IntRealm> sectionList) {
        this.sectionList = sectionList;
    }

    public RealmList<IntRealm> getCategoriesList()
    {
        return categoriesList;
    }

    public void setCategoriesList(RealmList<IntRealm> categoriesList) {
        this.categoriesList = categoriesList;
    }
}
