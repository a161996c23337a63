/*
 * Implements FlavorInterface by persisting a flavor's branding, links, logout days, theme flag and
 * terms and policy state in FlavorLayoutPreferences. It also hands out a SectionManager and an
 * AuthenticationModesManager for the Realm-backed sections and login methods. setFlavor copies
 * every field of a BaseFlavor through the individual setters. The getters read the values back,
 * parsing color strings unless the theme flag is set and replacing read failures with a resource
 * color, the app name or null. clearDatabase empties both Realm tables and the preference file
 * while carrying the two policy version numbers across the wipe.
 */
package com.draroren.flavor;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.draroren.content.base.base.BaseFlavor;
import com.draroren.content.base.interfaces.AuthenticationModesInterface;
import com.draroren.content.base.interfaces.FlavorInterface;
import com.draroren.content.base.interfaces.SectionInterface;
import com.draroren.flavor.model.AuthenticationMethodsRealm;
import com.draroren.flavor.model.SectionRealm;

import io.realm.Realm;

public class FlavorManager implements FlavorInterface {

    /**
     * Used for preferences, resource colors and the fallback app name.
     */
    private Context context;
    private FlavorLayoutPreferences flavorLayoutPreferences;
    private SectionManager sectionManager;
    private AuthenticationModesManager loginOptionsManager;

    /**
     * init runs in the constructor so all three collaborators exist before any interface method is
     * called.
     */
    private FlavorManager(Context context) {
        this.context = context;
        init();
    }

    /**
     * Builds a new manager on every call and caches nothing, so separate instances share state
     * only through the preference file and Realm.
     */
    public static FlavorManager getInstance(Context context) {
        return new FlavorManager(context);
    }

    private void init() {
        this.flavorLayoutPreferences = new FlavorLayoutPreferences(context);
        this.sectionManager = new SectionManager();
        // AuthenticationModesManager opens its own Realm instance here, one per FlavorManager.
        this.loginOptionsManager = new AuthenticationModesManager();
    }

    //region Flavor
    @Override
    public void setFlavor(BaseFlavor flavor) {
        // A null flavor leaves every stored value unchanged.
        if (flavor == null) {
            return;
        }

        // Each setter writes one key, and the theme flag is not among them, so it keeps its
        // previously stored value.
        setName(flavor.getName());

        setPrimaryColor(flavor.getPrimaryColor());
        setSecondaryColor(flavor.getSecondaryColor());
        setTertiaryColor(flavor.getTertiaryColor());

        setAssetsFile(flavor.getAssetsFile());
        setLogoutDays(flavor.getLogoutDays());

        setTermsOfUse(flavor.getTermsOfUse());
        setEmail(flavor.getEmail());
        setContactInfo(flavor.getContactInfo());
        setPrivacyPolicy(flavor.getPrivacyPolicy());
        setHelp(flavor.getHelp());
        setFAQ(flavor.getFaq());

        setNavBgColor(flavor.getNavBgColor());
        setNavTintColor(flavor.getNavTintColor());

        // These overwrite any acceptance stored earlier with the flavor's own values.
        setAcceptedTermsOfUse(flavor.isAcceptedTermsOfUse());
        setAcceptedPrivacyPolicy(flavor.isAcceptedPrivacyPolicy());

        setTermsOfUseCurrentVersion(flavor.getTermsOfUseCurrentVersion());
        setPrivacyPolicyCurrentVersion(flavor.getPrivacyPolicyCurrentVersion());
    }

    @Override
    public SectionInterface getSectionFlavor() {
        // Returns the same SectionManager created in init on every call.
        return sectionManager;
    }

    @Override
    public AuthenticationModesInterface getAuthenticationModesFlavor() {
        return loginOptionsManager;
    }

    @Override
    public void setName(String name) {
        flavorLayoutPreferences.name()
                .put(name);
    }

    @Override
    public void setPrimaryColor(String primaryColor) {
        flavorLayoutPreferences.primaryColor()
                .put(primaryColor);
    }

    @Override
    public void setSecondaryColor(String secondaryColor) {
        flavorLayoutPreferences.secondaryColor()
                .put(secondaryColor);
    }

