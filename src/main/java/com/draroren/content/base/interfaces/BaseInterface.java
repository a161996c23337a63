/*
 * Declares the hooks an app supplies to customise content handling: which fragment and activity
 * classes to open for a content or task, which fragment a menu item shows, share text, the
 * subscription layout, download events and what happens when content finishes. The type parameters
 * F, FinishActivity and TaskFinishActivity fix the classes that the class-returning getters hand
 * back, so callers get typed Class objects without casts.
 */
package com.draroren.content.base.interfaces;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.render.BaseLoadingContentFragment;
import com.draroren.content.base.render.BasePreContentFragment;

public interface BaseInterface<F extends BasePreContentFragment, FinishActivity, TaskFinishActivity> {
    void onDownloadRunningBackground(ContentTask contentTask, Content content);

    void onDownloadResumeWhenAppReopen();

    Class<F> getContentInfoFragment(Content content);

    void customizeSubscriptionLayout(View view);

    void onClickSound();

    boolean showSubscriptionLayout();

    Class<FinishActivity> getContentFinishActivity(ContentTask contentTask, Content content);

    Class<TaskFinishActivity> getContentTaskFinishActivity(ContentTask contentTask, Content content);

    /**
     * The return value may be null, as annotated; the item and context must be non-null, while the
     * task and content may be null.
     */
    @Nullable
    Fragment getMenuItemFragment(@Nullable ContentTask contentTask, @Nullable Content content,
                                 @NonNull MenuItem item, @NonNull Context context);

    boolean shouldAutoSkipToNextContent(@Nullable ContentTask contentTask, @Nullable Content content);

    boolean shouldShowMenu(@Nullable ContentTask contentTask, @Nullable Content content);

    String getShareMsg(@Nullable ContentTask contentTask, @Nullable Content content);

    /**
     * The Activity and Runnable are handed to the implementation; the interface alone does not fix
     * when, or whether, the Runnable is run.
     */
    void onContentFinish(Activity activity, @Nullable ContentTask contentTask, Content content, Runnable runnable);

    String getDeveloperPayload();

    BaseLoadingContentFragment getContentLoadingFragment(@Nullable Content content);

    boolean shouldFindNextContent();
}
