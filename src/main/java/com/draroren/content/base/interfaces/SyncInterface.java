package com.draroren.content.base.interfaces;

import rx.Observable;

/**
 * Synchronization of the local stores with the server. sync and forceSync report through the
 * returned stream; syncAsync reports through the bus.
 */
public interface SyncInterface {

    /**
     * Emits true when the server answered with a context and it was stored.
     */
    Observable<Boolean> sync();

    /**
     * Forgets the last update time, so the next sync fetches everything again.
     */
    Observable<Boolean> forceSync();

    /**
     * Starts a sync in the background unless one is already running.
     */
    void syncAsync();

    boolean isSyncing();

    void clearDatabase();
}
