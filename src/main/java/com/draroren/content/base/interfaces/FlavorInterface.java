package com.draroren.content.base.interfaces;

import com.draroren.content.base.base.BaseFlavor;

/**
 * Flavor settings store; colors are set as strings and read back as ints, so implementations must
 * parse the string form.
 */
public interface FlavorInterface<F extends BaseFlavor, S extends SectionInterface,
        A extends AuthenticationModesInterface> {
    void setFlavor(F flavor);

    S getSectionFlavor();

    A getAuthenticationModesFlavor();

    /**
     * Clears the stored flavor data held by the implementation.
     */
    void clearDatabase();

    /**
     * Gets use theme.
     *
     * @return the use theme
     */
    boolean getUseTheme();

    /**
     * Sets use theme.
     *
     * @param useTheme the use theme
     */
    void setUseTheme(boolean useTheme);

    /**
     * Gets primary color.
     *
     * @return the primary color
     */
    int getPrimaryColor();

    /**
     * Sets primary color.
     *
     * @param primaryColor the primary color
     */
    void setPrimaryColor(String primaryColor);

    /**
     * Gets secondary color.
     *
     * @return the secondary color
     */
    int getSecondaryColor();

    /**
     * Sets secondary color.
     *
     * @param secondaryColor the secondary color
     */
    void setSecondaryColor(String secondaryColor);

    /**
     * Gets tertiary color.
     *
     * @return the tertiary color
     */
    int getTertiaryColor();

    /**
     * Sets tertiary color.
     *
     * @param tertiaryColor the tertiary color
     */
    void setTertiaryColor(String tertiaryColor);

    /**
     * Gets nav bg color.
     *
     * @return the nav bg color
     */
    int getNavBgColor();

    /**
     * Sets nav bg color.
     *
     * @param navBgColor the nav bg color
     */
    void setNavBgColor(String navBgColor);

    /**
     * Gets nav tint color.
     *
     * @return the nav tint color
     */
    int getNavTintColor();

    /**
     * Sets nav tint color.
     *
     * @param navTintColor the nav tint color
     */
    void setNavTintColor(String navTintColor);

    /**
     * Gets faq.
     *
     * @return the faq
     */
    String getFAQ();

    /**
     * Sets faq.
     *
     * @param FAQ the faq
     */
    void setFAQ(String FAQ);

    /**
     * Gets accepted terms of use.
     *
     * @return the accepted terms of use
     */
    boolean getAcceptedTermsOfUse();

    /**
     * Sets termsOfUse.
     *
     * @param acceptedTermsOfUse boolean
     */
    void setAcceptedTermsOfUse(boolean acceptedTermsOfUse);

    /**
     * Gets termsOfUse files version.
     *
     * @return the termsOfUse files version
     */
    long getTermsOfUseCurrentVersion();

    /**
     * Sets termsOfUse files version.
     *
     * @param termsOfUseCurrentVersion new version
     */
    void setTermsOfUseCurrentVersion(long termsOfUseCurrentVersion);

    /**
     * Gets accepted privacy policy.
     *
     * @return the accepted privacy policy
     */
    boolean getAcceptedPrivacyPolicy();

    /**
     * Sets accepted privacy policy.
     *
     * @param acceptedPrivacyPolicy the accepted privacy policy
     */
    void setAcceptedPrivacyPolicy(boolean acceptedPrivacyPolicy);

    /**
     * Gets privacyPolicy files version.
     *
     * @return the privacy policy files version
     */
    long getPrivacyPolicyCurrentVersion();

    /**
     * Sets privacyPolicyCurrentVersion files version.
     *
     * @param privacyPolicyCurrentVersion new version
     */
    void setPrivacyPolicyCurrentVersion(long privacyPolicyCurrentVersion);

    /**
     * Gets the logout days.
     *
     * @return the logout days
     */
    int getLogoutDays();

    /**
     * Sets logout days.
     *
     * @param logoutDays the logout days
     */
    void setLogoutDays(int logoutDays);

    /**
     * Assets file name kept with the flavor settings.
     */
    String getAssetsFile();

    void setAssetsFile(String file);

    String getName();

    void setName(String name);

    /**
     * Gets contact information.
     *
     * @return the contact info
     */
    String getContactInfo();

    /**
     * Sets contact information.
     *
     * @param contactInfo the contact info
     */
    void setContactInfo(String contactInfo);

    /**
     * Gets email.
     *
     * @return the email
     */
    String getEmail();

    /**
     * Sets email.
     *
     * @param email the email
     */
    void setEmail(String email);

    /**
     * Gets help.
     *
     * @return the help
     */
    String getHelp();

    /**
     * Sets help.
     *
     * @param help the help
     */
    void setHelp(String help);

    /**
     * Gets terms of use.
     *
     * @return the terms of use
     */
    String getTermsOfUse();

    /**
     * Sets terms of use.
     *
     * @param termsOfUse the terms of use
     */
    void setTermsOfUse(String termsOfUse);

    /**
     * Gets privacy policy.
     *
     * @return the privacy policy
     */
    String getPrivacyPolicy();

    /**
     * Sets privacy policy.
     *
     * @param privacyPolicy the privacy policy
     */
    void setPrivacyPolicy(String privacyPolicy);
}
