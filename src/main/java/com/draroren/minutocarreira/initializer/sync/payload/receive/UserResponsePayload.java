/*
 * Maps the user profile JSON and builds the User model from it in toObject. The gamification and
 * access plan blocks are optional. toObject starts from 0 points, ranking 0, no badges and no
 * plan, fills them from whichever blocks are present, and picks the AccessPlan subclass from the
 * plan's type string. Errors while building the plan are printed and leave the plan null. Any
 * other failure makes toObject print the stack trace and return null instead of throwing.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.content.base.utils.DateUtils;
import com.draroren.contextuserb2c.model.AccessPlan;
import com.draroren.contextuserb2c.model.Badge;
import com.draroren.contextuserb2c.model.Bundle;
import com.draroren.contextuserb2c.model.Subscription;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.model.Voucher;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;

import java.util.List;

public class UserResponsePayload {

    @SerializedName("name")
    private final String name;

    @SerializedName("login")
    private final String login;

    @SerializedName("profileImage")
    private final String profileImage;

    @SerializedName("additionalAttribute1")
    private final String additionalAttribute1;

    @SerializedName("additionalAttribute2")
    private final String additionalAttribute2;

    @SerializedName("gamification")
    private final UserGamificationResponsePayload userGamificationResponsePayload;

    /**
     * Raw string under the key "ddd", passed into User next to msisdn without any formatting.
     */
    @SerializedName("ddd")
    private final String phoneDDD;

    @SerializedName("msisdn")
    private final String phoneNumber;

    @SerializedName("email")
    private final String email;

    @SerializedName("firstAccess")
    private final boolean firstAccess;

    @SerializedName("changePassword")
    private final boolean changePassword;

    @SerializedName("accessPlan")
    private final UserAccessPlanResponsePayload userAccessPlanResponsePayload;

    @SerializedName("document")
    private final String document;


    public UserResponsePayload(String name, String login, String profileImage, String additionalAttribute1, String additionalAttribute2, UserGamificationResponsePayload userGamificationResponsePayload, String phoneDDD, String phoneNumber, String email, boolean firstAccess, boolean changePassword, UserAccessPlanResponsePayload userAccessPlanResponsePayload, String document) {
        this.name = name;
        this.login = login;
        this.profileImage = profileImage;
        this.additionalAttribute1 = additionalAttribute1;
        this.additionalAttribute2 = additionalAttribute2;
        this.userGamificationResponsePayload = userGamificationResponsePayload;
        this.phoneDDD = phoneDDD;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.firstAccess = firstAccess;
        this.changePassword = changePassword;
        this.userAccessPlanResponsePayload = userAccessPlanResponsePayload;
        this.document = document;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getAdditionalAttribute1() {
        return additionalAttribute1;
    }

    public String getAdditionalAttribute2() {
        return additionalAttribute2;
    }

    public String getPhoneDDD() {
        return phoneDDD;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public boolean isFirstAccess() {
        return firstAccess;
    }

    public boolean isChangePassword() {
        return changePassword;
    }

    public String getDocument() {
        return document;
    }

    public UserAccessPlanResponsePayload getUserAccessPlanResponsePayload() {
        return userAccessPlanResponsePayload;
    }

    public UserGamificationResponsePayload getUserGamificationResponsePayload() {
        return userGamificationResponsePayload;
    }

    /**
     * The caller must pass at least two values, because parameters[0] and parameters[1] become the
     * first two User constructor arguments. With fewer values, the array access throws inside the
     * outer try and the method returns null.
     */
    public User toObject(String... parameters) throws ServicesErrorException {

        try {
            // These defaults are kept when the gamification block or its ranking position is
            // absent.
            int points = 0;
            int rankingPosition = 0;

            // Stays null, not empty, when there is no gamification block or the block has no badge
            // list.
            List<Badge> badgeList = null;

            if (userGamificationResponsePayload != null) {

                points = userGamificationResponsePayload.getPoints();

                if (userGamificationResponsePayload.getBadgeResponsePayloadList() != null) {
                    badgeList = UserBadgeResponsePayload.toBadge(userGamificationResponsePayload.getBadgeResponsePayloadList());
                }

                if (userGamificationResponsePayload.getRankingPosition() != null) {
                    rankingPosition = userGamificationResponsePayload.getRankingPosition().getPosition();
                }
            }

            // Remains null when the user has no plan block, when the type matches none of the four
            // cases, or when building the plan throws.
            AccessPlan accessPlan = null;

            if (userAccessPlanResponsePayload != null) {
                // The inner catch keeps a bad plan from losing the whole user: the exception is
                // printed and User is still built with a null plan. A null result from
                // ACCESS_TYPE.from makes the switch throw and also lands here.
                try {
                    ACCESS_TYPE accessType = ACCESS_TYPE.from(userAccessPlanResponsePayload.getType());

                    switch (accessType) {

                        // Free plans use only the display name and description; details are
                        // ignored.
                        case FREEMIUM:
                            accessPlan = new AccessPlan(accessType, userAccessPlanResponsePayload.getDisplayName(), userAccessPlanResponsePayload.getDescription());
                            break;

                        // The payment operator comes from details when that block is present and
                        // is null otherwise; no other detail field is used for bundles.
                        case BUNDLE:
                            if (userAccessPlanResponsePayload.getDetails() != null) {
                                accessPlan = new Bundle(
                                        accessType,
                                        userAccessPlanResponsePayload.getDisplayName(),
                                        userAccessPlanResponsePayload.getDescription(),
                                        userAccessPlanResponsePayload.getDetails().getPaymentOperator()
                                );
                            } else {
                                accessPlan = new Bundle(
                                        accessType,
                                        userAccessPlanResponsePayload.getDisplayName(),
                                        userAccessPlanResponsePayload.getDescription(),
                                        null
                                );
                            }
                            break;

                        // Only the expiration from details is read, parsed by
                        // DateUtils.getDateFromString. details is read directly here, so a missing
                        // block raises a NullPointerException that the inner catch absorbs,
                        // leaving the plan null.
                        case VOUCHER:
                            accessPlan = new Voucher(
                                    accessType,
                                    userAccessPlanResponsePayload.getDisplayName(),
                                    userAccessPlanResponsePayload.getDescription(),
                                    DateUtils.getDateFromString(userAccessPlanResponsePayload.getDetails().getExpiration())
                            );
                            break;

                        // With details present, every subscription field is copied and the
                        // expiration is parsed to a date. Without it, the plan gets a null
                        // operator, cancellable false, null instructions, null expiration, status
                        // 0, price 0.0 and renew period 0.
                        case SUBSCRIPTION:

                            if (userAccessPlanResponsePayload.getDetails() != null) {
                                accessPlan = new Subscription(
                                        accessType,
                                        userAccessPlanResponsePayload.getDisplayName(),
                                        userAccessPlanResponsePayload.getDescription(),
                                        userAccessPlanResponsePayload.getDetails().getPaymentOperator(),
                                        userAccessPlanResponsePayload.getDetails().isCancellable(),
                                        userAccessPlanResponsePayload.getDetails().getCancellationInstructions(),
                                        DateUtils.getDateFromString(userAccessPlanResponsePayload.getDetails().getExpiration()),
                                        userAccessPlanResponsePayload.getDetails().getStatus(),
                                        userAccessPlanResponsePayload.getDetails().getPrice(),
                                        userAccessPlanResponsePayload.getDetails().getRenewPeriod()
                                );
                            } else {
                                accessPlan = new Subscription(
                                        accessType,
                                        userAccessPlanResponsePayload.getDisplayName(),
                                        userAccessPlanResponsePayload.getDescription(),
                                        null, false, null, null, 0, 0.0, 0
                                );
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Profile fields pass through unchanged; only ranking, points, badges and plan were
            // derived above.
            return new User(
                    parameters[0],
                    parameters[1],
                    name,
                    login,
                    profileImage,
                    additionalAttribute1,
                    additionalAttribute2,
                    rankingPosition,
                    points,
                    badgeList,
                    phoneDDD,
                    phoneNumber,
                    email,
                    firstAccess,
                    changePassword,
                    accessPlan,
                    document
            );
        } catch (Exception e) {
            // Too few parameters and any other failure outside the plan branch end here. Callers
            // get null rather than an exception, even though the method declares
            // ServicesErrorException.
            e.printStackTrace();
        }
        return null;
    }
}
