/*
 * Nested user object inside the profile check response, read by Gson from the keys in each
 * @SerializedName and converted into a User by toObject. ProfileResponsePayload calls toObject and
 * passes its own optional parameters, which are ignored here.
 */
package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.contextuserb2c.model.User;

public class SimpleUserResponsePayload {

    @SerializedName("name")
    private final String name;

    @SerializedName("login")
    private final String login;

    @SerializedName("profileImage")
    private final String profileImage;

    @SerializedName("additionalAttribute1")
    private final String additionalAttribute1;

    @SerializedName("additionalAttribute2")
    private final String additionalAttribute2;

    /**
     * The JSON key "ddd" lands in phoneDDD, and further down "msisdn" lands in phoneNumber, so the
     * Java names differ from the wire names.
     */
    @SerializedName("ddd")
    private final String phoneDDD;

    @SerializedName("msisdn")
    private final String phoneNumber;

    @SerializedName("email")
    private final String email;

    /**
     * This boolean and changePassword read as false when the JSON omits them, which is the
     * primitive default.
     */
    @SerializedName("firstAccess")
    private final boolean firstAccess;

    @SerializedName("changePassword")
    private final boolean changePassword;

    @SerializedName("document")
    private final String document;

    public SimpleUserResponsePayload(String name, String login, String profileImage, String additionalAttribute1, String additionalAttribute2, String phoneDDD, String phoneNumber, String email, boolean firstAccess, boolean changePassword, String document) {
        this.name = name;
        this.login = login;
        this.profileImage = profileImage;
        this.additionalAttribute1 = additionalAttribute1;
        this.additionalAttribute2 = additionalAttribute2;
        this.phoneDDD = phoneDDD;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.firstAccess = firstAccess;
        this.changePassword = changePassword;
        this.document = document;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getAdditionalAttribute1() {
        return additionalAttribute1;
    }

    public String getAdditionalAttribute2() {
        return additionalAttribute2;
    }

    public String getPhoneDDD() {
        return phoneDDD;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public boolean isFirstAccess() {
        return firstAccess;
    }

    public boolean isChangePassword() {
        return changePassword;
    }

    public String getDocument() {
        return document;
    }

    /**
     * Builds the full User from the payload fields and sets the constructor's remaining positions
     * to null or 0; optionalParameters is not used.
     */
    public User toObject(String... optionalParameters) throws ServicesErrorException {
        try {
            // The nulls and zeros fill User constructor slots this payload has no data for.
            // Argument order must match that constructor exactly, because most parameters are
            // Strings and a swap would still compile.
            return new User(null, null, name, login, profileImage, additionalAttribute1, additionalAttribute2, 0, 0, null, phoneDDD, phoneNumber, email, firstAccess, changePassword, null, document);
        } catch (Exception e) {
            // Any exception from the User constructor is printed and swallowed, and the method
            // then returns null instead of throwing.
            e.printStackTrace();
        }

        return null;
    }
}
