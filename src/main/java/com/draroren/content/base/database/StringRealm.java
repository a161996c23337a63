/*
 * Realm object wrapping a single String, so plain strings can be stored where Realm needs model
 * objects. Access goes through the realmGet$ and realmSet$ accessors, which a managed proxy
 * subclass overrides to use the database instead of the plain field.
 */
package com.draroren.content.base.database;

import io.realm.RealmObject;
import io.realm.StringRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class StringRealm extends RealmObject
        implements StringRealmRealmProxyInterface {

   private String value;

    public StringRealm() {
        // A proxy instance is given its object context before any value is read or written.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    public StringRealm(String value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

        // Writes through the accessor, so a managed proxy stores the value in Realm rather than
        // only in the local field.
        this.realmSet$value(value);
    }

    public String getValue() {
        return this.realmGet$value();
    }

    public void setValue(String value) {
        this.realmSet$value(value);
    }

    public String realmGet$value() {
        return this.value;
    }

    public void realmSet$value(String value) {
        this.value = value;
    }
}
