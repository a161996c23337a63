/*
 * Renders one card in a content list for a ContentTask: setContent binds the title, categories,
 * progress, cover and type icon, and wires the card click and the overflow button. A card click
 * runs on a background executor and either opens the content through ContentUtils.onContentClick
 * or, for a single EPUB or PDF item with zero disk size, queues the task with the download
 * manager. The handleDownloadInfo overloads redraw the download overlay and refresh the cached
 * downloadStatus and isDownloadStarted fields on a background thread. showPopUpMenu reads those
 * cached fields to decide which download entries to show, so before any refresh it sees their
 * defaults, 0 and false. The task is kept in the view tag TAG_CONTENT_TASK, which is how the
 * handleDownloadInfo overloads that take no task find it.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contentlistdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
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

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * List card for one ContentTask; isOnEditMode, getTertiaryColor and getTransitionName are not
 * defined here and come from the superclass chain.
 */
public class ContentListDetailsItemView extends BaseListItemView {

    /**
     * Card root that receives the click; its selected state is cleared on each bind outside edit
     * mode.
     */
    protected ViewGroup root;
    protected View bottomLayout;

    protected ImageView image;
    protected ImageView typeImage;
    protected TextView title;

    /**
     * Shows the task's overall progress value, while progressBar below is handed to
     * ContentUtils.handleDownloadInfo for the download overlay.
     */
    protected ProgressBar progressBarTask;
    protected ProgressBar progressBar;
    protected ImageButton more;
    /**
     * Overlay shown while content is being removed, hidden again by the remove callbacks or the
     * delayed handler in the remove-data menu action.
     */
    protected ProgressBarView progressBarView;
    /**
     * Download overlay drawn over the cover; setContent gives it the same height as the image so
     * it covers it exactly.
     */
    protected View downloadLayout;
    protected AppCompatTextView textDownloadQueue;
    protected TextView categories;
    protected CardView cardView;
    protected View mask;

    /**
     * Cached status from the download manager, written on background threads by handleDownloadInfo
     * and the remove-data action and read by showPopUpMenu; 0 hides the remove-data entry and 2
     * hides both start and stop entries.
     */
    private int downloadStatus;
    /**
     * Whether the download manager reports an active download for this task; only the two-argument
     * handleDownloadInfo and the remove-data action refresh it, not the no-argument overload.
     */
    private boolean isDownloadStarted;

    /**
     * Each constructor calls init, so the card has the same child views whichever inflation path
     * creates it.
     */
    public ContentListDetailsItemView(Context context) {
        super(context);
        init();
    }

    public ContentListDetailsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ContentListDetailsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the card layout with this view as its parent, then caches the children; every other
     * method relies on these fields, so init must finish before setContent.
     */
    private void init() {
        View inflated = inflate(getContext(), R.layout.layout_content_list_item, this);
        injectViews(inflated);
    }

    /**
     * Looks up the card's children once; each cast assumes the layout declares that widget type
     * for the id.
     */
    private void injectViews(View inflated) {

        root = (ViewGroup) inflated.findViewById(R.id.root);
        bottomLayout = inflated.findViewById(R.id.bottom_layout);

        image = (ImageView) inflated.findViewById(R.id.my_books_list_cover_image);
        typeImage = (ImageView) inflated.findViewById(R.id.type_image);
        title = (TextView) inflated.findViewById(R.id.my_books_list_title);
        progressBarTask = (ProgressBar) inflated.findViewById(R.id.progress_bar_task_progress);
        progressBar = (ProgressBar) inflated.findViewById(R.id.progress_bar);
        more = (ImageButton) inflated.findViewById(R.id.my_books_list_more);
        progressBarView = (ProgressBarView) inflated.findViewById(R.id.progress_bar_view_container);
        downloadLayout = inflated.findViewById(R.id.download_layout);
        textDownloadQueue = (AppCompatTextView) inflated.findViewById(R.id.card_item_download_queue);
        categories = (TextView) inflated.findViewById(R.id.my_books_list_category);
        cardView = (CardView) inflated.findViewById(R.id.card_image);
    }

