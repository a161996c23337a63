/*
 * Holds an average rating and a star-count breakdown from JSON and converts them into a Review.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.minutocarreira.authenticated.shop.Review;

public class ReviewPayload {

    @SerializedName("rating")
    private final float rating;

    @SerializedName("counters")
    private final ReviewRatePayload counters;

    public ReviewPayload(float rating, ReviewRatePayload counters) {
        this.rating = rating;
        this.counters = counters;
    }

    public float getRating() {
        return rating;
    }

    public ReviewRatePayload getCounters() {
        return counters;
    }

    public Review toObject() {

        // No review is built when counters is missing or its total is 0, so callers get null for
        // items with no ratings. Otherwise the rating, the five star counts and the total are
        // copied across.
        if (counters == null || counters.getTotal() == 0) {
            return null;
        }

        return new Review(
                rating,
                counters.getOneStars(),
                counters.getTwoStars(),
                counters.getThreeStars(),
                counters.getFourStars(),
                counters.getFiveStars(),
                counters.getTotal()
        );

    }

}
