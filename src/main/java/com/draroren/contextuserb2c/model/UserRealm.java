/*
 * Stores a flattened copy of a user as a Realm database record, with one persisted column per
 * field. Unlike User, every field is mutable through setters. The id, token and points that User
 * keeps in BaseUser sit directly in this class. Badges are held as a Realm list of BadgeRealm
 * objects and the access plan as a linked AccessPlanRealm, so UserRealmConverter translates both
 * nested parts when moving data to or from User.
 */
package com.draroren.contextuserb2c.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class UserRealm extends RealmObject {

    private String id;
    private String token;
    private String login;
    private String name;
    private String profileImage;
    private String additionalAttribute1;
    private String additionalAttribute2;
    private int rankingPosition;
    /**
     * Points are held here rather than in a base class, so the converter copies them explicitly
     * through BaseUser's getter.
     */
    private int points;
    /**
     * Realm stores this as a to-many link to BadgeRealm records rather than as a plain Java list.
     */
    private RealmList<BadgeRealm> badgeRealmList;
    private String phoneDDD;
    private String phoneNumber;
    private String email;
    private boolean firstAccess;
    private boolean changePassword;
    /**
     * Stored as a to-one link to another Realm object, and it stays null until a plan is set.
     */
    private AccessPlanRealm accessPlanRealm;
    private String document;

    /**
     * Realm needs a public no-argument constructor to create instances when reading records; every
     * field starts at its Java default of null, 0 or false.
     */
    public UserRealm() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getAdditionalAttribute1() {
        return additionalAttribute1;
    }

    public void setAdditionalAttribute1(String additionalAttribute1) {
        this.additionalAttribute1 = additionalAttribute1;
    }

    public String getAdditionalAttribute2() {
        return additionalAttribute2;
    }

    public void setAdditionalAttribute2(String additionalAttribute2) {
        this.additionalAttribute2 = additionalAttribute2;
    }

    public int getRankingPosition() {
        return rankingPosition;
    }

    public void setRankingPosition(int rankingPosition) {
        this.rankingPosition = rankingPosition;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public RealmList<BadgeRealm> getBadgeRealmList() {
        return badgeRealmList;
    }

    public void setBadgeRealmList(RealmList<BadgeRealm> badgeRealmList) {
        this.badgeRealmList = badgeRealmList;
    }

    public String getPhoneDDD() {
        return phoneDDD;
    }

    public void setPhoneDDD(String phoneDDD) {
        this.phoneDDD = phoneDDD;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isFirstAccess() {
        return firstAccess;
    }

    public void setFirstAccess(boolean firstAccess) {
        this.firstAccess = firstAccess;
    }

    public boolean isChangePassword() {
        return changePassword;
    }

    public void setChangePassword(boolean changePassword) {
        this.changePassword = changePassword;
    }

    public AccessPlanRealm getAccessPlanRealm() {
        return accessPlanRealm;
    }

    public void setAccessPlanRealm(AccessPlanRealm accessPlanRealm) {
        this.accessPlanRealm = accessPlanRealm;
    }

    public String getDocument() {
        return document;
    }

    /**
     * As with the other setters, calling this on a managed object must happen inside a Realm write
     * transaction.
     */
    public void setDocument(String document) {
        this.document = document;
    }
}
