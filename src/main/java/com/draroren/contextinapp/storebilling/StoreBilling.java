/*
 * Runs Google Play purchases and restores through the Play Billing client and reports each outcome
 * to a StoreBillingListener. Construction connects the client at once. When setup succeeds, the
 * listener hears that the service is ready, and a purchase-history query decides whether a trial
 * is offered. buyItem looks up the item's SKU details and launches the purchase flow, while
 * restore reads the owned subscriptions. Both paths end in handlePurchase, which sends the
 * purchase to the server, stores the returned user token, syncs, and then acknowledges the
 * purchase if needed. The actionType field, set at the start of each flow, decides whether results
 * go to the billing callbacks or the restore callbacks.
 */
package com.draroren.contextinapp.storebilling;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.draroren.content.base.ContextInfo;
import com.draroren.contextinapp.R;
import com.draroren.contextinapp.billing.Billing;
import com.draroren.contextinapp.billing.IN_APP_TYPE;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextinapp.repository.Repository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Implements StoreBillingListener itself, so success and error outcomes can log an analytics event
 * here before they are forwarded to the outer listener.
 */
public class StoreBilling implements Billing, StoreBillingListener, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Built once in onStart, which the constructor calls, so it is non-null after construction.
     */
    private BillingClient billingClient;
    private StoreBillingListener listener;
    private Activity activity;
    /**
     * The item of the current purchase, set by buyItem and read by startBilling and its
     * asynchronous SKU callback.
     */
    private InAppItem inAppItem;
    /**
     * Stays null until buyItem or restore runs. A switch on a null enum throws
     * NullPointerException, so one of them must run before any callback that switches on this
     * field.
     */
    private ACTION_TYPE actionType;

    /**
     * Private, so instances come only from storeBillingFromActivity. Calling onStart here starts
     * the billing connection as soon as the object exists.
     */
    private StoreBilling(Activity activity, StoreBillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        onStart();
    }

    public static StoreBilling storeBillingFromActivity(Activity activity, StoreBillingListener listener) {
        return new StoreBilling(activity, listener);
    }

    @Override
    public void buyItem(InAppItem inAppItem) {
        // A null item is reported as a billing error with the not-supported message, and
        // actionType is left unchanged.
        if (inAppItem == null) {
            onStoreBillingError(activity.getString(R.string.inapp_subscription_not_support));
            return;
        }

        actionType = ACTION_TYPE.BUYING;

        // The analytics event is best-effort: a JSONException from building its properties is
        // swallowed and the purchase goes on.
        try {
            JSONObject props = new JSONObject().put("code", inAppItem.getCode()).put("store", "google");
            ContextInfo.getInstance().getEventsManager().trackEvent("SUBSCRIPTION_START", props);
        } catch (JSONException ignore) {
        }

        // Object types 3 and 2 are bought as subscriptions and any other type as a one-time
        // purchase; for example, type 2 gives BILLING_TYPE_SUBSCRIPTION and type 1 gives
        // BILLING_TYPE_PURCHASE.
        IN_APP_TYPE type = inAppItem.getObject().getType() == 3 || inAppItem.getObject().getType() == 2 ? IN_APP_TYPE.BILLING_TYPE_SUBSCRIPTION : IN_APP_TYPE.BILLING_TYPE_PURCHASE;

        // Stored before startBilling because the asynchronous SKU callback compares the returned
        // SKUs against this field.
        this.inAppItem = inAppItem;
        startBilling(type);
    }

    @Override
    public void restore(IN_APP_TYPE type) {
        // The type argument is not used, and only subscription purchases are queried.
        actionType = ACTION_TYPE.RESTORE;
        Purchase.PurchasesResult purchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

        // A missing or empty purchase list is reported as the invalid-user restore error, which
        // onStoreRestoreError does not log as a failed restore.
        if (purchases != null && purchases.getPurchasesList() != null && !purchases.getPurchasesList().isEmpty()) {
            try {
                JSONObject props = new JSONObject().put("store", "google");
                ContextInfo.getInstance().getEventsManager().trackEvent("SUBSCRIPTION_RESTORE_START", props);
            } catch (JSONException ignore) {
            }

            // Each owned purchase is handled on its own, so the listener can receive one result
            // for each purchase.
            for (Purchase purchase : purchases.getPurchasesList()) {
                handlePurchase(purchase);
            }
        } else {
            onStoreRestoreError(activity.getString(R.string.inapp_purchase_invalid_user));
        }
    }

    /**
     * Requests details for the single SKU of inAppItem and launches the Play flow when it is
     * found; inAppItem must already be set and billingClient connected.
     */
    private void startBilling(IN_APP_TYPE type) {
        List<String> skuList = new ArrayList<>();
        skuList.add(inAppItem.getCode());

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList);

        if (type.equals(IN_APP_TYPE.BILLING_TYPE_SUBSCRIPTION)) {
            skuDetailsParams.setType(BillingClient.SkuType.SUBS);
        } else {
            skuDetailsParams.setType(BillingClient.SkuType.INAPP);
        }

        // Runs asynchronously, and when skuDetailsList is null nothing at all is reported to the
        // listener.
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), (billingResult, skuDetailsList) -> {
            if (skuDetailsList != null) {
                boolean wasFound = false;
                for (SkuDetails skuDetail : skuDetailsList) {
                    if (skuDetail.getSku().equals(inAppItem.getCode())) {
                        wasFound = true;

                        // The SUBSCRIPTIONS feature is checked for one-time purchases too, so on a
                        // device without subscription support neither kind of flow starts.
                        if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetail)
                                    .setObfuscatedAccountId(ContextInfo.getInstance().getBaseManager().getDeveloperPayload())
                                    .build();
                            // The outcome of the flow is not read here; Play delivers it to
                            // onPurchasesUpdated because this object is the client's purchases
                            // listener.
                            billingClient.launchBillingFlow(activity, flowParams);
                        } else {
                            onStoreBillingError(activity.getString(R.string.inapp_subscription_not_support));
                        }

                        // Stops at the first matching SKU, so the flow is launched at most once
                        // for each call.
                        break;
                    }
                }

                if (!wasFound) {
                    onStoreBillingError(activity.getString(R.string.inapp_subscription_error_not_found));
                }
            }
        });
    }

    @Override
    public void onStart() {
        // The Billing library requires enablePendingPurchases before build, and setListener routes
        // purchase updates to onPurchasesUpdated.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        // If the client is already connected, setup counts as finished at once; otherwise
        // onBillingSetupFinished reports readiness when the connection completes.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        } else {
            onStoreServiceInitialized();
        }
    }

    /**
     * Sends the purchase to the server, then stores the returned string as the user token, then
     * syncs, and runs onComplete only when the sync reports true. A failure at any of the three
     * steps goes to onError.
     */
    private void sendDataToServer(String productId, String purchaseToken, String orderId, Runnable onComplete) {
        Repository.with().forInApp().subscribeOnPlayStore(ContextInfo.getInstance().getUserManager().getUser().getToken(),
                "", productId, purchaseToken, null, orderId).subscribe(onServerSentSubscribe(onComplete), onError());
    }

    /**
     * The server's reply string is used as the user's new token.
     */
    private Action1<String> onServerSentSubscribe(Runnable onComplete) {
        return token -> {
            ContextInfo.getInstance().getUserManager().setUserToken(token).subscribe(onTokenUpdate(onComplete), onError());
        };
    }

    private Action1<Boolean> onTokenUpdate(Runnable onComplete) {
        return ok -> {
            ContextInfo.getInstance().getSyncManager().sync().subscribe(onSyncSubscribe(onComplete), onError());
        };
    }

    /**
     * A false sync result ends the chain quietly: onComplete does not run and no error is
     * reported.
     */
    private Action1<Boolean> onSyncSubscribe(Runnable onComplete) {
        return ok -> {
            if (ok) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        };
    }

    /**
     * Shared by every step of the server chain, so any failure shows only the generic default
     * message, routed to the restore or billing callback by actionType.
     */
    private Action1<Throwable> onError() {
        return throwable -> {
            switch (actionType) {
                case RESTORE:
                    onStoreRestoreError(activity.getString(R.string.inapp_subscription_error_default));
                    break;
                case BUYING:
                default: {
                    onStoreBillingError(activity.getString(R.string.inapp_subscription_error_default));
                    break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Only a client that reports ready is disconnected.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * Logs a subscribed result before forwarding; with a null listener only the event is logged.
     */
    @Override
    public void onStoreBillingSuccess(InAppItem inAppItem) {
        try {
            JSONObject props = new JSONObject().put("result", "subscribed");
            ContextInfo.getInstance().getEventsManager().trackEvent("SUBSCRIPTION_RESULT", props);
        } catch (JSONException ignore) {
        }

        if (listener != null) {
            listener.onStoreBillingSuccess(inAppItem);
        }
    }

    @Override
    public void onStoreRestoreSuccess(InAppItem inAppItem) {
        try {
            JSONObject props = new JSONObject().put("result", "restored");
            ContextInfo.getInstance().getEventsManager().trackEvent("SUBSCRIPTION_RESTORE_RESULT", props);
        } catch (JSONException ignore) {
        }

        if (listener != null) {
            listener.onStoreRestoreSuccess(inAppItem);
        }
    }

    @Override
    public void onStoreRestoreError(String message) {
        // The invalid-user message means there was nothing to restore, so it is not logged as a
        // failed restore. The match is made by comparing message text.
        if (!message.equals(activity.getString(R.string.inapp_purchase_invalid_user))) {
            try {
                JSONObject props = new JSONObject().put("result", "failed");
                ContextInfo.getInstance().getEventsManager().trackEvent("SUBSCRIPTION_RESTORE_RESULT", props);
            } catch (JSONException ignore) {
            }
        }

        if (listener != null) {
            listener.onStoreRestoreError(message);
        }
    }

    @Override
    public void onStoreBillingError(String message) {
        try {
            JSONObject props = new JSONObject().put("result", "failed");
            ContextInfo.getInstance().getEventsManager().trackEvent("SUBSCRIPTION_RESULT", props);
        } catch (JSONException ignore) {
        }

        if (listener != null) {
            listener.onStoreBillingError(message);
        }
    }

    /**
     * Each time the service is reported ready, the purchase history is queried again to set the
     * trial flag.
     */
    @Override
    public void onStoreServiceInitialized() {
        if (listener != null) {
            listener.onStoreServiceInitialized();
        }

        checkTrialModeAvailable();
    }

    @Override
    public void onStoreServiceDisconnected() {
        if (listener != null) {
            listener.onStoreServiceDisconnected();
        }
    }

    @Override
    public void isTrialModeAvailable(boolean isAvailable) {
        if (listener != null) {
            listener.isTrialModeAvailable(isAvailable);
        }
    }

    /**
     * Receives the result of launchBillingFlow, and any other purchase change the client reports,
     * because this object was registered with setListener.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) { // Already subscribed
            // An item that is already owned switches to restore, which sets actionType to RESTORE,
            // so later results go to the restore callbacks.
            restore(IN_APP_TYPE.BILLING_TYPE_SUBSCRIPTION);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancelled flow is reported through the restore error callback even while buying.
            onStoreRestoreError(activity.getString(R.string.billing_response_result_user_canceled));
        } else {
            switch (actionType) {
                case RESTORE:
                    onStoreRestoreError(activity.getString(R.string.inapp_restore_error));
                    break;
                case BUYING:
                default: {
                    onStoreBillingError(activity.getString(R.string.inapp_subscription_error));
                    break;
                }
            }
        }
    }

    /**
     * Matches the purchase SKU against the in-app list. For each match, it first sends the
     * purchase to the server, and only after the token update and sync succeed does it check the
     * purchase state and acknowledge.
     */
    void handlePurchase(Purchase purchase) {
        List<InAppItem> inAppItemList = ContextInfo.getInstance().getInAppManager().getInAppList();

        if (inAppItemList != null && !inAppItemList.isEmpty()) {
            boolean hasBeenCompleted = false;
            for (InAppItem item : inAppItemList) {
                // If several list items share this SKU, each one starts its own server call and
                // its own result.
                if (item.getCode().equals(purchase.getSku())) {
                    sendDataToServer(item.getCode(), purchase.getPurchaseToken(), purchase.getOrderId(), () -> {
                        // A purchase in any state other than PURCHASED, such as a pending one, is
                        // still sent to the server but produces no listener callback.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Success is reported only after the acknowledgement returns OK; an
                            // already acknowledged purchase reports success at once.
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                        billingResult -> {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                switch (actionType) {
                                                    case RESTORE:
                                                        onStoreRestoreSuccess(item);
                                                        break;
                                                    case BUYING:
                                                    default: {
                                                        onStoreBillingSuccess(item);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                switch (actionType) {
                                                    case RESTORE:
                                                        onStoreRestoreError(activity.getString(R.string.inapp_restore_error_acknowledge));
                                                        break;
                                                    case BUYING:
                                                    default: {
                                                        onStoreBillingError(activity.getString(R.string.inapp_subscription_error_acknowledge));
                                                        break;
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                switch (actionType) {
                                    case RESTORE:
                                        onStoreRestoreSuccess(item);
                                        break;
                                    case BUYING:
                                    default: {
                                        onStoreBillingSuccess(item);
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    // Set when the server call starts, not when it finishes, so later asynchronous
                    // failures go through onError rather than the not-found error.
                    hasBeenCompleted = true;
                }
            }

            if (!hasBeenCompleted) {
                switch (actionType) {
                    case RESTORE:
                        onStoreRestoreError(activity.getString(R.string.inapp_subscription_error_not_found));
                        break;
                    case BUYING:
                    default: {
                        onStoreBillingError(activity.getString(R.string.inapp_subscription_error_not_found));
                        break;
                    }
                }
            }
        } else {
            // A missing or empty in-app list means no purchase can be matched, so the result is
            // reported as not found.
            switch (actionType) {
                case RESTORE:
                    onStoreRestoreError(activity.getString(R.string.inapp_subscription_error_not_found));
                    break;
                case BUYING:
                default: {
                    onStoreBillingError(activity.getString(R.string.inapp_subscription_error_not_found));
                    break;
                }
            }
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A failed setup is reported through the restore error callback, whatever actionType
        // holds.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            onStoreServiceInitialized();
        } else {
            onStoreRestoreError(activity.getString(R.string.inapp_setup_error));
        }
    }

    /**
     * Only forwards the disconnection; no reconnect is attempted here.
     */
    @Override
    public void onBillingServiceDisconnected() {
        if (listener != null) {
            listener.onStoreServiceDisconnected();
        }
    }

    /**
     * Offers a trial when the subscription history is null or empty, and also when the query
     * fails; for example, one earlier subscription record gives false.
     */
    public void checkTrialModeAvailable() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                isTrialModeAvailable(list == null || list.size() == 0);
            } else {
                isTrialModeAvailable(true);
            }
        });
    }
}
