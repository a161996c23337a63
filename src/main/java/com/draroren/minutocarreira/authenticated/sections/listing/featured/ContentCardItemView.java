/*
 * Shows one content item as a card in a featured row: cover image, title, an overflow menu and
 * download state, with the item's ContentTask kept as the view tag. setItem looks up the task and
 * stores it, tints the controls, wires the menu and starts the image load through the shared
 * target callbacks. handleDownloadInfo reads that tag again whenever download state changes. The
 * menu either opens the content after an off-UI-thread network check or removes it. Removal
 * deletes files and download entries in the background, then asks the sync manager to drop the
 * task and hides the progress bar on success or error.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityOptionsCompat;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.draroren.contentpdf.ContentPDF;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentGroup;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.epublib.ContentEpub;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.initializer.sync.SyncModel;
import com.draroren.minutocarreira.utils.ColorUtils;
import com.draroren.minutocarreira.utils.ContentUtils;
import com.draroren.minutocarreira.utils.GlideApp;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.ProgressBarView;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ContentCardItemView extends FeaturedBaseItemView {

    protected ImageView mImage;
    protected TextView mName;
    protected ImageView mMore;
    protected ProgressBarView mProgressBarView;
    protected RelativeLayout mDownloadLayout;
    protected ProgressBar mProgressBar;
    protected AppCompatTextView mTextDownloadQueue;

    public ContentCardItemView(Context context) {
        super(context);
        init();
    }

    /**
     * Inflates getLayout() into this view and binds the children; it runs from the constructor, so
     * subclasses overriding getLayout or injectViews must not depend on their own field
     * initializers.
     */
    private void init() {
        injectViews(inflate(getContext(), getLayout(), this));
    }


    protected void injectViews(View view) {
        mImage = view.findViewById(R.id.image);
        mName = view.findViewById(R.id.name);
        mMore = view.findViewById(R.id.more);
        mProgressBarView = view.findViewById(R.id.card_item_progressbar);
        mDownloadLayout = view.findViewById(R.id.download_layout);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mTextDownloadQueue = view.findViewById(R.id.card_item_download_queue);
    }

    public void handleDownloadInfo() {
        // setItem stores the task as the tag, so without it there is nothing to show; the cast
        // below requires the tag to be a ContentTask.
        if (getTag() == null) return;

        ContentTask contentTask = (ContentTask) getTag();
        // A first content with disk size 0 is not on disk, so the cover is shown in black and
        // white; otherwise any earlier filter is cleared, since recycled views keep it.
        if (null != contentTask.getContentList() && !contentTask.getContentList().isEmpty() && contentTask.getContentList().get(0).getDiskSize() == 0) {
            ColorUtils.applyBlackAndWhiteFilter(mImage);
        } else {
            mImage.clearColorFilter();
        }
        // Passes -1 where the overload passes a real progress percent from a download event.
        ContentUtils.handleDownloadInfo(getContext().getApplicationContext(), contentTask, mDownloadLayout, mImage, -1, mProgressBar, mTextDownloadQueue);
    }

    public void handleDownloadInfo(ContentTask contentTask, int percent) {
        ContentUtils.handleDownloadInfo(getContext().getApplicationContext(), contentTask, mDownloadLayout, mImage, percent, mProgressBar, mTextDownloadQueue);
    }

    @Override
    public void setItem(FeaturedItem item) {
        // The item parameters hold the task id as text; Integer.valueOf throws
        // NumberFormatException if it is not numeric, e.g. "42" gives task 42.
        setTag(ContextInfo.getInstance().getContentManager().getContentByTaskId(Integer.valueOf(item.getParameters())));

        // Progress drawables are tinted white and the overflow icon takes the section's primary
        // color.
        ImageUtil.setColorFilter(mProgressBar.getProgressDrawable(), Color.WHITE);
        ImageUtil.setColorFilter(mProgressBar.getIndeterminateDrawable(), Color.WHITE);
        ImageUtil.setColorFilter(mMore.getDrawable(), getPrimaryColor());

        mMore.setOnClickListener(view -> onPopupMenuClick(getContext(), view, item));
        mMore.setVisibility(View.VISIBLE);

        // Example: title "Java" and subtitle "Basics" give "Java - Basics"; a null or empty
        // subtitle gives just "Java".
        String title = item.getTitle() + (TextUtils.isEmpty(item.getSubTitle()) ? "" : " - " + item.getSubTitle());
        mName.setText(title);

        // The load is posted to the image view's queue; the shared target below shows the
        // placeholder with an animation, then the loaded or error drawable.
        mImage.post(() -> ImageLoader.loadImageAsync(getContext(), item.getImageUrl(), R.drawable.placeholder_conteudo_generico, R.drawable.placeholder_sem_imagem, target));

    }

    protected void onPopupMenuClick(Context context, View view, FeaturedItem item) {
        // The task is looked up again at click time instead of read from the tag, and no menu is
        // shown if it no longer exists.
        final ContentTask contentTask = (ContentTask) ContextInfo.getInstance().getContentManager().getContentByTaskId(Integer.valueOf(item.getParameters()));
        if (contentTask == null) return;
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_content_item, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItem -> {

            switch (menuItem.getItemId()) {
                case R.id.menu_my_content_item_play:
                    // Content resolution and the network check run off the UI thread; opening the
                    // content and any toast are posted back to the UI thread with no delay.
                    BackgroundExecutor.execute(() -> {
                        Runnable openContent = () -> {
                            ContentUtils.onContentClick(context, null, contentTask, null, null, ActivityOptionsCompat.makeBasic());
                        };

                        List<Content> l = ContentTask.getContentsToDo(contentTask);
                        // Epub and PDF content that is not on disk can only be opened online
                        if (contentTask != null
                                && l != null && !l.isEmpty()
                                && (l.get(0) instanceof ContentEpub
                                    || l.get(0) instanceof ContentPDF)
                                && contentTask.getContentList().get(0).getDiskSize() == 0
                                ) {
                            if (AppUtils.isNetworkConnected(context)) {
                                UiThreadExecutor.runTask("", openContent, 0L);
                            } else {
                                UiThreadExecutor.runTask("", () -> Toast.makeText(context, R.string.error_no_internet, Toast.LENGTH_LONG).show(), 0L);
                            }
                        } else {
                            UiThreadExecutor.runTask("", openContent, 0L);
                        }
                    });
                    break;
                case R.id.menu_my_content_item_remove:
                    // Removal starts only when connected, since it ends with a sync call; offline
                    // the user gets a short toast and nothing is deleted.
                    if (AppUtils.isNetworkConnected(context)) {
                        onContentRemove(contentTask);
                    } else {
                        Toast.makeText(context, R.string.error_no_internet, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

            // Returning true marks every menu click as handled, including ids not listed.
            return true;
        });
        popupMenu.show();
    }

    /**
     * Deletes depth-first: for a group G holding A and B, A and B are deleted before G; a null
     * list does nothing.
     */
    private void removeContentData(List<Content> contentList) {
        if (contentList != null) {
            for (Content content : contentList) {
                if (content instanceof ContentGroup) {
                    removeContentData(((ContentGroup) content).getContentList());
                }
                ContextInfo.getInstance().getFileManager().deleteContent(content.getId());
            }
        }
    }


    protected int getLayout() {
        return R.layout.layout_content_card_item;
    }

    public void onContentRemoveStart() {
        showProgressBar();
    }

    public void showProgressBar() {
        mProgressBarView.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBarView.setVisibility(GONE);
    }

    /**
     * Shows the progress bar at once, then removes the download entry, the task's files and each
     * content's files in the background, and finally subscribes to the sync removal on the UI
     * thread.
     */
    public void onContentRemove(final ContentTask contentTask) {
        onContentRemoveStart();

        BackgroundExecutor.execute(() -> {
            ContextInfo.getInstance().getDownloadManager().removeItem(contentTask);
            ContextInfo.getInstance().getFileManager().deleteContent(contentTask.getTaskId());
            removeContentData(contentTask.getContentList());

            // The sync call takes a list, so the single task id is wrapped in one.
            List<Integer> taskIdList = new ArrayList();
            taskIdList.add(contentTask.getTaskId());
            UiThreadExecutor.runTask("", () -> ((SyncModel) ContextInfo.getInstance().getSyncManager()).removeContent(taskIdList)
                    .subscribe(onSubscribeRemoveContent(), onError()), 0l);
        });
    }

    public void onContentRemoveSuccess() {
        // Assumes the view's context is an Activity; the toast is skipped while it is finishing,
        // but the progress bar is still hidden.
        if (!((Activity) getContext()).isFinishing()) {
            Toast.makeText(getContext(), R.string.default_remove_success, Toast.LENGTH_SHORT).show();
        }
        hideProgressBar();
    }

    public void onContentRemoveError() {
        if (!((Activity) getContext()).isFinishing()) {
            Toast.makeText(getContext(), R.string.default_remove_error, Toast.LENGTH_SHORT).show();
        }
        hideProgressBar();
    }

    private Action1<Boolean> onSubscribeRemoveContent() {
        // The emitted Boolean is not inspected, so any value reported by the sync call ends as
        // success.
        return success -> onContentRemoveSuccess();
    }

    private Action1<Throwable> onError() {
        return error -> onContentRemoveError();
    }

    @Override
    public void clear() {
        // Cancels any pending Glide load for the cover and clears the image view.
        GlideApp.with(getContext()).clear(mImage);
    }

    /**
     * One target per card, shared by every setItem call on it, so a reused card's later load
     * replaces what the earlier one showed.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable drawable) {
            mImage.clearAnimation();
            mImage.setImageDrawable(drawable);

        }

        @Override
        protected void onLoadStart(Drawable placeholderDrawable) {
            mImage.setImageDrawable(placeholderDrawable);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_placeholder);
            mImage.startAnimation(animation);
        }

        @Override
        protected void onLoadFail(Drawable errorDrawable) {
            mImage.clearAnimation();
            mImage.setImageDrawable(errorDrawable);
        }
    };


}
