/*
 * Translates between InAppItem and its Realm rows field by field, with overloads for the item, its
 * purchase object and whole lists. Item conversion calls the purchase-object overload, so each
 * item round trip also builds or reads the linked row. Every method creates new unmanaged objects
 * and writes nothing to Realm, which leaves storing them to the caller.
 */
package com.draroren.contextinapp.model.converter;

import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextinapp.model.InAppItemRealm;
import com.draroren.contextinapp.model.InAppPurchaseObject;
import com.draroren.contextinapp.model.InAppPurchaseObjectRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts in-app items to and from their Realm form; the purchase object is copied along as its
 * own row.
 */
public class InAppRealmConverter {

    public static InAppItemRealm toRealm(InAppItem item) {
        if (item == null) {
            return null;
        }
        InAppItemRealm realm = new InAppItemRealm();
        realm.setStore(item.getStore());
        realm.setName(item.getName());
        realm.setCode(item.getCode());
        realm.setDesc(item.getDesc());
        // Recurses into the purchase-object overload. A null object stays null, which leaves the
        // link empty.
        realm.setObject(toRealm(item.getObject()));
        realm.setQuantity(item.getQuantity());
        realm.setImage(item.getImage());
        realm.setAutoRenew(item.isAutoRenew());
        realm.setHasTrial(item.isHasTrial());
        realm.setTrialPeriod(item.getTrialPeriod());
        realm.setRenewPeriod(item.getRenewPeriod());
        realm.setPrice(item.getPrice());
        realm.setActive(item.isActive());
        // A missing method is stored as UNKNOWN.
        realm.setMethod((item.getMethod() != null ? item.getMethod() : InAppItem.METHOD.UNKNOWN).ordinal());
        realm.setInstructions(item.getInstructions());
        realm.setAdditionalImage(item.getAdditionalImage());
        return realm;
    }

    /**
     * A null row gives null; an out-of-range stored method reads back as UNKNOWN.
     */
    public static InAppItem fromRealm(InAppItemRealm realm) {
        if (realm == null) {
            return null;
        }
        // The bounds check guards the array lookup. A stored -1, or a value at or past
        // values.length, maps to UNKNOWN instead of throwing ArrayIndexOutOfBoundsException.
        InAppItem.METHOD method = realm.getMethod() >= 0 && realm.getMethod() < InAppItem.METHOD.values.length
                ? InAppItem.METHOD.values[realm.getMethod()] : InAppItem.METHOD.UNKNOWN;
        // Arguments follow the InAppItem constructor's order. The int fields quantity, trialPeriod
        // and renewPeriod, like the String fields, would still compile if two were swapped, so
        // keep this order in step with the constructor.
        return new InAppItem(
                realm.getStore(),
                realm.getName(),
                realm.getCode(),
                realm.getDesc(),
                fromRealm(realm.getObject()),
                realm.getQuantity(),
                realm.getImage(),
                realm.isAutoRenew(),
                realm.isHasTrial(),
                realm.getTrialPeriod(),
                realm.getRenewPeriod(),
                realm.getPrice(),
                realm.isActive(),
                method,
                realm.getInstructions(),
                realm.getAdditionalImage());
    }

    /**
     * Both fields are ints, so apart from the object itself there is no null to handle.
     */
    public static InAppPurchaseObjectRealm toRealm(InAppPurchaseObject object) {
        if (object == null) {
            return null;
        }
        InAppPurchaseObjectRealm realm = new InAppPurchaseObjectRealm();
        realm.setType(object.getType());
        realm.setId(object.getId());
        return realm;
    }

    public static InAppPurchaseObject fromRealm(InAppPurchaseObjectRealm realm) {
        if (realm == null) {
            return null;
        }
        return new InAppPurchaseObject(realm.getType(), realm.getId());
    }

    /**
     * Null input gives an empty list; null items are skipped.
     */
    public static RealmList<InAppItemRealm> toRealmList(List<InAppItem> items) {
        // A RealmList made with new is unmanaged and holds the rows only in memory until the
        // caller stores it.
        RealmList<InAppItemRealm> ret = new RealmList<>();
        if (items != null) {
            for (InAppItem item : items) {
                // Because nulls are skipped, the result can be shorter than the input: [a, null,
                // b] gives two rows.
                if (item != null) {
                    ret.add(toRealm(item));
                }
            }
        }
        return ret;
    }

    /**
     * Null input gives an empty list; order is kept.
     */
    public static List<InAppItem> fromRealmList(List<InAppItemRealm> realms) {
        List<InAppItem> ret = new ArrayList<>();
        if (realms != null) {
            for (InAppItemRealm realm : realms) {
                // Unlike toRealmList, null entries are not skipped. fromRealm turns them into null
                // elements, so the output size always equals the input size.
                ret.add(fromRealm(realm));
            }
        }
        return ret;
    }
}
