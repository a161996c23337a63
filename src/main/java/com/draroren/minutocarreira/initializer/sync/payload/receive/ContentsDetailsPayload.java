/*
 * Reads one page of content items and converts them to FeaturedItem models, adding a placeholder
 * item at the end when the server says more pages follow.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;

import java.util.ArrayList;
import java.util.List;

public class ContentsDetailsPayload extends BaseResponsePayload<List<FeaturedItem>> {

    @SerializedName("contents")
    private final List<FeaturedItemResponsePayload> featuredItemResponsePayloadList;

    /**
     * Boxed, so an absent "lastPage" is null; toObject() treats null like true and adds no
     * placeholder.
     */
    @SerializedName("lastPage")
    private final Boolean lastPage;

    public ContentsDetailsPayload(final boolean result, final boolean lastPage, final String message, final String error, final List<FeaturedItemResponsePayload> featuredItemResponsePayloadList) {
        super(result, message, error);
        this.featuredItemResponsePayloadList = featuredItemResponsePayloadList;
        this.lastPage = lastPage;
    }

    public List<FeaturedItemResponsePayload> getFeaturedItemResponsePayloadList() {
        return featuredItemResponsePayloadList;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    @Override
    public List<FeaturedItem> toObject(String... param) throws ServicesErrorException {
        // Called before conversion; its return value is not used.
        isOk();

        final List<FeaturedItem> featuredItems;
        // A missing "contents" key gives null rather than an empty list.
        if (featuredItemResponsePayloadList == null) {
            featuredItems = null;
        } else {
            featuredItems = new ArrayList<>();
            for (FeaturedItemResponsePayload featuredItemResponsePayload : featuredItemResponsePayloadList) {
                featuredItems.add(featuredItemResponsePayload.toObject());
            }

            // placeholder item that asks for the next page
            if(!featuredItems.isEmpty() && lastPage != null && !lastPage){
                featuredItems.add(new FeaturedItem(null, null, null, "PAGINATION", null, null, 0, null));
            }
        }

        return featuredItems;
    }
}
