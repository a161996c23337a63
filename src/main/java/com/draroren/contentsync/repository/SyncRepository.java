package com.draroren.contentsync.repository;

import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.contentsync.repository.payload.SyncPayloadInterface;

import rx.Observable;

/**
 * Sends the pending changes up and receives the user's whole context back.
 */
public interface SyncRepository {

    /**
     * The answer is parsed into parserClass, whose toObject(token, userId) builds the emitted
     * context; a server error arrives as a ServicesErrorException.
     */
    <T> Observable<T> sync(final String token, final String userId, final SyncPayloadInterface syncPayload,
                           final Class<? extends BaseResponsePayload> parserClass);
}
