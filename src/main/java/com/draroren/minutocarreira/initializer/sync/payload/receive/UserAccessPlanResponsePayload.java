/*
 * Gson holder for the access plan block of a user response. The type string selects which
 * AccessPlan subclass UserResponsePayload builds, display name and description go into every
 * variant, and details supplies the extra fields.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

public class UserAccessPlanResponsePayload {

    @SerializedName("type")
    private final String type;

    @SerializedName("displayname")
    private final String displayName;

    @SerializedName("description")
    private final String description;

    /**
     * May be null; the BUNDLE and SUBSCRIPTION branches of UserResponsePayload then fall back to
     * empty values.
     */
    @SerializedName("details")
    private final UserAccessPlanDetailsResponsePayload details;


    public UserAccessPlanResponsePayload(String type, String displayName, String description, UserAccessPlanDetailsResponsePayload details) {
        this.type = type;
        this.displayName = displayName;
        this.description = description;
        this.details = details;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public UserAccessPlanDetailsResponsePayload getDetails() {
        return details;
    }
}
