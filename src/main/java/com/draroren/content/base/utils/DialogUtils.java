/*
 * Builds and shows a custom alert dialog from layout_dialog_alert, with an optional title,
 * message, extra text, icon and up to two buttons. Every overload turns any string resource IDs
 * into text with activity.getString and then forwards, directly or through another overload, to
 * the nine-argument String version. Pieces an overload doesn't take are filled in with null, or
 * with 0 for the icon. That final method hides each view whose text is empty or whose icon is 0,
 * sizes the window from orientation and the tablet flag, and wires each button to run its callback
 * and then dismiss.
 */
package com.draroren.content.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.draroren.content.base.R;

import java.util.Objects;

public class DialogUtils {
    
    /**
     * Resource IDs are resolved on activity before the null/finishing guard in the full method
     * runs, so activity must already be non-null for every ID-taking overload.
     */
    public static void showDialog(final Activity activity, int titleId, int messageId, int positiveTxtId) {
        showDialog(activity, activity.getString(titleId), activity.getString(messageId), null, 0, activity.getString(positiveTxtId), null , null, null);
    }

    public static void showDialog(final Activity activity, int titleId, int messageId, int iconId, int positiveTxtId) {
        showDialog(activity, activity.getString(titleId), activity.getString(messageId), null, iconId, activity.getString(positiveTxtId), null , null, null);
    }
    
    public static void showDialog(final Activity activity, String title, String message, int icon, String positiveString) {
        showDialog(activity, title, message, null, icon, positiveString, null , null, null);
    }

    public static void showDialog(final Activity activity, String title, String message, String positiveString) {
        showDialog(activity, title, message, null, 0, positiveString, null, null, null);
    }
    public static void showDialog(final Activity activity, String title, String message, String extraData, String positiveString) {
        showDialog(activity, title, message, extraData, 0, positiveString, null, null, null);
    }
    /**
     * Only a positive action is possible here; the negative text is null, so that button is
     * hidden.
     */
    public static void showDialog(final Activity activity, String title, String message, String extraData, String positiveString, final Runnable onPositiveRunnable) {
        showDialog(activity, title, message, extraData, 0, positiveString, null, onPositiveRunnable, null);
    }

    public static void showDialog(final Activity activity, String title, String message, String extraData, int iconId, String positiveString, final Runnable onPositiveRunnable) {
        showDialog(activity, title, message, extraData, iconId, positiveString, null, onPositiveRunnable, null);
    }

    public static void showDialog(final Activity activity, int titleId, int messageId, int extraDataId, int iconId, String positiveString, final Runnable onPositiveRunnable) {
        showDialog(activity, activity.getString(titleId), activity.getString(messageId), activity.getString(extraDataId), iconId, positiveString, null, onPositiveRunnable, null);
    }

    public static void showDialog(final Activity activity, int titleId, int messageId, int extraDataId, int iconId, int positiveStringId, final Runnable onPositiveRunnable) {
        showDialog(activity, activity.getString(titleId), activity.getString(messageId), activity.getString(extraDataId), iconId, activity.getString(positiveStringId), null, onPositiveRunnable, null);
    }

    public static void showDialog(final Activity activity, int titleId, int messageId, int extraDataId, int iconId, int positiveStringId, int negativeStringId, final Runnable onPositiveRunnable, final Runnable onNegativeRunnable) {
        showDialog(activity, activity.getString(titleId), activity.getString(messageId), activity.getString(extraDataId), iconId, activity.getString(positiveStringId), activity.getString(negativeStringId), onPositiveRunnable, onNegativeRunnable);
    }

    public static void showDialog(final Activity activity, String title, String message, String extraData, int iconId, int positiveStringId, int negativeStringId, final Runnable onPositiveRunnable, final Runnable onNegativeRunnable) {
        showDialog(activity, title, message, extraData, iconId, activity.getString(positiveStringId), activity.getString(negativeStringId), onPositiveRunnable, onNegativeRunnable);
    }

