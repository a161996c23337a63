/*
 * Immutable holder of a flavor's branding and policy settings: colors, an asset file name, terms,
 * help, privacy and FAQ values, contact details, a logout period, and acceptance flags with
 * current versions. Every field is set once in the constructor and exposed through getters. Two
 * pairs of getters share one field: getNavBgColor and getBgColor both return bgColor, and
 * getNavTintColor and getBgTextColor both return bgTextColor.
 */
package com.draroren.content.base.base;

public class BaseFlavor {
    private final String name;
    private final String primaryColor;
    private final String secondaryColor;
    private final String tertiaryColor;
    private final String assetsFile;
    private final String termsOfUse;
    private final String help;
    private final String privacyPolicy;
    private final String email;
    private final String contactInfo;
    /**
     * Stored exactly as passed, with no range check here.
     */
    private final int logoutDays;
    private final String faq;
    private final String bgColor;
    private final String bgTextColor;
    /**
     * These flags are fixed at construction, so recording a new acceptance requires a new
     * instance.
     */
    private final boolean acceptedTermsOfUse;
    private final boolean acceptedPrivacyPolicy;
    /**
     * Versions are stored as given and are not compared with the acceptance flags in this class.
     */
    private final long termsOfUseCurrentVersion;
    private final long privacyPolicyCurrentVersion;

    /**
     * The arguments are positional and many are adjacent Strings, so swapping two of them still
     * compiles but silently puts values in the wrong fields. No null checks are made.
     */
    public BaseFlavor(String name, String primaryColor, String secondaryColor, String tertiaryColor,
                      String assetsFile, String termsOfUse, String help, String privacyPolicy, String email,
                      String contactInfo, int logoutDays, String faq, String bgColor, String bgTextColor,
                      boolean acceptedTermsOfUse, boolean acceptedPrivacyPolicy, long termsOfUseCurrentVersion, long privacyPolicyCurrentVersion) {
        this.name = name;

        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;

        this.assetsFile = assetsFile;

        this.termsOfUse = termsOfUse;
        this.help = help;
        this.privacyPolicy = privacyPolicy;

        this.email = email;
        this.contactInfo = contactInfo;
        this.logoutDays = logoutDays;
        this.faq = faq;

        this.bgColor = bgColor;
        this.bgTextColor = bgTextColor;
        this.acceptedTermsOfUse = acceptedTermsOfUse;
        this.acceptedPrivacyPolicy = acceptedPrivacyPolicy;
        this.termsOfUseCurrentVersion = termsOfUseCurrentVersion;
        this.privacyPolicyCurrentVersion = privacyPolicyCurrentVersion;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getTertiaryColor() {
        return tertiaryColor;
    }

    public String getAssetsFile() {
        return assetsFile;
    }

    public String getTermsOfUse() {
        return termsOfUse;
    }

    public String getHelp() {
        return help;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getEmail() {
        return email;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public int getLogoutDays() {
        return logoutDays;
    }

    public String getFaq() {
        return faq;
    }

    /**
     * Returns the same field as getBgColor, so the navigation background can never differ from the
     * general background.
     */
    public String getNavBgColor() {
        return bgColor;
    }

    /**
     * Returns bgTextColor, the same value as getBgTextColor.
     */
    public String getNavTintColor() {
        return bgTextColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBgTextColor() {
        return bgTextColor;
    }

    public boolean isAcceptedTermsOfUse() {
        return acceptedTermsOfUse;
    }

    public boolean isAcceptedPrivacyPolicy() {
        return acceptedPrivacyPolicy;
    }

    public long getTermsOfUseCurrentVersion() {
        return termsOfUseCurrentVersion;
    }

    public long getPrivacyPolicyCurrentVersion() {
        return privacyPolicyCurrentVersion;
    }
}
