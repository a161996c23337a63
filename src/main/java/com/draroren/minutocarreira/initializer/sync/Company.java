/*
 * Immutable holder for a company's display and policy settings: colours, an assets file name, text
 * for terms of use, help, privacy policy, FAQ and contact info, a logout period in days, and
 * acceptance flags with current version numbers. The constructor stores each argument unchanged
 * and every getter returns the stored value. Nothing is validated, so a null or empty string, or a
 * zero or negative number, passes straight through to callers.
 */
package com.draroren.minutocarreira.initializer.sync;

public class Company {
    private final String name;
    private final String primaryColor;
    private final String secondaryColor;
    private final String tertiaryColor;
    private final String assetsFile;
    private final String termsOfUse;
    /**
     * Stored as given with no range check, so zero or a negative value is kept and returned as is.
     */
    private final int logoutDays;
    private final String help;
    private final String privacyPolicy;
    private final String email;
    private final String contactInfo;
    private final String faq;
    private final String navBgColor;
    private final String navTintColor;
    /**
     * The acceptance flags and the version numbers below are stored independently; no code here
     * compares a flag with a version.
     */
    private final boolean acceptedTermsOfUse;
    private final boolean acceptedPrivacyPolicy;
    private final long termsOfUseCurrentVersion;
    private final long privacyPolicyCurrentVersion;

    /**
     * The parameter order differs from the field order: logoutDays is the sixth argument, ahead of
     * termsOfUse. Callers must follow this list rather than the field list. Most neighbouring
     * parameters are Strings, so swapping two of them, such as help and privacyPolicy, still
     * compiles and only shows up as wrong text on screen.
     */
    public Company(String name, String primaryColor, String secondaryColor, String tertiaryColor,
                   String assetsFile, int logoutDays, String termsOfUse, String help, String privacyPolicy,
                   String email, String contactInfo, String faq, String navBgColor,
                   String navTintColor,boolean acceptedTermsOfUse,boolean acceptedPrivacyPolicy, long
                           termsOfUseCurrentVersion, long privacyPolicyCurrentVersion) {
        this.name = name;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
        this.assetsFile = assetsFile;
        this.termsOfUse = termsOfUse;
        this.logoutDays = logoutDays;
        this.help = help;
        this.privacyPolicy = privacyPolicy;
        this.email = email;
        this.contactInfo = contactInfo;
        this.faq = faq;
        this.navBgColor = navBgColor;
        this.navTintColor = navTintColor;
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

    public int getLogoutDays() {
        return logoutDays;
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

    public String getFaq() {
        return faq;
    }

    public String getNavBgColor() {
        return navBgColor;
    }

    public String getNavTintColor() {
        return navTintColor;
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
