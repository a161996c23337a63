/*
 * Binds each content task to a ContentListDetailsItemView row and runs a multi-select delete mode.
 * Row order comes from the keys of the prerequisite map, and stable ids equal task ids, so the
 * fragment can find a row from a download event. Edit callbacks from rows toggle positions in
 * editItemsList: an action mode starts on the first selection and ends when the list is empty.
 * Choosing remove copies the selection into toRemoveItemsList and ends the mode. The mode's
 * teardown clears the selection and rebinds every row, and bind then applies the removal.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contentlistdetails;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.BaseListItemView;
import com.draroren.minutocarreira.authenticated.sections.listing.OnEditModeListener;
import com.draroren.minutocarreira.authenticated.sections.listing.content.ContentItemView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the content list
 */
public class ContentListDetailsRecyclerAdapter extends RecyclerView.Adapter<ContentListDetailsRecyclerAdapter.ContentsViewHolder> implements OnEditModeListener {
    /**
     * Row list, copied from the prerequisite map's keys; refresh replaces its contents in place,
     * which is why the field can be final.
     */
    private final List<ContentTask> contents;
    /**
     * The maps the fragment passed in; refresh clears and refills these same instances.
     */
    private final Map<ContentTask, List<Content>> contentPrerequisitesMap;
    private final Map<ContentTask, Boolean> progressMap;
    private final Fragment fragment;

    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;

    private ActionMode actionMode;
    /**
     * Positions chosen for removal, consumed one by one as matching rows are bound.
     */
    private List<Integer> toRemoveItemsList;
    /**
     * Positions currently selected in edit mode; its size drives the action mode title and each
     * row's edit state.
     */
    private final List<Integer> editItemsList;

    private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Replaces any existing items with the delete menu, then tints each icon with the
            // flavor's nav tint.
            menu.clear();

            MenuInflater inflater = new MenuInflater(fragment.getContext());
            inflater.inflate(R.menu.menu_delete, menu);
            int menuLength = menu.size();
            for (int i = 0; i < menuLength; i++) {
                menu.getItem(i).getIcon().setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
            }


            // Stored because onEnterEditMode and onActionItemClicked use this field rather than
            // the mode passed to them.
            actionMode = mode;
            actionMode.setTitle("(" + editItemsList.size() + ")");

            // Reads the private mContextView field of StandaloneActionMode by reflection to color
            // the bar background and its title text; if the mode is another type or the layout
            // differs, the error is swallowed and the default colors remain.
            try {
                StandaloneActionMode standaloneActionMode = (StandaloneActionMode) actionMode;
                Class<?> aClass = StandaloneActionMode.class;
                Field field = aClass.getDeclaredField("mContextView");
                field.setAccessible(true);
                Object contextView = field.get(standaloneActionMode);
                ((View) contextView).setBackground(new ColorDrawable(ContextInfo.getInstance().getFlavorManager().getNavBgColor()));

                LinearLayout linearLayout = (LinearLayout) ((ViewGroup) contextView).getChildAt(0);
                AppCompatTextView title = (AppCompatTextView) linearLayout.getChildAt(0);
                title.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            } catch (Throwable e) {
                //Catch to avoid crashes
            }

