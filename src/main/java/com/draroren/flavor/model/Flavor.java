/*
 * Adds no fields or behavior to BaseFlavor and only exposes a constructor that passes every
 * argument through unchanged.
 */
package com.draroren.flavor.model;

import com.draroren.content.base.base.BaseFlavor;
import com.draroren.content.base.base.BaseSection;

public class Flavor<T extends BaseSection> extends BaseFlavor {


    /**
     * Arguments go to BaseFlavor in the same order, so this list must match its constructor
     * position by position.
     */
    public Flavor(String name, String primaryColor, String secondaryColor, String tertiaryColor, String assetsFile, String termsOfUse, String help, String privacyPolicy, String email, String contactInfo, int logoutDays, String faq, String bgColor, String bgTextColor, boolean acceptedTermsOfUse, boolean acceptedPrivacyPolicy, long termsOfUseCurrentVersion, long privacyPolicyCurrentVersion) {
        super(name, primaryColor, secondaryColor, tertiaryColor, assetsFile, termsOfUse, help, privacyPolicy, email, contactInfo, logoutDays, faq, bgColor, bgTextColor, acceptedTermsOfUse, acceptedPrivacyPolicy, termsOfUseCurrentVersion, privacyPolicyCurrentVersion);
    }
}
