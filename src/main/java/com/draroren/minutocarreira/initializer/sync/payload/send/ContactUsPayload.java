/*
 * Request body for the contact form, built once from the three strings. The annotations name the
 * JSON keys they are written under, and the getters return the values as given.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the contact form: sender name, sender e-mail and the message.
 */
public class ContactUsPayload {
    @SerializedName("name")
    private final String name;

    /**
     * The address is stored as entered; its format is not checked here.
     */
    @SerializedName("email")
    private final String email;

    @SerializedName("message")
    private final String message;

    public ContactUsPayload(String name, String email, String message) {
        this.name = name;
        this.email = email;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }
}
