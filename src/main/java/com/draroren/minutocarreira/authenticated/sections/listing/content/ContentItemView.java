/*
 * Binds a ContentTask to a card in a content list and drives the card's actions. setContent stores
 * the task in a view tag, sets the title, type icon and a scaled cover image, and wires a card
 * click that decides on a background thread whether to open the content or queue a download, then
 * posts the outcome to the UI thread. The handleDownloadInfo methods redraw download progress from
 * the tagged task and refresh two cached fields, downloadStatus and isDownloadStarted. The
 * overflow menu later reads those fields to decide which download, stop and remove entries to
 * show. Menu actions start or stop downloads, delete local files, remove the content through the
 * sync manager, share text, or open detail screens.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import br.com.draroren.contentpdf.ContentPDF;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentGroup;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.contentaudio.ContentAudio;
import com.draroren.epublib.ContentEpub;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.brand.Brand;
import com.draroren.minutocarreira.authenticated.brand.BrandManager;
import com.draroren.minutocarreira.authenticated.sections.listing.BaseListItemView;
import com.draroren.minutocarreira.authenticated.sections.listing.contentdetails.ContentInfoActivity;
import com.draroren.minutocarreira.custom.CONTENT_ITEM_SCALE;
import com.draroren.minutocarreira.initializer.content.ContentTaskPeriodical;
import com.draroren.minutocarreira.initializer.sync.SyncModel;
import com.draroren.minutocarreira.utils.ColorUtils;
import com.draroren.minutocarreira.utils.ContentUtils;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.ProgressBarView;
import com.draroren.minutocarreira.utils.UiUtils;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

import java.util.List;

import rx.functions.Action1;

public class ContentItemView extends BaseListItemView {

    protected ViewGroup root;
    protected RelativeLayout downloadLayout;
    protected ImageButton more;
    protected ImageView image;
    protected ImageView typeImage;
    protected TextView title;
    protected ProgressBarView progressBarView;
    protected CardView cardView;
    protected View mask;
    protected ProgressBar progressBar;
    protected View bottomLayout;
    protected View subLayout;
    protected AppCompatTextView textDownloadQueue;
    /**
     * Last download status read from the download manager on a background thread. showPopUpMenu
     * compares it with 0 to offer removal and with 2 to hide the download entry, so it is only as
     * fresh as the last handleDownloadInfo call or data removal.
     */
    private int downloadStatus;
    /**
     * Cached result of isTaskDownloadActive. Only the two-argument handleDownloadInfo and the
     * remove-data menu action refresh it, and the popup menu uses it to choose between the start
     * and stop download entries.
     */
    private boolean isDownloadStarted;

    /**
     * Every constructor ends in init(), so the layout is inflated and the view fields are filled
     * no matter how the view is created.
     */
    public ContentItemView(Context context) {
        super(context);
        init();
    }

    public ContentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflates with this as the root, so the card layout is attached as a child of this view,
        // and injectViews searches the inflated hierarchy.
        View view = inflate(getContext(), R.layout.layout_content_item, this);
        injectViews(view);
    }

    private void injectViews(View view) {
        root = view.findViewById(R.id.root);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        image = view.findViewById(R.id.image);
        title = view.findViewById(R.id.name);
        more = view.findViewById(R.id.more);
        progressBarView = view.findViewById(R.id.progress_bar_view_container);
        downloadLayout = view.findViewById(R.id.download_layout);
        textDownloadQueue = view.findViewById(R.id.card_item_download_queue);
        mask = view.findViewById(R.id.mask);
        typeImage = view.findViewById(R.id.type_image);
        progressBar = view.findViewById(R.id.progress_bar);
        cardView = view.findViewById(R.id.card_image);
    }

    @Override
    public void setContent(final ContentTask contentTask, Content mainContent, List<Content> contentFilterList) {
        // Keeps the task on the view so handleDownloadInfo can find it later without arguments. It
        // is set before the empty-list guard, so even an empty task is reachable from the tag.
        setTag(R.id.TAG_CONTENT_TASK, contentTask);

        // The scale picked from the task supplies the width ratio, both placeholders and the type
        // icon used at the end of this method.
        CONTENT_ITEM_SCALE scale = CONTENT_ITEM_SCALE.getEnum(contentTask);

        // An empty content list clears the title, image and listeners from a previous binding and
        // skips the rest; later steps index element 0 and rely on this guard.
        if (contentTask.getContentList().isEmpty()) {
            title.setText(contentTask.getName());
            image.setImageDrawable(null);
            root.setOnClickListener(null);
            more.setOnClickListener(null);
            return;
        }

        // In edit mode the selected state is left alone so a selection made by the user survives
        // rebinding.
        if (!isOnEditMode()) {
            root.setSelected(false);
        }

        if(contentTask instanceof ContentTaskPeriodical){

            // Periodicals get a brand prefix when the brand is known; for example, brand "Weekly"
            // and task "Issue 12" give the title "Weekly - Issue 12". An unknown brand falls back
            // to the task name alone.
            BrandManager brandManager = BrandManager.getInstance_(getContext());
            Brand brand = brandManager.getBrand(((ContentTaskPeriodical) contentTask).getBrand());

            if(brand != null){
                title.setText(brand.getName() + " - " + contentTask.getName());
            } else {
                title.setText(contentTask.getName());
            }
        } else {
            title.setText(contentTask.getName());
        }
        int color = ContextCompat.getColor(getContext(), R.color.default_primary_color);
        // Tints the overflow icon with the primary color each time the view is bound.
        ImageUtil.setColorFilter(more.getDrawable(), color);
        // Transition name and options are read when the icon is clicked, not when the content is
        // bound.
        more.setOnClickListener(view -> showPopUpMenu(getContext(), view, contentTask, getTransitionName(), getOptionsCompat()));

        root.setOnClickListener(view -> {
            // The decision reads the task's items off the UI thread. Every branch that touches
            // views or shows a toast posts that work back through UiThreadExecutor with no delay.
            BackgroundExecutor.execute(() -> {
                    // A first item with a non-zero disk size opens the content at once, passing
                    // the task as the course argument only when ContentUtils.isCourse says so.
                    if(contentTask == null || contentTask.getContentList() == null || contentTask.getContentList().isEmpty() || ContentTask.getItems(contentTask).get(0).getDiskSize() != 0){
                        UiThreadExecutor.runTask("", () -> {
                            try {
                                ContentUtils.onContentClick(getContext(), ContentUtils.isCourse(contentTask) ? contentTask : null, contentTask, null, getTransitionName(), getOptionsCompat());
                            } catch (Exception e) {

                            }
                        }, 0);
                    } else {
                        List<Content> contentList = ContentTask.getItems(contentTask);
                        // With several items the card always opens the content. Audio passes null
                        // as the course argument; EPUB, PDF and any other type pass the task
                        // itself.
                        if(contentList.size() > 1) {
                            if(ContentTask.getItems(contentTask).get(0) instanceof ContentAudio){
                                UiThreadExecutor.runTask("", () -> {
                                    try {
                                        ContentUtils.onContentClick(getContext(), null, contentTask, null, getTransitionName(), getOptionsCompat());
                                    } catch (Exception e) {
                                        Log.d("TAG", "ERROR " + e);
                                    }
                                }, 0);
                            } else {
                                if(contentList.get(0) instanceof ContentEpub || contentList.get(0) instanceof ContentPDF) {
                                    UiThreadExecutor.runTask("", () -> {
                                        try {
                                            ContentUtils.onContentClick(getContext(), contentTask,contentTask, null, getTransitionName(), getOptionsCompat());
                                        } catch (Exception e) {
                                            Log.d("TAG", "ERROR " + e);
                                        }
                                    }, 0);
                                } else {
                                    UiThreadExecutor.runTask("", () -> {
                                        try {
                                            ContentUtils.onContentClick(getContext(), contentTask, contentTask, null, getTransitionName(), getOptionsCompat());
                                        } catch (Exception e) {
                                            Log.d("TAG", "ERROR " + e);
                                        }
                                    }, 0);
                                }
                            }
                        } else {
                            // A single EPUB or PDF with zero disk size is not opened. It is queued
                            // for download if the device is online and the task is not already
                            // downloading; otherwise a toast explains why nothing happened.
                            if(contentList.get(0) instanceof ContentEpub || contentList.get(0) instanceof ContentPDF) {
                                if (AppUtils.isNetworkConnected(getContext())) {
                                    if (ContextInfo.getInstance().getDownloadManager().isTaskDownloadActive(contentTask)) {
                                        UiThreadExecutor.runTask("", () -> Toast.makeText(getContext(), R.string.item_download_already_progress, Toast.LENGTH_SHORT).show(), 0);
                                    } else {
                                        // Called on the background thread, unlike the toasts
                                        // around it, which are posted to the UI thread.
                                        ContextInfo.getInstance().getDownloadManager().addItem(contentTask);
                                    }
                                } else {
                                    UiThreadExecutor.runTask("", () -> Toast.makeText(getContext(), R.string.error_no_internet, Toast.LENGTH_LONG).show(), 0);
                                }
                            } else {
                                // A single item of any other type opens directly even with zero
                                // disk size, passing the task as the course argument only when
                                // ContentUtils.isCourse is true.
                                UiThreadExecutor.runTask("", () -> {
                                    try {
                                        ContentUtils.onContentClick(getContext(), ContentUtils.isCourse(contentTask) ? contentTask : null, contentTask, null, getTransitionName(), getOptionsCompat());
                                    } catch (Exception e) {
                                        Log.d("TAG", "ERROR " + e);
                                    }
                                }, 0);
                            }
                        }
                    }
            });

        });

        // Posted so it runs after layout, when image.getHeight() has a measured value. For
        // example, a height of 300 px and a horizontal scale of 0.75 give a width of 225 px, which
        // is used for the minimum width, maximum width and layout width alike.
        image.post(() -> {
            int width = (int) (image.getHeight() * scale.getHorizontalScale());
            image.setMinimumWidth(width);
            image.setMaxWidth(width);
            image.getLayoutParams().width = width;
            // The loader is asked for an image of the computed width and the measured height, and
            // reports through target with the loading or no-image placeholder.
            ImageLoader.loadImageAsync(
                    getContext(),
                    contentTask.getImage(),
                    width, image.getHeight(),
                    scale.getPlaceholderLoading(), scale.getPlaceholderNoImage(), target);
        });

        // The type icon is made visible on every non-empty bind.
        typeImage.setImageResource(scale.getIcon());
        typeImage.setVisibility(VISIBLE);
    }

    /**
     * All three callbacks put their drawable into the same ImageView. The loading placeholder, the
     * loaded picture and the failure drawable therefore replace one another in the order the
     * loader reports them.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override protected void onLoad(Drawable drawable) {
            image.setImageDrawable(drawable);
        }
        @Override protected void onLoadStart(Drawable drawable) {
            image.setImageDrawable(drawable);
        }
        @Override protected void onLoadFail(Drawable drawable) {
            image.setImageDrawable(drawable);
        }
    };

    /**
     * Redraws download state using the task and the last progress stored in the view tags, so it
     * can be called after a rebind without knowing the progress. It returns at once when no task
     * has been bound.
     */
    public void handleDownloadInfo() {

       final ContentTask contentTask = (ContentTask) getTag(R.id.TAG_CONTENT_TASK);

        if (contentTask == null) {
            return;
        }

        List<Content> contentList = ContentTask.getItems(contentTask);

        // Grayscale marks a single-item, non-audio task whose item has zero disk size. Any other
        // case, including several items or audio, clears the filter left by an earlier binding.
        if(contentTask.getContentList() != null && !contentTask.getContentList().isEmpty() && contentList.size() == 1 && contentList.get(0).getDiskSize() == 0 && !(contentList.get(0) instanceof ContentAudio)){
            ColorUtils.applyBlackAndWhiteFilter(image);
        }else{
            image.clearColorFilter();
        }

        // -1 is passed when no progress has been stored yet, for example before the first progress
        // update for this view.
        int progress = -1;
        if (getTag(R.id.TAG_CONTENT_PROGRESS) != null) {
            progress = (int) getTag(R.id.TAG_CONTENT_PROGRESS);
        }
        ContentUtils.handleDownloadInfo(getContext().getApplicationContext(), contentTask, downloadLayout, image, progress, progressBar, textDownloadQueue);

        // Only downloadStatus is refreshed here; isDownloadStarted keeps whatever value it had
        // before.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadStatus = ContextInfo.getInstance().getDownloadManager().getDownloadStatus(contentTask);
            }
        });
    }

    /**
     * Convenience overload for progress callbacks: it looks up the bound task and does nothing if
     * the view has none.
     */
    public void handleDownloadInfo(int progress) {

        ContentTask contentTask = (ContentTask) getTag(R.id.TAG_CONTENT_TASK);

        if (contentTask == null) {
            return;
        }

        handleDownloadInfo(contentTask, progress);
    }

    /**
     * Hands the views and progress to ContentUtils.handleDownloadInfo, then refreshes both cached
     * download fields in the background for the popup menu.
     */
    public void handleDownloadInfo(ContentTask contentTask, int progress) {
        ContentUtils.handleDownloadInfo(getContext().getApplicationContext(), contentTask, downloadLayout, image, progress, progressBar, textDownloadQueue);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadStatus = ContextInfo.getInstance().getDownloadManager().getDownloadStatus(contentTask);
                isDownloadStarted = ContextInfo.getInstance().getDownloadManager().isTaskDownloadActive(contentTask);
            }
        });

        // Stored so a later call to handleDownloadInfo() with no arguments can replay this
        // progress value.
        setTag(R.id.TAG_CONTENT_PROGRESS, progress);
    }

    private void showPopUpMenu(final Context context, final View v, ContentTask task, String transitionName, ActivityOptionsCompat compat) {

        // The download manager queries run off the UI thread; the menu itself is built only after
        // posting back through the view's handler.
        AsyncTask.execute(() -> {
            boolean itemRemover = false;
            boolean itemDownload = false;
            boolean itemStopDownload = false;
            boolean itemCertificate = false;

            // Any non-zero status offers removal of local data. For example, status 1 with all
            // content available and no active download shows both the remove and start download
            // entries.
            if (downloadStatus != 0) {
                itemRemover = true;
            }

            if (ContextInfo.getInstance().getDownloadManager().isAllContentAvailable(task)) {
                // status 2: download already complete
                if (downloadStatus != 2) {
                    if (!isDownloadStarted) {
                        itemDownload = true;
                    } else {
                        itemStopDownload = true;
                    }
                }
            } else {
                // When not all content is available, only an active download adds an entry, the
                // stop entry; the download entry stays hidden.
                if (isDownloadStarted) {
                    itemStopDownload = true;
                }
            }

            // Certificate is offered only for a course whose progress equals 100.
            itemCertificate = ContentUtils.isCourse(task) && task.getProgress() == 100;

            // Copies into effectively final locals so the posted lambda can capture them.
            boolean finalItemRemover = itemRemover;
            boolean finalItemDownload = itemDownload;
            boolean finalItemStopDownload = itemStopDownload;
            boolean finalItemCertificate = itemCertificate;
            // A detached view has no handler, and then no menu is shown. The context is cast to
            // Activity, so this view must live in an Activity context.
            if(getHandler() != null){
                getHandler().post(() -> {
                    if(!((Activity)context).isFinishing()) {

                        PopupMenu popupMenu = new PopupMenu(context, v);
                        List<Content> contentList = ContentTask.getItems(task);
                        // Menu resource by content: several items give the audio or course menu
                        // according to the first item, and a single item gives the audio, PDF,
                        // EPUB or course menu.
                        if(contentList.size() > 1){

                            if(contentList.get(0) instanceof ContentAudio){
                                popupMenu.getMenuInflater().inflate(R.menu.menu_audio_content_item, popupMenu.getMenu());
                            }else{
                                popupMenu.getMenuInflater().inflate(R.menu.menu_course_content_item, popupMenu.getMenu());
                            }
                        }else if(contentList.get(0) instanceof ContentAudio){
                            popupMenu.getMenuInflater().inflate(R.menu.menu_audio_content_item, popupMenu.getMenu());
                        }else if(contentList.get(0) instanceof ContentPDF) {
                            popupMenu.getMenuInflater().inflate(R.menu.menu_pdf_content_item, popupMenu.getMenu());
                        }else if(contentList.get(0) instanceof ContentEpub){
                            popupMenu.getMenuInflater().inflate(R.menu.menu_epub_content_item, popupMenu.getMenu());
                        }else{
                            popupMenu.getMenuInflater().inflate(R.menu.menu_course_content_item, popupMenu.getMenu());
                        }
                        // Each menu resource may lack some of these entries, so findItem can
                        // return null and every visibility change below is guarded.
                        MenuItem startDownload = popupMenu.getMenu().findItem(R.id.menu_my_content_start_download_background);
                        MenuItem stopDownload = popupMenu.getMenu().findItem(R.id.menu_my_content_stop_download_background);
                        MenuItem itemRemove = popupMenu.getMenu().findItem(R.id.menu_my_content_remove_content_data);
                        MenuItem certificateItem = popupMenu.getMenu().findItem(R.id.menu_my_content_certificate);

                        if (startDownload != null) {
                            startDownload.setVisible(finalItemDownload);
                        }
                        if (stopDownload != null) {
                            stopDownload.setVisible(finalItemStopDownload);
                        }
                        if (itemRemove != null) {
                            itemRemove.setVisible(finalItemRemover);
                        }
                        if(certificateItem != null){
                            certificateItem.setVisible(finalItemCertificate);
                            certificateItem.setVisible(false);
                        }

                        popupMenu.setOnMenuItemClickListener(item -> {
                            switch (item.getItemId()) {
                                // Opens the details screen for the task with a fade transition in
                                // place of the default one.
                                case R.id.menu_my_content_item_index:
                                    context.startActivity(ContentUtils.getDetailsIntent(context, task,transitionName));
                                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    break;
                                case R.id.menu_my_content_item_about:
                                    // The about screen receives only the task id under the
                                    // "contentTaskId" extra and no other task data.
                                    Intent info = new Intent(context, ContentInfoActivity.class);
                                    info.putExtra("contentTaskId", task.getId());
                                    context.startActivity(info);
                                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    break;
                                case R.id.menu_my_content_item_play:
                                    // Play passes null as the course argument, while the
                                    // certificate entry below passes the task, so
                                    // ContentUtils.onContentClick can tell the two paths apart.
                                    ContentUtils.onContentClick(context, null, task, null, transitionName, compat);
                                    break;
                                case R.id.menu_my_content_certificate:
                                    ContentUtils.onContentClick(context, task, task, null, transitionName, compat);
                                    break;
                                case R.id.menu_my_content_start_download_background:
                                    // When online on a mobile network, the download starts only
                                    // after the user accepts the confirmation dialog. Otherwise it
                                    // starts at once. If no ConnectivityManager is returned,
                                    // nothing starts.
                                    if (AppUtils.isNetworkConnected((Activity) getContext())) {
                                        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                                        if (connec != null) {
                                            if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
                                                UiUtils.showDialog((Activity) getContext(),
                                                        R.string.menu_start_download_background_3g_title,
                                                        R.string.menu_start_download_background_3g_msg,
                                                        R.string.menu_start_download_background_3g_decline, null,
                                                        R.string.menu_start_download_background_3g_accept, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                startTaskDownload(task);
                                                            }
                                                        });
                                            } else {
                                                startTaskDownload(task);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    // Reached only when the network check fails, since both online
                                    // paths break out of the switch first.
                                    Toast.makeText(getContext(), R.string.error_no_internet, Toast.LENGTH_SHORT).show();
                                    break;
                                case R.id.menu_my_content_remove_content_data:
                                    // The progress bar is shown on the UI thread before the queue
                                    // entry, the task files and every nested content file are
                                    // deleted in the background.
                                    progressBarView.showProgressBar();
                                    AsyncTask.execute(() -> {
                                        ContextInfo.getInstance().getDownloadManager().removeItem(task);
                                        ContextInfo.getInstance().getFileManager().deleteContent(task.getId());
                                        removeContentData(task.getContentList());
                                        if(getHandler() != null) {
                                            // After a 1000 ms delay the cached download fields are
                                            // re-read, the toast is shown, the progress bar is
                                            // hidden and the grayscale rule is applied again, as
                                            // long as the Activity is not finishing.
                                            getHandler().postDelayed(() -> {
                                                if(!((Activity)getContext()).isFinishing()) {
                                                    isDownloadStarted = ContextInfo.getInstance().getDownloadManager().isTaskDownloadActive(task);
                                                    downloadStatus = ContextInfo.getInstance().getDownloadManager().getDownloadStatus(task);
                                                    Toast.makeText(getContext(), R.string.menu_delete_data_success, Toast.LENGTH_SHORT).show();
                                                    progressBarView.hideProgressBar();
                                                    // contentList was captured when the menu was built,
                                                    // so this check uses the items as they were before
                                                    // deletion.
                                                    if (task.getContentList() != null && !task.getContentList().isEmpty() && contentList.size() == 1 && contentList.get(0).getDiskSize() == 0 && !(contentList.get(0) instanceof ContentAudio)) {
                                                        ColorUtils.applyBlackAndWhiteFilter(image);
                                                    } else {
                                                        image.clearColorFilter();
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    });
                                    break;

                                case R.id.menu_my_content_stop_download_background:
                                    // Stopping only takes the task out of the download queue and
                                    // leaves files already on disk.
                                    ContextInfo.getInstance().getDownloadManager().removeItem(task);
                                    break;
                                case R.id.menu_my_content_item_remove:
                                    // Dequeues the task, then removes it through the sync manager
                                    // and deletes its local data.
                                    ContextInfo.getInstance().getDownloadManager().removeItem(task);
                                    onContentRemove(task);
                                    break;
                                case R.id.menu_my_content_item_share:

                                    try {
                                        Intent share = new Intent();
                                        share.setAction(Intent.ACTION_SEND);
                                        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                                        if (task.getContentList() != null && !task.getContentList().isEmpty() && contentList.size() == 1 && contentList.get(0).getDiskSize() == 0 && !(contentList.get(0) instanceof ContentAudio)) {
                                            ColorUtils.applyBlackAndWhiteFilter(image);
                                        } else {
                                            image.clearColorFilter();
                                        }
                                        // The share text template follows the content type, as the
                                        // menu choice does. The third format argument is the app
                                        // name with spaces removed and lower-cased; for example,
                                        // "My App" becomes "myapp".
                                        if (contentList.size() > 1) {
                                            if (contentList.get(0) instanceof ContentAudio) {
                                                share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.content_share_audio, task.getName(), context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                            } else {
                                                share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.content_share_course, task.getName(), context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                            }
                                        } else if (contentList.get(0) instanceof ContentEpub) {
                                            share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.content_share_epub, task.getName(), context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                        } else if (contentList.get(0) instanceof ContentPDF) {
                                            String name = task.getName();
                                            // Periodicals use the same brand prefix as the card
                                            // title when the brand is known.
                                            if(task instanceof ContentTaskPeriodical){
                                                BrandManager brandManager = BrandManager.getInstance_(getContext());
                                                Brand brand = brandManager.getBrand(((ContentTaskPeriodical) task).getBrand());
                                                if(brand != null){
                                                    name = brand.getName() + " - " + task.getName();
                                                }
                                            }
                                            share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.content_share_magazine, name, context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                        } else if (contentList.get(0) instanceof ContentAudio) {
                                            share.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.content_share_audio, task.getName(), context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                        } else {
                                            share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.content_share_course, task.getName(), context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                        }
                                        share.setType("text/plain");

                                        ((Activity) context).startActivity(Intent.createChooser(share, context.getString(R.string.reader_share)));
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                    break;
                            }
                            // Every item click is reported as handled, including ids not listed
                            // above.
                            return true;
                        });
                        popupMenu.show();
                    }
                });
            }
        });
    }

    /**
     * Removes and then re-adds the task in the background, so an existing queue entry is replaced
     * by a new one and not left running alongside it.
     */
    final void startTaskDownload(final ContentTask task) {
        BackgroundExecutor.execute(() -> {
            ContextInfo.getInstance().getDownloadManager().removeItem(task);
            ContextInfo.getInstance().getDownloadManager().addItem(task);
        });
    }

    /**
     * Adapts the sync result to onContentRemoveSuccess; the boolean value itself is ignored.
     */
    private Action1<Boolean> onSubscribeRemoveContent() {
        return aBoolean -> onContentRemoveSuccess();
    }

    /**
     * Any error from the removal stream shows the error toast and hides the progress bar.
     */
    private Action1<Throwable> onError() {
        return throwable -> onContentRemoveError();
    }

    /**
     * The sync removal is subscribed here, but the local file deletion below runs at once and does
     * not wait for the sync result. Success or error only affects the toast and the progress bar.
     */
    public void onContentRemove(ContentTask task) {
        onContentRemoveStart();
        ((SyncModel) ContextInfo.getInstance().getSyncManager()).removeContent(task.getTaskId()).subscribe(onSubscribeRemoveContent(), onError());
        ContextInfo.getInstance().getFileManager().deleteContent(task.getId());
        removeContentData(task.getContentList());
    }

    /**
     * Walks groups depth first, deleting each group's children before the group itself. A null
     * list, at the top or inside a group, is skipped.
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

    public void onContentRemoveStart() {
        progressBarView.showProgressBar();
    }

    /**
     * The toast is skipped while the Activity is finishing, but the progress bar is hidden either
     * way.
     */
    public void onContentRemoveSuccess() {
        if(!((Activity)getContext()).isFinishing()) {
            Toast.makeText(getContext(), R.string.default_remove_success, Toast.LENGTH_SHORT).show();
        }
        progressBarView.hideProgressBar();
    }

    public void onContentRemoveError() {
        if(!((Activity)getContext()).isFinishing()) {
            Toast.makeText(getContext(), R.string.default_remove_error, Toast.LENGTH_SHORT).show();
        }
        progressBarView.hideProgressBar();
    }

    @Override
    public ActivityOptionsCompat getOptionsCompat(){
        return ActivityOptionsCompat.makeBasic();
    }

}