    /**
     * Central implementation that all other overloads reach; null or empty strings and iconId 0
     * mean "leave that part out".
     */
    public static void showDialog(final Activity activity, String title, String message, String extraData, int iconId, String positiveString, String negativeString, final Runnable onPositiveRunnable, final Runnable onNegativeRunnable) {

        // Returns without showing anything, and without running any callback, when there is no
        // activity or it is already closing, so no dialog is attached to a window that is going
        // away.
        if (activity == null || activity.isFinishing()){
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do nothing, so only the two buttons dismiss it; if both
        // button texts are empty, nothing in this method ever dismisses the dialog.
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame; requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        // The content view must be set before the findViewById calls below, or they would return
        // null.
        dialog.setContentView(R.layout.layout_dialog_alert);

        // Phones in portrait use 90% of the screen width, everything else 60%
        int orientation = AppUtils.getOrientation(activity.getApplicationContext());
        // Worked example for a 1080 px wide screen: a portrait phone gives 1080 × 0.9 = 972 px,
        // while landscape or any device whose isTablet resource is true gives 1080 × 0.60 = 648
        // px. The cast truncates any fraction.
        int dialogWidth = (int) ((orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) && !activity.getResources().getBoolean(R.bool.isTablet) ? activity.getResources().getDisplayMetrics().widthPixels * 0.9 : activity.getResources().getDisplayMetrics().widthPixels * 0.60);

        // Only the width is fixed; the height wraps the content, so long messages make the dialog
        // taller.
        Objects.requireNonNull(dialog.getWindow()).setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        AppCompatTextView title_text_dialog = dialog.findViewById(R.id.title_text_dialog);
        // TextUtils.isEmpty treats both null and "" as empty, so the nulls passed by the shorter
        // overloads hide the view.
        if (TextUtils.isEmpty(title)) {
            title_text_dialog.setVisibility(View.GONE);
        } else {
            title_text_dialog.setVisibility(View.VISIBLE);
            title_text_dialog.setText(title);
        }

        AppCompatTextView message_text_dialog = dialog.findViewById(R.id.message_text_dialog);
        if (TextUtils.isEmpty(message)) {
            message_text_dialog.setVisibility(View.GONE);
        } else {
            message_text_dialog.setVisibility(View.VISIBLE);
            message_text_dialog.setText(message);
        }

        AppCompatTextView extra_text_dialog = dialog.findViewById(R.id.extra_text_dialog);
        if (TextUtils.isEmpty(extraData)) {
            extra_text_dialog.setVisibility(View.GONE);
        } else {
            extra_text_dialog.setVisibility(View.VISIBLE);
            extra_text_dialog.setText(extraData);
        }

        ImageView image = dialog.findViewById(R.id.image_dialog);
        // 0 is the value the overloads use for "no icon", so it hides the image instead of setting
        // a resource.
        if(iconId == 0){
            image.setVisibility(View.GONE);
        }else {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(iconId);
        }
        // Runs after the view has been laid out, so getHeight is the real measured size. Any image
        // shorter than 180 px is then hidden even if an icon was set; for example, an icon laid
        // out at 120 px tall disappears.
        image.post(() -> {
            if(image.getHeight() < 180){
                image.setVisibility(View.GONE);
            }
        });

        Button btn_positive = dialog.findViewById(R.id.btn_positive);
        if (TextUtils.isEmpty(positiveString)) {
            btn_positive.setVisibility(View.GONE);
        } else {
            btn_positive.setVisibility(View.VISIBLE);
            btn_positive.setText(positiveString);
            // The callback runs before dismiss, so if it throws, the dialog stays on screen.
            if (onPositiveRunnable != null) {
                btn_positive.setOnClickListener(view -> {
                    onPositiveRunnable.run();
                    dialog.dismiss();
                });
            } else {
                // With no callback, the button only closes the dialog.
                btn_positive.setOnClickListener(view -> dialog.dismiss());
            }
        }

        // Same rules as the positive button: empty text hides it, and a null runnable means it
        // only dismisses.
        Button btn_negative = dialog.findViewById(R.id.btn_negative);
        if (TextUtils.isEmpty(negativeString)) {
            btn_negative.setVisibility(View.GONE);
        } else {
            btn_negative.setVisibility(View.VISIBLE);
            btn_negative.setText(negativeString);
            if (onNegativeRunnable != null) {
                btn_negative.setOnClickListener(view -> {
                    onNegativeRunnable.run();
                    dialog.dismiss();
                });
            } else {
                btn_negative.setOnClickListener(view -> dialog.dismiss());
            }
        }

        // Shown only after every view is configured, so the user never sees a partly filled
        // dialog.
        dialog.show();
    }
}