    /**
     * Binds the card to contentTask; contentTaskRunning and contentList are not read here.
     */
    @Override
    public void setContent(final ContentTask contentTask, Content contentTaskRunning, List<Content> contentList) {

        // The tag is set before the empty check, so the handleDownloadInfo overloads that take no
        // task can still find the task even when the card is not otherwise bound.
        setTag(R.id.TAG_CONTENT_TASK, contentTask);

        // A task with no items returns here and leaves the title, image and listeners as they were
        // before this call.
        if(contentTask.getContentList().isEmpty()){
            return;
        }

        // In edit mode the selected state is left alone so a selection made there survives the
        // rebind.
        if(!isOnEditMode()) {
            root.setSelected(false);
        }

        title.setTextColor(getTertiaryColor());
        // Periodical tasks get their brand name prefixed when BrandManager knows the brand, e.g.
        // brand "Weekly" and task "Issue 12" gives "Weekly - Issue 12"; an unknown brand falls
        // back to the bare task name.
        if(contentTask instanceof ContentTaskPeriodical){

            Brand brand = BrandManager.getInstance_(getContext()).getBrand(((ContentTaskPeriodical)contentTask).getBrand());
            if(brand != null){
                title.setText(brand.getName() + " - " + contentTask.getName());
            } else {
                title.setText(contentTask.getName());
            }
        }else {
            title.setText(contentTask.getName());
        }

        // Shows the task's own progress value directly, with no scaling applied here.
        progressBarTask.setProgress(contentTask.getProgress());

        // Color more button
        ImageUtil.setColorFilter(more.getDrawable(), ContextCompat.getColor(getContext(), R.color.default_tertiary_color));

        // The overflow button opens the menu with this card's transition name and the basic
        // options from getOptionsCompat.
        more.setOnClickListener(v -> {

            showPopUpMenu(getContext(), v, contentTask, getTransitionName(), getOptionsCompat());
        });

        // Resolves category ids to names through the category manager and skips ids it does not
        // know, e.g. ids [3, 7] with only 3 known shows one name; if none are known the row stays
        // visible with empty text.
        if (contentTask.getCategoryList() != null && contentTask.getCategoryList().size() > 0) {
            final List<String> categoryNameList = new ArrayList<>();
            for (final int categoryId : contentTask.getCategoryList()) {
                if (ContextInfo.getInstance().getCategoryManager().getCategory(categoryId) != null) {
                    categoryNameList.add(((br.com.draroren.contextcategories.model.Category) ContextInfo.getInstance().getCategoryManager().getCategory(categoryId)).getName());
                }
            }
            categories.setText(TextUtils.join(", ", categoryNameList));
            categories.setVisibility(VISIBLE);
        } else {
            categories.setVisibility(GONE);
        }

        // The click handler moves its work onto BackgroundExecutor, and every UI step it takes is
        // posted back with UiThreadExecutor and a zero delay.
        root.setOnClickListener(v -> {
            BackgroundExecutor.execute(()-> {
                // Opens directly when the task has no items or its first item has a non-zero disk
                // size, passing the task as parent only when ContentUtils.isCourse says it is a
                // course.
                if (contentTask == null || contentTask.getContentList() == null ||
                        contentTask.getContentList().isEmpty() ||
                        ContentTask.getItems(contentTask).get(0).getDiskSize() != 0L) {
                    UiThreadExecutor.runTask("", () -> {
                        try {
                            ContentUtils.onContentClick(getContext(),
                                    ContentUtils.isCourse(contentTask) ? contentTask : null,
                                    contentTask, null,
                                    getTransitionName(),
                                    getOptionsCompat());
                        } catch (Exception e) {
                        }
                    }, 0);
                } else {
                    // Tasks with more than one item always open: audio passes a null parent, and
                    // every other type passes the task as both the parent and the item argument.
                    final List<Content> taskItems = ContentTask.getItems(contentTask);
                    if (taskItems.size() > 1) {

                        if (ContentTask.getItems(contentTask).get(0) instanceof ContentAudio) {

                            UiThreadExecutor.runTask("", () -> {
                                try {
                                    ContentUtils.onContentClick(getContext(), null, contentTask, null, getTransitionName(), getOptionsCompat());
                                } catch (Exception e) {
                                    Log.d("TAG", "ERROR " + e);
                                }
                            }, 0);

                        } else if (taskItems.get(0) instanceof ContentEpub || taskItems.get(0) instanceof ContentPDF) {
                            UiThreadExecutor.runTask("", () -> {
                                try {
                                    ContentUtils.onContentClick(getContext(),
                                            contentTask, contentTask,
                                            null,
                                            getTransitionName(), getOptionsCompat());
                                } catch (Exception e) {
                                    Log.d("TAG", "ERROR " + e);
                                }
                            }, 0);
                        } else {
                            UiThreadExecutor.runTask("", () -> {
                                try {
                                    ContentUtils.onContentClick(getContext(),
                                            contentTask, contentTask,
                                            null,
                                            getTransitionName(), getOptionsCompat());
                                } catch (Exception e) {
                                    Log.d("TAG", "ERROR " + e);
                                }
                            }, 0);
                        }
                    } else {
                        // A single item with zero disk size: EPUB and PDF are queued for download
                        // when the network is up and no download for the task is already active;
                        // otherwise a toast is posted; other types open directly.
                        if (taskItems.get(0) instanceof ContentEpub || taskItems.get(0) instanceof ContentPDF) {
                            if (AppUtils.isNetworkConnected(getContext())) {
                                // Checked before addItem so a second tap while a download runs
                                // shows a toast instead of adding the task again.
                                boolean alreadyDownloading = ContextInfo.getInstance().getDownloadManager().isTaskDownloadActive(contentTask);
                                if (!alreadyDownloading) {
                                    ContextInfo.getInstance().getDownloadManager().addItem(contentTask);
                                } else {
                                    UiThreadExecutor.runTask("", () -> {
                                        Toast.makeText(getContext(), R.string.item_download_already_progress, Toast.LENGTH_SHORT).show();
                                    }, 0);
                                }
                            } else {
                                UiThreadExecutor.runTask("", () -> {
                                    Toast.makeText(getContext(), R.string.error_no_internet, Toast.LENGTH_LONG).show();
                                }, 0);
                            }
                        } else {
                            UiThreadExecutor.runTask("", () -> {
                                try {
                                    ContentUtils.onContentClick(getContext(),
                                            ContentUtils.isCourse(contentTask) ? contentTask : null,
                                            contentTask, null, getTransitionName(), getOptionsCompat());
                                } catch (Exception e) {
                                    Log.d("TAG", "ERROR " + e);
                                }
                            }, 0);
                        }
                    }
                }
            });
        });

        // The scale value chosen for this task supplies the vertical ratio, both placeholder
        // images and the type icon used below.
        final CONTENT_ITEM_SCALE orientation = CONTENT_ITEM_SCALE.getEnum(contentTask);

        //Image
        image.post(() -> {
            // Runs inside image.post, after layout, so getWidth returns the measured width; the
            // height is width times the vertical scale, e.g. 300 px at scale 1.5 gives 450 px.
            int size = (int) (image.getWidth() * orientation.getVerticalScale());
            image.setMinimumHeight(size);
            image.setMaxHeight(size);
            image.getLayoutParams().height = size;

            // The download overlay gets the same height as the cover so the two line up.
            downloadLayout.setMinimumHeight(size);
            downloadLayout.getLayoutParams().height = size;

            // Requests the cover at the computed size; every callback of target writes into image,
            // including the placeholders.
            ImageLoader.loadImageAsync(getContext(), contentTask.getImage(),
                    image.getWidth(), size,
                    orientation.getPlaceholderLoading(),
                    orientation.getPlaceholderNoImage(),
                    target);
        });

        //Tipo
        typeImage.setImageResource(orientation.getIcon());
        // The type icon is made visible on every bind, with the icon taken from the scale value.
        typeImage.setVisibility(VISIBLE);
    }

