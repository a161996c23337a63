/*
 * Stores the available authentication methods in Realm and reads them back as plain
 * AuthenticationMethods lists. Root entries come back sorted by "order" and non-root entries by
 * "name". setLoginOptions replaces the whole stored set in one transaction. The observable
 * variants return a PublishSubject that gets one value posted through a Handler and one more after
 * every Realm change to the queried results. All methods share the Realm opened in the
 * constructor, so the manager belongs to the thread that created it.
 */
package com.draroren.flavor;

import android.os.Handler;

import com.draroren.content.base.interfaces.AuthenticationModesInterface;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.flavor.model.AuthenticationMethodsRealm;
import com.draroren.flavor.model.converter.AuthenticationMethodsRealmConverter;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class AuthenticationModesManager implements AuthenticationModesInterface {

    private Realm realm;

    // Realm keeps results with listeners only weakly, so they are held here.
    private final List<RealmResults<AuthenticationMethodsRealm>> heldResults =
            new ArrayList<RealmResults<AuthenticationMethodsRealm>>();

    public AuthenticationModesManager() {
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void setLoginOptions(final List loginOptions) {
        // A null list is ignored, so the previously stored methods stay in place.
        if (loginOptions == null) {
            return;
        }

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Deleting first makes the write a replacement of the whole set rather than an
                    // append.
                    realm.delete(AuthenticationMethodsRealm.class);

                    realm.copyToRealm(AuthenticationMethodsRealmConverter.toRealmList(loginOptions));
                }
            });
        } catch (Exception e) {
            // executeTransaction cancels the transaction when it throws, so a failed write leaves
            // the old entries in place, and the error is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public List<AuthenticationMethods> getAuthenticationMethods() {
        // Stays null when the query or conversion throws, so callers must handle null as well as
        // an empty list.
        List<AuthenticationMethods> authenticationMethods = null;

        try {
            authenticationMethods = AuthenticationMethodsRealmConverter.fromRealmList(
                    realm.where(AuthenticationMethodsRealm.class).equalTo("root", true).findAll().sort("order"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return authenticationMethods;
    }

    @Override
    public Observable<List<AuthenticationMethods>> getAuthenticationMethodsObservable() {
        // A PublishSubject only delivers to current subscribers, so the first value is posted to
        // the Handler instead of emitted here, giving the caller time to subscribe to the returned
        // subject.
        final PublishSubject<List<AuthenticationMethods>> subject = PublishSubject.create();

        try {
            // Unlike getAuthenticationMethods, this query is not sorted, so emitted lists follow
            // Realm's result order.
            final RealmResults<AuthenticationMethodsRealm> authenticationMethodsRealms =
                    realm.where(AuthenticationMethodsRealm.class).equalTo("root", true).findAll();
            heldResults.add(authenticationMethodsRealms);
            authenticationMethodsRealms.addChangeListener(new RealmChangeListener<RealmResults<AuthenticationMethodsRealm>>() {
                @Override
                public void onChange(RealmResults<AuthenticationMethodsRealm> authenticationMethodsRealms) {
                    subject.onNext(AuthenticationMethodsRealmConverter.fromRealmList(authenticationMethodsRealms));
                }
            });

            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one, which lands in the catch below.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(AuthenticationMethodsRealmConverter.fromRealmList(authenticationMethodsRealms));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            subject.onError(null);
        }

        return subject;
    }

    @Override
    public List<AuthenticationMethods> getNonRootAuthenticationMethods() {
        List<AuthenticationMethods> authenticationMethods = null;

        try {
            authenticationMethods = AuthenticationMethodsRealmConverter.fromRealmList(
                    realm.where(AuthenticationMethodsRealm.class).equalTo("root", false).findAll().sort("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return authenticationMethods;
    }

    @Override
    public Observable<List<AuthenticationMethods>> getNonRootAuthenticationMethodsObservable() {
        final PublishSubject<List<AuthenticationMethods>> subject = PublishSubject.create();

        try {
            final RealmResults<AuthenticationMethodsRealm> authenticationMethodsRealms =
                    realm.where(AuthenticationMethodsRealm.class).equalTo("root", false).findAll().sort("name");
            heldResults.add(authenticationMethodsRealms);
            authenticationMethodsRealms.addChangeListener(new RealmChangeListener<RealmResults<AuthenticationMethodsRealm>>() {
                @Override
                public void onChange(RealmResults<AuthenticationMethodsRealm> authenticationMethodsRealms) {
                    subject.onNext(AuthenticationMethodsRealmConverter.fromRealmList(authenticationMethodsRealms));
                }
            });

            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(AuthenticationMethodsRealmConverter.fromRealmList(authenticationMethodsRealms));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            subject.onError(null);
        }

        return subject;
    }
}
