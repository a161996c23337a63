/*
 * Holds one favorite entry as received in JSON and converts it into the app's Favorite model.
 * Every field passes through unchanged except status, which arrives as an integer and becomes a
 * FEATURED_STATUS constant chosen by position.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import br.com.melrario.contextfeatured.model.values.FEATURED_STATUS;

import com.google.gson.annotations.SerializedName;
import com.draroren.minutocarreira.authenticated.favorite.Favorite;

class FavoriteResponsePayload {

    @SerializedName("type")
    private final String type;

    @SerializedName("title")
    private final String title;

    /**
     * The JSON key is subTitle with a capital T, and it maps onto this lower-case field.
     */
    @SerializedName("subTitle")
    private final String subtitle;

    @SerializedName("status")
    private final int status;

    @SerializedName("image")
    private final String image;

    @SerializedName("order")
    private final int order;

    @SerializedName("action")
    private final String action;

    @SerializedName("parameters")
    private final String parameters;

    public FavoriteResponsePayload(String type, String title, String subtitle, int status, String image, int order, String action, String parameters) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.status = status;
        this.image = image;
        this.order = order;
        this.action = action;
        this.parameters = parameters;
    }

    public Favorite toObject() {
        // Status is used as an ordinal index into FEATURED_STATUS.values(), so 0 picks the first
        // constant. A negative value, or one equal to or past the constant count, throws
        // ArrayIndexOutOfBoundsException.
        return new Favorite(
            type,
            title,
            subtitle,
            FEATURED_STATUS.values()[status],
            image,
            order,
            action,
            parameters
        );
    }

}