    @Override
    public void setTertiaryColor(String tertiaryColor) {
        flavorLayoutPreferences.tertiaryColor()
                .put(tertiaryColor);
    }

    @Override
    public void setAssetsFile(String fileName) {
        flavorLayoutPreferences.assetsFile()
                .put(fileName);
    }

    @Override
    public void setLogoutDays(int logoutDays) {
        flavorLayoutPreferences.logoutDays()
                .put(logoutDays);
    }

    @Override
    public void setAcceptedTermsOfUse(boolean acceptedTermsOfUse) {
        flavorLayoutPreferences.acceptedTermsOfUse()
                .put(acceptedTermsOfUse);
    }

    @Override
    public void setAcceptedPrivacyPolicy(boolean acceptedPrivacyPolicy) {
        flavorLayoutPreferences.acceptedPrivacyPolicy()
                .put(acceptedPrivacyPolicy);
    }

    @Override
    public long getTermsOfUseCurrentVersion() {
        // Returns 0L, the field default, when no version has been stored.
        return flavorLayoutPreferences.termsOfUseCurrentVersion().get();
    }

    @Override
    public long getPrivacyPolicyCurrentVersion() {
        return flavorLayoutPreferences.privacyPolicyCurrentVersion().get();
    }

    @Override
    public void setTermsOfUseCurrentVersion(long termsOfUseCurrentVersion) {
        flavorLayoutPreferences.termsOfUseCurrentVersion()
                .put(termsOfUseCurrentVersion);
    }

    @Override
    public void setPrivacyPolicyCurrentVersion(long privacyPolicyCurrentVersion) {
        flavorLayoutPreferences.privacyPolicyCurrentVersion()
                .put(privacyPolicyCurrentVersion);
    }

