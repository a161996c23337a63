/*
 * Holds the values given to its constructor and never changes them afterwards: every field is
 * final and is read only through the getters. Nothing here derives one value from another, so
 * callers must supply a total that matches the star counts and a rating on their own scale.
 */
package com.draroren.minutocarreira.authenticated.shop;

/**
 * Rating summary of a shop item: the average rating and how many reviews gave each number of
 * stars, with their total.
 */
public class Review {

    /**
     * The average is stored as given, with no range applied.
     */
    private final float rating;
    private final int oneStars;
    private final int twoStars;
    private final int threeStars;
    private final int fourStars;
    private final int fiveStars;
    /**
     * total is passed in separately rather than summed here, so counts 2, 0, 1, 3, 4 are kept next
     * to whatever total the caller sends.
     */
    private final int total;

    public Review(float rating, int oneStars, int twoStars, int threeStars, int fourStars, int fiveStars, int total) {
        this.rating = rating;
        this.oneStars = oneStars;
        this.twoStars = twoStars;
        this.threeStars = threeStars;
        this.fourStars = fourStars;
        this.fiveStars = fiveStars;
        this.total = total;
    }

    public float getRating() {
        return rating;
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
