/*
 * Sends the app's sync JSON to the sync endpoint and turns the raw answer into whatever the app's
 * parser class builds. sync() makes the request body, gets a new service from SyncApi, enqueues
 * the call and returns a subject. SyncCallback later feeds that subject with one value and
 * completion, or with a single error. The app id, device and language in the path are read from
 * ContextInfo when sync is called. The token goes both into the path and, with the user id, into
 * the parser's toObject.
 */
package com.draroren.contentsync.repository.services;

import android.accounts.NetworkErrorException;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.api.ContentApi;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.contentsync.api.SyncApi;
import com.draroren.contentsync.api.SyncServices;
import com.draroren.contentsync.repository.SyncRepository;
import com.draroren.contentsync.repository.payload.SyncPayloadInterface;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Fires the sync request at once and returns a PublishSubject fed when the answer arrives, so the
 * caller must subscribe right away.
 */
public class ServiceSyncRepository implements SyncRepository {

    /**
     * Media type of the posted body; the payload JSON is sent as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public <T> Observable<T> sync(final String token, final String userId, final SyncPayloadInterface syncPayload,
                                  final Class<? extends BaseResponsePayload> parserClass) {
        final PublishSubject<T> publishSubject = PublishSubject.create();
        // A null payload still sends a valid body, the empty JSON object "{}".
        RequestBody body = RequestBody.create(JSON, syncPayload != null ? syncPayload.toJson() : "{}");
        SyncServices services = SyncApi.getServices();
        // enqueue returns at once; the answer or failure reaches SyncCallback later.
        services.sync(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), token, body)
                .enqueue(new SyncCallback<T>(publishSubject, parserClass, token, userId));
        return publishSubject;
    }

    /**
     * Parses the answer, success or error status alike, into the parser class and emits what its
     * toObject(token, userId) builds. An unreadable answer or a failed request ends in an error.
     */
    private static class SyncCallback<T> implements Callback<ResponseBody> {

        private final PublishSubject<T> publishSubject;
        private final Class<? extends BaseResponsePayload> parserClass;
        private final String token;
        private final String userId;

        SyncCallback(PublishSubject<T> publishSubject, Class<? extends BaseResponsePayload> parserClass, String token, String userId) {
            this.publishSubject = publishSubject;
            this.parserClass = parserClass;
            this.token = token;
            this.userId = userId;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                // Error statuses are read too, so an error body the parser class understands is
                // turned into its object rather than dropped.
                ResponseBody responseBody = response.isSuccessful() ? response.body() : response.errorBody();
                String json = responseBody != null ? responseBody.string() : null;
                // A missing or empty body gives no payload and ends in the error below.
                BaseResponsePayload payload = json == null || json.isEmpty() ? null : ContentApi.getGson().fromJson(json, parserClass);
                if (payload == null) {
                    // The error carries the HTTP status as text and its reason, e.g. "500" and the
                    // server's message.
                    publishSubject.onError(new ServicesErrorException(String.valueOf(response.code()), response.message()));
                    return;
                }
                // Parameters as the parsers read them: the token first, then the user id.
                publishSubject.onNext((T) payload.toObject(token, userId));
                // Completion follows the single value, so each sync emits at most one object.
                publishSubject.onCompleted();
            } catch (ServicesErrorException e) {
                // A ServicesErrorException thrown by toObject reaches the subscriber as it is,
                // without being logged.
                publishSubject.onError(e);
            } catch (Exception e) {
                // Anything else, such as a failure reading the body or malformed JSON, is logged
                // and then passed on unchanged.
                e.printStackTrace();
                publishSubject.onError(e);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A request that got no answer (no connection, timeout) becomes a
            // NetworkErrorException, so subscribers can tell it apart from a server's error
            // answer.
            publishSubject.onError(new NetworkErrorException(t));
        }
    }
}
