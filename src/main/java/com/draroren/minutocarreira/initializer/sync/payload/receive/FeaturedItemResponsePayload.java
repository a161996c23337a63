/*
 * Carries one featured sub-item as received in JSON and builds a FeaturedItem from it. The public
 * toObject hands this instance to a private static overload. That overload reads every value
 * through the getters and passes it on, translating only the integer status into a FEATURED_STATUS
 * constant looked up by position. The constructor is package-private, so only code in this package
 * can call it directly.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_STATUS;

import com.google.gson.annotations.SerializedName;

class FeaturedItemResponsePayload {

    @SerializedName("title")
    private final String title;

    @SerializedName("subTitle")
    private final String subTitle;

    @SerializedName("tag")
    private final String tag;

    @SerializedName("image")
    private final String image;

    @SerializedName("action")
    private final String action;

    @SerializedName("parameters")
    private final String parameters;

    @SerializedName("contents")
    private final int contents;

    @SerializedName("status")
    private final int status;

    FeaturedItemResponsePayload(String title, String subTitle, String tag, String image, String action, String parameters, int contents, int status) {
        this.title = title;
        this.subTitle = subTitle;
        this.tag = tag;
        this.image = image;
        this.action = action;
        this.parameters = parameters;
        this.contents = contents;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTag() {
        return tag;
    }

    public String getImage() {
        return image;
    }

    public String getAction() {
        return action;
    }

    public String getParameters() {
        return parameters;
    }

    public int getContents() {
        return contents;
    }

    public int getStatus() {
        return status;
    }

    // ----- private methods

    private static FeaturedItem toObject(FeaturedItemResponsePayload payload) {
        // Status indexes FEATURED_STATUS.values by position: 0 yields the first constant, and an
        // index outside the array throws ArrayIndexOutOfBoundsException.
        return new FeaturedItem(
                payload.getTitle(),
                payload.getSubTitle(),
                payload.getTag(),
                payload.getAction(),
                payload.getImage(),
                payload.getParameters(),
                payload.getContents(),
                FEATURED_STATUS.values[payload.getStatus()]
        );
    }

    // ----- public methods

    public FeaturedItem toObject() {
        // Delegates to the static overload, which holds all of the mapping logic.
        return toObject(this);
    }

}
