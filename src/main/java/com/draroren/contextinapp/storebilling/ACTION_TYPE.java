/*
 * Tells StoreBilling whether the current flow restores owned purchases or buys a new item.
 */
package com.draroren.contextinapp.storebilling;

public enum ACTION_TYPE {
    RESTORE,
    BUYING
}
