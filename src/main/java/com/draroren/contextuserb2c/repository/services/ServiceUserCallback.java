package com.draroren.contextuserb2c.repository.services;

import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServiceCallback;

import rx.subjects.PublishSubject;

/**
 * The user context's callback for its service calls, typed by the call's own payload class so it
 * fits Call<P>.enqueue. The handling is the shared ServiceCallback's: the payload's toObject result
 * (or its ServicesErrorException) on success, the backend error read with payloadClass from the
 * body of a failed call, and a network error when the server could not be reached.
 */
public class ServiceUserCallback<T, P extends BaseResponsePayload<T>> extends ServiceCallback<T, P> {

    /**
     * payloadClass must be the same class as P, e.g. ResetPasswordResponsePayload.class for a
     * Call<ResetPasswordResponsePayload>. The subject then receives T, here a Boolean.
     */
    public ServiceUserCallback(PublishSubject<T> subject, Class<P> payloadClass) {
        super(subject, payloadClass);
    }
}
