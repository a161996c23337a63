/*
 * Immutable feedback record mapped from JSON. It holds a numeric rating, a numeric recommendation
 * value, an email address, a free-text question and a contact flag. Values are stored as given and
 * only read back through getters.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

public class FeedbackPayload {

    @SerializedName("rating")
    private final int rating;

    @SerializedName("recommendation")
    private final int recommendation;

    @SerializedName("email")
    private final String email;

    @SerializedName("question")
    private final String question;

    /**
     * Mapped from the key contact and read through isContact, following the usual getter
     * convention for booleans.
     */
    @SerializedName("contact")
    private final boolean contact;

    public FeedbackPayload(int rating, int recommendation, String email, String question, boolean contact) {
        this.rating = rating;
        this.recommendation = recommendation;
        this.email = email;
        this.question = question;
        this.contact = contact;
    }

    public int getRating() {
        return rating;
    }

    public int getRecommendation() {
        return recommendation;
    }

    public String getEmail() {
        return email;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isContact() {
        return contact;
    }

}
