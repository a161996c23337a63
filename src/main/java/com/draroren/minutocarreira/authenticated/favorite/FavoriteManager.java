/*
 * Reads and writes the locally stored favorites list in Realm, converting between FavoriteRealm
 * rows and Favorite values through FavoriteRealmConverter. Each instance opens the default Realm
 * once in its constructor and reuses it for its queries, so an instance is tied to the thread that
 * created it. Query failures are printed and turned into a null result rather than thrown.
 * isFavoritesEnabled instead asks the section manager whether a favorites-list section exists.
 */
package com.draroren.minutocarreira.authenticated.favorite;

import android.content.Context;
import android.os.Handler;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.authenticated.favorite.converter.FavoriteRealmConverter;
import com.draroren.minutocarreira.authenticated.navigation.values.SECTION_ACTION;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FavoriteManager {
    private Context context;
    private Realm realm;

    private FavoriteManager(Context context) {
        this.realm = Realm.getDefaultInstance();
        this.context = context;
    }

    /**
     * Builds a fresh manager, and with it a fresh Realm instance, on every call; nothing is
     * cached.
     */
    public static FavoriteManager getInstance_(Context context) {
        return new FavoriteManager(context);
    }

    /**
     * Returns the first stored favorite whose parameters field equals the given string, or null
     * when none matches or the query fails.
     */
    public Favorite getFavorite(String palavra) {
        Favorite favorito = null;
        try {
            favorito = FavoriteRealmConverter.fromRealm(realm.where(FavoriteRealm.class).equalTo("parameters", palavra).findFirst());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return favorito;
    }

    public void setFavoriteList(final List<Favorite> favoriteList) {
        if (favoriteList == null) return;
        try {
            // Deleting and copying run in one transaction, so readers see either the old list or
            // the whole new one. A null list returns early and leaves the stored favorites
            // untouched.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(FavoriteRealm.class);
                    realm.copyToRealm(FavoriteRealmConverter.toRealmList(favoriteList));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public List<Favorite> getFavoriteList() {
        List<Favorite> result = null;
        try {
            RealmResults<FavoriteRealm> res = realm.where(FavoriteRealm.class).findAll();
            result = FavoriteRealmConverter.fromRealmList(res);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public Observable<List<Favorite>> getFavoriteListObservable() {
        final PublishSubject<List<Favorite>> favoriteObservable = PublishSubject.create();
        RealmResults<FavoriteRealm> res = null;
        try {
            // Sorted ascending by order, unlike getFavoriteList, which returns rows unsorted.
            res = realm.where(FavoriteRealm.class).findAll().sort("order");
            final RealmResults<FavoriteRealm> finalRes = res;
            // The Handler binds to this thread's Looper, so onNext runs after this method has
            // returned and the caller has subscribed. A PublishSubject emits nothing to observers
            // that join after an item is sent.
            new Handler().post(() -> {
                favoriteObservable.onNext(FavoriteRealmConverter.fromRealmList(finalRes));
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            favoriteObservable.onError(null);
        }
        return favoriteObservable;
    }

    public List<Favorite> getFavoriteListByAction(String action) {
        List<Favorite> result = null;
        try {
            RealmResults<FavoriteRealm> res = realm.where(FavoriteRealm.class).equalTo("action", action).findAll();
            result = FavoriteRealmConverter.fromRealmList(res);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public boolean isFavoritesEnabled() {
        // True only when at least one section carries the FAVORITE_LIST action.
        List sectionList = ContextInfo.getInstance().getSectionManager().getSectionsByAction(SECTION_ACTION.FAVORITE_LIST.toString());
        return sectionList != null && !sectionList.isEmpty();
    }

    public boolean deleteFavorite(int favoriteId) {
        return false;
    }

    public void clearDatabase()
    {

        // Uses its own default Realm instance, closed after the commit, rather than the field.
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        realm.delete(FavoriteRealm.class);
        realm.commitTransaction();

        realm.close();

    }
}
