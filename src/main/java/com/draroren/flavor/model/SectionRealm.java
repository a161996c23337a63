/*
 * Defines the stored Realm row for a section, the form SectionManager queries and writes. Children
 * sit in sectionList as links to other SectionRealm rows, so each child is one shared row and not
 * a copy.
 */
package com.draroren.flavor.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SectionRealm extends RealmObject {
    /**
     * As the primary key, it makes copyToRealmOrUpdate replace the row with a matching id instead
     * of adding another.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String image;
    private String action;
    private String actionParam;
    /**
     * SectionManager queries fields by their names as strings, such as "order", "root" and
     * "badgeCounter", so a rename here must be matched there.
     */
    private int order;
    private boolean root;
    private int badgeCounter;
    private RealmList<SectionRealm> sectionList;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public int getBadgeCounter() { return badgeCounter; }

    public void setBadgeCounter(int badgeCounter) {
        this.badgeCounter = badgeCounter;
    }

    public boolean isRoot() {
        return this.root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public RealmList<SectionRealm> getSectionList() {
        return sectionList;
    }

    public void setSectionList(RealmList<SectionRealm> sectionList) {
        this.sectionList = sectionList;
    }
}
