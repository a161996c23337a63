/*
 * Read-only holder for the star counters received from the server: the annotated keys fill the
 * final fields, and the getters expose them unchanged. Unlike the other receive payloads here, it
 * has no toObject and carries no average rating.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped review counters: how many reviews gave each number of stars, and their total.
 */
public class ReviewRatePayload {

    @SerializedName("oneStars")
    private final int oneStars;

    @SerializedName("twoStars")
    private final int twoStars;

    @SerializedName("threeStars")
    private final int threeStars;

    @SerializedName("fourStars")
    private final int fourStars;

    @SerializedName("fiveStars")
    private final int fiveStars;

    /**
     * total is read from its own JSON key and is not computed from the five counts; if the server
     * sends a total that differs from their sum, both are kept as received.
     */
    @SerializedName("total")
    private final int total;

    public ReviewRatePayload(int oneStars, int twoStars, int threeStars, int fourStars, int fiveStars, int total) {
        this.oneStars = oneStars;
        this.twoStars = twoStars;
        this.threeStars = threeStars;
        this.fourStars = fourStars;
        this.fiveStars = fiveStars;
        this.total = total;
    }

    public int getOneStars() {
        return oneStars;
    }

    public int getTwoStars() {
        return twoStars;
    }

    public int getThreeStars() {
        return threeStars;
    }

    public int getFourStars() {
        return fourStars;
    }

    public int getFiveStars() {
        return fiveStars;
    }

    public int getTotal() {
        return total;
    }
}
