/*
 * Body of a content review: an int rating with a title and comment text, serialized under
 * "rating", "title" and "comments". The rating's range is not checked, and null strings are kept
 * as given.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

public class ReviewPayload {
    @SerializedName("rating")
    private final int rating;
    @SerializedName("title")
    private final String title;
    @SerializedName("comments")
    private final String comments;

    public ReviewPayload(int rating, String title, String comments) {
        this.rating = rating;
        this.title = title;
        this.comments = comments;
    }

    public int getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public String getComments() {
        return comments;
    }
}
