/*
 * Lists content tasks in a RecyclerView, binding each to a ContentListDetailsItemView with that
 * task's prerequisite list, and runs a multi-select edit mode through a support ActionMode. The
 * row order comes from the key set of the task-to-prerequisites map, which refresh can replace. A
 * plain click is debounced and then, on a background thread, either queues a download or opens the
 * content on the UI thread. A long click, or a click while in edit mode, toggles the task id in
 * the shared selection; the first selection starts the action mode and an empty selection ends it.
 * Removal tracks ids whose rows show a progress bar until the sync result or error resets that
 * state.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contenttabbed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.BaseListItemView;
import com.draroren.minutocarreira.authenticated.sections.listing.OnEditModeListener;
import com.draroren.minutocarreira.authenticated.sections.listing.contentlistdetails.ContentListDetailsItemView;
import com.draroren.minutocarreira.initializer.sync.SyncModel;
import com.draroren.minutocarreira.utils.ContentUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class ContentTabbedRecyclerAdapter
        extends RecyclerView.Adapter<ContentTabbedRecyclerAdapter.ContentsViewHolder>
        implements OnEditModeListener {

    /**
     * Debounce window in milliseconds, compared against differences of
     * SystemClock.elapsedRealtime().
     */
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;
    private final Fragment fragment;
    /**
     * Position index into the rows; rebuilt from the map's key set, so row order follows that
     * set's iteration order.
     */
    private final List<ContentTask> contents;
    /**
     * Held by reference, not copied; refresh clears and refills this same map object.
     */
    private final Map<ContentTask, List<Content>> contentPrerequisitesMap;
    /**
     * One timestamp for the whole adapter, so the debounce applies across all rows, not per row.
     */
    private long lastClickTime = 0;

    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;

    /**
     * Task ids currently selected; a non-empty list puts every bound row into edit mode.
     */
    private final List<Integer> editItemsList;

    /**
     * Snapshot of the selection taken when remove is tapped.
     */
    private List<Integer> toRemoveItemsList;
    /**
     * Task ids whose rows show a progress bar while removal is pending.
     */
    private List<Integer> removingItemsList;
    /**
     * Set in onCreateActionMode and nulled in onDestroyActionMode.
     */
    private ActionMode actionMode;

    public ContentTabbedRecyclerAdapter(Fragment fragment,
                                        Map<ContentTask, List<Content>> contentPrerequisitesMap,
                                        int primaryColor,
                                        int secondaryColor,
                                        int tertiaryColor){
        this.fragment = fragment;
        this.contents = new ArrayList<>(contentPrerequisitesMap.keySet());
        this.contentPrerequisitesMap = contentPrerequisitesMap;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
        this.editItemsList = new ArrayList<>();
        this.toRemoveItemsList = new ArrayList<>();
        this.removingItemsList = new ArrayList<>();
        // Stable ids require getItemId to give each task a distinct id.
        setHasStableIds(true);
    }

    @Override
    public ContentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentsViewHolder(new ContentListDetailsItemView(fragment.getContext()));
    }

    @Override
    public void onBindViewHolder(ContentsViewHolder holder, int position) {
        holder.bind(contents.get(position), contentPrerequisitesMap.get(contents.get(position)));
    }

    @Override
    public void onViewAttachedToWindow(ContentsViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ((ContentListDetailsItemView) holder.itemView).handleDownloadInfo();
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids use getId(), while selection and removal use getTaskId().
        return contents.get(position).getId();
    }

    /**
     * Replaces the map contents first, then rebuilds the row list from the argument's keys, and
     * rebinds every row.
     */
    public void refresh(Map<ContentTask, List<Content>> contentPrerequisitesMap){
        this.contentPrerequisitesMap.clear();
        this.contentPrerequisitesMap.putAll(contentPrerequisitesMap);
        this.contents.clear();
        this.contents.addAll(new ArrayList<>(contentPrerequisitesMap.keySet()));
        notifyDataSetChanged();
    }

    @Override
    public void onEnterEditMode(int objecId) {
        if (!editItemsList.contains(objecId)) {
            editItemsList.add(objecId);
            if (editItemsList.size() == 1) {
                ((AppCompatActivity) fragment.getActivity()).startSupportActionMode(actionModeCallbacks);
                notifyDataSetChanged();
            } else {
                // Relies on actionMode having been stored by onCreateActionMode after the first
                // selection.
                actionMode.setTitle("(" + editItemsList.size() + ")");
            }
        } else {
            // The Integer cast selects List.remove(Object), so the id is removed by value and not
            // treated as an index.
            editItemsList.remove((Integer) objecId);
            if (editItemsList.size() == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle("(" + editItemsList.size() + ")");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    class ContentsViewHolder extends RecyclerView.ViewHolder {
        public ContentsViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(ContentTask content, List<Content> prerequisiteList){
            ((BaseListItemView)itemView).setPrimaryColor(primaryColor);
            ((BaseListItemView)itemView).setSecondaryColor(secondaryColor);
            ((BaseListItemView)itemView).setTertiaryColor(tertiaryColor);
            ((BaseListItemView)itemView).setOnEditMode(editItemsList.size() > 0);
            ((BaseListItemView)itemView).setContent(content, null, prerequisiteList);
            ((BaseListItemView)itemView).setEditModeListener(ContentTabbedRecyclerAdapter.this);
            if (itemView instanceof ContentListDetailsItemView){
                // Rows still being removed keep their spinner across rebinds until the removal
                // lists are reset.
                if (removingItemsList.contains(content.getTaskId()))
                    ((ContentListDetailsItemView) itemView).showProgressBar();
                else ((ContentListDetailsItemView) itemView).hideProgressBar();
            }
            itemView.setOnClickListener(view -> {
                if (((BaseListItemView)itemView).isOnEditMode()){
                    // The activated state marks the row as selected; the selection list is updated
                    // in step.
                    itemView.setActivated(!itemView.isActivated());
                    onEnterEditMode(content.getTaskId());
                }else {

                    // Example: a click at 1000 ms sets lastClickTime; one at 1300 ms (300 < 500)
                    // is ignored and leaves the time unchanged; one at 1600 ms (600 ≥ 500) passes.
                    if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    // If not on edit mode.
                    BackgroundExecutor.execute(()->{
                        // Checked again on the background thread because edit mode may have
                        // started between the click and this task running.
                        if (!((BaseListItemView) itemView).isOnEditMode()) {
                            // Content not on disk yet: start its download instead of opening it.
                            if (content != null && content.getContentList() != null && !content.getContentList().isEmpty() && content.getContentList().get(0).getDiskSize() == 0) {
                                if (AppUtils.isNetworkConnected(fragment.getContext())) {
                                    // An active download for this task only shows a toast, so the
                                    // item is not queued twice.
                                    if (ContextInfo.getInstance().getDownloadManager().isTaskDownloadActive(content)) {
                                        // The toast is posted to the UI thread because this code
                                        // runs on the background executor.
                                        UiThreadExecutor.runTask("", () -> Toast.makeText(fragment.getContext(), R.string.item_download_already_progress, Toast.LENGTH_SHORT).show(), 0L);
                                        return;
                                    }
                                    ContextInfo.getInstance().getDownloadManager().addItem(content);
                                } else {
                                    UiThreadExecutor.runTask("", () -> Toast.makeText(fragment.getContext(), R.string.error_no_internet, Toast.LENGTH_LONG).show(), 0L);
                                    return;
                                }
                            } else {
                                UiThreadExecutor.runTask("", () -> {
                                    try {
                                        // Any exception from building the intent or launching it
                                        // is swallowed, so the click then does nothing.
                                        startActivity(fragment.getContext(),
                                                null, null, ContentUtils.getIntent(fragment.getContext(), null, content, null, null));
                                    }catch (Exception ignore){}

                                }, 0L);
                            }

                        }
                    });

                }
            });
            itemView.setOnLongClickListener(view -> {
                itemView.setActivated(!itemView.isActivated());
                onEnterEditMode(content.getTaskId());
                return true;
            });
        }
    }

    /**
     * With two non-null shared views on Lollipop or later, builds a scene transition that also
     * includes the toolbar title; otherwise basic options are used. The call in this adapter
     * passes null views, so it always gets basic options.
     */
    private void startActivity(Context context, View sharedView, View sharedViewTwo, Intent intent) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeBasic();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sharedView != null && sharedViewTwo != null) {
            try {
                options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                                new Pair<View, String>(sharedView, sharedView.getTransitionName()),
                                new Pair<View, String>(sharedViewTwo, sharedViewTwo.getTransitionName()),
                                new Pair<View, String>(((Activity) context).findViewById(R.id.toolbar_title), ((Activity) context).findViewById(R.id.toolbar_title).getTransitionName()));
            } catch (Exception e) {
                // Any failure while building the transition falls back to basic options.
                options = ActivityOptionsCompat.makeBasic();
            }
        }
        // A null intent launches nothing.
        if (intent == null) return;
        context.startActivity(intent, options.toBundle());
    }

    private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Cleared first so the delete menu is the only content after inflating.
            menu.clear();
            MenuInflater inflater = new MenuInflater(fragment.getContext());
            inflater.inflate(R.menu.menu_delete, menu);
            // iterate Menu and color it.

            int size = menu.size();
            for (int i = 0; i < size; i++) {
                // Each menu icon is tinted with the flavor's nav tint color.
                menu.getItem(i).getIcon().setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
            }

            // Kept so onEnterEditMode can retitle or finish the mode later.
            actionMode = mode;
            actionMode.setTitle("(" + editItemsList.size() + ")");

            // Tint the action mode bar through its private context view.
            try {
                // Reaches the private bar view by reflection; any failure, such as a different
                // ActionMode class or a missing field, is ignored and the default styling stays.
                StandaloneActionMode smode=(StandaloneActionMode) actionMode;
                Field field = StandaloneActionMode.class.getDeclaredField("mContextView");
                field.setAccessible(true);
                Object value = field.get(smode);
                if (value!=null && (value instanceof View)){
                    View view = (View) value;
                    view.setBackground(new ColorDrawable( ContextInfo.getInstance().getFlavorManager().getNavBgColor()));
                    // Takes the first child of the bar's first child as the title text view.
                    AppCompatTextView text = (AppCompatTextView) ((LinearLayout) ((ViewGroup) value).getChildAt(0)).getChildAt(0);
                    text.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
                }
            } catch (Throwable t) {
            }

            // Delayed 250 ms so the close button exists before it is looked up; skipped if the
            // fragment has lost its activity by then.
            new Handler().postDelayed(() -> {
                if (fragment.getActivity() == null) {
                    return;
                }
                // Tries the platform close-button id first, then the app's own id.
                int resId= Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");

                View viewCloseButton = fragment.getActivity().findViewById(resId);

                if (viewCloseButton == null){
                    viewCloseButton = fragment.getActivity().findViewById(R.id.action_mode_close_button);
                }

                if (viewCloseButton !=null && viewCloseButton instanceof ImageView){

                    ((ImageView) viewCloseButton).setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
                }
            },250);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.remove_menu) {
                // Copies are taken because actionMode.finish() below clears editItemsList through
                // onDestroyActionMode.
                toRemoveItemsList = new ArrayList<>(editItemsList);
                removingItemsList = new ArrayList<>(editItemsList);

                if (AppUtils.isNetworkConnected(fragment.getContext())) {
                    List<ContentTask> toRemoveTask = new ArrayList<>();

                    for (int taskId : toRemoveItemsList) {
                        // Each selected id is resolved to its task and cast to ContentTask for the
                        // download manager.
                        toRemoveTask.add((ContentTask) ContextInfo.getInstance().getContentManager().getContentByTaskId(taskId));
                    }

                    // Removes the tasks from the download manager before the sync removal is
                    // requested.
                    ContextInfo.getInstance().getDownloadManager().removeItem(toRemoveTask);

                    ((SyncModel) ContextInfo.getInstance().getSyncManager())
                            .removeContent(toRemoveItemsList)
                            .subscribe(onSubscribeRemoveContent(),
                                    onError());
                } else {
                    Toast.makeText(fragment.getContext(), R.string.error_no_internet, Toast.LENGTH_SHORT).show();
                    toRemoveItemsList = new ArrayList<>();
                    removingItemsList = new ArrayList<>();
                    notifyDataSetChanged();
                }
                // Ends the mode in both branches; the destroy callback clears the selection and
                // rebinds, and rows in removingItemsList then show their spinner.
                actionMode.finish();
            }
            // Returns false even when the remove item was handled.
            return false;
        }

        private Action1<Throwable> onError() {
            return e -> {
                // The toast is skipped when the fragment is detached or the activity is finishing.
                // State is still reset in that case.
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    // Size above 1 picks the plural message; 0 or 1 picks the singular one.
                    Toast.makeText(fragment.getContext(), removingItemsList.size() > 1 ? R.string.default_remove_multiple_error : R.string.default_remove_error, Toast.LENGTH_SHORT).show();
                }

                toRemoveItemsList = new ArrayList<>();
                removingItemsList = new ArrayList<>();
                notifyDataSetChanged();
            };
        }

        private Action1<Boolean> onSubscribeRemoveContent() {
            // Each emission shows the success toast if the activity is still usable, then clears
            // both lists and rebinds to hide the spinners.
            return b -> {
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    Toast.makeText(fragment.getContext(), removingItemsList.size() > 1 ? R.string.default_remove_multiple_success : R.string.default_remove_success, Toast.LENGTH_SHORT).show();
                }
                toRemoveItemsList = new ArrayList<>();
                removingItemsList = new ArrayList<>();
                notifyDataSetChanged();
            };
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection and rebinding takes every row out of edit mode; nulling
            // actionMode means a new selection must start a fresh mode.
            editItemsList.clear();
            notifyDataSetChanged();
            actionMode = null;
        }
    };
}
