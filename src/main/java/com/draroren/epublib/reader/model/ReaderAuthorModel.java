/*
 * Holds an author's first and last name, fixed at construction and returned unchanged by the
 * getters.
 */
package com.draroren.epublib.reader.model;

import java.io.Serializable;

public class ReaderAuthorModel implements Serializable {

    private final String mFirstName;

    private final String mLastName;

    public ReaderAuthorModel(String firstName, String lastName) {

        mFirstName = firstName;
        mLastName = lastName;
    }

    /**
     * For a last name alone; the first name becomes an empty string, not null.
     */
    public ReaderAuthorModel(String lastName) {

        mFirstName = "";
        mLastName = lastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }
}
