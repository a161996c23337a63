/*
 * Realm row pairing a type code with an object id. InAppRealmConverter copies both ints directly
 * to and from InAppPurchaseObject, and item rows link to it as their granted object.
 */
package com.draroren.contextinapp.model;

import io.realm.RealmObject;

/**
 * Stored form of InAppPurchaseObject, linked from InAppItemRealm as "object".
 */
public class InAppPurchaseObjectRealm extends RealmObject {

    private int type;
    private int id;

    /**
     * No-argument constructor required by Realm; both ints start at 0.
     */
    public InAppPurchaseObjectRealm() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
