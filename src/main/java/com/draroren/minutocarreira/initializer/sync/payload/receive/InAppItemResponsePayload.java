/*
 * Describes one purchasable in-app item as sent in JSON and converts it into an InAppItem. The
 * item covers store, naming, pricing, trial and renewal settings and a nested object reference.
 * Conversion copies every field as-is except two: the integer method becomes an InAppItem.METHOD
 * constant, and the nested object payload is converted through its own toObject.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.contextinapp.model.InAppItem;

public class InAppItemResponsePayload {

    @SerializedName("store")
    private final String store;

    @SerializedName("name")
    private final String name;

    @SerializedName("code")
    private final String code;

    @SerializedName("desc")
    private final String desc;

    /**
     * Nested under the JSON key object. It must be non-null when toObject runs, because its
     * toObject is called without a check.
     */
    @SerializedName("object")
    private final InAppItemObjectResponsePayload inAppItemObjectResponsePayload;

    @SerializedName("quantity")
    private final int quantity;

    @SerializedName("image")
    private final String image;

    /**
     * Several keys here use snake_case, such as auto_renew and trial_period, unlike camelCase keys
     * such as additionalImage, so each annotation carries the exact spelling.
     */
    @SerializedName("auto_renew")
    private final boolean autoRenew;

    @SerializedName("has_trial")
    private final boolean hasTrial;

    @SerializedName("trial_period")
    private final int trialPeriod;

    @SerializedName("renew_period")
    private final int renewPeriod;

    @SerializedName("price")
    private final float price;

    @SerializedName("active")
    private final boolean active;

    @SerializedName("method")
    private final int method;

    @SerializedName("instructions")
    private final String instructions;

    @SerializedName("additionalImage")
    private final String additionalImage;

    public InAppItemResponsePayload(String store, String name, String code, String desc, InAppItemObjectResponsePayload inAppItemObjectResponsePayload, int quantity, String image, boolean autoRenew, boolean hasTrial, int trialPeriod, int renewPeriod, float price, boolean active, int method, String instructions, String additionalImage) {
        this.store = store;
        this.name = name;
        this.code = code;
        this.desc = desc;
        this.inAppItemObjectResponsePayload = inAppItemObjectResponsePayload;
        this.quantity = quantity;
        this.image = image;
        this.autoRenew = autoRenew;
        this.hasTrial = hasTrial;
        this.trialPeriod = trialPeriod;
        this.renewPeriod = renewPeriod;
        this.price = price;
        this.active = active;
        this.method = method;
        this.instructions = instructions;
        this.additionalImage = additionalImage;
    }

    public InAppItem toObject() {

        InAppItem.METHOD inAppItemMethod;

        // The mapping is explicit rather than an ordinal lookup: 0 gives PINCODE and 1 gives
        // EXTERNAL_WEB_PAGE. Any other value, for example 2 or -1, falls back to UNKNOWN instead
        // of throwing.
        if (method == 0) {
            inAppItemMethod = InAppItem.METHOD.PINCODE;
        } else if (method == 1) {
            inAppItemMethod = InAppItem.METHOD.EXTERNAL_WEB_PAGE;
        } else {
            inAppItemMethod = InAppItem.METHOD.UNKNOWN;
        }

        return new InAppItem(
                store,
                name,
                code,
                desc,
                inAppItemObjectResponsePayload.toObject(),
                quantity,
                image,
                autoRenew,
                hasTrial,
                trialPeriod,
                renewPeriod,
                price,
                active,
                inAppItemMethod,
                instructions,
                additionalImage
        );

    }

}
