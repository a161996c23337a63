package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the profile change call. Its only caller (ProfileEditActivity) sends the new
 * user name, although the repository names the argument cpf.
 */
public class ChangeProfilePayload {

    /**
     * The value always goes under "name", whatever the caller calls the argument.
     */
    @SerializedName("name")
    private final String name;

    public ChangeProfilePayload(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
