/*
 * Boots the application process by setting up an encrypted Realm database, building the app's
 * models and a BaseInterface of content callbacks, and handing them all to ContextInfo.start. The
 * rest of init then configures managers obtained from ContextInfo.getInstance(). After that it
 * tracks lifecycle events: a counter of started activities decides when to sync on launch and when
 * to clear notifications. Process foreground and background events log open and close once per
 * process and sync pending contents. The static instance, set first in onCreate, gives other code
 * access to the application and its bus.
 */
package com.draroren.minutocarreira;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import br.com.melrario.contextfeatured.model.FeaturedModuleRealm;
import br.com.draroren.contentpdf.ContentPDF;
import br.com.draroren.contentpdf.model.PdfModuleRealm;
import br.com.draroren.contextcategories.model.CategoryModuleRealm;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.draroren.content.base.AppLocale;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.SyncPreferences;
import com.draroren.content.base.database.BaseModuleRealm;
import com.draroren.content.base.interfaces.BaseInterface;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.render.BaseLoadingContentFragment;
import com.draroren.content.base.values.SHOW_PUSH_NOTIFICATION;
import com.draroren.contextcontents.model.ContentModuleRealm;
import com.draroren.contexteventlogger.EventLoggerModel;
import com.draroren.contextgamification.model.GamificationModuleRealm;
import com.draroren.contextinapp.model.InAppItemModuleRealm;
import com.draroren.contextuserb2c.model.UserModuleRealm;
import com.draroren.epublib.ContentEpub;
import com.draroren.epublib.model.AnnotationModuleRealm;
import com.draroren.flavor.FlavorManager;
import com.draroren.flavor.model.FlavorModuleRealm;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.baseui.ShortcutActivity;
import com.draroren.minutocarreira.authenticated.brand.Brand;
import com.draroren.minutocarreira.authenticated.brand.BrandManager;
import com.draroren.minutocarreira.authenticated.epubtutorial.EpubTutorialFragment;
import com.draroren.minutocarreira.authenticated.epubtutorial.EpubTutorialPreferences;
import com.draroren.minutocarreira.authenticated.finishcontent.FinishCourseActivity;
import com.draroren.minutocarreira.authenticated.finishcontent.FinishItemActivity;
import com.draroren.minutocarreira.authenticated.push.prefs.PushDevicePreferences;
import com.draroren.minutocarreira.authenticated.sections.listing.contentdetails.ContentDetailsListFragment;
import com.draroren.minutocarreira.custom.ApplicationPolicy;
import com.draroren.minutocarreira.custom.DeveloperPayloadPolicy;
import com.draroren.minutocarreira.custom.LoggerPolicy;
import com.draroren.minutocarreira.custom.RateManager;
import com.draroren.minutocarreira.custom.StartActivity;
import com.draroren.minutocarreira.custom.ValidationPolicy;
import com.draroren.minutocarreira.initializer.category.CategoryModel;
import com.draroren.minutocarreira.initializer.content.CarreiraContentModel;
import com.draroren.minutocarreira.initializer.content.ContentTaskPeriodical;
import com.draroren.minutocarreira.initializer.featured.FeaturedModel;
import com.draroren.minutocarreira.initializer.gamification.GamificationModel;
import com.draroren.minutocarreira.initializer.inapp.InAppModel;
import com.draroren.minutocarreira.initializer.sync.InitialSyncPreferences;
import com.draroren.minutocarreira.initializer.sync.SyncModel;
import com.draroren.minutocarreira.initializer.user.UserModel;
import com.draroren.minutocarreira.utils.ContentUtils;
import com.draroren.minutocarreira.utils.Crypto;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;

/**
 * Application class that will be the first thing to get instantiated in the app
 */