    @Override
    public int getLogoutDays() {
        // Any exception from the read is turned into 0, the same value an unset key gives.
        try {
            return flavorLayoutPreferences.logoutDays().get();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void setTermsOfUse(String termsOfUse) {
        flavorLayoutPreferences.termsOfUse()
                .put(termsOfUse);
    }

    @Override
    public String getTermsOfUse() {
        // A read failure gives null, while an unset key gives the empty-string default, so callers
        // can see either.
        try {
            return flavorLayoutPreferences.termsOfUse()
                    .get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setHelp(String help) {
        flavorLayoutPreferences.help()
                .put(help);
    }

    @Override
    public String getHelp() {
        try {
            return flavorLayoutPreferences.help()
                    .get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setPrivacyPolicy(String privacyPolicy) {
        flavorLayoutPreferences.privacyPolicy()
                .put(privacyPolicy);
    }

    @Override
    public String getPrivacyPolicy() {
        try {
            return flavorLayoutPreferences.privacyPolicy()
                    .get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setContactInfo(String contactInfo) {
        flavorLayoutPreferences.contactInfo()
                .put(contactInfo);
    }

    @Override
    public String getContactInfo() {
        try {
            return flavorLayoutPreferences.contactInfo()
                    .get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setEmail(String email) {
        flavorLayoutPreferences.email()
                .put(email);
    }

    @Override
    public String getEmail() {
        try {
            return flavorLayoutPreferences.email()
                    .get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getName() {
        try {
            // The app name is returned only when the read throws; an unset name still comes back
            // as an empty string.
            return flavorLayoutPreferences.name().get();
        } catch (Exception e) {
            return context.getString(R.string.app_name);
        }
    }

    @Override
    public int getPrimaryColor() {
        try {
            // The theme flag takes precedence over the stored string. Otherwise Color.parseColor
            // needs a form such as "#RRGGBB" or "#AARRGGBB": "#FF0000" yields 0xFFFF0000, while an
            // unset value reads as "" and makes parseColor throw, so the catch returns the
            // resource color.
            if (flavorLayoutPreferences.useThemeColor().get()) {
                return ContextCompat.getColor(context, R.color.default_primary_color);
            } else {
                return Color.parseColor(flavorLayoutPreferences.primaryColor().get());
            }
        } catch (Exception e) {
            return ContextCompat.getColor(context, R.color.default_primary_color);
        }
    }

    @Override
    public int getSecondaryColor() {
        try {
            // Same pattern as getPrimaryColor, with the secondary resource color as both the theme
            // value and the fallback.
            if (flavorLayoutPreferences.useThemeColor().get()) {
                return ContextCompat.getColor(context, R.color.default_secondary_color);
            } else {
                return Color.parseColor(flavorLayoutPreferences.secondaryColor().get());
            }
        } catch (Exception e) {
            return ContextCompat.getColor(context, R.color.default_secondary_color);
        }
    }

    @Override
    public int getTertiaryColor() {
        try {
            // Same pattern with the tertiary resource color.
            if (flavorLayoutPreferences.useThemeColor().get()) {
                return ContextCompat.getColor(context, R.color.default_tertiary_color);
            } else {
                return Color.parseColor(flavorLayoutPreferences.tertiaryColor().get());
            }
        } catch (Exception e) {
            return ContextCompat.getColor(context, R.color.default_tertiary_color);
        }
    }

    @Override
    public String getAssetsFile() {
        try {
            return flavorLayoutPreferences.assetsFile().get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setFAQ(String faq) {
        flavorLayoutPreferences.faq()
                .put(faq);
    }

    @Override
    public String getFAQ() {
        try {
            return flavorLayoutPreferences.faq()
                    .get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The only method here that writes the theme flag, which switches all five color getters to
     * resource colors.
     */
    @Override
    public void setUseTheme(boolean useTheme) {
        flavorLayoutPreferences.useThemeColor()
                .put(useTheme);
    }

    @Override
    public boolean getUseTheme() {
        // Like the accepted-flag and version getters, this read has no try/catch, so a failure
        // propagates to the caller.
        return flavorLayoutPreferences.useThemeColor().get();
    }

    @Override
    public boolean getAcceptedTermsOfUse() {
        return flavorLayoutPreferences.acceptedTermsOfUse().get();
    }

    @Override
    public boolean getAcceptedPrivacyPolicy() {
        return flavorLayoutPreferences.acceptedPrivacyPolicy().get();
    }

    @Override
    public void setNavBgColor(String navBgColor) {
        flavorLayoutPreferences.navBgColor()
                .put(navBgColor);
    }

    @Override
    public int getNavBgColor() {
        try {
            // The navigation colors follow the same flag-then-parse-then-fallback order as the
            // primary color.
            if (flavorLayoutPreferences.useThemeColor().get()) {
                return ContextCompat.getColor(context, R.color.default_nav_bg_color);
            } else {
                return Color.parseColor(flavorLayoutPreferences.navBgColor().get());
            }
        } catch (Exception e) {
            return ContextCompat.getColor(context, R.color.default_nav_bg_color);
        }
    }

    @Override
    public void setNavTintColor(String navTintColor) {
        flavorLayoutPreferences.navTintColor()
                .put(navTintColor);
    }

    @Override
    public int getNavTintColor() {
        try {
            if (flavorLayoutPreferences.useThemeColor().get()) {
                return ContextCompat.getColor(context, R.color.default_nav_tint_color);
            } else {
                return Color.parseColor(flavorLayoutPreferences.navTintColor().get());
            }
        } catch (Exception e) {
            return ContextCompat.getColor(context, R.color.default_nav_tint_color);
        }
    }

    @Override
    public void clearDatabase() {
        // A separate default instance is opened and closed here rather than reusing the one held
        // by the authentication manager.
        Realm realm = Realm.getDefaultInstance();

        // Both tables are cleared inside one transaction and committed together.
        realm.beginTransaction();
        realm.delete(SectionRealm.class);
        realm.delete(AuthenticationMethodsRealm.class);
        realm.commitTransaction();
        realm.close();

        // The versions are read before clear() wipes the file and are then written back. After
        // this call they survive, while the accepted flags and every other key return to their
        // defaults.
        long termsOfUseCurrentVersion = getTermsOfUseCurrentVersion();
        long privacyPolicyCurrentVersion = getPrivacyPolicyCurrentVersion();

        flavorLayoutPreferences.clear();
        flavorLayoutPreferences.termsOfUseCurrentVersion().put(termsOfUseCurrentVersion);
        flavorLayoutPreferences.privacyPolicyCurrentVersion().put(privacyPolicyCurrentVersion);
    }
    //endregion
}
