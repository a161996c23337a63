/*
 * Carries one authentication method's values as an immutable object that Android can pass between
 * components as a Parcelable. Fields are set once, either by the constructor or by reading a
 * Parcel, and writeToParcel writes them in the same order the Parcel constructor reads them back.
 */
package com.draroren.flavor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.base.BaseAuthenticationMethods;

public class AuthenticationMethods extends BaseAuthenticationMethods implements Parcelable {

    private final int id;
    private final String name;
    private final String action;
    private final String image;
    private final String actionParam;
    private final boolean signUpRequired;
    private final int order;
    private final boolean root;

    public AuthenticationMethods(int id, String name, String action, String image, String actionParam, boolean signUpRequired, int order, boolean root) {
        this.id = id;
        this.name = name;
        this.action = action;
        this.image = image;
        this.actionParam = actionParam;
        this.signUpRequired = signUpRequired;
        this.order = order;
        this.root = root;
    }

    /**
     * Reads in exactly the order writeToParcel writes, and changing one side without the other
     * shifts every later field. A boolean is rebuilt from one byte, where any non-zero value means
     * true.
     */
    protected AuthenticationMethods(Parcel in) {
        id = in.readInt();
        name = in.readString();
        action = in.readString();
        image = in.readString();
        actionParam = in.readString();
        signUpRequired = in.readByte() != 0;
        order = in.readInt();
        root = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public String getImage() {
        return image;
    }

    public String getActionParam() {
        return actionParam;
    }

    public boolean isSignUpRequired() {
        return signUpRequired;
    }

    public int getOrder() {
        return order;
    }

    public boolean isRoot() {
        return root;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(action);
        dest.writeString(image);
        dest.writeString(actionParam);
        // A boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (signUpRequired ? 1 : 0));
        dest.writeInt(order);
        dest.writeByte((byte) (root ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel and to size
     * arrays of them.
     */
    public static final Creator<AuthenticationMethods> CREATOR = new Creator<AuthenticationMethods>() {
        @Override
        public AuthenticationMethods createFromParcel(Parcel in) {
            return new AuthenticationMethods(in);
        }

        @Override
        public AuthenticationMethods[] newArray(int size) {
            return new AuthenticationMethods[size];
        }
    };
}
