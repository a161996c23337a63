package com.draroren.flavor.model;

import com.draroren.content.base.base.BaseFlavor;
import com.draroren.content.base.base.BaseSection;

/**
 * T is declared but never used in this class; every argument is passed unchanged to BaseFlavor.
 */
public class Flavor<T extends BaseSection> extends BaseFlavor {


    public Flavor(String name, String version, String keyFacebook, String accountKitToken, String bugsticToken, String backendBaseUrl, String topicGroup, String logoUrl, String mainPopup, String superUser, int themeSection, String colorPrimary, String colorPrimaryDark, String colorAccent, boolean simulateTesting, boolean isInitialized, long lastFlavorDate, long lastUpdateTo) {
        super(name, version, keyFacebook, accountKitToken, bugsticToken, backendBaseUrl, topicGroup, logoUrl, mainPopup, superUser, themeSection, colorPrimary, colorPrimaryDark, colorAccent, simulateTesting, isInitialized, lastFlavorDate, lastUpdateTo);
    }
}
