/*
 * Reads the "content" object of a content details reply and converts it into a ContentShop through
 * ContentShopPayload.toObject(), or returns null when the reply has no content.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.minutocarreira.authenticated.shop.ContentShop;

public class ContentDetailsPayload extends BaseResponsePayload<ContentShop> {

    @SerializedName("content")
    private final ContentShopPayload contentShopPayload;

    public ContentDetailsPayload(final boolean result, final String message, final String error, final ContentShopPayload contentShopPayload) {
        super(result, message, error);
        this.contentShopPayload = contentShopPayload;
    }

    public ContentShopPayload getContentShopPayload() {
        return contentShopPayload;
    }

    @Override
    public ContentShop toObject(String... param) throws ServicesErrorException {
        // No isOk() call happens here, unlike other replies in this package, so a failed reply
        // with no content simply yields null.
        if (contentShopPayload == null) {
            return null;
        } else {
            return contentShopPayload.toObject();
        }
    }
}