    /**
     * Redraws the download overlay for the task stored in the tag and returns early when
     * setContent has never tagged this card.
     */
    public void handleDownloadInfo(){
        final ContentTask contentTask = (ContentTask) getTag(R.id.TAG_CONTENT_TASK);

        if (contentTask == null) {
            return;
        }

        final List<Content> contentList = ContentTask.getItems(contentTask);

        // Greys the cover only for a one-item, non-audio task whose item has zero disk size; a
        // course with several items, or any audio item, keeps its colors.
        boolean showCoverMask =  contentTask.getContentList() != null &&
                !contentTask.getContentList().isEmpty() && contentList.size() == 1 &&
                contentList.get(0).getDiskSize() == 0L && !(contentList.get(0) instanceof ContentAudio);

        if(showCoverMask){
            ColorUtils.applyBlackAndWhiteFilter(image);
        }else {
            image.clearColorFilter();
        }

        // Reuses the index last stored by the two-argument overload, or -1 when none was stored.
        int selectedIndex = getTag(R.id.TAG_CONTENT_PROGRESS) != null ? (int) getTag(R.id.TAG_CONTENT_PROGRESS) : -1;
        ContentUtils.handleDownloadInfo(getContext().getApplicationContext(), contentTask, downloadLayout, image,
                selectedIndex, progressBar, textDownloadQueue);

        // Only downloadStatus is refreshed here; the assignment lands some time after this method
        // returns, so a menu opened at once can still see the old value.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadStatus = ContextInfo.getInstance().getDownloadManager().getDownloadStatus(contentTask);
            }
        });
    }

    /**
     * Looks up the tagged task and delegates; nothing happens when the card has not been bound.
     */
    public void handleDownloadInfo(int selectedIndex){
        final ContentTask contentTask = (ContentTask) getTag(R.id.TAG_CONTENT_TASK);

        if (contentTask == null) {
            return;
        }

        handleDownloadInfo(contentTask, selectedIndex);
    }

    /**
     * Draws the overlay at once, refreshes both cached fields in the background and stores
     * selectedIndex so a later no-argument call redraws with the same index.
     */
    public void handleDownloadInfo(final ContentTask contentTask, int selectedIndex){
        ContentUtils.handleDownloadInfo(getContext().getApplicationContext(), contentTask, downloadLayout, image,
                selectedIndex, progressBar, textDownloadQueue);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadStatus = ContextInfo.getInstance().getDownloadManager().getDownloadStatus(contentTask);
                isDownloadStarted = ContextInfo.getInstance().getDownloadManager().isTaskDownloadActive(contentTask);
            }
        });
        setTag(R.id.TAG_CONTENT_PROGRESS, selectedIndex);
    }

    /**
     * Image target for the cover; the loading placeholder, the loaded image and the failure image
     * all go to the same ImageView, so the latest callback wins.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable image1) {
            image.setImageDrawable(image1);
        }

        @Override
        protected void onLoadStart(Drawable image1) {
            image.setImageDrawable(image1);
        }

        @Override
        protected void onLoadFail(Drawable image1) {
            image.setImageDrawable(image1);
        }
    };


    /**
     * Builds the visibility flags off the main thread, since they query the download manager, then
     * posts to the view's handler to inflate and show the menu; a detached view with no handler
     * shows nothing.
     */
    private void showPopUpMenu(final Context context, View view, final ContentTask contentTask,
                              String transition, ActivityOptionsCompat option) {

        AsyncTask.execute(() -> {
            // The remove-data entry appears whenever the cached status is anything other than 0.
            boolean showRemove = downloadStatus != 0;
            boolean showStartDownload;
            boolean showStopDownload;

            // With all content available, status 2 hides both download entries, otherwise start or
            // stop is shown depending on isDownloadStarted; without all content, only stop can
            // appear, and only while a download is active.
            if (ContextInfo.getInstance().getDownloadManager().isAllContentAvailable(contentTask)) {
                if (downloadStatus == 2) {
                    showStartDownload = false;
                    showStopDownload = false;
                } else {
                    if (!isDownloadStarted) {
                        showStartDownload = true;
                        showStopDownload = false;
                    } else {
                        showStartDownload = false;
                        showStopDownload = true;
                    }
                }
            } else {
                if (!isDownloadStarted) {
                    showStartDownload = false;
                    showStopDownload = false;
                } else {
                    showStartDownload = false;
                    showStopDownload = true;
                }
            }

            // Computed from course type and a progress of exactly 100.
            final boolean showCertificate = ContentUtils.isCourse(contentTask) && contentTask.getProgress() == 100;

            if (getHandler() != null) {
                getHandler().post(() -> {
                    // The context is cast to Activity here, so this view must be hosted directly
                    // by one; a finishing activity gets no menu.
                    if (!((Activity) context).isFinishing()) {
                        PopupMenu popupMenu = new PopupMenu(context, view);

                        // Menu resource: several items give the audio menu when the first is audio
                        // and the course menu otherwise; one item picks audio, PDF, EPUB or course
                        // by its type.
                        final List<Content> taskItems = ContentTask.getItems(contentTask);
                        if (taskItems.size() > 1) {
                            if (taskItems.get(0) instanceof ContentAudio) {
                                popupMenu.getMenuInflater().inflate(R.menu.menu_audio_content_item, popupMenu.getMenu());
                            } else {
                                popupMenu.getMenuInflater().inflate(R.menu.menu_course_content_item, popupMenu.getMenu());
                            }
                        } else {
                            if (taskItems.get(0) instanceof ContentAudio) {
                                popupMenu.getMenuInflater().inflate(R.menu.menu_audio_content_item, popupMenu.getMenu());
                            } else if (taskItems.get(0) instanceof ContentPDF) {
                                popupMenu.getMenuInflater().inflate(R.menu.menu_pdf_content_item, popupMenu.getMenu());
                            } else if (taskItems.get(0) instanceof ContentEpub) {
                                popupMenu.getMenuInflater().inflate(R.menu.menu_epub_content_item, popupMenu.getMenu());
                            } else {
                                popupMenu.getMenuInflater().inflate(R.menu.menu_course_content_item, popupMenu.getMenu());
                            }
                        }

                        // Not every menu resource defines every id, so each lookup may be null and
                        // is checked before use.
                        final MenuItem startMenuItem = popupMenu.getMenu().findItem(R.id.menu_my_content_start_download_background);
                        final MenuItem stopMenuItem = popupMenu.getMenu().findItem(R.id.menu_my_content_stop_download_background);
                        final MenuItem removeMenuItem = popupMenu.getMenu().findItem(R.id.menu_my_content_remove_content_data);

                        final MenuItem certificateMenuItem = popupMenu.getMenu().findItem(R.id.menu_my_content_certificate);

                        if (startMenuItem != null) {
                            startMenuItem.setVisible(showStartDownload);
                        }
                        if (stopMenuItem != null) {
                            stopMenuItem.setVisible(showStopDownload);
                        }
                        if (removeMenuItem != null) {
                            removeMenuItem.setVisible(showRemove);
                        }
                        if (certificateMenuItem != null) {
                            certificateMenuItem.setVisible(showCertificate);
                            certificateMenuItem.setVisible(false);
                        }
                        // Every branch returns true, so each click is consumed here whether or not
                        // its id matched a case.
                        popupMenu.setOnMenuItemClickListener(menuItem -> {
                            switch (menuItem.getItemId()) {
                                // Records this task as running on the hosting
                                // ContentListDetailsActivity, when that is the host, before
                                // opening it with a null parent.
                                case R.id.menu_my_content_item_play:
                                    if (getContext() instanceof ContentListDetailsActivity) {
                                        ((ContentListDetailsActivity) getContext()).setRunningContent(contentTask);
                                    }
                                    ContentUtils.onContentClick(context, null, contentTask, null, transition, option);
                                    break;
                                // Opens the details screen for the task with a fade transition
                                // instead of the shared-element options.
                                case R.id.menu_my_content_item_index:
                                    if (getContext() instanceof ContentListDetailsActivity) {
                                        ((ContentListDetailsActivity) getContext()).setRunningContent(contentTask);
                                    }
                                    context.startActivity(ContentUtils.getDetailsIntent(context, contentTask, transition));
                                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    break;
                                // Drops the task from the download queue, then starts the sync
                                // removal and file deletion in onContentRemove.
                                case R.id.menu_my_content_item_remove:
                                    ContextInfo.getInstance().getDownloadManager().removeItem(contentTask);
                                    onContentRemove(contentTask);
                                    break;
                                case R.id.menu_my_content_item_about:
                                    // ContentInfoActivity receives only the task id under the key
                                    // contentTaskId.
                                    Intent intent = new Intent(context, ContentInfoActivity.class);
                                    intent.putExtra("contentTaskId", contentTask.getId());
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    break;
                                case R.id.menu_my_content_certificate:
                                    // Opens with the task as both the parent and the item, the
                                    // same call used for multi-item PDF and EPUB clicks.
                                    ContentUtils.onContentClick(context, contentTask, contentTask,
                                            null, transition, option);
                                    break;
                                case R.id.menu_my_content_item_share:
                                    // Share
                                    try {
                                        // Plain-text share whose template depends on the item
                                        // type; the last template argument is the app name without
                                        // spaces in lower case, e.g. "My App" gives "myapp".
                                        Intent sharingIntent = new Intent();
                                        sharingIntent.setAction(Intent.ACTION_SEND);
                                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));

                                        // Reapplies the same grey-cover rule as handleDownloadInfo
                                        // before building the share text.
                                        boolean showCoverMask =  contentTask.getContentList() != null &&
                                                !contentTask.getContentList().isEmpty() && taskItems.size() == 1 &&
                                                taskItems.get(0).getDiskSize() == 0L && !(taskItems.get(0) instanceof ContentAudio);

                                        if(showCoverMask){
                                            ColorUtils.applyBlackAndWhiteFilter(image);
                                        }else {
                                            image.clearColorFilter();
                                        }

                                        if (taskItems.size() > 1) {
                                            if (taskItems.get(0) instanceof ContentAudio) {
                                                sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.content_share_audio, contentTask.getName(), context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                            } else {
                                                sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.content_share_course, contentTask.getName(), context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                            }
                                        } else {
                                            if (taskItems.get(0) instanceof ContentEpub) {
                                                sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.content_share_epub, contentTask.getName(), context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                            } else if (taskItems.get(0) instanceof ContentPDF) {
                                                // Periodical PDFs are shared under the same
                                                // brand-prefixed name used for the title in
                                                // setContent.
                                                String taskName = contentTask.getName();
                                                if(contentTask instanceof ContentTaskPeriodical){

                                                    Brand brand = BrandManager.getInstance_(getContext()).getBrand(((ContentTaskPeriodical)contentTask).getBrand());
                                                    if(brand != null){
                                                        taskName = brand.getName() + " - " + contentTask.getName();
                                                    }
                                                }

                                                sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.content_share_magazine, taskName, context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                            } else if (taskItems.get(0) instanceof ContentAudio) {
                                                sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.content_share_audio, contentTask.getName(), context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                            } else {
                                                sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.content_share_course, contentTask.getName(), context.getString(R.string.app_name), context.getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                                            }
                                        }

                                        sharingIntent.setType("text/plain");
                                        ((Activity) context).startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.reader_share)));

                                    } catch (Exception e) {
                                        // Any failure while building or launching the share only
                                        // prints its stack trace.
                                        e.printStackTrace();
                                    }
                                    break;
                                case R.id.menu_my_content_start_download_background:
                                    // With no mobile network info the download starts at once; on
                                    // a connected mobile network a dialog asks first and only its
                                    // accept button starts it; otherwise it starts directly.
                                    if (AppUtils.isNetworkConnected((Activity) getContext())) {
                                        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                        // When the connectivity service is missing, the menu click
                                        // does nothing further.
                                        if (connManager != null) {
                                            if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null) {
                                                startTaskDownload(contentTask);
                                            } else if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
                                                UiUtils.showDialog((Activity) getContext(), R.string.menu_start_download_background_3g_title,
                                                        R.string.menu_start_download_background_3g_msg,
                                                        R.string.menu_start_download_background_3g_decline, null,
                                                        R.string.menu_start_download_background_3g_accept, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                startTaskDownload(contentTask);
                                                            }
                                                        });
                                            } else {
                                                startTaskDownload(contentTask);
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getContext(), R.string.error_no_internet, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case R.id.menu_my_content_stop_download_background:
                                    // Removes the task from the download manager without deleting
                                    // any stored files.
                                    ContextInfo.getInstance().getDownloadManager().removeItem(contentTask);
                                    break;
                                case R.id.menu_my_content_remove_content_data:
                                    // Shows the progress overlay on the main thread before the
                                    // removal work starts in the background.
                                    progressBarView.showProgressBar();
                                    AsyncTask.execute(() -> {
                                        // In the background: drops the task from the download
                                        // queue, deletes the task's files by id, then deletes
                                        // every item's files, descending into groups.
                                        ContextInfo.getInstance().getDownloadManager().removeItem(contentTask);
                                        ContextInfo.getInstance().getFileManager().deleteContent(contentTask.getId());
                                        removeContentData(contentTask.getContentList());
                                        if (getHandler() != null) {

                                            // After a 1000 ms delay, refreshes both cached fields
                                            // from the download manager, toasts, hides the overlay
                                            // and recomputes the grey-cover rule, skipping all of
                                            // it when the activity is finishing.
                                            getHandler().postDelayed(() -> {

                                                if (!((Activity) getContext()).isFinishing()) {
                                                    isDownloadStarted = ContextInfo.getInstance().getDownloadManager().isTaskDownloadActive(contentTask);
                                                    downloadStatus = ContextInfo.getInstance().getDownloadManager().getDownloadStatus(contentTask);
                                                    Toast.makeText(getContext(), R.string.menu_delete_data_success, Toast.LENGTH_SHORT).show();
                                                    progressBarView.hideProgressBar();

                                                    boolean showCoverMask =  contentTask.getContentList() != null &&
                                                            !contentTask.getContentList().isEmpty() && taskItems.size() == 1 &&
                                                            taskItems.get(0).getDiskSize() == 0L && !(taskItems.get(0) instanceof ContentAudio);

                                                    if(showCoverMask){
                                                        ColorUtils.applyBlackAndWhiteFilter(image);
                                                    }else {
                                                        image.clearColorFilter();
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    });
                                    break;
                            }
                            return true;
                        });
                        popupMenu.show();
                    }
                });
            }
        });
    }

    /**
     * Calls removeItem and then addItem, in that order, on the background executor; every start
     * from the menu goes through here.
     */
    final void startTaskDownload(final ContentTask contentTask) {
        BackgroundExecutor.execute(() -> {
            ContextInfo.getInstance().getDownloadManager().removeItem(contentTask);
            ContextInfo.getInstance().getDownloadManager().addItem(contentTask);
        });
    }

    /**
     * Adapts the success callback to the rx Action1 shape expected by subscribe; the Boolean value
     * is ignored.
     */
    private Action1<Boolean> onSubscribeRemoveContent() {
        return response -> onContentRemoveSuccess();
    }

    /**
     * Adapts the error callback the same way; the Throwable is not inspected.
     */
    private Action1<Throwable> onError() {
        return throwable -> onContentRemoveError();
    }

    /**
     * Shows the overlay, asks the sync manager to remove the task by its task id and subscribes
     * the success and error callbacks, then deletes the files by content id on the calling thread.
     */
    public void onContentRemove(ContentTask contentTask) {
        onContentRemoveStart();
        ((SyncModel) ContextInfo.getInstance().getSyncManager()).removeContent(contentTask.getTaskId())
                .subscribe(onSubscribeRemoveContent(), onError());
        ContextInfo.getInstance().getFileManager().deleteContent(contentTask.getId());
        removeContentData(contentTask.getContentList());
    }

    /**
     * Walks the list depth first, deleting a group's children before the group itself; a null list
     * does nothing.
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
     * The toast is skipped while the activity is finishing, but the overlay is always hidden.
     */
    public void onContentRemoveSuccess() {
        if (!((Activity) getContext()).isFinishing()) {
            Toast.makeText(getContext(), R.string.default_remove_success, Toast.LENGTH_SHORT).show();
        }
        progressBarView.hideProgressBar();
    }

    /**
     * Mirrors onContentRemoveSuccess with the error message.
     */
    public void onContentRemoveError() {
        if (!((Activity) getContext()).isFinishing()) {
            Toast.makeText(getContext(), R.string.default_remove_error, Toast.LENGTH_SHORT).show();
        }
        progressBarView.hideProgressBar();
    }

    /**
     * Basic options with no shared element, so the transition name passed to onContentClick has no
     * view to attach to.
     */
    @Override
    public ActivityOptionsCompat getOptionsCompat() {
        return ActivityOptionsCompat.makeBasic();
    }

    /**
     * Changes only the overlay's visibility, unlike the showProgressBar and hideProgressBar calls
     * made on progressBarView itself during removal.
     */
    public void showProgressBar() {
        progressBarView.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarView.setVisibility(View.GONE);
    }

}
