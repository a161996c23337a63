package com.draroren.content.base.repository.payload;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.services.ServicesErrorException;

/**
 * Base of every backend response: a result flag, a readable message and, when the call failed, an
 * error code such as "User.NOT_FOUND". The same three fields come in the body of failed calls (HTTP
 * 4xx/5xx). Subclasses turn the rest of the body into the model T in toObject.
 */
public abstract class BaseResponsePayload<T> {

    /**
     * These SerializedName values are the backend's JSON keys. The Java field names can change
     * freely, but these strings cannot without breaking parsing of every response.
     */
    @SerializedName("result")
    private final boolean result;

    @SerializedName("message")
    private final String message;

    @SerializedName("error")
    private final String error;

    public BaseResponsePayload(boolean result, String message, String error) {
        this.result = result;
        this.message = message;
        this.error = error;
    }

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    /**
     * Throws the backend's error when the response carries an error code; a response without one
     * is accepted even when its result flag is false.
     */
    public boolean isOk() throws ServicesErrorException {
        // An empty error string counts as no error, the same as null. The result flag is not
        // looked at here, so a body of result=false with no error code still passes.
        if (!TextUtils.isEmpty(error)) {
            throw new ServicesErrorException(message, error);
        }
        // The returned value is always true. Callers use this method only for its exception.
        return true;
    }

    /**
     * The model the response stands for; the parameters are whatever the repository hands in.
     */
    public abstract T toObject(String... parameters) throws ServicesErrorException;
}
