/*
 * Carries the company settings block of the sync response: colors, asset file, logout time, policy
 * and help links, contact data, acceptance flags with current policy versions, the gamification
 * levels and the list of authentication methods. toObject() builds a Company from the flat fields
 * only. The levels and authentication methods do not go into it and are read separately, through
 * getLevelsResponsePayload() and getAuthenticationMethodsList(). Each nested authentication method
 * is converted by its own toObject(), so its root default applies there.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.initializer.sync.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanyResponsePayload {

    @SerializedName("name")
    private final String name;

    @SerializedName("primaryColor")
    private final String primaryColor;

    @SerializedName("secondaryColor")
    private final String secondaryColor;

    @SerializedName("tertiaryColor")
    private final String tertiaryColor;

    @SerializedName("assetsFile")
    private final String assetsFile;

    /**
     * The JSON key is "gamification"; the levels it holds are turned into Level models by the
     * caller, not by toObject() of this class.
     */
    @SerializedName("gamification")
    private final LevelsResponsePayload levelsResponsePayload;

    /**
     * Primitive, so a missing "logouttime" key leaves it at 0 rather than null; the same holds for
     * the two acceptance flags (false) and the two version numbers (0).
     */
    @SerializedName("logouttime")
    private final int logoutTime;

    @SerializedName("termofuseurl")
    private final String termsOfUse;

    @SerializedName("helpurl")
    private final String help;

    @SerializedName("privacypolicyurl")
    private final String privacyPolicy;

    @SerializedName("contactemail")
    private final String email;

    @SerializedName("contactinfo")
    private final String contactinfo;

    @SerializedName("faqurl")
    private final String faq;

    @SerializedName("navBgColor")
    private final String navBgColor;

    @SerializedName("navTintColor")
    private final String navTintColor;

    @SerializedName("acceptedTermsOfUse")
    private final boolean acceptedTermsOfUse;

    @SerializedName("acceptedPrivacyPolicy")
    private final boolean acceptedPrivacyPolicy;

    /**
     * Read together with acceptedTermsOfUse and passed on unchanged to Company; no comparison
     * between them happens in this class.
     */
    @SerializedName("termsOfUseCurrentVersion")
    private final long termsOfUseCurrentVersion;

    @SerializedName("privacyPolicyCurrentVersion")
    private final long privacyPolicyCurrentVersion;

    @SerializedName("authenticationMethods")
    private final List<AuthenticationMethodsResponsePayload> authenticationMethodsResponsePayload;

    public CompanyResponsePayload(final String name,
                                  final String primaryColor,
                                  final String secondaryColor,
                                  final String tertiaryColor, String assetsFile,
                                  final LevelsResponsePayload levelsResponsePayload,
                                  final int logoutTime,
                                  final String termsOfUse,
                                  final String help,
                                  final String privacyPolicy,
                                  final String email,
                                  final String contactinfo,
                                  final String faq, final String navBgColor,
                                  final String navTintColor, final boolean acceptedTermsOfUse,
                                  final boolean acceptedPrivacyPolicy,
                                  final long termsOfUseCurrentVersion,
                                  final long privacyPolicyCurrentVersion,
                                  final List<AuthenticationMethodsResponsePayload> authenticationMethodsResponsePayload) {
        this.name = name;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
        this.assetsFile = assetsFile;
        this.levelsResponsePayload = levelsResponsePayload;
        this.logoutTime = logoutTime;
        this.termsOfUse = termsOfUse;
        this.help = help;
        this.privacyPolicy = privacyPolicy;
        this.email = email;
        this.contactinfo = contactinfo;
        this.faq = faq;
        this.navBgColor = navBgColor;
        this.navTintColor = navTintColor;
        this.acceptedTermsOfUse = acceptedTermsOfUse;
        this.acceptedPrivacyPolicy = acceptedPrivacyPolicy;
        this.termsOfUseCurrentVersion = termsOfUseCurrentVersion;
        this.privacyPolicyCurrentVersion = privacyPolicyCurrentVersion;
        this.authenticationMethodsResponsePayload = authenticationMethodsResponsePayload;
    }

    /**
     * Returns null when the JSON had no "authenticationMethods" key and an empty list when it had
     * an empty array, so callers must handle both cases. For each entry the per-item toObject() is
     * called in order, keeping the server's order in the list; inside the loop the name refers to
     * the current item, not the field of the same name.
     */
    public List<AuthenticationMethods> getAuthenticationMethodsList() {
        List<AuthenticationMethods> authenticationMethodsList = null;

        if (authenticationMethodsResponsePayload != null) {
            authenticationMethodsList = new ArrayList<>();
            for (AuthenticationMethodsResponsePayload authenticationMethodsResponsePayload : authenticationMethodsResponsePayload) {
                authenticationMethodsList.add(authenticationMethodsResponsePayload.toObject());
            }
        }

        return authenticationMethodsList;
    }

    /**
     * Levels and authentication methods are left out of the Company built here; the remaining
     * eighteen fields are passed in declaration order.
     */
    public Company toObject() {
        return new Company(name,
                primaryColor,
                secondaryColor,
                tertiaryColor,
                assetsFile,
                logoutTime,
                termsOfUse,
                help,
                privacyPolicy,
                email,
                contactinfo,
                faq,
                navBgColor,
                navTintColor,
                acceptedTermsOfUse,
                acceptedPrivacyPolicy,
                termsOfUseCurrentVersion,
                privacyPolicyCurrentVersion);
    }

    /**
     * Used by ContextResponsePayload.getLevelList(), which checks this for null before reading the
     * level list inside it.
     */
    public LevelsResponsePayload getLevelsResponsePayload() {
        return levelsResponsePayload;
    }
}
