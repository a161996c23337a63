/*
 * Realm-persisted row for one favorite, mirroring Favorite field for field with plain getters and
 * setters that FavoriteRealmConverter fills and reads.
 */
package com.draroren.minutocarreira.authenticated.favorite;

import io.realm.RealmObject;

public class FavoriteRealm extends RealmObject {
    private String type;
    private String title;
    private String subtitle;
    /**
     * Holds the ordinal of a FEATURED_STATUS value, as written by FavoriteRealmConverter.toRealm
     * and turned back into the enum by fromRealm.
     */
    private int status;
    private String image;
    /**
     * Sort key used by FavoriteManager.getFavoriteListObservable.
     */
    private int order;
    private String action;
    private String parameters;

    /**
     * Realm instantiates model classes through a public no-argument constructor.
     */
    public FavoriteRealm() {

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
