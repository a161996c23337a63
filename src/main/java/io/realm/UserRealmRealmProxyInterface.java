/*
 * Declares the getter and setter pairs a UserRealm proxy provides for each persisted field, one
 * realmGet$ and one realmSet$ per field.
 */
package io.realm;

import com.draroren.contextuserb2c.model.AccessPlanRealm;
import com.draroren.contextuserb2c.model.BadgeRealm;

public interface UserRealmRealmProxyInterface {
    /**
     * Fields of type boolean or int (changePassword, firstAccess, points, rankingPosition) are
     * primitives, so they cannot hold null.
     */
    public boolean realmGet$changePassword();
    public void realmSet$changePassword(boolean value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$login();
    public void realmSet$login(String value);
    public boolean realmGet$firstAccess();
    public void realmSet$firstAccess(boolean value);
    public String realmGet$additionalAttribute1();
    public void realmSet$additionalAttribute1(String value);
    public String realmGet$additionalAttribute2();
    public void realmSet$additionalAttribute2(String value);
    public String realmGet$document();
    public void realmSet$document(String value);
    public String realmGet$phoneDDD();
    public void realmSet$phoneDDD(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    public String realmGet$profileImage();
    public void realmSet$profileImage(String value);
    public int realmGet$points();
    public void realmSet$points(int value);
    public int realmGet$rankingPosition();
    public void realmSet$rankingPosition(int value);
    public String realmGet$token();
    public void realmSet$token(String value);
    /**
     * A list of links to BadgeRealm objects, so one user can refer to many badges.
     */
    public RealmList<BadgeRealm> realmGet$badgeRealmList();
    public void realmSet$badgeRealmList(RealmList<BadgeRealm> value);
    /**
     * A single link to an AccessPlanRealm object.
     */
    public AccessPlanRealm realmGet$accessPlanRealm();
    public void realmSet$accessPlanRealm(AccessPlanRealm value);
}
