package com.draroren.content.base.render;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.R;
import com.draroren.content.base.interfaces.BaseInterface;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.Points;
import com.draroren.content.base.model.UserPoints;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of every content player. It reads the content and its task from the intent extras
 * (contentId, contentTaskId, shouldUseCheckPoint), checks again that the user may open them, binds
 * the views (injectViews, initViews) inside onCreate and starts the content (startContent) once
 * the subclass's onCreate has run.
 * <p>
 * Progress: getActualProgress and getActualCheckpoint are stored by updateContentInfo, which runs
 * on pause and when the player closes; progress only ever goes up, and reaching 100 stores the
 * finish date and the points earned. The server is told through a sync on close, and after every
 * update when shouldSendProgress is true.
 * <p>
 * Closing: finish() saves the progress, then hands over to BaseInterface.onContentFinish (which may
 * show a dialog first) and continues with the finish screen or the next content
 * (delegateFinishContent) when shouldShowFinishScreen is true.
 */
public abstract class BaseContentActivity extends AppCompatActivity {
    /**
     * Request code the host app uses for screens it opens from onContentFinish; their result
     * continues the closing of the player.
     */
    public static final int CONTENT_FINISH_REQUEST_CODE = 54220;
    /**
     * Delay in milliseconds used by executeRunnable.
     */
    private static final long EXECUTE_RUNNABLE_DELAY = 300;
    private static final String MENU_ITEM_FRAGMENT_TAG = "menu_item_fragment";

    protected ContextInfo contextInfo;
    protected int contentId;
    protected int contentTaskId;
    protected Content content;
    protected ContentTask contentTask;
    protected boolean shouldUseCheckpoint;

    /**
     * Bound to the main looper, so posted work runs on the UI thread; onDestroy drops whatever is
     * still queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * False when the content could not be opened; the player then closes without saving anything.
     */
    private boolean isContentValid;
    /**
     * Set just before startContent. Until it is true, updateContentInfo saves nothing and finish()
     * closes at once; onContentError sets it back to false.
     */
    private boolean isContentStarted;
    /**
     * The rest of finish() while BaseInterface.onContentFinish has not handed it back yet.
     */
    private Runnable pendingFinish;
    /**
     * Once true, every later finish() goes straight to the platform finish.
     */
    private boolean isFinishDone;
    private FrameLayout menuItemContainer;

    public BaseContentActivity() {
        contextInfo = ContextInfo.getInstance();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The app locale has to be applied here, before any resource of this activity is read.
        super.attachBaseContext(
                ContextWrapper.wrap(newBase, ContextInfo.getInstance().getAppLocale().getLocale()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A menu fragment restored after a recreation has lost its container; the player starts
        // without it.
        Fragment menuFragment = getSupportFragmentManager().findFragmentByTag(MENU_ITEM_FRAGMENT_TAG);
        if (menuFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(menuFragment).commitNowAllowingStateLoss();
        }

        // Extras come first because fetchContent looks up the ids they set.
        injectExtras();
        fetchContent();

        isContentValid = checkContent();
        if (!isContentValid) {
            // The views are still bound after this, so injectViews and initViews must cope with
            // content or contentTask being null.
            finish();
        }

        injectViews();
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Skips the start when onCreate already closed the player.
        if (isContentValid && !isFinishing()) {
            try {
                // Set before startContent, so progress saved while the content starts counts; a
                // thrown start resets it in onContentError.
                isContentStarted = true;
                startContent();
            } catch (Exception e) {
                e.printStackTrace();
                onContentError();
            }
        }
    }

    protected void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing id stays 0, and fetchContent then looks up id 0.
            if (extras.containsKey(LoadingContentActivity.EXTRA_CONTENT_ID)) {
                contentId = extras.getInt(LoadingContentActivity.EXTRA_CONTENT_ID);
            }
            if (extras.containsKey(LoadingContentActivity.EXTRA_CONTENT_TASK_ID)) {
                contentTaskId = extras.getInt(LoadingContentActivity.EXTRA_CONTENT_TASK_ID);
            }
            if (extras.containsKey(LoadingContentActivity.EXTRA_SHOULD_USE_CHECKPOINT)) {
                shouldUseCheckpoint = extras.getBoolean(LoadingContentActivity.EXTRA_SHOULD_USE_CHECKPOINT);
            }
        }
    }

