/*
 * Holds one authentication method read from JSON by Gson, keyed by the @SerializedName names, and
 * turns it into an AuthenticationMethods model through toObject(). The only value adjusted on the
 * way is root, a boxed Boolean so that an absent key can be told apart from false; both isRoot()
 * and toObject() read absent as true.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.flavor.model.AuthenticationMethods;

public class AuthenticationMethodsResponsePayload {

    @SerializedName("id")
    private final int id;

    @SerializedName("name")
    private final String name;

    @SerializedName("image")
    private final String image;

    @SerializedName("action")
    private final String action;

    @SerializedName("actionParams")
    private final String actionParam;

    @SerializedName("needSignUp")
    private final boolean signUpRequired;

    @SerializedName("order")
    private final int order;

    /**
     * Boxed so that Gson leaves it null when "root" is missing from the JSON; the primitive
     * constructor parameter can never produce that null.
     */
    @SerializedName("root")
    private final Boolean root;

    public AuthenticationMethodsResponsePayload(final int id, final String name, final String image, final String action, final String actionParam, final boolean signUpRequired, final int order, final boolean root) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.action = action;
        this.actionParam = actionParam;
        this.signUpRequired = signUpRequired;
        this.order = order;
        this.root = root;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getAction() {
        return action;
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
        // a missing "root" value counts as root, as in toObject()
        return root == null || root;
    }

    public AuthenticationMethods toObject() {
        // Arguments go as id, name, action, image, so action comes before image here, unlike the
        // field order above.
        return new AuthenticationMethods(
                id,
                name,
                action,
                image,
                actionParam,
                signUpRequired,
                order,
                root == null ? true : root
        );
    }
}
