/*
 * Keeps the signed-in user and their badges in the default Realm database and serves them to
 * callers, both directly and as RxJava observables. The stored user row is the login state:
 * setUser replaces it, the other setters edit fields of the first row in place, and clearDatabase
 * removes users, badges and access plans together. Badge syncing works through a synced flag:
 * rescueBadge clears it, getBadgesToSync reads the flagged rows ordered by id, and setSynced sets
 * it on every one of them. Token handling runs through the repository: generateNewUserToken asks
 * it for a new user, and setUserToken resets stored data when the token changes, then calls the
 * subclass hook onTokenChanged.
 */
package com.draroren.contextuserb2c;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.base.BaseUser;
import com.draroren.content.base.interfaces.UserInterface;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.contextuserb2c.model.AccessPlanRealm;
import com.draroren.contextuserb2c.model.Badge;
import com.draroren.contextuserb2c.model.BadgeRealm;
import com.draroren.contextuserb2c.model.Subscription;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.model.UserRealm;
import com.draroren.contextuserb2c.model.converter.BadgeRealmConverter;
import com.draroren.contextuserb2c.model.converter.UserRealmConverter;
import com.draroren.contextuserb2c.repository.Repository;
import com.draroren.contextuserb2c.values.BADGE_STATUS;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public abstract class UserManager<T extends BaseUser> implements UserInterface {
    /**
     * Opened once in the constructor and shared by every method except getUser. Realm instances
     * are bound to the thread that opened them, so methods using this field must run on that
     * thread.
     */
    private Realm realm;

    public UserManager() {
        this.realm = Realm.getDefaultInstance();
    }

    @Override
    public boolean isUserLoggedIn() {

        try {
            // Any stored user row counts as logged in. A failing query is printed and reported as
            // not logged in.
            return realm.where(UserRealm.class).findFirst() != null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Deletes all user rows before copying the new one, so this method keeps at most one. A
     * BaseUser that is not a User makes the cast throw inside the transaction, so the delete is
     * rolled back as well and the old row stays.
     */
    @Override
    public void setUser(BaseUser user) {

        if (user == null) {
            return;
        }

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(UserRealm.class);
                    realm.copyToRealm(UserRealmConverter.toRealm((User) user));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens its own Realm instance and closes it in finally. The conversion runs before that
     * close, because it reads the live row. Null is returned when the query or the conversion
     * throws.
     */
    @Override
    public T getUser() {
        Realm realm = Realm.getDefaultInstance();
        try {
            UserRealm realmUser = realm.where(UserRealm.class).findFirst();
            return (T) UserRealmConverter.fromRealm(realmUser);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        return null;
    }


    /**
     * Edits the first user row in place. With no row stored, the setter call throws, the
     * transaction is cancelled, and the error is only printed.
     */
    public void setUserIsChangePassword(final boolean isChangePassword) {

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    UserRealm realmUser = realm.where(UserRealm.class).findFirst();
                    realmUser.setChangePassword(isChangePassword);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Writes all four fields in one transaction, so they are saved together or not at all.
     */
    public void setUserIsFirstAccess(final boolean isFirstAccess,
                                     final String phoneDDD,
                                     final String phoneNumber,
                                     final String email) {

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    UserRealm realmUser = realm.where(UserRealm.class).findFirst();

                    realmUser.setFirstAccess(isFirstAccess);
                    realmUser.setPhoneDDD(phoneDDD);
                    realmUser.setPhoneNumber(phoneNumber);
                    realmUser.setEmail(email);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null image returns early, which leaves the stored value unchanged.
     */
    public void setUserProfileImage(final String profileImage) {

        if (profileImage == null) {
            return;
        }

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    UserRealm realmUser = realm.where(UserRealm.class).findFirst();
                    realmUser.setProfileImage(profileImage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called by setUserToken after the new user holding the token has been stored.
     */
    public abstract void onTokenChanged(String token);

    @Override
    public void setUserPoints(final int points) {

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    UserRealm realmUser = realm.where(UserRealm.class).findFirst();
                    realmUser.setPoints(points);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads and sorts the badges now in Badge's natural order, but emits them later.
     */
    public Observable<List<Badge>> getUserBadgeListObservable() {
        final PublishSubject<List<Badge>> subject = PublishSubject.create();

        try {
            UserRealm userRealm = realm.where(UserRealm.class).findFirst();
            User user = UserRealmConverter.fromRealm(userRealm);
            final List<Badge> badgeList = user.getBadgeList();

            if (badgeList != null) {
                Collections.sort(badgeList);
            }

            // Posting to this thread's Looper delays onNext until after the return, so a
            // subscriber attached right away still gets the list, since a PublishSubject does not
            // replay earlier items. The calling thread must have a Looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(badgeList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            subject.onError(null);
        }

        return subject;
    }


    public Observable<User> getSectionsObservable() {

        final PublishSubject<User> subject = PublishSubject.create();

        try {

            final UserRealm result = realm.where(UserRealm.class).findFirst();

            // Only the query runs now. The row is converted inside the posted runnable, on the
            // same thread's next Looper turn.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(UserRealmConverter.fromRealm(result));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            subject.onError(null);
        }

        return subject;
    }


    public void rescueBadge(final long badgeId) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    BadgeRealm badge = realm.where(BadgeRealm.class).equalTo("id", badgeId).findFirst();

                    if (badge != null) {
                        // Stores the enum's ordinal as an int. Clearing synced puts the badge into
                        // the next getBadgesToSync result. An unknown id changes nothing.
                        badge.setStatus(BADGE_STATUS.STATUS_RECOVERED.ordinal());
                        badge.setSynced(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks every badge still flagged as unsynced, not just the ones a previous getBadgesToSync
     * returned.
     */
    @Override
    public void setSynced() {

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    RealmResults<BadgeRealm> badges = realm.where(BadgeRealm.class).equalTo("synced", false).findAll();

                    if (badges != null) {
                        for (BadgeRealm badge : badges) {
                            badge.setSynced(true);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the unsynced badges in ascending id order, or null if the query or conversion
     * throws.
     */
    public List<Badge> getBadgesToSync() {
        try {
            RealmResults<BadgeRealm> list = realm.where(BadgeRealm.class).equalTo("synced", false).findAll().sort("id");
            return BadgeRealmConverter.fromRealmList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the same sorted list as getUserBadgeListObservable, synchronously, or null on
     * failure.
     */
    public List<Badge> getBadges() {
        try {

            UserRealm userRealm = realm.where(UserRealm.class).findFirst();
            User user = UserRealmConverter.fromRealm(userRealm);
            List<Badge> badgeList = user.getBadgeList();

            if (badgeList != null) {
                Collections.sort(badgeList);
            }

            return badgeList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Deletes users, badges and access plans in one transaction, then closes the shared instance.
     */
    @Override
    public void clearDatabase() {
        realm.beginTransaction();

        // Delete all
        realm.delete(UserRealm.class);
        realm.delete(BadgeRealm.class);
        realm.delete(AccessPlanRealm.class);

        realm.commitTransaction();

        realm.close();
    }

    /**
     * Emits true once the stored user holds the given token. The subject never completes.
     */
    @Override
    public Observable<Boolean> setUserToken(final String token) {
        final PublishSubject<Boolean> subject = PublishSubject.create();

        // Example: stored token "a" and new token "b" takes this branch, as does having no user
        // stored; token "a" again goes to the else branch, which only emits true on the next
        // Looper turn.
        if (getUser() == null || !getUser().getToken().equals(token)) {
            ContextInfo.getInstance().clearDatabase();

            new Handler().post(new Runnable() {
                @Override
                public void run() {


                    // The new user is stored and the hook is called inside this task, after
                    // ContextInfo's clearDatabase has run.
                    UiThreadExecutor.runTask("", new Runnable() {
                        @Override
                        public void run() {
                            setUser(new User(token));

                            onTokenChanged(token);

                            // The emission is held back 500 ms after onTokenChanged returns.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    subject.onNext(true);
                                }
                            }, 500);
                        }
                    }, 1000);
                }
            });
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(true);
                }
            });
        }

        return subject;
    }

    /**
     * An empty or null identifier skips the MSISDN lookup. A failed lookup falls back to a null
     * MSISDN, so a token is still requested either way.
     */
    @Override
    public Observable<Pair<Boolean, T>> generateNewUserToken(String identifier, int buildFlavor) {

        final PublishSubject<Pair<Boolean, T>> subject = PublishSubject.create();

        try {

            if (!TextUtils.isEmpty(identifier)) {
                Repository.with().forUser().getMsisdn(identifier).subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        getUserToken(subject, s, buildFlavor);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getUserToken(subject, null, buildFlavor);
                    }
                });
            } else {
                getUserToken(subject, null, buildFlavor);
            }

        } catch (Exception e) {
            e.printStackTrace();
            subject.onError(null);
        }

        return subject;
    }

    private void getUserToken(final PublishSubject<Pair<Boolean, T>> subject, final String msisdn, int buildFlavor) {
        Repository.with().forUser().getNewUserToken(msisdn, buildFlavor).subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                // The flag tells whether a non-empty MSISDN went into the request. A null or empty
                // one gives false.
                subject.onNext(Pair.create(!TextUtils.isEmpty(msisdn), (T) user));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                subject.onError(throwable);
            }
        });
    }


    /**
     * Joins the currency, the price with two decimals in the app locale, "/" and the renewal
     * label. Example: price 4.5, period 30 and a comma-decimal locale give currency +
     * "4,50/Mensal".
     */
    public static String getPriceAsString(Subscription entitlement) {

        String currency = ContextInfo.getInstance().getAppLocale().getCurrency();
        Locale locale = ContextInfo.getInstance().getAppLocale().getLocale();
        return currency + String.format(locale, "%.2f", entitlement.getPrice()) + "/" + GetRenewPeriodAsString(entitlement);

    }

    /**
     * Periods of 1, 7, 15 and 30 get fixed labels. Any other value is shown as its number followed
     * by " dias", so 90 gives "90 dias".
     */
    public static String GetRenewPeriodAsString(Subscription mSubscription) {

        switch (mSubscription.getRenewPeriod()) {

            case 1:
                return "Diário";
            case 7:
                return "Semanal";
            case 15:
                return "Quinzenal";
            case 30:
                return "Mensal";

            default:
                return mSubscription.getRenewPeriod() + " dias";
        }

    }

}
