/*
 * Immutable request body built by ServiceInAppRepository.subscribeOnPlayStore from its arguments
 * and serialized to JSON by Gson. The user's token is not part of it: it is passed to the API call
 * as a separate argument.
 */
package com.draroren.contextinapp.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of a Google Play subscription: the purchase as the store reported it. Null fields
 * are left out of the JSON.
 */
public class PlayStoreSubscriptionPayload {

    /**
     * SerializedName fixes each JSON key. Renaming a Java field leaves the request format
     * unchanged, but editing an annotation string changes what the server receives.
     */
    @SerializedName("receipt")
    private final String receipt;

    @SerializedName("productId")
    private final String productId;

    @SerializedName("purchaseToken")
    private final String purchaseToken;

    @SerializedName("developerPayload")
    private final String developerPayload;

    @SerializedName("orderId")
    private final String orderId;

    public PlayStoreSubscriptionPayload(String receipt, String productId, String purchaseToken, String developerPayload, String orderId) {
        this.receipt = receipt;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.orderId = orderId;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }
}
