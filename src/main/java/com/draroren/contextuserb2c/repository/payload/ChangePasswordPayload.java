package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the change password call; the user is named by the token in the path.
 */
public class ChangePasswordPayload {

    /**
     * Gson takes the JSON keys from these annotations. Renaming a Java field leaves the request
     * unchanged, while editing an annotation string changes it.
     */
    @SerializedName("oldPassword")
    private final String oldPassword;

    @SerializedName("newPassword")
    private final String newPassword;

    public ChangePasswordPayload(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
