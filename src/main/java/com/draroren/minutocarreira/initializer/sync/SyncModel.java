/*
 * Sends local changes to the server by staging them in fields and then calling the inherited
 * sync(), which builds its request through getSyncPayload(). Each public action stores its change,
 * creates a PublishSubject, subscribes the two handlers below to sync() and returns the subject.
 * Whichever handler runs resets every staged field, so a later sync does not resend the change,
 * and then forwards the result or error to the subject. On success a SyncEvent is also posted on
 * the bus. When a system context is set, its brand and favourite lists are passed to their
 * managers.
 */
package com.draroren.minutocarreira.initializer.sync;

import android.content.Context;
import android.util.Pair;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.interfaces.SystemContextInterface;
import com.draroren.contentsync.SyncEvent;
import com.draroren.contentsync.SyncManager;
import com.draroren.contentsync.repository.payload.SyncPayloadInterface;
import com.draroren.contextuserb2c.UserManager;
import com.draroren.minutocarreira.authenticated.brand.Brand;
import com.draroren.minutocarreira.authenticated.brand.BrandManager;
import com.draroren.minutocarreira.authenticated.favorite.Favorite;
import com.draroren.minutocarreira.authenticated.favorite.FavoriteManager;
import com.draroren.minutocarreira.initializer.sync.payload.receive.SystemContextResponsePayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.SyncPayload;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class SyncModel extends SyncManager {

    /**
     * Kept so that the brand and favourite manager singletons can be reached later.
     */
    private Context context;

    public SyncModel(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Each instance holds one set of staged changes, and the handlers clear all of them whichever
     * action staged them. The reset value of contentIdToAdd is 0, and it is sent as 0 when no
     * content was staged.
     */
    private int contentIdToAdd;
    private List<Integer> contentIdToRemoveList;
    /**
     * A boxed Boolean, so null means no acceptance is staged; acceptTerms() sets it to true and
     * the handlers reset it to null.
     */
    private Boolean acceptTerms;
    /**
     * Each pair holds a task id and a task type; the handlers reset both lists to null.
     */
    private List<Pair<Integer,String>> favoritesToAddList, favoritesToRemoveList;

    @Override
    public SyncPayloadInterface getSyncPayload() {
        // Reads the staged fields at the moment sync builds its request, together with the last
        // update time, the contents and badges waiting to sync and the device id. The cast
        // requires the user manager in ContextInfo to be a UserManager.
        return new SyncPayload(String.valueOf(getLastUpdate()), ContextInfo.getInstance().getContentManager().getContentsToSync(), ((UserManager) ContextInfo.getInstance().getUserManager()).getBadgesToSync(), contentIdToAdd, contentIdToRemoveList, favoritesToAddList, favoritesToRemoveList, ContextInfo.getInstance().getSecurityManager().getDeviceId(), acceptTerms);
    }

    /**
     * A JSONException while building the tracking event is caught and ignored, so a tracking
     * failure never stops the sync.
     */
    public Observable<Boolean> addContent(int taskId) {
        this.contentIdToAdd = taskId;
        PublishSubject<Boolean> observable = PublishSubject.create();
        try {
            JSONObject jsonObject = new JSONObject().put("idTaskReference", taskId);
            ContextInfo.getInstance().getEventsManager().trackEvent("CONTENT_ADD", jsonObject);
        }catch (JSONException e){

        }

        sync().subscribe(onSubscribe(observable), onError(observable));
        return observable;
    }

    /**
     * Stores the caller's list itself, not a copy, so changes the caller makes before the payload
     * is built are sent too.
     */
    public Observable<Boolean> removeContent(List<Integer> contentIdList) {
        this.contentIdToRemoveList = contentIdList;
        PublishSubject<Boolean> observable = PublishSubject.create();
        sync().subscribe(onSubscribe(observable), onError(observable));
        return observable;
    }

    /**
     * Wraps the single id in a new one-element list, replacing any list staged earlier.
     */
    public Observable<Boolean> removeContent(int contentId) {
        this.contentIdToRemoveList = new ArrayList<>();
        this.contentIdToRemoveList.add(contentId);
        PublishSubject<Boolean> observable = PublishSubject.create();
        sync().subscribe(onSubscribe(observable), onError(observable));
        return observable;
    }

    /**
     * Replaces any earlier staged additions with a list holding just this one pair.
     */
    public Observable<Boolean> addFavorite(int taskId, String taskType) {
        this.favoritesToAddList = new ArrayList<>();
        Pair<Integer, String> favoritePair = Pair.create(taskId, taskType);
        this.favoritesToAddList.add(favoritePair);
        PublishSubject<Boolean> observable = PublishSubject.create();
        try {
            JSONObject jsonObject = new JSONObject().put("idTaskReference", taskId);
            ContextInfo.getInstance().getEventsManager().trackEvent("FAVORITE_ADD", jsonObject);
        }catch (JSONException e){

        }
        sync().subscribe(onSubscribe(observable), onError(observable));
        return observable;
    }

    /**
     * Stages two favourites for one sync but logs only the first. For example, addFavorite(5, "a",
     * 9, "b") sends both pairs and logs one FAVORITE_ADD event with idTaskReference 5.
     */
    public Observable<Boolean> addFavorite(int taskId1, String taskType1, int taskId2, String taskType2) {
        this.favoritesToAddList = new ArrayList<>();
        Pair<Integer, String> favoritePair1 = Pair.create(taskId1, taskType1);
        this.favoritesToAddList.add(favoritePair1);
        Pair<Integer, String> favoritePair2 = Pair.create(taskId2, taskType2);
        this.favoritesToAddList.add(favoritePair2);
        PublishSubject<Boolean> observable = PublishSubject.create();
        try {
            JSONObject jsonObject = new JSONObject().put("idTaskReference", taskId1);
            ContextInfo.getInstance().getEventsManager().trackEvent("FAVORITE_ADD", jsonObject);
        }catch (JSONException e){

        }
        sync().subscribe(onSubscribe(observable), onError(observable));
        return observable;
    }

    /**
     * Unlike the add methods, this logs no tracking event.
     */
    public Observable<Boolean> removeFavorite(int taskId, String taskType) {
        this.favoritesToRemoveList = new ArrayList<>();
        Pair<Integer, String> favoritePair = Pair.create(taskId, taskType);
        this.favoritesToRemoveList.add(favoritePair);
        PublishSubject<Boolean> observable = PublishSubject.create();
        sync().subscribe(onSubscribe(observable), onError(observable));
        return observable;
    }

    public Observable<Boolean> acceptTerms() {
        this.acceptTerms = true;
        PublishSubject<Boolean> observable = PublishSubject.create();
        sync().subscribe(onSubscribe(observable), onError(observable));
        return observable;
    }

    @Override
    public Class getParserPayload() {
        return SystemContextResponsePayload.class;
    }

    /**
     * Fields are cleared before onNext, so a subscriber that starts a new action from onNext
     * stages it into empty fields, and this reset does not wipe it afterwards.
     */
    private Action1<Boolean> onSubscribe(PublishSubject<Boolean> observable) {
        return status -> {
            this.contentIdToAdd = 0;
            this.contentIdToRemoveList = null;
            this.favoritesToRemoveList = null;
            this.favoritesToAddList = null;
            this.acceptTerms = null;
            observable.onNext(status);
            // Only the success path posts a SyncEvent; the error path only passes the throwable to
            // the subject.
            ContextInfo.getInstance().getBus().post(new SyncEvent(status));
        };
    }

    private Action1<Throwable> onError(PublishSubject<Boolean> observable) {
        return throwable -> {
            this.contentIdToAdd = 0;
            this.contentIdToRemoveList = null;
            this.favoritesToRemoveList = null;
            this.favoritesToAddList = null;
            this.acceptTerms = null;
            observable.onError(throwable);
        };
    }

    @Override
    public void setSystemContext(SystemContextInterface systemContext) {
        super.setSystemContext(systemContext);
        try {
            addBrandList(((SystemContext)systemContext).getBrandList());
            addFavoriteList(((SystemContext)systemContext).getFavoriteList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Protected, so a subclass can change where brands go; by default the list goes to the
     * BrandManager singleton.
     */
    protected void addBrandList(List<Brand> brandList) {
        BrandManager.getInstance_(context).setBrandList(brandList);
    }

    protected void addFavoriteList(List<Favorite> favoriteList) {
        FavoriteManager.getInstance_(context).setFavoriteList(favoriteList);
    }


    @Override
    public void clearDatabase() {
        // Besides the parent's data, clears only the favourites; brands are not cleared here.
        super.clearDatabase();
        FavoriteManager.getInstance_(context).clearDatabase();
    }
}
