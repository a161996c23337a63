/*
 * Realm row holding every field of an in-app item, filled by InAppRealmConverter.toRealm and read
 * back by its fromRealm. Most fields are copied one-to-one. The method and the granted object are
 * the two that change form: an enum becomes an int, and a nested object becomes a linked row.
 * Fields other than the int, float and boolean ones may be null, and the converter passes such
 * nulls through as they are.
 */
package com.draroren.contextinapp.model;

import io.realm.RealmObject;

/**
 * Stored form of InAppItem. The method is kept as the InAppItem.METHOD ordinal and the granted
 * object as a link, queried by InAppManager as "object.type".
 */
public class InAppItemRealm extends RealmObject {

    private String store;
    private String name;
    private String code;
    private String desc;
    /**
     * Link to a separate InAppPurchaseObjectRealm row. It is null when the item grants no object,
     * because toRealm maps a null object to null.
     */
    private InAppPurchaseObjectRealm object;
    private int quantity;
    private String image;
    private boolean autoRenew;
    private boolean hasTrial;
    private int trialPeriod;
    private int renewPeriod;
    private float price;
    private boolean active;
    /**
     * Position of the InAppItem.METHOD constant, not its name. Reordering that enum changes what
     * existing rows mean, and fromRealm reads any number outside the enum's range back as UNKNOWN.
     */
    private int method;
    private String instructions;
    private String additionalImage;

    /**
     * Realm needs a public no-argument constructor to build managed instances. Fields start at
     * Java defaults: null, 0 or false.
     */
    public InAppItemRealm() {
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public InAppPurchaseObjectRealm getObject() {
        return object;
    }

    public void setObject(InAppPurchaseObjectRealm object) {
        this.object = object;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    public boolean isHasTrial() {
        return hasTrial;
    }

    public void setHasTrial(boolean hasTrial) {
        this.hasTrial = hasTrial;
    }

    public int getTrialPeriod() {
        return trialPeriod;
    }

    public void setTrialPeriod(int trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    public int getRenewPeriod() {
        return renewPeriod;
    }

    public void setRenewPeriod(int renewPeriod) {
        this.renewPeriod = renewPeriod;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getAdditionalImage() {
        return additionalImage;
    }

    public void setAdditionalImage(String additionalImage) {
        this.additionalImage = additionalImage;
    }
}
