/*
 * Decides, for an activity that is not finishing, whether the user must see TermsActivity or
 * whether acceptance can be reported to the sync manager. Terms of use are checked first, then the
 * privacy policy. For each, when the flavor manager reports it as not accepted and the stored
 * accepted version is 0 or lower than the current version, the screen opens and the method
 * returns. If neither check opens the screen, at least one flag was false, and no sync is running,
 * acceptTerms is called on the sync manager.
 */
package com.draroren.minutocarreira.custom;

import android.app.Activity;
import android.content.Intent;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.authenticated.terms.TermsActivity;
import com.draroren.minutocarreira.authenticated.terms.TermsPreferences;
import com.draroren.minutocarreira.initializer.sync.SyncModel;

public class TermsManager {

    /**
     * Synchronized on the class, so concurrent calls run one after another.
     */
    public synchronized static void onSync(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            boolean accept = true;
            boolean acceptTermsOfUse = ContextInfo.getInstance().getFlavorManager().getAcceptedTermsOfUse();

            TermsPreferences termsPreferences = new TermsPreferences(activity.getApplicationContext());

            if (!acceptTermsOfUse) {
                if(termsPreferences.lastTermsAcceptVersion().get() == 0){
                    activity.startActivity(new Intent(activity, TermsActivity.class));
                    return;
                } else if (ContextInfo.getInstance().getFlavorManager().getTermsOfUseCurrentVersion() > termsPreferences.lastTermsAcceptVersion().get()) {
                    activity.startActivity(new Intent(activity, TermsActivity.class));
                    return;
                }
            } else {
                // With terms accepted, acceptTerms is reached only if the privacy policy is
                // unaccepted but its stored version is current.
                accept = false;
            }

            boolean acceptPrivacy = ContextInfo.getInstance().getFlavorManager().getAcceptedPrivacyPolicy();
            if (!acceptPrivacy) {
                if(termsPreferences.lastPrivacyPolicyAcceptVersion().get() == 0) {
                    activity.startActivity(new Intent(activity, TermsActivity.class));
                    return;
                } else if (ContextInfo.getInstance().getFlavorManager().getPrivacyPolicyCurrentVersion() > termsPreferences.lastPrivacyPolicyAcceptVersion().get()) {
                    activity.startActivity(new Intent(activity, TermsActivity.class));
                    return;
                }
                accept = true;
            }

            if (accept) {
                if(!ContextInfo.getInstance().getSyncManager().isSyncing()) {
                    ((SyncModel) ContextInfo.getInstance().getSyncManager()).acceptTerms();
                }
            }
        }
    }
}
