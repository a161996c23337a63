/*
 * Immutable featured-item record that the favorites code stores and passes between Android
 * components as a Parcelable. The public constructor builds it from values. The CREATOR rebuilds
 * it from a Parcel through the protected constructor, and writeToParcel writes it back. Those two
 * must read and write the same fields in the same order, with status carried as its enum ordinal.
 */
package com.draroren.minutocarreira.authenticated.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.melrario.contextfeatured.model.values.FEATURED_STATUS;

public class Favorite implements Parcelable {
    private final String type;
    private final String title;
    private final String subtitle;
    private final String image;
    private final int order;
    private final String action;
    private final String parameters;
    private final FEATURED_STATUS status;

    /**
     * The argument order differs from both the field order and the parcel order: status comes
     * fourth here, right after subtitle.
     */
    public Favorite(String type, String title, String subtitle, FEATURED_STATUS status, String image, int order, String action, String parameters) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.status = status;
        this.image = image;
        this.order = order;
        this.action = action;
        this.parameters = parameters;
    }

    public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {
        @Override
        public Favorite createFromParcel(Parcel in) {
            return new Favorite(in);
        }

        @Override
        public Favorite[] newArray(int size) {
            return new Favorite[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel writes them, so adding or moving a field
     * means changing both methods. Status is rebuilt by ordinal, so reordering the FEATURED_STATUS
     * constants would map stored values to other statuses.
     */
    protected Favorite(Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.image = in.readString();
        this.order = in.readInt();
        this.action = in.readString();
        this.parameters = in.readString();
        this.status = FEATURED_STATUS.values()[in.readInt()];
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public FEATURED_STATUS getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }

    public int getOrder() {
        return order;
    }

    public String getAction() {
        return action;
    }

    public String getParameters() {
        return parameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(image);
        out.writeInt(order);
        out.writeString(action);
        out.writeString(parameters);
        // status must be non-null here, since ordinal() is called on it. The int written is the
        // index that the Parcel constructor reads back into FEATURED_STATUS.values().
        out.writeInt(status.ordinal());
    }
}
