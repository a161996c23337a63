package com.draroren.content.base.repository.services;

/**
 * An error the backend reported in a response: a readable message and an error code such as
 * "User.NOT_FOUND" (see SERVICES_ERROR).
 */
public class ServicesErrorException extends Exception {

    private final String errorDetailString;

    public ServicesErrorException(String message, String errorDetail) {
        super(message);
        // errorDetail may be null; ServiceCallback passes null when a failed call's body carried
        // no error code.
        this.errorDetailString = errorDetail;
    }

    /**
     * The error code mapped to its constant; UNKNOWN for codes that SERVICES_ERROR does not list.
     */
    public SERVICES_ERROR getErrorDetail() {
        return SERVICES_ERROR.getEnum(errorDetailString);
    }

    /**
     * The error code as the backend sent it; an empty string when it sent none, never null.
     */
    public String getErrorDetailString() {
        // Callers can compare this result without a null check.
        return errorDetailString == null ? "" : errorDetailString;
    }
}