    /**
     * Reads the content and its task again from the store (contentId, contentTaskId), so the
     * fields carry the latest progress and access.
     */
    protected void fetchContent() {
        try {
            content = contextInfo.getContentManager().getContentById(contentId);
            Content task = contextInfo.getContentManager().getContentById(contentTaskId);
            // An id that is not a ContentTask leaves contentTask null, and checkContent then
            // fails.
            contentTask = task instanceof ContentTask ? (ContentTask) task : null;
        } catch (Exception e) {
            e.printStackTrace();
            content = null;
            contentTask = null;
        }
    }

    /**
     * The same checks as before the download (access, expiry, prerequisites); each failure shows
     * its own message.
     */
    protected boolean checkContent() {
        // The full check only runs once both the content and its task were found.
        return content != null && contentTask != null
                && LoadingContentActivity.checkContent(getApplicationContext(), contentTaskId, contentId);
    }

    /**
     * The content cannot be shown: its files are dropped, so the next opening downloads them
     * again, and the player closes.
     */
    protected void onContentError() {
        Toast.makeText(this, R.string.mycontent_open_error, Toast.LENGTH_LONG).show();
        try {
            // A failure to delete is ignored so that the player still closes.
            deleteContentFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isContentStarted = false;
        finish();
    }

    protected abstract void injectViews();

    protected abstract void initViews();

    public abstract void startContent();

    /**
     * Progress of the content in percent, as reached so far.
     */
    public abstract int getActualProgress();

    /**
     * Position to resume from next time, in percent.
     */
    public abstract int getActualCheckpoint();

    public abstract void deleteContentFiles();

    /**
     * Whether closing the player goes on to the finish screen or the next content.
     */
    public abstract boolean shouldShowFinishScreen();

    /**
     * Whether the player should resume at the stored checkpoint (extra shouldUseCheckPoint).
     */
    public boolean shouldUseCheckpoint() {
        return shouldUseCheckpoint;
    }

    /**
     * Whether each updateContentInfo also sends the progress to the server; players that update
     * often return false, and their progress goes up when they close.
     */
    protected boolean shouldSendProgress() {
        return true;
    }

    /**
     * Stores the current progress and checkpoint of the content. Progress never goes down; the
     * first time it reaches 100 the finish date and the points earned are stored with it.
     */
    public void updateContentInfo() {
        if (!isContentValid || !isContentStarted || content == null) {
            return;
        }
        try {
            // Both values are clamped to 0..100; for example 130 becomes 100 and -5 becomes 0.
            int progress = Math.max(0, Math.min(100, getActualProgress()));
            int checkpoint = Math.max(0, Math.min(100, getActualCheckpoint()));

            // An equal or lower progress is not written, but the checkpoint below is written every
            // time.
            if (progress > content.getProgress()) {
                // Only reached when the stored progress was below 100, so the finish date and
                // points are stored once.
                if (progress >= 100) {
                    Date finishDate = new Date();
                    // The points are computed with the same date that is stored as the finish
                    // date.
                    List<Points> points = content.calculateAndGetPoints(finishDate);
                    contextInfo.getContentManager().updateProgress(content.getId(), progress, points);
                    contextInfo.getContentManager().updateFinishDate(content.getId(), finishDate);
                } else {
                    contextInfo.getContentManager().updateProgress(content.getId(), progress, null);
                }
            }
            contextInfo.getContentManager().updateCheckpoint(content.getId(), checkpoint,
                    System.currentTimeMillis());

            // Reloaded so that content.getProgress holds the saved value for the next comparison
            // and for onContentFinished.
            fetchContent();

            if (shouldSendProgress()) {
                sendProgress();
            }
        } catch (Exception e) {
            // A failed save is swallowed, so pausing or closing the player goes on.
            e.printStackTrace();
        }
    }

    private void sendProgress() {
        if (contextInfo.getSyncManager() != null) {
            contextInfo.getSyncManager().syncAsync();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While finishing, finish() has already saved, so the progress is not saved twice.
        if (!isFinishing()) {
            updateContentInfo();
        }
    }

    /**
     * Saves the progress and closes the player through BaseInterface.onContentFinish, then the
     * finish screen or the next content follows when shouldShowFinishScreen says so. A second
     * call while onContentFinish still holds the rest (a dialog is open) closes at once.
     */
    @Override
    public void finish() {
        // An invalid or never started player closes without saving; isFinishDone keeps later calls
        // on this path.
        if (isFinishDone || !isContentValid || !isContentStarted || content == null || contentTask == null) {
            isFinishDone = true;
            super.finish();
            return;
        }

        // A second call while the host still holds the rest (for example a dialog is open)
        // completes the closing now.
        if (pendingFinish != null) {
            pendingFinish.run();
            return;
        }

        updateContentInfo();
        // Players that skip the sync on each update send their progress once, here.
        if (!shouldSendProgress()) {
            sendProgress();
        }

        // Read now, before the host gets control, so the choice reflects the state at close time.
        final boolean showFinishScreen = shouldShowFinishScreen();
        pendingFinish = () -> {
            // Guards against a second run, since the host, onActivityResult and a repeated
            // finish() can all trigger it.
            if (isFinishDone) {
                return;
            }
            isFinishDone = true;
            pendingFinish = null;
            if (showFinishScreen) {
                // Starts the next screen before this activity finishes, from this activity's
                // context.
                onContentFinished();
            }
            BaseContentActivity.super.finish();
        };

        BaseInterface baseInterface = contextInfo.getBaseManager();
        // A dialog can only be shown on a resumed screen; otherwise the closing goes on at once.
        if (baseInterface != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            try {
                // The host must run pendingFinish, directly or through a result with
                // CONTENT_FINISH_REQUEST_CODE; otherwise the player stays open until finish() is
                // called again.
                baseInterface.onContentFinish(this, contentTask, content, pendingFinish);
            } catch (Exception e) {
                e.printStackTrace();
                // A failing host still lets the player close.
                runPendingFinish();
            }
        } else {
            runPendingFinish();
        }
    }

    private void runPendingFinish() {
        if (pendingFinish != null) {
            pendingFinish.run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens opened by onContentFinish (rating, contact) come back here and the closing goes on.
        if (requestCode == CONTENT_FINISH_REQUEST_CODE) {
            // Does nothing when no closing is pending.
            runPendingFinish();
        }
    }

    /**
     * What follows a finished content: on a failure (progress below 100) the same content again
     * while canRepeatContent allows it, else the next content of the task, or the task's finish
     * screen once the whole task is done.
     */
    private void onContentFinished() {
        try {
            // Both the live and the stored progress must be below 100, so a content finished
            // earlier is never repeated.
            boolean isRepeat = getActualProgress() < 100 && content.getProgress() < 100
                    && canRepeatContent();
            Intent onFinishIntent;
            if (isRepeat) {
                // Unlike getNextContentIntent, no checkpoint extra is added to this intent.
                onFinishIntent = content.getRenderer(this, contentTask);
            } else {
                onFinishIntent = getOnFinishIntent();
            }
            delegateFinishContent(onFinishIntent, isRepeat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether a content that was not completed is opened again after its finish screen; players
     * with an attempt limit say no once the last attempt is used, and the task goes on instead.
     */
    protected boolean canRepeatContent() {
        return true;
    }

    private Intent getOnFinishIntent() {
        BaseInterface baseInterface = contextInfo.getBaseManager();
        Content nextContent = null;
        // Without a host, the next content is always looked up.
        if (baseInterface == null || baseInterface.shouldFindNextContent()) {
            nextContent = contentTask.getNextContentToDo(content);
        }
        if (nextContent != null) {
            return getNextContentIntent(nextContent);
        }
        if (contentTask.getProgress() >= 100) {
            return getContentTaskFinishIntent();
        }
        // No next content and an unfinished task: nothing opens after the finish screen.
        return null;
    }

    /**
     * The intent that opens the given content of this task, resuming at its checkpoint; null
     * without a content.
     */
    protected Intent getNextContentIntent(Content nextContent) {
        if (nextContent == null) {
            return null;
        }
        Intent intent = nextContent.getRenderer(this, contentTask);
        if (intent != null) {
            intent.putExtra(LoadingContentActivity.EXTRA_SHOULD_USE_CHECKPOINT, true);
        }
        return intent;
    }

    /**
     * The task's finish screen from BaseInterface.getContentTaskFinishActivity, or null.
     */
    private Intent getContentTaskFinishIntent() {
        BaseInterface baseInterface = contextInfo.getBaseManager();
        if (baseInterface == null) {
            return null;
        }
        Class<?> taskFinishActivity = baseInterface.getContentTaskFinishActivity(contentTask, content);
        if (taskFinishActivity == null) {
            return null;
        }
        Intent intent = new Intent(this, taskFinishActivity);
        // Both extras carry the task id.
        intent.putExtra("contentId", contentTask.getId());
        intent.putExtra("contentTaskId", contentTask.getId());
        intent.putExtra("pointsList", getTaskPoints());
        intent.putExtra("name", contentTask.getName());
        intent.putExtra("hasScore", contentTask.hasScore());
        intent.putExtra("userScore", contentTask.getScore());
        String userToken = null;
        // Without a user the token stays null and is passed on as null.
        if (contextInfo.getUserManager() != null && contextInfo.getUserManager().getUser() != null) {
            userToken = contextInfo.getUserManager().getUser().getToken();
        }
        intent.putExtra("certificateHash", contentTask.getCertificateHash(userToken));
        intent.putExtra("type", contentTask.getType());
        intent.putExtra("certificateColor", contextInfo.getFlavorManager().getSecondaryColor());
        intent.putExtra("progress", contentTask.getProgress());
        return intent;
    }

    /**
     * Opens the content's finish screen (BaseInterface.getContentFinishActivity) carrying
     * onFinishIntent, or without a finish screen goes straight on to onFinishIntent when the host
     * skips to the next content or the content has to be done again (isQuizFailure).
     */
    public void delegateFinishContent(Intent onFinishIntent, boolean isQuizFailure) {
        BaseInterface baseInterface = contextInfo.getBaseManager();
        // Without a host nothing opens, not even onFinishIntent.
        if (baseInterface == null) {
            return;
        }
        Class<?> finishActivity = baseInterface.getContentFinishActivity(contentTask, content);
        if (finishActivity != null) {
            Intent intent = new Intent(this, finishActivity);
            intent.putExtra("contentTaskId", contentTask.getId());
            intent.putExtra("contentId", content.getId());
            intent.putExtra("pointsList", getUserPoints());
            intent.putExtra("name", content.getName());
            intent.putExtra("type", content.getType());
            intent.putExtra("onFinishIntent", onFinishIntent);
            intent.putExtra("userScore", content.getScore());
            intent.putExtra("progress", content.getProgress());
            startActivity(intent);
        } else if (onFinishIntent != null
                && (isQuizFailure || baseInterface.shouldAutoSkipToNextContent(contentTask, content))) {
            startActivity(onFinishIntent);
        }
    }

    /**
     * The points the user holds on this content (earned when it was finished); never null.
     */
    public Points[] getUserPoints() {
        List<Points> points = new ArrayList<>();
        if (content != null) {
            addUserPoints(content, points);
        }
        // An empty array when there is no content or it holds no points.
        return points.toArray(new Points[0]);
    }

    private Points[] getTaskPoints() {
        List<Points> points = new ArrayList<>();
        for (Content item : ContentTask.getItems(contentTask)) {
            addUserPoints(item, points);
        }
        return points.toArray(new Points[0]);
    }

    private static void addUserPoints(Content content, List<Points> points) {
        // A null list adds nothing, and null entries are skipped.
        if (content.getUserPointsList() != null) {
            for (UserPoints userPoints : content.getUserPointsList()) {
                if (userPoints != null) {
                    points.add(userPoints);
                }
            }
        }
    }

    /**
     * Shows the host's fragment for the menu item (BaseInterface.getMenuItemFragment) over the
     * player, below its toolbar. Returns false when the host has none for the item.
     */
    protected boolean showMenuItemFragment(MenuItem item) {
        BaseInterface baseInterface = contextInfo.getBaseManager();
        if (baseInterface == null || isFinishing()) {
            return false;
        }
        Fragment fragment = baseInterface.getMenuItemFragment(contentTask, content, item, this);
        if (fragment == null) {
            return false;
        }

        ViewGroup root = findViewById(android.R.id.content);
        // The container is created once and reused; replace swaps the fragment inside it.
        if (menuItemContainer == null) {
            menuItemContainer = new FrameLayout(this);
            // The fragment transaction needs the container to have an id.
            menuItemContainer.setId(View.generateViewId());
            menuItemContainer.setBackgroundColor(getBackgroundColor());
            // Touches stay in the fragment and do not reach the player below.
            menuItemContainer.setClickable(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The toolbar is measured only when the container is created; later layout changes do
            // not move it.
            params.topMargin = getToolbarBottom(root);
            root.addView(menuItemContainer, params);
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(menuItemContainer.getId(), fragment, MENU_ITEM_FRAGMENT_TAG)
                .commitAllowingStateLoss();
        return true;
    }

    protected void hideMenuItemFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MENU_ITEM_FRAGMENT_TAG);
        if (fragment != null) {
            // Removed synchronously, so the fragment is gone before its container view is
            // detached.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        if (menuItemContainer != null) {
            ((ViewGroup) menuItemContainer.getParent()).removeView(menuItemContainer);
            menuItemContainer = null;
        }
    }

    private int getBackgroundColor() {
        TypedValue value = new TypedValue();
        // Only a colour value is used; any other kind of attribute, or none, falls back to white.
        if (getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.WHITE;
    }

    /**
     * Bottom edge of the first toolbar in the layout, relative to root; 0 without one.
     */
    private int getToolbarBottom(ViewGroup root) {
        Toolbar toolbar = findToolbar(root);
        if (toolbar == null || toolbar.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int[] rootLocation = new int[2];
        int[] toolbarLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        toolbar.getLocationInWindow(toolbarLocation);
        // Example: root at y 80 and toolbar at y 80 with height 56 give 56; a negative result
        // becomes 0.
        return Math.max(0, toolbarLocation[1] - rootLocation[1] + toolbar.getHeight());
    }

    private static Toolbar findToolbar(View view) {
        // Depth-first search in child order; the first toolbar found wins.
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    /**
     * Runs the task on the main thread after the current one, unless the player is gone by then.
     */
    protected void executeAsync(Runnable runnable) {
        executeAsync(runnable, 0);
    }

    /**
     * Runs the task on the main thread after delayMillis, unless the player is gone by then.
     */
    protected void executeAsync(Runnable runnable, long delayMillis) {
        handler.postDelayed(() -> {
            // Work posted after onDestroy already ran would otherwise touch a destroyed activity.
            if (!isDestroyed()) {
                runnable.run();
            }
        }, delayMillis);
    }

    /**
     * Runs the task on the main thread 300 ms later, unless the player is gone by then.
     */
    protected void executeRunnable(Runnable runnable) {
        executeAsync(runnable, EXECUTE_RUNNABLE_DELAY);
    }

    /**
     * Handler of the main thread, for work posted from other threads (JavaScript callbacks).
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onDestroy() {
        // Drops every pending callback, including those queued through executeAsync.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
