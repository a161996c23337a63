package com.draroren.contentsync;

/**
 * Posted on the app's otto bus when a sync ends; ok is false when the sync failed or could not
 * run (offline, logged out, device key not set).
 */
public class SyncEvent {

    private final boolean ok;

    /**
     * Only the outcome travels. The reason for a failure is not carried.
     */
    public SyncEvent(boolean ok) {
        this.ok = ok;
    }

    public boolean isOk() {
        return ok;
    }
}
