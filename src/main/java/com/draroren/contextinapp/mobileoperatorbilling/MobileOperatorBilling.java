/*
 * Drives mobile-operator subscription, restore and cancellation through the in-app repository and
 * reports the outcomes to an optional listener. A flow starts with a transaction check on the
 * phone number, which leads to a restore PIN request, a subscription PIN request or an error. The
 * PIN is then submitted through restore or subscribe. The returned token is stored and a sync runs
 * before success is reported. Subscriptions through an external web page instead open
 * WebViewSubscribeActivity and finish in onActivityResult, which the host must forward. The class
 * implements the listener interface itself, so each outcome is logged as an analytics event before
 * being passed on.
 */
package com.draroren.contextinapp.mobileoperatorbilling;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.contextinapp.R;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextinapp.model.RestoreCheck;
import com.draroren.contextinapp.model.SubscriptionCheck;
import com.draroren.contextinapp.model.TransactionCheck;
import com.draroren.contextinapp.repository.Repository;
import com.draroren.contextinapp.storebilling.ACTION_TYPE;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class MobileOperatorBilling implements MobileOperatorBillingListener {

    /**
     * Used to read every user-facing string. With the Fragment constructor it is taken from the
     * fragment at construction time, so the fragment must already be attached then.
     */
    private final Activity activity;

    /**
     * Null when built from an Activity. When set, the web subscription page is started from the
     * fragment, so the result arrives in the fragment's onActivityResult.
     */
    private final Fragment fragment;

    /**
     * May be null; each forwarding callback checks it before calling through.
     */
    private final MobileOperatorBillingListener listener;

    /**
     * The request code that onActivityResult matches to recognise the result of the web
     * subscription page.
     */
    public static final int REQUEST_EXTERNAL_SUBSCRIPTION = 21233;

    public MobileOperatorBilling(Activity activity, MobileOperatorBillingListener listener) {
        this.activity = activity;
        this.listener = listener;

        fragment = null;
    }

    public MobileOperatorBilling(Fragment fragment, MobileOperatorBillingListener listener) {
        this.fragment = fragment;
        this.listener = listener;
        activity = this.fragment.getActivity();
    }

    /**
     * Restore entry point. Passing a null code to checkTransaction marks the flow as a restore, so
     * errors from the check are reported with ACTION_TYPE.RESTORE.
     */
    public void checkAndRequestPinCodeForRestore(String msisdn, String store) {

        // Log start
        try {

            // The start event is best effort: a JSONException only skips logging, and the
            // transaction check still runs.
            JSONObject jsonObject = new JSONObject().put("store", store);

            ContextInfo.getInstance()
                    .getEventsManager()
                    .trackEvent("SUBSCRIPTION_RESTORE_START", jsonObject);

        } catch (JSONException e) {
            // Ignore json
        }

        checkTransaction(null, msisdn, ContextInfo.getInstance().getUserManager().getUser().getToken());
    }

    public void requestPinCodeForRestore(String msisdn, String token) {

        // Log start
        ContextInfo.getInstance()
                .getEventsManager()
                .trackEvent("SUBSCRIPTION_PINCODE_REQUEST");

        // The server response carries the PIN code. It is handed to the listener so the UI can
        // collect it before restore is called.
        Repository.with()
                .forInApp()
                .sendPinCodeForRestore(token, msisdn)
                .subscribe(onRestoreServerCheck(),
                        onError(activity.getString(R.string.billing_response_result_restore), ACTION_TYPE.RESTORE));
    }

    /**
     * Only the PIN code of the check result is used; it goes straight to the listener callback
     * below.
     */
    private Action1<RestoreCheck> onRestoreServerCheck() {
        return new Action1<RestoreCheck>() {
            @Override
            public void call(RestoreCheck restoreCheck) {
                onMobileOperatorRestoreCheckingSuccess(restoreCheck.getPinCode());
            }
        };
    }

    public void restore(String msisdn, String pinCode) {

        // Log start
        ContextInfo.getInstance()
                .getEventsManager()
                .trackEvent("SUBSCRIPTION_PINCODE_SUBMIT");

        // On success the server returns a new user token, which replaces the stored one before a
        // sync runs.
        Repository.with()
                .forInApp()
                .restore(ContextInfo.getInstance().getUserManager().getUser().getToken(), msisdn, pinCode)
                .subscribe(onRestoreSuccess(),
                        onError(activity.getString(R.string.billing_response_result_restore), ACTION_TYPE.RESTORE));
    }

    private Action1<String> onRestoreSuccess() {
        return new Action1<String>() {
            @Override
            public void call(String newToken) {
                // The restore chain is: store the token, let onTokenUpdate start a sync, then let
                // onSyncSubscribe report success only if the sync emitted true.
                ContextInfo.getInstance().getUserManager().setUserToken(newToken)
                        .subscribe(onTokenUpdate(new Runnable() {
                            @Override
                            public void run() {
                                onMobileOperatorRestoreSuccess();
                            }
                        }, ACTION_TYPE.RESTORE), onError(activity.getString(R.string.billing_response_result_restore), ACTION_TYPE.RESTORE));
            }
        };
    }

    @Override
    public void onMobileOperatorRestoreCheckingSuccess(String pinCode) {
        if (listener != null)
            listener.onMobileOperatorRestoreCheckingSuccess(pinCode);
    }

    @Override
    public void onMobileOperatorRestoreSuccess() {
        // Log start
        try {

            JSONObject jsonObject = new JSONObject().put("result", "restored");

            ContextInfo.getInstance()
                    .getEventsManager()
                    .trackEvent("SUBSCRIPTION_RESTORE_RESULT", jsonObject);

        } catch (JSONException e) {
            // Ignore json
        }

        if (listener != null)
            listener.onMobileOperatorRestoreSuccess();
    }

    /**
     * Logs SUBSCRIPTION_START with the mobileoperator store and the item code. A JSONException
     * only skips that event.
     */
    public void checkAndRequestPinCodeForSubscription(String code, String msisdn, InAppItem.METHOD method, String externalUrl) {

        // Log start
        try {

            JSONObject jsonObject = new JSONObject().put("store", "mobileoperator");
            jsonObject.put("code", code);

            ContextInfo.getInstance()
                    .getEventsManager()
                    .trackEvent("SUBSCRIPTION_START", jsonObject);

        } catch (JSONException e) {
            // Ignore json
        }

        // The web-page method skips both the transaction check and the PIN step; the repository
        // returns the URL that is opened next.
        if (method == InAppItem.METHOD.EXTERNAL_WEB_PAGE) {
            Repository.with()
                    .forInApp()
                    .requestExternalAuthURL(msisdn, code, externalUrl)
                    .subscribe(onRequestUrlSuccess(),
                            onError(activity.getString(R.string.billing_response_result_subscription), ACTION_TYPE.BUYING));
        } else {
            // Every other method goes through the transaction check. That check can still turn the
            // attempt into a restore if the number is already subscribed.
            checkTransaction(code, msisdn, ContextInfo.getInstance().getUserManager().getUser().getToken());
        }
    }

    public void requestPinCodeForSubscription(String code, String msisdn, String token) {

        // Log start
        ContextInfo.getInstance()
                .getEventsManager()
                .trackEvent("SUBSCRIPTION_PINCODE_REQUEST");

        Repository.with()
                .forInApp()
                .sendPinCodeForSubscription(token, msisdn, code)
                .subscribe(onSubscriptionServerCheck(),
                        onError(activity.getString(R.string.billing_response_result_subscription), ACTION_TYPE.BUYING));
    }

    private Action1<String> onRequestUrlSuccess() {
        return new Action1<String>() {
            @Override
            public void call(String externalUrl) {

                subscribeOnExternalPage(externalUrl);
            }
        };
    }

    private Action1<SubscriptionCheck> onSubscriptionServerCheck() {
        return new Action1<SubscriptionCheck>() {
            @Override
            public void call(SubscriptionCheck subscriptionCheck) {
                onMobileOperatorSubscriptionCheckingSuccess(subscriptionCheck.getPinCode());
            }
        };
    }

    public void subscribe(String msisdn, String pinCode, String code) {

        // Log start
        ContextInfo.getInstance()
                .getEventsManager()
                .trackEvent("SUBSCRIPTION_PINCODE_SUBMIT");

        Repository.with()
                .forInApp()
                .subscribe(ContextInfo.getInstance().getUserManager().getUser().getToken(), code, msisdn, pinCode)
                .subscribe(onSubscribeSuccess(),
                        onError(activity.getString(R.string.billing_response_result_subscription), ACTION_TYPE.BUYING));
    }

    /**
     * Logs the same PIN submit event as the PIN path before opening the page.
     */
    public void subscribeOnExternalPage(String url) {

        // Log start
        ContextInfo.getInstance()
                .getEventsManager()
                .trackEvent("SUBSCRIPTION_PINCODE_SUBMIT");

        // Starting from the fragment, when there is one, sends the result to that fragment. Both
        // branches use the same request code and the same title and url extras.
        if (fragment != null) {
            Intent intent = new Intent(fragment.getContext(), WebViewSubscribeActivity.class);
            intent.putExtra("title", activity.getString(R.string.app_name));
            intent.putExtra("url", url);
            fragment.startActivityForResult(intent, REQUEST_EXTERNAL_SUBSCRIPTION);
        } else {
            Intent intent = new Intent(activity, WebViewSubscribeActivity.class);
            intent.putExtra("title", activity.getString(R.string.app_name));
            intent.putExtra("url", url);
            activity.startActivityForResult(intent, REQUEST_EXTERNAL_SUBSCRIPTION);
        }


    }

    private Action1<String> onSubscribeSuccess() {
        return new Action1<String>() {
            @Override
            public void call(String newToken) {
                onSubscribeSuccess(newToken);
            }
        };
    }

    /**
     * Shared by the PIN subscription path and by onActivityResult when the web page returns a
     * token.
     */
    private void onSubscribeSuccess(String newToken) {
        ContextInfo.getInstance().getUserManager().setUserToken(newToken)
                .subscribe(onTokenUpdate(new Runnable() {
                    @Override
                    public void run() {
                        onMobileOperatorSubscriptionSuccess();
                    }
                }, ACTION_TYPE.BUYING), onError(activity.getString(R.string.billing_response_result_subscription), ACTION_TYPE.BUYING));
    }

    @Override
    public void onMobileOperatorSubscriptionSuccess() {
        // Log start
        try {

            JSONObject jsonObject = new JSONObject().put("result", "subscribed");

            ContextInfo.getInstance()
                    .getEventsManager()
                    .trackEvent("SUBSCRIPTION_RESULT", jsonObject);

        } catch (JSONException e) {
            // Ignore json
        }

        if (listener != null)
            listener.onMobileOperatorSubscriptionSuccess();
    }

    @Override
    public void onMobileOperatorSubscriptionCheckingSuccess(String pinCode) {
        if (listener != null)
            listener.onMobileOperatorSubscriptionCheckingSuccess(pinCode);
    }

    public Observable<String> isMsisdnSubscribed(String msisdn) {

        // The subject relays only items emitted after a caller subscribes. The status therefore
        // reaches only callers that subscribe to the returned observable before the repository
        // answers. Repository errors are passed through to them.
        final PublishSubject<String> publishSubject = PublishSubject.create();

        Repository.with().forInApp().checkTransaction(msisdn).subscribe(transactionCheck -> {
            publishSubject.onNext(transactionCheck.getStatus());
        }, publishSubject::onError);

        return publishSubject;
    }

    private void checkTransaction(String code, String msisdn, String token) {
        // Errors from the check itself use the generic message, tagged BUYING when a code is
        // present and RESTORE otherwise.
        Repository.with()
                .forInApp()
                .checkTransaction(msisdn)
                .subscribe(onTransactionCheck(code, msisdn, token),
                        onError(activity.getString(R.string.billing_response_result_default),
                                code != null ? ACTION_TYPE.BUYING : ACTION_TYPE.RESTORE));
    }

    private Action1<TransactionCheck> onTransactionCheck(String code, String msisdn, String token) {
        return new Action1<TransactionCheck>() {
            @Override
            public void call(TransactionCheck transactionCheck) {
                // The status is upper-cased before comparing, so any casing matches. SUBSCRIBED or
                // VOUCHER sends even a subscription attempt with a code to the restore PIN
                // request.
                if (transactionCheck.getStatus().toUpperCase().equals("SUBSCRIBED") || transactionCheck.getStatus().toUpperCase().equals("VOUCHER")) {
                    requestPinCodeForRestore(msisdn, token);
                } else {
                    if (code != null) {
                        requestPinCodeForSubscription(code, msisdn, token);
                    } else {
                        // This is the restore flow with no existing subscription, so a
                        // ServicesErrorException is built here. The not-user string stays as the
                        // message unless the exception's detail matches one of the cases mapped in
                        // onError.
                        onError(new ServicesErrorException("Subscription.DOES_NOT_EXISTS", "Subscription.DOES_NOT_EXISTS"), activity.getString(R.string.billing_response_result_not_user), ACTION_TYPE.RESTORE);
                    }
                }
            }
        };
    }

    /**
     * Cancels the subscription identified by code; the overload below cancels without a code. Both
     * report errors with ACTION_TYPE.BUYING.
     */
    public void cancelSubscription(String code) {
        Repository.with().forInApp().cancelSubscription(ContextInfo.getInstance().getUserManager().getUser().getToken(), code)
                .subscribe(onSubscriptionCancelled(),
                        onError(activity.getString(R.string.inapp_subscription_cancel_error_default), ACTION_TYPE.BUYING));
    }

    public void cancelSubscription() {
        Repository.with().forInApp().cancelSubscription(ContextInfo.getInstance().getUserManager().getUser().getToken())
                .subscribe(onSubscriptionCancelled(),
                        onError(activity.getString(R.string.inapp_subscription_cancel_error_default), ACTION_TYPE.BUYING));
    }

    private Action1<Boolean> onSubscriptionCancelled() {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                // A false result ends the flow silently, and neither success nor error reaches the
                // listener. On true, a sync runs before the cancellation is reported.
                if (success) {
                    ContextInfo.getInstance().getSyncManager().sync()
                            .subscribe(onSyncSubscribe(new Runnable() {
                                @Override
                                public void run() {
                                    onMobileOperatorCancelledSuccess();
                                }
                            }), onError(activity.getString(R.string.inapp_subscription_cancel_error_default), ACTION_TYPE.BUYING));
                }
            }
        };
    }

    private Action1<Boolean> onTokenUpdate(final Runnable runnable, final ACTION_TYPE actionType) {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // The Boolean emitted by setUserToken is not inspected; any emission starts a
                // sync. Sync errors use the generic message together with the caller's action
                // type.
                ContextInfo.getInstance().getSyncManager().sync()
                        .subscribe(onSyncSubscribe(runnable), onError(activity.getString(R.string.billing_response_result_default), actionType));
            }
        };
    }

    private Action1<Boolean> onSyncSubscribe(final Runnable runnable) {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // A false sync result, or a null runnable, ends the flow without any listener
                // callback.
                if (aBoolean && runnable != null) {
                    runnable.run();
                }
            }
        };
    }

    /**
     * Picks the message shown to the user. Known ServicesErrorException details map to specific
     * strings, and NetworkErrorException maps to the no-internet string. Anything else, including
     * a null throwable or an unlisted detail, keeps defaultError.
     */
    private void onError(Throwable throwable, String defaultError, ACTION_TYPE actionType) {

        String errorMessage = defaultError;
        if (throwable != null) {
            if (throwable instanceof ServicesErrorException) {
                ServicesErrorException servicesErrorException = (ServicesErrorException) throwable;
                switch (servicesErrorException.getErrorDetail()) {
                    case SUBSCRIPTION_INVALID_CODE:
                        errorMessage = activity.getString(R.string.subscription_invalid_code);
                        break;
                    case SUBSCRIPTION_INVALID_PAYMENT_ID:
                        errorMessage = activity.getString(R.string.subscription_invalid_payment_id);
                        break;
                    case SUBSCRIPTION_INVALID_RECEIPT:
                        errorMessage = activity.getString(R.string.subscription_invalid_receipt);
                        break;
                    case SUBSCRIPTION_MOVILE_PIN_CODE_SEND_ERROR:
                        errorMessage = activity.getString(R.string.subscription_send_pin_code_error);
                        break;
                    case SUBSCRIPTION_INVALID_PIN_CODE:
                        errorMessage = activity.getString(R.string.subscription_invalid_pin_code);
                        break;
                    case SUBSCRIPTION_DOES_NOT_EXISTS:
                        errorMessage = activity.getString(R.string.subscription_does_not_exist_error);
                        break;
                    case SUBSCRIPTION_STATUS_INACTIVE:
                        errorMessage = activity.getString(R.string.subscription_status_inactive);
                        break;
                    // A transaction server error shows the same text as a missing subscription.
                    case TRANSACTION_SERVER_ERROR:
                        errorMessage = activity.getString(R.string.subscription_does_not_exist_error);
                        break;
                    case UNABLE_SEND_MESSAGE:
                        errorMessage = activity.getString(R.string.subscription_unable_to_send_message);
                        break;
                }
            } else if (throwable instanceof NetworkErrorException) {
                errorMessage = activity.getString(R.string.error_no_internet);
            }
        }

        onMobileOperatorError(errorMessage, actionType);
    }


    /**
     * Wraps the three-argument onError as an RxJava error callback, so each request can fix its
     * default message and action type in advance.
     */
    private Action1<Throwable> onError(final String defaultError, final ACTION_TYPE actionType) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable, defaultError, actionType);
            }
        };
    }

    @Override
    public void onMobileOperatorError(String errorMessage, ACTION_TYPE actionType) {

        // Log start
        try {

            JSONObject jsonObject = new JSONObject().put("result", "failed");

            // Failures are logged under the result event of their flow: SUBSCRIPTION_RESULT for
            // BUYING, and SUBSCRIPTION_RESTORE_RESULT for any other action type.
            ContextInfo.getInstance()
                    .getEventsManager()
                    .trackEvent((actionType.equals(ACTION_TYPE.BUYING)) ? "SUBSCRIPTION_RESULT" : "SUBSCRIPTION_RESTORE_RESULT", jsonObject);

        } catch (JSONException e) {
            // Ignore json
        }

        if (listener != null)
            listener.onMobileOperatorError(errorMessage, actionType);
    }

    @Override
    public void onMobileOperatorCancelledSuccess() {
        if (listener != null)
            listener.onMobileOperatorCancelledSuccess();
    }

    /**
     * The host must call this with the results it receives. Only REQUEST_EXTERNAL_SUBSCRIPTION is
     * handled, and other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EXTERNAL_SUBSCRIPTION) {
            if (resultCode == Activity.RESULT_OK) {

                String token = data.getStringExtra("token");

                // Without a token, the subscription is reported as done at once, skipping the
                // token update and the sync. With a token, it follows the same store-then-sync
                // path as the PIN flow.
                if (TextUtils.isEmpty(token)) {
                    onMobileOperatorSubscriptionSuccess();
                } else {
                    onSubscribeSuccess(token);
                }

            } else {
                // A cancelled or failed web page passes no throwable, so the default subscription
                // error message is used.
                onError(null, activity.getString(R.string.billing_response_result_subscription), ACTION_TYPE.BUYING);
            }
        }
    }
}