            // The close button is tinted 250 ms later, looked up first by the platform id and then
            // by the app's own id; nothing happens if the fragment has lost its activity.
            new Handler().postDelayed(() -> {
                if (fragment.getActivity() == null) {
                    return;
                }
                int id = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
                View close = fragment.getActivity().findViewById(id);

                if (close == null) {
                    close = fragment.getActivity().findViewById(R.id.action_mode_close_button);
                }

                if (close != null && close instanceof ImageView) {
                    ImageView imageView = (ImageView) close;

                    imageView.setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
                }
            }, 250);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false, so nothing is changed when the mode is invalidated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.remove_menu:
                    // Copied because finishing the mode runs onDestroyActionMode, which clears
                    // editItemsList.
                    toRemoveItemsList = new ArrayList<>(editItemsList);
                    actionMode.finish();
                    break;
            }

            // Returns false whether or not the item was handled.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;

            // Clearing the selection and rebinding every row turns edit mode off in each row, and
            // lets bind apply any pending removals.
            editItemsList.clear();
            notifyDataSetChanged();
        }
    };

    public ContentListDetailsRecyclerAdapter(Fragment fragment, Map<ContentTask, List<Content>> contentPrerequisitesMap, Map<ContentTask, Boolean> progressMap, int primaryColor, int secondaryColor, int tertiaryColor) {
        this.fragment = fragment;
        // Row order follows the map's iteration order, which the fragment preserves by using
        // LinkedHashMap.
        this.contents = new ArrayList<>(contentPrerequisitesMap.keySet());
        this.contentPrerequisitesMap = contentPrerequisitesMap;
        this.progressMap = progressMap;

        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;

        this.editItemsList = new ArrayList<>();
        this.toRemoveItemsList = new ArrayList<>();
        // Stable ids let findViewHolderForItemId locate a row by its task id.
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
        // After the base call, each newly attached row is asked to refresh its download display.
        super.onViewAttachedToWindow(holder);
        ((ContentListDetailsItemView) holder.itemView).handleDownloadInfo();
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public long getItemId(int position) {
        // The task id serves as the stable id, so two tasks with the same id would map to the same
        // row identity.
        return contents.get(position).getId();
    }

    /**
     * View holder binding a content item
     */
    class ContentsViewHolder extends RecyclerView.ViewHolder {
        public ContentsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Applies colors, edit state and content to the row, and registers this adapter for the
         * row's edit callbacks.
         */
        public void bind(final ContentTask contentTask, final List<Content> prerequisites) {
            ((BaseListItemView) this.itemView).setPrimaryColor(primaryColor);
            ((BaseListItemView) this.itemView).setSecondaryColor(secondaryColor);
            ((BaseListItemView) this.itemView).setTertiaryColor(tertiaryColor);

            ((BaseListItemView) this.itemView).setOnEditMode(editItemsList.size() > 0);

            ((BaseListItemView) this.itemView).setContent(contentTask, null, prerequisites);
            ((BaseListItemView) this.itemView).setEditModeListener(ContentListDetailsRecyclerAdapter.this);

            // Removal is applied lazily when a row is bound; toRemoveItemsList holds positions
            // from edit mode and is compared with the row's position.
            if (itemView instanceof ContentItemView) {
                int position = contents.indexOf(contentTask);
                if (toRemoveItemsList.contains(position)) {
                    ((ContentItemView) itemView).onContentRemove(contentTask);
                    // The cast to Integer makes remove delete the value rather than the element at
                    // that index, so each position is consumed once.
                    toRemoveItemsList.remove((Integer) position);
                }
            }
        }
    }

    /**
     * Replaces the data in place; the fragment passes freshly built maps, so clearing these does
     * not affect the new ones.
     */
    public void refresh(Map<ContentTask, List<Content>> contentPrerequisites, Map<ContentTask, Boolean> progressMap) {
        this.contentPrerequisitesMap.clear();
        this.contentPrerequisitesMap.putAll(contentPrerequisites);

        this.progressMap.clear();
        this.progressMap.putAll(progressMap);

        contents.clear();
        contents.addAll(new ArrayList<>(contentPrerequisites.keySet()));

        notifyDataSetChanged();
    }

    @Override
    public void onEnterEditMode(int position) {
        // Toggles a position. For example, selecting 3 starts the action mode and rebinds all
        // rows, and selecting 5 sets the title to (2). Tapping 3 again sets (1), and tapping 5
        // empties the list and finishes the mode.
        if (!editItemsList.contains(position)) {
            editItemsList.add(position);

            if (editItemsList.size() == 1) {
                ((AppCompatActivity) fragment.getActivity()).startSupportActionMode(actionModeCallbacks);

                // Rebinds so that every row switches into edit mode once the first item is
                // selected.
                notifyDataSetChanged();
            } else {
                actionMode.setTitle("(" + editItemsList.size() + ")");
            }

        } else {
            // The cast to Integer makes remove delete the value rather than the element at that
            // index.
            editItemsList.remove((Integer) position);

            if (editItemsList.size() == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle("(" + editItemsList.size() + ")");
            }
        }
    }
}
