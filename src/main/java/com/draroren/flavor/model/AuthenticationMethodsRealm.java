/*
 * Defines the stored Realm row for an authentication method, with the same values as
 * AuthenticationMethods behind plain getters and setters. The id is the primary key, so Realm
 * keeps at most one row per id, and copyToRealmOrUpdate with an existing id overwrites that row.
 */
package com.draroren.flavor.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AuthenticationMethodsRealm extends RealmObject {
    /**
     * Realm rejects a second row with the same id on a plain insert.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String image;
    private String action;
    private int order;
    private String actionParam;
    private boolean signUpRequired;
    private boolean root;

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

    public void setSignUpRequired(boolean signUpRequired) {
        this.signUpRequired = signUpRequired;
    }

    public boolean isSignUpRequired() {
        return this.signUpRequired;
    }

    public boolean isRoot() {
        return this.root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }
}
