package com.draroren.content.base.repository.services;

import android.accounts.NetworkErrorException;
import android.util.Log;

import com.draroren.content.base.api.ContentApi;
import com.draroren.content.base.repository.payload.BaseResponsePayload;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.subjects.PublishSubject;

/**
 * Hands a Retrofit response on to a repository's subject: the payload's toObject on success (or
 * the ServicesErrorException it throws), a ServicesErrorException read from the body of a failed
 * call (HTTP 4xx/5xx), and a NetworkErrorException when the server could not be reached.
 * <p>
 * T is the model the subject emits, P the call's payload type. The success body is parsed by
 * Retrofit's converter as P; payloadClass is only used to read the error fields (those of
 * BaseResponsePayload) out of the body of a failed call, so any payload class will do for that.
 */
public class ServiceCallback<T, P extends BaseResponsePayload<T>> implements Callback<P> {

    private static final String TAG = "ServiceCallback";

    private final PublishSubject<T> subject;
    /**
     * When this is null, a failed call's body is never read, and only the HTTP status is reported.
     */
    private final Class<? extends BaseResponsePayload> payloadClass;

    public ServiceCallback(PublishSubject<T> subject, Class<? extends BaseResponsePayload> payloadClass) {
        this.subject = subject;
        this.payloadClass = payloadClass;
    }

    @Override
    public void onResponse(Call<P> call, Response<P> response) {
        // A 2xx with no body (e.g. 204) also takes the else branch. There errorBody is null, so it
        // becomes ServicesErrorException "HTTP 204 No Content".
        if (response.isSuccessful() && response.body() != null) {
            T object;
            try {
                // The payloads' toObject runs isOk first, so an error code inside a 2xx body also
                // ends in onError.
                object = response.body().toObject();
            } catch (ServicesErrorException e) {
                subject.onError(e);
                return;
            } catch (Exception e) {
                Log.e(TAG, "Could not read the response of " + call.request().url(), e);
                subject.onError(e);
                return;
            }
            // A null model (e.g. a download answer without url) is emitted as it is.
            subject.onNext(object);
            // Each response completes the subject, so a subject serves exactly one call.
            subject.onCompleted();
        } else {
            subject.onError(readError(response));
        }
    }

    @Override
    public void onFailure(Call<P> call, Throwable t) {
        Log.e(TAG, "Request failed: " + call.request().url(), t);
        // Only a transport failure means "no connection"; a body Retrofit could not convert is
        // passed on as it is.
        subject.onError(t instanceof IOException ? new NetworkErrorException(t) : t);
    }

    /**
     * The backend's error from the body of a failed call; when the body carries none, a
     * ServicesErrorException with the HTTP status as message and no error code.
     */
    private Throwable readError(Response<?> response) {
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null && payloadClass != null) {
            try {
                // string() consumes the body, which can be read only once.
                BaseResponsePayload<?> payload = ContentApi.getGson().fromJson(errorBody.string(), payloadClass);
                if (payload != null) {
                    // If there is no error code in the body, nothing is thrown, and control falls
                    // through to the HTTP fallback below.
                    payload.isOk();
                }
            } catch (ServicesErrorException e) {
                return e;
            } catch (Exception e) {
                Log.w(TAG, "Could not read the error body", e);
            }
        }
        // E.g. "HTTP 500 Internal Server Error". A null code makes getErrorDetailString return "".
        return new ServicesErrorException("HTTP " + response.code() + " " + response.message(), null);
    }
}
