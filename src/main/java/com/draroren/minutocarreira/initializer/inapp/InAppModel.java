/*
 * Chooses what happens when a purchase is needed and decides who may open content. showPaymentWall
 * reads the current user's access plan and returns either a paywall intent from
 * getPaymentWallActivity or the DrarorenToast intent that explains why the paywall is unavailable.
 * getPaymentWallActivity picks the full paywall or the restore paywall from the active in-app
 * items, attaches the caller's finish intent, and starts the audio service when audio playback is
 * involved. canUserOpenContent decides from the content alone.
 */
package com.draroren.minutocarreira.initializer.inapp;

import android.content.Context;
import android.content.Intent;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.base.BaseUser;
import com.draroren.content.base.model.Content;
import com.draroren.contentaudio.render.AudioContentActivity;
import com.draroren.contextinapp.InAppManager;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextuserb2c.model.Subscription;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.paymentwall.PaymentWallActivity;
import com.draroren.minutocarreira.custom.PaymentWallPolicy;
import com.draroren.minutocarreira.custom.RestorePaymentWallActivity;
import com.draroren.minutocarreira.utils.DrarorenToast;

import java.util.Date;
import java.util.List;

public class InAppModel extends InAppManager {
    public InAppModel(Context context) {
        super(context);
    }

    @Override
    public Intent showPaymentWall(Context context, Intent intent) {

        // The user is fetched again for every check, and the casts expect the user manager to hold
        // a User. FREEMIUM and VOUCHER plans go straight to the paywall, while BUNDLE gets the
        // unavailable message.
        if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.FREEMIUM))
            return getPaymentWallActivity(context, intent);

        if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.BUNDLE))
            return DrarorenToast.NewToast(context, context.getString(R.string.paymentwallunavaliable_title), context.getString(R.string.paymentwallunavaliable_content));

        if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.VOUCHER))
            return getPaymentWallActivity(context, intent);

        // For a SUBSCRIPTION, the status picks the result. Statuses 2 and 3 show a message (3 uses
        // the expired text), and status 1 with an expiration still in the future shows the
        // unavailable text. Any other status, or status 1 whose expiration has passed, opens the
        // paywall; for example, status 1 that expired yesterday reaches the paywall.
        if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.SUBSCRIPTION))
            if (((Subscription) ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan()).getStatus() == 2)
                return DrarorenToast.NewToast(context, context.getString(R.string.paymentwallunavaliable_title), context.getString(R.string.paymentwallunavaliable_content));
            else if (((Subscription) ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan()).getStatus() == 3)
                return DrarorenToast.NewToast(context, context.getString(R.string.paymentwallunavaliable_title), context.getString(R.string.paymentwallexpired_content));
            else if (((Subscription) ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan()).getStatus() == 1 && ((Subscription) ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan()).getExpiration().after(new Date()))
                return DrarorenToast.NewToast(context, context.getString(R.string.paymentwallunavaliable_title), context.getString(R.string.paymentwallunavaliable_content));
            else
                return getPaymentWallActivity(context, intent);

        // Plan types outside the four checked above return null, so a caller such as the featured
        // SUBSCRIPTION action launches nothing.
        return null;
    }

    @Override
    public boolean canUserOpenContent(BaseUser baseUser, Content content) {
        // The user is not consulted. Content opens only when its consumable portion is above zero,
        // and zero or negative blocks it.
        return content.getConsumablePortion() > 0;
    }

    public static Intent getPaymentWallActivity(Context context, Intent finishActivity) {
        Intent intent = null;
        boolean isGoogleAvailable = false;

        // Looks for an active item whose store is "google", ignoring case. A null list or no match
        // sends the user to the restore paywall instead.
        List<InAppItem> inApps = ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppActiveList();

        if (inApps != null) {
            for (InAppItem inAppItem : inApps) {
                if (inAppItem.getStore().toLowerCase().equals("google")) {
                    isGoogleAvailable = true;
                    break;
                }
            }
        }

        //If google is avaliable, open normal PW
        if (isGoogleAvailable) {
            intent = new Intent(context, PaymentWallActivity.class);
        } else {
            intent = new Intent(context, RestorePaymentWallActivity.class);
        }

        // Audio is detected either from the calling context being the audio player, or from the
        // finish intent's nested "onFinishIntent" targeting AudioContentActivity.
        boolean isContentAudio = context instanceof AudioContentActivity;

        if (finishActivity != null) {
            //Set Finish Intent
            intent.putExtra("EXTRA_FINISH_INTENT", finishActivity);

            //Check if the finish intent opens audio content
            if (!isContentAudio && finishActivity.hasExtra("onFinishIntent")) {
                isContentAudio = ((Intent)finishActivity.getParcelableExtra("onFinishIntent")).getComponent().getClassName().equals(AudioContentActivity.class.getName());
            }
        }

        //Audio content: start the audio service
        if (isContentAudio) {
            // Runs only after the intent is built, and it runs no matter which of the two paywall
            // screens was chosen.
            PaymentWallPolicy.startAudioService(context);
        }

        return intent;
    }

}