public class DrarorenB2cApplication extends MultiDexApplication implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

	public static final String TAG = "TAG";
	/**
	 * Otto event bus built with ThreadEnforcer.ANY, so events may be posted from any thread; it is
	 * passed into ContextInfo and exposed by getBus.
	 */
	private final Bus bus = new Bus(ThreadEnforcer.ANY);
	private static DrarorenB2cApplication instance;
	/**
	 * Counts activities currently between onStart and onStop, so 0 means none is started.
	 */
	private int startedActivities = 0;
	protected PushDevicePreferences pushDevicePrefs;
	/**
	 * These flags become true after the first process-level start and the first stop. They limit
	 * APP_OPEN tracking, and APP_CLOSE tracking with its notification clearing, to the first
	 * occurrence.
	 */
	private boolean isAppFirstOpen = false;
	private boolean isAppFirstClose = false;


	public static DrarorenB2cApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate and init, so that anything they call through getInstance()
		// already sees this object.
		instance = this;

		super.onCreate();

		init();

		// Observers are registered after init, so these lifecycle callbacks, which use
		// ContextInfo.getInstance(), only run after ContextInfo.start has happened.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		registerActivityLifecycleCallbacks(this);

	}

	private void init() {
		pushDevicePrefs = new PushDevicePreferences(this);

		// One-time step guarded by a stored flag. The first launch that lacks the flag sets it and
		// resets the stored sync lastUpdate timestamp to 0, and later launches skip the block.
		if(!new InitialSyncPreferences(this).hasMigrateToFavoritesVersion().get()) {
			new InitialSyncPreferences(this).hasMigrateToFavoritesVersion().put(true);

			SyncPreferences syncPreferences = new SyncPreferences(this);
			syncPreferences.lastUpdate().put(0L);
		}

		// Realm must be initialized before the configuration is built and before any Realm access
		// below.
		Realm.init(this);

		DrarorenB2cRealmMigration drarorenB2cRealmMigration = new DrarorenB2cRealmMigration(this);

		// The file is named by BuildConfig.DB_NAME and encrypted with a 64-byte key, the length
		// Realm requires. The schema version comes from ContextInfo, each listed module adds its
		// model classes to the schema, and the migration object is checked afterwards through its
		// madeMigration flag.
		RealmConfiguration realmConfig = new RealmConfiguration.Builder()
				.name(BuildConfig.DB_NAME)
				.encryptionKey(Crypto.getKeyBytes(this, BuildConfig.DB_NAME, 64))
				.schemaVersion(ContextInfo.DATABASE_VERSION)
				.modules(
						Realm.getDefaultModule(),
						new BaseModuleRealm(),
						new UserModuleRealm(),
						new GamificationModuleRealm(),
						new FlavorModuleRealm(),
						new ContentModuleRealm(),
						new CategoryModuleRealm(),
						new FeaturedModuleRealm(),
						new InAppItemModuleRealm(),
						new AnnotationModuleRealm(),
						new PdfModuleRealm()
				)
				.migration(drarorenB2cRealmMigration)
				.build();

		// Set as the default, so code that opens Realm without an explicit configuration uses this
		// encrypted database.
		Realm.setDefaultConfiguration(realmConfig);

		CarreiraContentModel contentModel = new CarreiraContentModel();

		SyncModel syncModel = new SyncModel(getApplicationContext());
		UserModel userModel = new UserModel(getApplicationContext());
		FlavorManager flavorManager = FlavorManager.getInstance(getApplicationContext());

		GamificationModel gamificationModel = new GamificationModel(getApplicationContext());
		CategoryModel categoryModel = new CategoryModel();
		FeaturedModel featuredModel = new FeaturedModel();
		InAppModel inAppModel = new InAppModel(this.getApplicationContext());
		EventLoggerModel eventLoggerModel = new EventLoggerModel();

		// Callbacks passed to ContextInfo.start. Most of them split on ContentUtils.isCourse:
		// courses neither auto-skip nor show the menu, and they finish in FinishItemActivity and
		// FinishCourseActivity. Other content gets null for both finish activities.
		BaseInterface baseInterface = new BaseInterface(){

			@Override
			public boolean shouldAutoSkipToNextContent(ContentTask contentTask, Content content) {
				return !ContentUtils.isCourse(contentTask);
			}

			@Override
			public Fragment getMenuItemFragment(ContentTask contentTask, Content currentContent, MenuItem menuItem, Context context) {
				// Only the playlist menu item maps to a fragment, the content-details list for
				// this task, and any other item gets null.
				if(menuItem.getItemId() == R.id.menu_playlist){
					return ContentDetailsListFragment.newInstance(0, contentTask);
				}

				return null;
			}

			@Override
			public String getDeveloperPayload(){
				return DeveloperPayloadPolicy.getDeveloperPayload();
			}

			@Override
			public void onContentFinish(Activity activity, ContentTask contentTask, Content currentContent, Runnable runnable) {
				RateManager.handleRate(activity, contentTask, runnable);
			}

			@Override
			public boolean showSubscriptionLayout() {
				return ValidationPolicy.showSubscriptionButton();
			}

			@Override
			public void customizeSubscriptionLayout(View button) {
				ValidationPolicy.customizeSubscriptionLayout(getApplicationContext(), button);
			}

			@Override
			public Class getContentFinishActivity(ContentTask contentTask, Content currentContent) {
				if(ContentUtils.isCourse(contentTask)){
					return FinishItemActivity.class;
				}
				return null;
			}

			@Override
			public Class getContentTaskFinishActivity(ContentTask contentTask, Content currentContent) {
				if(ContentUtils.isCourse(contentTask)){
					return FinishCourseActivity.class;
				}
				return null;
			}

			@Override
			public boolean shouldShowMenu(ContentTask contentTask, Content currentContent) {
				return !ContentUtils.isCourse(contentTask);
			}

			@Override
			public Class getContentInfoFragment(Content content) {
				// For EPUB content whose tutorial is not yet marked as shown, the tutorial
				// fragment class is returned; the instance is created only to read its class.
				// Everything else gets null.
				if(content instanceof ContentEpub){

					if(!new EpubTutorialPreferences(getApplicationContext()).hasShow().get()) {
						return EpubTutorialFragment.newInstance().getClass();
					}

				}

				// return specific fragment to show content info
				return null;
			}

			@Override
			public boolean shouldFindNextContent(){
				return true;
			}

			@Override
			public void onDownloadRunningBackground(ContentTask contentTask, Content currentContent) {}

			@Override
			public void onDownloadResumeWhenAppReopen() {}

			@Override
			public BaseLoadingContentFragment getContentLoadingFragment(Content currentContent) {
				return null;
			}

			@Override
			public void onClickSound() {
			}

			@Override
			public String getShareMsg(ContentTask contentTask, Content currentContent) {
				// Only PDF content gets a share message. A ContentTaskPeriodical named "Issue 5"
				// whose brand resolves to "Weekly" gets the title "Weekly - Issue 5", or just
				// "Issue 5" if the brand is not found. The last format argument is the app name
				// with spaces removed and lower-cased, so "My App" becomes "myapp".
				if(currentContent instanceof ContentPDF){
					String magTitle = contentTask.getName();

					if(contentTask instanceof ContentTaskPeriodical){
						Brand brand = BrandManager.getInstance_(getApplicationContext()).getBrand(((ContentTaskPeriodical)contentTask).getBrand());
						if(brand != null){
							magTitle = brand.getName() + " - " + contentTask.getName();
						}
					}

					return getApplicationContext().getString(R.string.content_share_magazine,
							magTitle,
							getApplicationContext().getString(R.string.app_name),
							getApplicationContext().getString(R.string.app_name).replaceAll(" ", "").toLowerCase());
				}
				return null;
			}

		};

		// Passed to ContextInfo.start as moveBack. It clears the main-activity flag, launches
		// StartActivity in a fresh task that replaces the current one, and switches auto login
		// off. FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from the application
		// context.
		Runnable moveBack = () -> {

			new InitialSyncPreferences(this).hasEnteredMainActivity().put(false);

			Intent i = new Intent(getApplicationContext(), StartActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getInstance().startActivity(i);

			new AppPreferences(this).disableAutoLoginUser().put(true);
		};

		Runnable freeMemoryRunnable = this::freeMemory;

		// The endpoint can be overridden through the app.endpoint system property, and otherwise
		// BuildConfig.ENDPOINT is used. Locale defaults come from string resources, and
		// ContextInfo.getInstance() is only used after this call.
		ContextInfo.start(this,
				System.getProperty("app.endpoint", BuildConfig.ENDPOINT),
				BuildConfig.APP,
                new AppLocale(getString(R.string.default_language),
                              getString(R.string.default_country),
                              getString(R.string.default_server_locale),
                              getString(R.string.default_date_format),
                              getString(R.string.default_currency)),
                contentModel,
				syncModel,
				userModel,
				flavorManager,
				gamificationModel,
				categoryModel,
				featuredModel,
				inAppModel,
				eventLoggerModel,
				moveBack,
				bus,
                freeMemoryRunnable,
				baseInterface,
				TRIM_MEMORY_BACKGROUND);

		// Checked after ContextInfo.start because the sync manager comes from ContextInfo, and
		// when madeMigration is set a sync is forced.
		if(drarorenB2cRealmMigration.madeMigration){
			ContextInfo.getInstance().getSyncManager().forceSync();
		}

		LoggerPolicy.initialize(this);

		// Download settings are five items ahead normally and one on 3G, with 3G downloads allowed
		// and all push notifications shown. They are set before startDownload, so the first run
		// already uses them.
		ContextInfo.getInstance()
				.getDownloadManager()
				.setItemsToDownloadAhead(5);

		ContextInfo.getInstance()
				.getDownloadManager()
				.setItemsToDownloadAheadUsing3G(1);

		ContextInfo.getInstance()
				.getDownloadManager()
				.setShouldDownloadUsing3G(true);

		ContextInfo.getInstance()
				.getDownloadManager()
				.setShowPushNotifications(SHOW_PUSH_NOTIFICATION.ALL);

		ContextInfo.getInstance()
				.getDownloadManager()
				.startDownload();

		// Clears all notifications of this app when the process starts.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();

		((FlavorManager)ContextInfo.getInstance().getFlavorManager()).setUseTheme(true);

		// Custom policies run last, after ContextInfo and its managers are set up.
		ApplicationPolicy.applyCustomPolicies();
	}

	public Bus getBus(){
		return bus;
	}

	public void freeMemory() {
        // On API level 14 and above the app trims itself as if backgrounded. It then asks the VM
        // to collect garbage twice, which is only a hint the runtime may ignore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            onTrimMemory(TRIM_MEMORY_BACKGROUND);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Only an activity starting while the count is 0 can trigger a sync, and only if it is
		// StartActivity or a BaseActivity; a ShortcutActivity never does. For example,
		// StartActivity starts with the count at 0, so the sync runs and the count becomes 1.
		if (startedActivities == 0 && !(activity instanceof ShortcutActivity)) {

			if(activity instanceof StartActivity || activity instanceof BaseActivity){
				ContextInfo.getInstance().getSyncManager().syncAsync();
			}

		}

		startedActivities ++;
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Paired with the increment in onActivityStarted, so it returns to 0 once every started
		// activity has stopped.
		startedActivities --;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// An activity destroyed while no activity is started clears all notifications.
		if (startedActivities == 0) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
		}
	}

	/**
	 * Driven by ProcessLifecycleOwner, so it fires when the app as a whole comes to the
	 * foreground, not for each activity.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onEnteredForeground() {

		// APP_OPEN is tracked only on the first foreground event of the process, and only if a
		// stored user has a non-empty token. The flag is set either way, so a later login in the
		// same process does not track it.
		if(!isAppFirstOpen){
			if(ContextInfo.getInstance().getUserManager().getUser() != null && !TextUtils.isEmpty(ContextInfo.getInstance().getUserManager().getUser().getToken())) {
				ContextInfo.getInstance().getEventsManager().trackEvent("APP_OPEN");
			}
		}

		isAppFirstOpen = true;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onEnteredBackground() {

		// APP_CLOSE and notification clearing happen only on the first background event of the
		// process.
		if(!isAppFirstClose) {
			ContextInfo.getInstance().getEventsManager().trackEvent("APP_CLOSE");

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
		}

		// Unlike the close event, this check runs on every background event, and any pending
		// contents start an async sync.
		List contentsToSync = ContextInfo.getInstance().getContentManager().getContentsToSync();
		if(contentsToSync != null && !contentsToSync.isEmpty()) {
			ContextInfo.getInstance().getSyncManager().syncAsync();
		}

		isAppFirstClose = true;
	}
}
