/*
 * Realm object wrapping a single int, so plain int values can be stored where Realm needs model
 * objects. The public getter and setter go through the realmGet$ and realmSet$ accessors, which a
 * managed proxy subclass overrides to read and write the database instead of the field.
 */
package com.draroren.content.base.database;

import io.realm.IntRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class IntRealm extends RealmObject
        implements IntRealmRealmProxyInterface {

   private int value;

    public IntRealm() {
        // A proxy instance has its object context injected before any field is accessed.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    public IntRealm(int value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

        // Uses the accessor rather than the field, so a managed proxy stores the value in Realm.
        this.realmSet$value(value);
    }

    public int getValue() {
        return this.realmGet$value();
    }

    public void setValue(int value) {
        this.realmSet$value(value);
    }

    public int realmGet$value() {
        return this.value;
    }

    public void realmSet$value(int value) {
        this.value = value;
    }
}
