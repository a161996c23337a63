/*
 * Copies users field by field between the parcelable User model and its Realm record UserRealm.
 * Badges and the access plan are handed to their own converters. Every other value, including id,
 * token and points from BaseUser, is copied as is.
 */
package com.draroren.contextuserb2c.model.converter;

import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.model.UserRealm;

public class UserRealmConverter {

    /**
     * Builds a new, unmanaged UserRealm that is not yet stored in any Realm, so the caller must
     * still save it.
     */
    public static UserRealm toRealm(User from) {
        UserRealm to = new UserRealm();
        to.setId(from.getId());
        to.setToken(from.getToken());
        to.setName(from.getName());
        to.setLogin(from.getLogin());
        to.setProfileImage(from.getProfileImage());
        to.setAdditionalAttribute1(from.getAdditionalAttribute1());
        to.setAdditionalAttribute2(from.getAdditionalAttribute2());
        to.setRankingPosition(from.getRankingPosition());
        to.setPoints(from.getPoints());
        to.setBadgeRealmList(BadgeRealmConverter.toRealmList(from.getBadgeList()));
        to.setPhoneDDD(from.getPhoneDDD());
        to.setPhoneNumber(from.getPhoneNumber());
        to.setEmail(from.getEmail());
        to.setFirstAccess(from.isFirstAccess());
        to.setChangePassword(from.isChangePassword());
        to.setAccessPlanRealm(AccessPlanRealmConverter.toRealm(from.getAccessPlan()));
        to.setDocument(from.getDocument());
        return to;
    }

    public static User fromRealm(UserRealm from) {
        // A missing record yields a null User rather than an empty one.
        if (from == null) {
            return null;
        }

        // Passes the id before the token, matching the parameter order of User's full constructor.
        return new User(from.getId(),
                from.getToken(),
                from.getName(),
                from.getLogin(),
                from.getProfileImage(),
                from.getAdditionalAttribute1(),
                from.getAdditionalAttribute2(),
                from.getRankingPosition(),
                from.getPoints(),

                BadgeRealmConverter.fromRealmList(from.getBadgeRealmList()),
                from.getPhoneDDD(),
                from.getPhoneNumber(),
                from.getEmail(),
                from.isFirstAccess(),
                from.isChangePassword(),
                AccessPlanRealmConverter.fromRealm(from.getAccessPlanRealm()),
                from.getDocument()
        );
    }
}
