package com.draroren.contextuserb2c.repository.services;

import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServiceCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.subjects.PublishSubject;

/**
 * The user context's callback for its service calls, typed by the call's own payload class so it
 * fits Call<P>.enqueue. The handling is the shared ServiceCallback's: the payload's toObject result
 * (or its ServicesErrorException) on success, the backend error read with payloadClass from the
 * body of a failed call, and a network error when the server could not be reached.
 */
public class ServiceUserCallback<T, P extends BaseResponsePayload<T>> implements Callback<P> {

    private final Callback<P> delegate;

    @SuppressWarnings("unchecked")
    public ServiceUserCallback(PublishSubject<T> subject, Class<P> payloadClass) {
        // P is a BaseResponsePayload<T>, so the shared callback reads exactly what Retrofit hands
        // to this one.
        this.delegate = (Callback<P>) (Callback<?>) new ServiceCallback<>(subject, payloadClass);
    }

    @Override
    public void onResponse(Call<P> call, Response<P> response) {
        delegate.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<P> call, Throwable t) {
        delegate.onFailure(call, t);
    }
}
