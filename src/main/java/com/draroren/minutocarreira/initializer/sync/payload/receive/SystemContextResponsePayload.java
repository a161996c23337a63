/*
 * Turns the top-level context reply into a SystemContext. toObject first runs the base class isOk
 * check and returns null when the result flag is false. It then builds a Flavor from the company
 * data when present and asks the nested context payload for each remaining part, from sections and
 * user through authentication methods. Any exception raised during that assembly is printed and
 * turned into a null return.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.flavor.model.Flavor;
import com.draroren.minutocarreira.initializer.sync.Company;
import com.draroren.minutocarreira.initializer.sync.SystemContext;

public class SystemContextResponsePayload extends BaseResponsePayload<SystemContext> {

    @SerializedName("lastUpdate")
    private final long lastUpdate;

    @SerializedName("context")
    private final ContextResponsePayload contextResponsePayload;

    public SystemContextResponsePayload(boolean result, String message, String error, long lastUpdate, ContextResponsePayload contextResponsePayload) {
        super(result, message, error);
        this.lastUpdate = lastUpdate;
        this.contextResponsePayload = contextResponsePayload;
    }

    @Override
    public SystemContext toObject(String... parameters) throws ServicesErrorException {

        // Runs before the try block, so whatever this check throws reaches the caller instead of
        // being swallowed by the catch below.
        isOk();

        try {

            if (!isResult()) {
                return null;
            }

            Flavor flavor = null;

            // Flavor stays null when the context or its company is missing, and SystemContext then
            // receives null for it.
            if (contextResponsePayload != null && contextResponsePayload.getCompany() != null) {

                Company company = contextResponsePayload.getCompany();

                flavor = new Flavor(
                        company.getName(),
                        company.getPrimaryColor(),
                        company.getSecondaryColor(),
                        company.getTertiaryColor(),
                        company.getAssetsFile(),
                        company.getTermsOfUse(),
                        company.getHelp(),
                        company.getPrivacyPolicy(),
                        company.getEmail(),
                        company.getContactInfo(),
                        company.getLogoutDays(),
                        company.getFaq(),
                        company.getNavBgColor(),
                        company.getNavTintColor(),
                        company.isAcceptedTermsOfUse(),
                        company.isAcceptedPrivacyPolicy(),
                        company.getTermsOfUseCurrentVersion(),
                        company.getPrivacyPolicyCurrentVersion()
                );

            }

            // Each argument is guarded separately against a null context and yields null on its
            // own. When the context is present, getUser reads parameters[0] and parameters[1].
            // With fewer than two parameters this throws ArrayIndexOutOfBoundsException, which the
            // catch turns into a null result.
            SystemContext context = new SystemContext(
                    lastUpdate,
                    flavor,
                    contextResponsePayload != null ? contextResponsePayload.getSectionList() : null,
                    contextResponsePayload != null ? contextResponsePayload.getUser(parameters[0],parameters[1]) : null,
                    contextResponsePayload != null ? contextResponsePayload.getContentList() : null,
                    contextResponsePayload != null ? contextResponsePayload.getLevelList() : null,
                    contextResponsePayload != null ? contextResponsePayload.getCategoryList()  : null,
                    contextResponsePayload != null ? contextResponsePayload.getFeaturedList() : null,
                    contextResponsePayload != null ? contextResponsePayload.getInAppItemList() : null,
                    contextResponsePayload != null ? contextResponsePayload.getBrandList() : null,
                    contextResponsePayload != null ? contextResponsePayload.getFavoriteList() : null ,
                    contextResponsePayload != null && contextResponsePayload.getCompanyResponsePayload() != null ? contextResponsePayload.getCompanyResponsePayload().getAuthenticationMethodsList() : null
            );

            return context;

        } catch (Exception error) {
            // Printing and returning null means a failed conversion looks the same to the caller
            // as a false result flag.
            error.printStackTrace();
            return null;
        }

    }

}
