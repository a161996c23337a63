/*
 * Stores and reads brand records in the app's default Realm database, converting between Brand and
 * BrandRealm through BrandRealmConverter. Each instance opens its own default Realm in the
 * constructor and uses it for every query and for the replace transaction, while clearDatabase
 * opens, uses and closes a separate instance. List reads sort by the order field, and failures are
 * printed, then reported as null or as an error on the returned stream.
 */
package com.draroren.minutocarreira.authenticated.brand;

import android.content.Context;
import android.os.Handler;

import com.draroren.minutocarreira.authenticated.brand.converter.BrandRealmConverter;

import io.realm.Realm;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BrandManager {

    private Context context;
    private Realm realm;

    /**
     * Builds a new instance on every call rather than sharing one, so each call opens another
     * default Realm.
     */
    public static BrandManager getInstance_(Context context) {
        return new BrandManager(context);
    }

    private BrandManager(Context context) {
        realm = Realm.getDefaultInstance();
        this.context = context;
    }

    public boolean deleteBrand(int id) {
        return false;
    }

    /**
     * Returns null when no row has this id, because findFirst then yields null and the converter
     * maps null to null.
     */
    public Brand getBrand(int id) {
        Brand brand = null;
        try {
            BrandRealm realmObject = realm.where(BrandRealm.class)
                    .equalTo("id", id)
                    .findFirst();

            brand = BrandRealmConverter.fromRealm(realmObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return brand;
    }

    /**
     * A null list leaves the stored brands untouched; an empty list clears them all.
     */
    public void setBrandList(List<Brand> brandList) {
        if (brandList == null)
            return;

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Deleting first removes brands absent from the new list, which
                    // copyToRealmOrUpdate alone would keep: stored ids 1, 2, 3 replaced by a list
                    // with 2 and 4 leaves exactly 2 and 4.
                    realm.delete(BrandRealm.class);
                    realm.copyToRealmOrUpdate(BrandRealmConverter.toRealmList(brandList));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorted ascending by order and cut to the first limit rows, or all rows when fewer are
     * stored; returns null on failure, including when limit is negative.
     */
    public List<Brand> getTopBrandList(int limit) {
        List<Brand> brandList = null;

        try {
            List<BrandRealm> sortedList = realm.where(BrandRealm.class).findAll().sort("order");
            // Example: limit 5 with 3 stored rows gives subList(0, 3), so all three are returned;
            // limit 2 gives the two lowest order values.
            List<BrandRealm> realmList = sortedList.subList(0, Math.min(limit, sortedList.size()));
            brandList = BrandRealmConverter.fromRealmList(realmList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return brandList;
    }

    public Observable<List<Brand>> getBrandListObservable() {
        final PublishSubject<List<Brand>> brandObservable = PublishSubject.create();

        try {
            List<Brand> brandList = BrandRealmConverter.fromRealmList(realm.where(BrandRealm.class).findAll().sort("order"));
            // The list is read now but emitted one second later on the calling thread's Looper,
            // and a PublishSubject only delivers to subscribers present at emission, so callers
            // must subscribe before then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    brandObservable.onNext(brandList);
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
            brandObservable.onError(null);
        }

        return brandObservable;
    }

    public void clearDatabase() {
        // Uses and closes its own Realm, leaving the instance's field open for later calls.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(BrandRealm.class);
        realm.commitTransaction();
        realm.close();
    }
}
