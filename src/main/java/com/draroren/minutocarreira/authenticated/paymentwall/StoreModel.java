/*
 * Immutable data for one row of the store list: title, content text, an icon URL, a type that
 * picks the row layout in StoreAdapter, and a listener the adapter calls when a press on the row
 * ends.
 */
package com.draroren.minutocarreira.authenticated.paymentwall;

public class StoreModel {

    private String mIconUrl;
    private CharSequence mTitle;
    private CharSequence mContent;
    private PaymentWallStoreButtonListener mListener;
    private PaymentwallStoreType mType;

    public StoreModel(PaymentwallStoreType type, String iconUrl, CharSequence title, CharSequence content, PaymentWallStoreButtonListener listener) {

        mIconUrl = iconUrl;
        mTitle = title;
        mContent = content;
        mListener = listener;
        mType = type;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public PaymentWallStoreButtonListener getListener() {
        return mListener;
    }

    public PaymentwallStoreType getType() {
        return mType;
    }

    /**
     * Called by StoreAdapter on ACTION_UP over the row, never on a cancelled press.
     */
    public interface PaymentWallStoreButtonListener {

        void onActionUp();
    }

    public enum PaymentwallStoreType {
        STORE,
        SUBSCRIBED
    }
}
