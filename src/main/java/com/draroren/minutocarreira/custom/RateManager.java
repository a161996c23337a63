package com.draroren.minutocarreira.custom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.render.BaseContentActivity;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.initializer.content.CarreiraContentModel;
import com.draroren.minutocarreira.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RateManager {
    public static final String EVENT_RATING_RESULT = "RATING_RESULT";

    /**
     * The RateManager class to manage rating flow.
     *
     * @param activity The current activity.
     * @param contentsProgress The content progress to validate the percentage.
     * @param onFinish Invoke when any rating flow is completed.
     */
    public static void handleRate(Activity activity, ContentTask contentsProgress, Runnable onFinish) {
        if (contentsProgress == null) {
            onFinish.run();
            return;
        }

        RatePreferences ratePreferences = new RatePreferences(activity);

        // The dialog is offered at most once; any answer sets hasShow.
        if (ratePreferences.hasShow().get()) {
            // Nothing to do
            onFinish.run();
            return;
        }

        // User completes 15% of content
        if (contentsProgress.getProgress() >= 15) {
            UiUtils.showDialog(
                    activity,
                    0,
                    R.string.rate_msg_15_percent,
                    R.string.rate_negative,
                    () -> onNegativeRate(activity, onFinish),
                    R.string.rate_positive,
                    () -> onPositiveRate(activity)
            );
        } else if (showRateOnPaid(contentsProgress)) {
            UiUtils.showDialog(
                    activity,
                    0,
                    R.string.rate_msg_premium,
                    R.string.rate_negative,
                    () -> onNegativeRate(activity, onFinish),
                    R.string.rate_positive,
                    () -> onPositiveRate(activity)
            );
        } else {
            onFinish.run();
        }
    }

    private static boolean showRateOnPaid(ContentTask contentsProgress) {
        // A null user or plan, or a FREEMIUM plan, never triggers the paid prompt.
        if (ContextInfo.getInstance().getUserManager().getUser() != null &&
                ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan() != null &&
                !((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.FREEMIUM)) {

            if (((CarreiraContentModel) ContextInfo.getInstance().getContentManager()).getContents() != null) {
                int items = ((CarreiraContentModel) ContextInfo.getInstance().getContentManager()).getContents().size();

                // With 2 contents this is false; with 3 or more it is true.
                return items >= 3;
            }
        }

        return false;
    }

    private static void onPositiveRate(Activity activity) {
        // Update preferences that the dialog already been shown
        new RatePreferences(activity).edit().hasShow().put(true).apply();

        // Update preferences to show negative option in profile
        new RatePreferences(activity).edit().isNegativeOption().put(false).apply();

        try {
            JSONObject jsonObject = new JSONObject().put("result", true);
            ContextInfo.getInstance().getEventsManager().trackEvent(EVENT_RATING_RESULT, jsonObject);
        } catch (JSONException ex) {
            // Nothing to do
        }

        // Open Google Play
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            // onFinish is not run here; the caller must continue from the activity result with
            // code CONTENT_FINISH_REQUEST_CODE.
            activity.startActivityForResult(goToMarket, BaseContentActivity.CONTENT_FINISH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())),
                    BaseContentActivity.CONTENT_FINISH_REQUEST_CODE);
        }
    }

    private static void onNegativeRate(Activity activity, Runnable onFinish) {
        // Update preferences that the dialog already been shown
        new RatePreferences(activity).edit().hasShow().put(true).apply();

        // Update preferences to show negative option in profile
        new RatePreferences(activity).edit().isNegativeOption().put(true).apply();

        try {
            JSONObject jsonObject = new JSONObject().put("result", false);
            ContextInfo.getInstance().getEventsManager().trackEvent(EVENT_RATING_RESULT, jsonObject);
        } catch (JSONException ex) {
            // Nothing to do
        }

        // Define Feedback policy
        Intent contactUs = ContactUsPolicy.getContactUsIntent(activity);
        // Always true with the current policy, so feedback opens and onFinish is left to the
        // result handler.
        if (contactUs != null) {
            activity.startActivityForResult(contactUs, BaseContentActivity.CONTENT_FINISH_REQUEST_CODE);
        } else {
            onFinish.run();
        }
    }
}
