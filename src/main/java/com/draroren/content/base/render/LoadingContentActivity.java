/*
 * Gates, downloads, prepares and then hands off a piece of content, showing a loading screen
 * meanwhile. onCreate reads the intent extras, then checkContent validates the content and task
 * through the static checker, loads both and adds the loading fragment. From there it either
 * proceeds at once because the file is on disk, streams while downloading, or starts a download
 * and waits. Download progress arrives as events subscribed in onStart and dropped in onStop; a
 * finished download goes to handleContent, which decompresses if needed, then preStartContent
 * shows an optional info fragment before startContent launches the follow-up intent and closes the
 * activity. isDownloading is the shared flag that tells onStart and onBackPressed whether a
 * download is still pending.
 */
package com.draroren.content.base.render;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.R;
import com.draroren.content.base.download.DownloadErrorException;
import com.draroren.content.base.download.DownloadEvent;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.UiThreadExecutor;

import java.util.Date;

import rx.Subscription;

public class LoadingContentActivity extends AppCompatActivity implements
        BasePreContentFragment.OnBasePreContentFinishListener {
    /**
     * Intent extra keys read by injectExtras; EXTRA_SHOULD_USE_CHECKPOINT is also copied onto the
     * follow-up intent in startContent.
     */
    public static final String EXTRA_CONTENT_ID = "contentId";
    public static final String EXTRA_CONTENT_TASK_ID = "contentTaskId";
    public static final String EXTRA_ON_FINISH_INTENT = "onFinishIntent";
    public static final String EXTRA_SHOULD_USE_CHECKPOINT = "shouldUseCheckPoint";
    /**
     * Tag under which the loading fragment is added, so setLoadingVisible and onNext can find it
     * again.
     */
    private static final String LOADING_FRAGMENT_TAG = "loading_fragment";

    protected int contentId;
    protected Content content;
    protected ContentTask contentTask;
    protected ContextInfo contextInfo;
    protected int contentTaskId;
    /**
     * Intent started once the content is ready; when it is absent the activity only closes.
     */
    protected Intent onFinishIntent;
    protected boolean shouldUseCheckPoint;
    /**
     * Set only when a non-streamable download is started here, and cleared by handleContent or an
     * error or cancel event; it blocks back presses when interruption is disallowed and makes
     * onStart recheck the disk.
     */
    protected boolean isDownloading;

    /**
     * Subscription to the download manager's event publisher, held between onStart and onStop.
     */
    protected Subscription subscription;

    public LoadingContentActivity() {
        // Cached singleton used by the error and decompression paths.
        contextInfo = ContextInfo.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_base_content);
        super.onCreate(savedInstanceState);
        // Orientation is left alone on Android 8.0 (API 26); on other versions tablets may rotate
        // freely and phones stay in sensor portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (AppUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // Extras must be read before checkContent, which depends on contentId and contentTaskId; a
        // missing key leaves its field at 0 or false.
        injectExtras();
        // Coloured status bar and transparent navigation bar need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            AppUtils.setStatusColor(window,
                    ContextInfo.getInstance().getFlavorManager().getNavBgColor());
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        checkContent();
    }

    protected void injectExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey(EXTRA_CONTENT_ID)) {
                contentId = extras.getInt(EXTRA_CONTENT_ID);
            }

            if (extras.containsKey(EXTRA_CONTENT_TASK_ID)) {
                contentTaskId = extras.getInt(EXTRA_CONTENT_TASK_ID);
            }

            if (extras.containsKey(EXTRA_SHOULD_USE_CHECKPOINT)) {
                shouldUseCheckPoint = extras.getBoolean(EXTRA_SHOULD_USE_CHECKPOINT);
            }

            if (extras.containsKey(EXTRA_ON_FINISH_INTENT)) {
                onFinishIntent = extras.getParcelable(EXTRA_ON_FINISH_INTENT);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events sent while stopped are missed, so if a pending download finished meanwhile, the
        // file is already on disk and processing continues directly; otherwise subscribing resumes
        // progress tracking.
        if (isDownloading && ContextInfo.getInstance().getFileManager().isContentExists(
                content.getId(),
                ((ContentDownloadable) content).getFilename())) {
            handleContent();
        } else {
            initSubscription();
        }
    }

    public void checkContent() {
        // Any failed check closes the activity; the static check has already shown a toast for
        // access, expiry and prerequisite failures.
        if (checkContent(getApplicationContext(), contentTaskId, contentId)) {
            contentTask = (ContentTask) ContextInfo
                    .getInstance()
                    .getContentManager()
                    .getContentById(contentTaskId);
            content = ContextInfo
                    .getInstance()
                    .getContentManager()
                    .getContentById(contentId);
            // The loading fragment is added before any branch so progress updates have a target.
            showLoadingFragment();
            // Three paths: a file already on disk is processed at once; streamable content needs a
            // connection and is processed at once while the download runs alongside; other content
            // needs a connection and waits for the download, with the bar set to indeterminate.
            if (ContextInfo.getInstance().getFileManager().isContentExists(
                    content.getId(), ((ContentDownloadable) content).getFilename())) {
                handleContent();
            } else if (((ContentDownloadable) content).isStreamable()) {
                if (!AppUtils.isNetworkConnected(this)) {
                    Toast.makeText(this,
                            getString(R.string.mycontent_open_error_internet),
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                handleContent();
                ContextInfo.getInstance().getDownloadManager().addItemAndStart(content, contentTask);
            } else {
                if (!AppUtils.isNetworkConnected(this)) {
                    Toast.makeText(this,
                            getString(R.string.mycontent_open_error_internet),
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                ContextInfo.getInstance().getDownloadManager().addItemAndStart(content, contentTask);
                // Marked so onStart and onBackPressed treat the activity as waiting for this
                // download.
                isDownloading = true;
                setLoadingVisible();
            }
        } else {
            finish();
        }
    }

    /**
     * Returns true only when both items exist in the content manager, the user may open the
     * content, the task has not expired, every found prerequisite of the task and of the content
     * is at progress 100 or more, and the content is downloadable. Checks run in that order and
     * stop at the first failure with a toast; the missing-item and non-downloadable cases return
     * false without one.
     */
    public static boolean checkContent(Context context, int contentTaskId, int contentId) {
        boolean isValid = false;
        ContentTask contentTask = (ContentTask) ContextInfo
                .getInstance()
                .getContentManager()
                .getContentById(contentTaskId);
        Content content = ContextInfo
                .getInstance()
                .getContentManager()
                .getContentById(contentId);

        if (contentTask != null && content != null) {
            isValid = true;

            if (!ContextInfo.getInstance().getInAppManager().canUserOpenContent(
                    ContextInfo.getInstance().getUserManager().getUser(), content)) {
                isValid = false;
                Toast.makeText(context, R.string.content_not_available_default,
                        Toast.LENGTH_SHORT).show();
                return isValid;
            }

            //check expiration
            if (contentTask.getExpirationDate() != null
                    && contentTask.getExpirationDate().before(new Date())) {
                // A task with no expiration date never expires; one whose date is earlier than now
                // is rejected.
                isValid = false;
                Toast.makeText(context, R.string.content_expired,
                        Toast.LENGTH_SHORT).show();
                return isValid;
            }

            //check prerequisites for task
            if (contentTask.getPrerequisitesList() != null) {
                for (Integer id : contentTask.getPrerequisitesList()) {
                    Content preRequisite = ContextInfo
                            .getInstance()
                            .getContentManager()
                            .getContentById(id);
                    // Prerequisite ids not found in the content manager are skipped; a found one
                    // at progress 99 blocks the task, and only 100 or more passes.
                    if (preRequisite != null && preRequisite.getProgress() < 100) {
                        isValid = false;
                        Toast.makeText(context, R.string.content_task_has_prerequisites,
                                Toast.LENGTH_SHORT).show();
                        return isValid;
                    }
                }
            }

            //check prerequisites for content
            if (content.getPrerequisitesList() != null) {
                for (Integer id : content.getPrerequisitesList()) {
                    Content preRequisite = ContextInfo
                            .getInstance()
                            .getContentManager()
                            .getContentById(id);
                    // Same rule as for task prerequisites, with a content-specific message.
                    if (preRequisite != null && preRequisite.getProgress() < 100) {
                        isValid = false;
                        Toast.makeText(context, R.string.content_has_prerequisites,
                                Toast.LENGTH_SHORT).show();
                        return isValid;
                    }
                }
            }

            // Later steps cast content to ContentDownloadable, so any other type is rejected here,
            // without a toast.
            if (!(content instanceof ContentDownloadable)) {
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * The loading fragment is added with an asynchronous commit, so it may not be findable yet;
     * the task re-posts itself every 200 ms until it is, then sets progress 0, which makes the bar
     * indeterminate.
     */
    protected void setLoadingVisible() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseLoadingContentFragment fragment = (BaseLoadingContentFragment)
                        getSupportFragmentManager().findFragmentByTag(LOADING_FRAGMENT_TAG);

                if (fragment == null) {
                    setLoadingVisible();
                } else {
                    fragment.updateProgress(0);
                }
            }
        }, 200);
    }

    /**
     * Deletes the stored files for the content so a broken file is not taken as already downloaded
     * on the next open, tells the user whether a lost connection or a general open error is
     * likely, and closes. Nothing happens if the activity is already finishing; an exception
     * during deletion still closes it.
     */
    protected void onErrorAction() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()){
                    try {
                        contextInfo.getFileManager().deleteContent(content.getId());
                        // Toasts must be shown from the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!AppUtils.isNetworkConnected(LoadingContentActivity.this)) {
                                    Toast.makeText(LoadingContentActivity.this,
                                            R.string.mycontent_open_error_internet,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(LoadingContentActivity.this,
                                            R.string.mycontent_open_error,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            }
        }, 0);
    }

    /**
     * Uses the base manager's loading fragment for this content when it returns one, else the
     * default fragment tinted with the flavor's primary colour. commitAllowingStateLoss lets the
     * commit go through even after state was saved; errors are only logged.
     */
    private void showLoadingFragment() {
        try {
            BaseLoadingContentFragment fragment = ContextInfo.getInstance().getBaseManager()
                    .getContentLoadingFragment(content);
            if (fragment == null) {
                fragment = LoadingContentFragment.newInstance(ContextInfo.getInstance()
                        .getFlavorManager().getPrimaryColor());
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(0, 0)
                    .add(R.id.content_wrapper, fragment, LOADING_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener callback from the pre-content fragment shown by preStartContent; moves on to
     * launching the content.
     */
    @Override
    public void onFinishPreContent() {
        startContent();
    }

    /**
     * replace removes the loading fragment from the container, and the window background takes the
     * primary colour behind the pre-content fragment.
     */
    private void showPreFragment(Fragment fragment) {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(0, 0)
                    .replace(R.id.content_wrapper, fragment)
                    .commitAllowingStateLoss();
            getWindow().getDecorView()
                    .setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears isDownloading so back presses are no longer blocked; compressed downloadable content
     * goes through decompressContent first, everything else straight to preStartContent.
     */
    private void handleContent() {
        isDownloading = false;
        if (content instanceof ContentDownloadable) {
            if (((ContentDownloadable) content).isCompressed()) {
                decompressContent();
            } else {
                preStartContent();
            }
        } else {
            preStartContent();
        }
    }

    protected void decompressContent() {
        // Runs on a background executor. While a sync is in progress it re-queues itself and
        // returns, so extraction waits until the sync ends. It then extracts the downloaded file
        // into its extraction folder, continuing with preStartContent on success or onErrorAction
        // on failure; an exception thrown here closes the activity.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 100, "") {
            @Override
            public void execute() {
                try {
                    if (ContextInfo.getInstance().getSyncManager().isSyncing()){
                        decompressContent();
                        return;
                    }
                    contextInfo.getFileManager().decompress(
                            content.getId(),
                            contextInfo.getFileManager().getContentPath(
                                    content.getId(),
                                    ((ContentDownloadable) content).getFilename()
                            ),
                            contextInfo.getFileManager().getContentFolderExtracted(
                                    content.getId(),
                                    ((ContentDownloadable) content).getFilename()
                            ),
                            ((ContentDownloadable) content).getFileType(), new Runnable() {
                                @Override
                                public void run() {
                                    preStartContent();
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    onErrorAction();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });

    }

    /**
     * Asks the base manager for an info fragment class for this content. If there is one, it is
     * created by reflection, so it needs a public no-argument constructor, then given the content
     * as a parcelable under "content" and shown; otherwise the content starts at once. A failure
     * to create it shows an open error and closes.
     */
    public void preStartContent() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Class fragmentClass = ContextInfo.getInstance().getBaseManager()
                        .getContentInfoFragment(content);
                if (fragmentClass != null) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("content", content);
                        Fragment fragment = (Fragment) fragmentClass.newInstance();
                        bundle.setClassLoader(fragment.getClass().getClassLoader());
                        fragment.setArguments(bundle);
                        showPreFragment(fragment);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LoadingContentActivity.this, R.string.mycontent_open_error, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    startContent();
                }
            }
        }, 0);
    }

    /**
     * Copies the checkpoint flag onto the follow-up intent and starts it if one was supplied, then
     * closes this activity in every case.
     */
    public void startContent() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (onFinishIntent != null) {
                    onFinishIntent.putExtra(EXTRA_SHOULD_USE_CHECKPOINT, shouldUseCheckPoint);
                    startActivity(onFinishIntent);
                }
                finish();
            }
        }, 0);
    }

    /**
     * Order matters: a pending download blocks back when interruption is disallowed; next, if
     * background downloads are allowed, the activity closes and the download carries on; otherwise
     * the activity closes and the download for this content is cancelled.
     */
    @Override
    public void onBackPressed() {
        if (!getResources().getBoolean(R.bool.can_interrupt_download) && isDownloading) {
            return;
        } else if (getResources().getBoolean(R.bool.can_download_in_background)) {
            onDownloadInBackground();
        } else {
            super.onBackPressed();
            if (ContextInfo.getInstance().getDownloadManager() != null) {
                ContextInfo.getInstance().getDownloadManager().cancelDownload(content);
            }
        }
    }

    /**
     * Closes through the default back handling, skipping the cancel path, and tells the base
     * manager the download continues in the background.
     */
    public void onDownloadInBackground() {
        super.onBackPressed();
        ContextInfo.getInstance().getBaseManager().onDownloadRunningBackground(contentTask, content);
    }

    /**
     * Unsubscribes when the activity is no longer visible; onStart subscribes again and checks the
     * disk for downloads that finished in between.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Applies the same fade used on entry to every close path.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale so resources and strings load in
        // that language.
        super.attachBaseContext(
                ContextWrapper.wrap(newBase, ContextInfo.getInstance().getAppLocale().getLocale()));
    }

    public void initSubscription() {
        // Subscribes only when a download manager exists and there is no live subscription, so
        // repeated onStart calls don't stack handlers.
        if (ContextInfo.getInstance().getDownloadManager() != null
                && (subscription == null || subscription.isUnsubscribed())) {
            subscription = ContextInfo.getInstance().getDownloadManager()
                    .getDownloadEventPublisher().subscribe(this::onNext);
        }
    }

    /**
     * Handles each download event on the UI thread, ignoring it once the activity is finishing.
     */
    public void onNext(final DownloadEvent downloadEvent) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // A user-cancelled download error closes the activity whatever content it is
                    // for, through the base back handling so no further cancel is sent.
                    if (downloadEvent != null && downloadEvent.getThrowable() != null && downloadEvent.getThrowable() instanceof DownloadErrorException && ((DownloadErrorException) downloadEvent.getThrowable()).isUserCancelled()) {
                        isDownloading = false;
                        LoadingContentActivity.super.onBackPressed();
                    } else if (content != null && (downloadEvent != null) && downloadEvent.getContentId() == content.getId()) {
                        if (downloadEvent.isHasError()) {
                            isDownloading = false;
                            onErrorAction();
                        } else if (!downloadEvent.isFinished()) {
                            isDownloading = true;
                            BaseLoadingContentFragment fragment = (BaseLoadingContentFragment)
                                    getSupportFragmentManager().findFragmentByTag(LOADING_FRAGMENT_TAG);
                            if (fragment != null) {
                                fragment.updateProgress(downloadEvent.getProgress());
                            }
                        } else {
                            handleContent();
                        }
                    }
                }
            }
        }, 0);
    }

}
