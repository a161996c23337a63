/*
 * Keeps a local catalogue of in-app purchase items in Realm and turns an item into display text.
 * setInAppList replaces the whole stored catalogue. The getters query that catalogue and convert
 * the Realm objects to InAppItem through InAppRealmConverter. When one of these paths fails, the
 * exception is printed and the method returns null or does nothing. One Realm instance, opened
 * when the manager is created, serves every query; clearDatabase opens and closes its own. The
 * display strings read resources through the constructor's Context and take currency and locale
 * from ContextInfo.
 */
package com.draroren.contextinapp;

import android.content.Context;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.base.BaseInApp;
import com.draroren.content.base.interfaces.InAppInterface;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextinapp.model.InAppItemRealm;
import com.draroren.contextinapp.model.InAppPurchaseObjectRealm;
import com.draroren.contextinapp.model.converter.InAppRealmConverter;

import io.realm.Realm;

import java.util.List;

public abstract class InAppManager implements InAppInterface {

    /**
     * This is obtained at construction, so the default Realm configuration must already be set up
     * before any subclass is created.
     */
    private Realm realm = Realm.getDefaultInstance();

    private Context context;


    public InAppManager( Context context) {
        this.context = context;
    }


    @Override
    public BaseInApp getInApp(String code) {

        try {
            InAppItemRealm realmItem = realm.where(InAppItemRealm.class).equalTo("code", code).findFirst();

            return InAppRealmConverter.fromRealm(realmItem);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public void setInAppList(final List items) {

        // A null list is ignored and the stored catalogue is kept. An empty list, by contrast,
        // goes through the transaction and empties both tables.
        if (items == null)
            return;

        try {

            // Both tables are cleared and refilled inside one transaction. As a result, an
            // exception while copying cancels the whole replacement and leaves the previous items
            // in place.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(InAppItemRealm.class);
                    realm.delete(InAppPurchaseObjectRealm.class);
                    realm.copyToRealmOrUpdate(InAppRealmConverter.toRealmList(items));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean deleteInApp(int id) {


        return false;
    }

    @Override
    public List<InAppItem> getInAppList() {

        List<InAppItem> models = null;

        try {

            models = InAppRealmConverter.fromRealmList(realm.where(InAppItemRealm.class).findAll());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return models;
    }


    public InAppItem getInAppTrial() {

        InAppItem item = null;

        try {

            // Returns the first item that is active, has object.type 2 or 3, belongs to the google
            // store and has a trial period above zero. It returns null if the query or the
            // conversion throws.
            item = InAppRealmConverter.fromRealm(realm.where(InAppItemRealm.class)
                    .equalTo("active", true)
                    .beginGroup()
                    .equalTo("object.type", 2)
                    .or()
                    .equalTo("object.type", 3)
                    .endGroup()
                    .equalTo("store", "google")
                    .greaterThan("trialPeriod", 0)
                    .findFirst());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return item ;

    }

    public List<InAppItem> getInAppActiveList() {

        List<InAppItem> models = null;

        try {

            // Uses the same active and object.type 2-or-3 filter as getInAppTrial, but without the
            // store and trial conditions, and returns every match.
            models = InAppRealmConverter.fromRealmList(
                    realm.where(InAppItemRealm.class)
                    .equalTo("active", true)
                    .beginGroup()
                    .equalTo("object.type", 2)
                    .or()
                    .equalTo("object.type", 3)
                    .endGroup()
                    .findAll());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return models;
    }

    public String getPriceAsString(InAppItem inApp) {
        // Joins three parts: the currency, the price formatted with exactly two decimals in the
        // app locale, and a renewal suffix. For example, price 4.5 with renew period 30 gives the
        // currency, then 4.50 (or 4,50 in a comma-decimal locale), then the month string.
        return ContextInfo.getInstance().getAppLocale().getCurrency() + String.format(ContextInfo.getInstance().getAppLocale().getLocale(), "%.2f", inApp.getPrice()) + GetRenewPeriod(inApp);
    }


    public String GetRenewPeriodAsString(InAppItem inApp) {


        String empty =  "";
        if (inApp.isHasTrial()) {

             // Any trial length not listed below falls back to start_free_days with the day count;
             // for example, 14 gives start_free_days filled with 14. A trial of 0 or less gives an
             // empty string. Lengths of exactly 7, 30, 60 and 90 overwrite that text with the
             // week, month, two-month and three-month strings.
             empty =   inApp.getTrialPeriod()>0? context.getString(R.string.start_free_days, String.valueOf(inApp.getTrialPeriod())) : "";

            if(inApp.getTrialPeriod() ==7)
                empty = context.getString(R.string.start_free_week);
            else if(inApp.getTrialPeriod() == 30)
                empty = context.getString(R.string.start_free_month);
            else if(inApp.getTrialPeriod() == 60)
                empty = context.getString(R.string.start_free_2_month);
            else if(inApp.getTrialPeriod() == 90)
                empty = context.getString(R.string.start_free_3_month);
        } else {

            // Items without a trial always get the plain subscribe text, whatever their trial
            // period holds.
            empty = context.getString(R.string.subscribe_now);

        }
        return empty ;
    }

    /**
     * Only renewal periods of exactly 7 or 30 produce a suffix. Any other value, such as 365, adds
     * nothing to the price string.
     */
    private String GetRenewPeriod(InAppItem inApp) {
        if (inApp.getRenewPeriod() == 7) {
            return  context.getString(R.string.week);
        } else if (inApp.getRenewPeriod() == 30) {
            return  context.getString(R.string.month);
        } else {
            return  "";
        }
    }


    @Override
    public void clearDatabase() {
        // Uses a separate instance rather than the field, and closes it once the commit is done.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(InAppItemRealm.class);
        realm.delete(InAppPurchaseObjectRealm.class);
        realm.commitTransaction();
        realm.close();
    }

    public Realm getRealm() {
        return realm;
    }
}
