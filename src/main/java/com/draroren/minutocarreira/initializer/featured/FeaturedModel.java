/*
 * Sends taps on featured banners and featured items to the matching screen, and supplies a
 * section's featured lists from Realm. Both openItem overloads give the root and mask views one
 * fresh random transition name (the mask's prefixed with "mask"), pick an Intent from the action
 * type, and pass it to startActivity, which tries a shared-element transition that also includes
 * the toolbar title. Content-open actions take their own path: on a background thread they either
 * queue a download or, on the UI thread, build and start the reader intent.
 * getFeaturedListObservableFromSection emits the filtered Realm result once through a posted
 * Handler runnable and again after every Realm change.
 */
package com.draroren.minutocarreira.initializer.featured;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import br.com.melrario.contextfeatured.FeaturedManager;
import br.com.melrario.contextfeatured.model.Featured;
import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.FeaturedItemRealm;
import br.com.melrario.contextfeatured.model.FeaturedRealm;
import br.com.melrario.contextfeatured.model.converter.FeaturedItemRealmConverter;
import br.com.melrario.contextfeatured.model.converter.FeaturedRealmConverter;
import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;
import br.com.melrario.contextfeatured.model.values.FEATURED_STATUS;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.categories.CategoriesListActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.shopdetails.ShopDetailsActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.shopitemlist.ShopListActivity;
import com.draroren.minutocarreira.utils.ContentUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FeaturedModel extends FeaturedManager {
    @Override
    public void openItem(final Context context, final FeaturedItem featuredItem, View vRoot, View vMask) {
        // Stays null for the content-open actions, which start their own activity, and for action
        // types no case handles; the check before launching then starts nothing.
        Intent intent = null;
        try{
            // One random name per tap is written onto the views and also sent as the
            // "transitionName" extra, so the destination screen can claim the same shared
            // elements.
            final String transitionName = UUID.randomUUID().toString();

            // setTransitionName exists only from Lollipop on, and both views are required because
            // startActivity animates only when both are present.
            if (vRoot != null && vMask != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                 if (vRoot != null) {vRoot.setTransitionName(transitionName);}
                 if (vMask != null) {vMask.setTransitionName("mask" + transitionName);}
            }

            // Action types with no case here fall through with intent left null, so the tap opens
            // nothing.
            switch (FEATURED_ACTION_TYPE.getEnum(featuredItem.getAction())){
                case EPUB_DETAIL:
                case AUDIO_DETAIL:
                case MAGAZINE_DETAIL:
                case NEWSPAPER_DETAIL:
                case CONTENT_DETAILS:
                    intent = new Intent(context, ShopDetailsActivity.class);
                    intent.putExtra("transitionName", transitionName);
                    intent.putExtra("featuredItem", featuredItem);
                    break;

                case NEWSPAPER_LIST:
                case MAGAZINE_LIST:
                case BRAND_LIST:
                case CONTENT_LIST:
                    intent = new Intent(context, ShopListActivity.class);
                    intent.putExtra("featuredItem", featuredItem);
                    intent.putExtra("transitionName", transitionName);
                    break;

                case SUBSCRIPTION:
                    // The in-app manager decides what this returns: a paywall intent, a message
                    // intent, or null. The later null check handles each of these.
                    intent = ContextInfo.getInstance().getInAppManager().showPaymentWall(context, null);
                    break;

                case MAGAZINE_OPEN:
                case NEWSPAPER_OPEN:
                case CONTENT_OPEN:

                    // The item's parameters hold the task id as a decimal string. A non-numeric
                    // value or a wrong type makes this throw, and the outer catch then ends the
                    // call with nothing opened.
                    final ContentTask contentTask = (ContentTask)ContextInfo.getInstance().getContentManager().getContentByTaskId(Integer.valueOf(featuredItem.getParameters()));

                    // The disk-size and download checks run off the main thread. Every Toast and
                    // activity start is posted back through UiThreadExecutor with no delay.
                    BackgroundExecutor.execute(()->{
                        // A download is started only when the first content of the task has a disk
                        // size of 0. A null task or an empty content list goes to the else branch
                        // and is handed to ContentUtils as it is.
                        if (contentTask != null && contentTask.getContentList() != null && !contentTask.getContentList().isEmpty() && contentTask.getContentList().get(0).getDiskSize() == 0) {
                            if (AppUtils.isNetworkConnected(context)) {
                                //Verify if download is active
                                if (ContextInfo.getInstance().getDownloadManager().isTaskDownloadActive(contentTask)) {
                                    UiThreadExecutor.runTask("",
                                        ()->Toast.makeText(context, R.string.item_download_already_progress, Toast.LENGTH_SHORT).show()
                                    , 0L);
                                } else {
                                    ContextInfo.getInstance().getDownloadManager().addItem(contentTask);
                                }
                            } else {
                                UiThreadExecutor.runTask("",
                                    ()->Toast.makeText(context, R.string.error_no_internet, Toast.LENGTH_LONG).show()
                                , 0L);
                            }
                        } else {
                            UiThreadExecutor.runTask("",
                                ()->{
                                    try {
                                        // Passes the same transitionName that was set on the
                                        // views, so the reader's shared elements match the ones
                                        // tagged above.
                                        final Intent intentSection = ContentUtils.getIntent(context, null, contentTask, null, transitionName);
                                        startActivity(context, vRoot, vMask, intentSection);

                                    } catch (Exception exception) {
                                    }
                                }
                            , 0L);
                        }
                    });
                    // intent is still null at this point, so the synchronous launch below is
                    // skipped for content-open actions.
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (intent != null) {
            startActivity(context, vRoot, vMask, intent);
        }
    }

    @Override
    public void openItem(Context context, Featured featured, View vRoot, View vMask) {
        // Tags the views the same way as the item overload does, so startActivity can build the
        // shared-element pairs.
        String transitionName = UUID.randomUUID().toString();

        if (vRoot != null && vMask != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (vRoot != null) {vRoot.setTransitionName(transitionName);}
            if (vMask != null) {vMask.setTransitionName("mask" + transitionName);}
        }

        Intent intent = null;
        switch (FEATURED_ACTION_TYPE.getEnum(featured.getAction())) {
            case MAGAZINE_BRANDS_LIST:
            case NEWSPAPER_BRANDS_LIST:
            case UNKNOWN:
                intent = new Intent(context, ShopListActivity.class);
                // Wraps the banner in a FeaturedItem that carries only its title, its action and
                // FULL status. This lets ShopListActivity read the same "featuredItem" extra it
                // gets from item taps.
                intent.putExtra("featuredItem", new FeaturedItem(featured.getTitle(), null, null, featured.getAction(), null, null, 0, FEATURED_STATUS.FULL));
                intent.putExtra("transitionName", transitionName);
                break;

            case MAGAZINE_CATEGORIES_LIST:
                intent = new Intent(context, CategoriesListActivity.class);
                // Only the first section id is forwarded to the categories screen.
                intent.putExtra("sectionId", (Serializable) featured.getSectionList().get(0));
                break;
        }

        //Open Activity
        startActivity(context, vRoot, vMask, intent);
    }

    /**
     * Starts with basic options and upgrades to a scene transition only on Lollipop or later with
     * both views present. If the cast of context to Activity fails or no toolbar_title view is
     * found, the exception falls back to basic options.
     */
    private void startActivity(Context context, View vRoot, View vMask, Intent intent) {
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeBasic();

        //GUIDED ANIMATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && vRoot != null && vMask != null)
        {
            try {
                // Three shared elements are paired by the names set earlier; the toolbar title
                // keeps whatever transition name its layout gives it.
                activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    (Activity) context,
                    new Pair<>(vRoot, vRoot.getTransitionName()),
                    new Pair<>(vMask, vMask.getTransitionName()),
                    new Pair<>(((Activity) context).findViewById(R.id.toolbar_title), ((Activity) context).findViewById(R.id.toolbar_title).getTransitionName()));
            } catch (Exception e) {
                activityOptions = ActivityOptionsCompat.makeBasic();
            }
        }

        if (intent != null) {
            // A null intent is ignored here, which is why callers can pass the result of an
            // unmatched switch.
            context.startActivity(intent, activityOptions.toBundle());
        }
    }

    @Override
    public Observable<List<Featured>> getFeaturedListObservableFromSection(int sectionId) {
        // A PublishSubject does not replay, so the first emission is posted to a Handler rather
        // than sent at once. That gives the caller time to subscribe after this method returns.
        // new Handler() binds to the calling thread's Looper, so the calling thread needs one.
        final PublishSubject<List<Featured>> publishSubject = PublishSubject.create();

        try {
            // Keeps featured rows linked to sectionId that have at least one item. It drops the
            // type named in the banner_type_to_exclude resource and the two list types written out
            // here.
            final RealmResults<FeaturedRealm> realmResult = getRealm().where(FeaturedRealm.class)
                .equalTo("sectionList.value", sectionId)
                .isNotEmpty("itemList")
                .notEqualTo("type", ContextInfo.getInstance().getContext().getString(R.string.banner_type_to_exclude))
                .notEqualTo("type", "USERCONTENT_LIST")
                .notEqualTo("type", "CATEGORY_LIST")
                .findAll();

            RealmChangeListener<RealmResults<FeaturedRealm>> realmChangeListener = new RealmChangeListener<RealmResults<FeaturedRealm>>()
            {
                    @Override
                    public void onChange(final RealmResults<FeaturedRealm> element)
                    {
                    publishSubject.onNext(FeaturedRealmConverter.fromRealmList(element));
                }
            };

            // The RealmResults is live, so each Realm change that affects the query calls onChange
            // with the updated rows, and a freshly converted list is pushed to subscribers.
            realmResult.addChangeListener(realmChangeListener);

            (new Handler()).post(new Runnable()
            {
                    public void run()
                        {
                        publishSubject.onNext(FeaturedRealmConverter.fromRealmList(realmResult));
                    }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            publishSubject.onError(null);
        }
        return publishSubject;
    }

    /**
     * Looks up the first stored featured item whose parameters exactly equal the given string. Any
     * exception during the lookup or the conversion makes the method return null.
     */
    public FeaturedItem getFeaturedItem(String parameters) {
        try {
            return FeaturedItemRealmConverter.fromRealm(getRealm().where(FeaturedItemRealm.class).equalTo("parameters", parameters).findFirst());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
