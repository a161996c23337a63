package com.draroren.content.base.interfaces;

import android.util.Pair;

import com.draroren.content.base.base.BaseUser;

import rx.Observable;

/**
 * Store of the one signed-in user. A user is "logged in" as soon as one is stored, even an
 * anonymous one that only holds a device token. Not generic, so the streams keep their types when
 * reached through the raw ContextInfo.getInstance(); implementations may return their own user
 * subtype from getUser.
 */
public interface UserInterface {

    boolean isUserLoggedIn();

    /**
     * Replaces the stored user; null is ignored.
     */
    void setUser(BaseUser user);

    /**
     * The stored user, or null when there is none.
     */
    BaseUser getUser();

    void setUserPoints(int points);

    /**
     * Marks everything the user store queued for the next sync as sent.
     */
    void setSynced();

    void clearDatabase();

    /**
     * Emits true once the stored user holds the given token; a different token first clears every
     * store through ContextInfo.
     */
    Observable<Boolean> setUserToken(String token);

    /**
     * Asks the backend for a new anonymous user token. The flag says whether the token is tied to a
     * phone number found through the identifier (the carrier portal URL), the second value is the
     * new user.
     */
    <U extends BaseUser> Observable<Pair<Boolean, U>> generateNewUserToken(String identifier, int buildFlavor);
}
