package com.draroren.contextinapp.billing;

import com.draroren.contextinapp.model.InAppItem;

/**
 * A store connection that can buy an in-app item and restore earlier purchases; results go to the
 * listener the implementation was built with.
 */
public interface Billing {

    /**
     * Connects to the store; call again after onDestroy to reconnect.
     */
    void onStart();

    /**
     * Releases the store connection.
     */
    void onDestroy();

    /**
     * The outcome reaches the listener, not the caller.
     */
    void buyItem(InAppItem inAppItem);

    /**
     * type selects subscriptions or one-time purchases.
     */
    void restore(IN_APP_TYPE type);
}
