/*
 * Adapter for a flat list of content tasks, with a selection mode for removing them. Rows come
 * from the keys of a task-to-prerequisites map, and refresh refills that map and a progress map in
 * place. onEnterEditMode toggles task ids in editItemsList and opens or closes a support action
 * mode. Choosing remove copies the selection into toRemoveItemsList and ends the mode. The redraw
 * that follows then calls onContentRemove on each marked row as it is bound.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.content;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentRecyclerAdapter extends RecyclerView.Adapter<ContentRecyclerAdapter.ContentsViewHolder> implements OnEditModeListener {

	private final List<ContentTask> contents;
	private final Fragment fragment;
	private final Map<ContentTask, List<Content>> contentPrerequisitesMap;
	private final Map<ContentTask, Boolean> progressMap;
	private final int primaryColor;
	private final int secondaryColor;
	private final int tertiaryColor;
	private final List<Integer> editItemsList;
	private List<Integer> toRemoveItemsList;
	private ActionMode actionMode;

	public ContentRecyclerAdapter(Fragment fragment, Map<ContentTask, List<Content>> contentPrerequisitesMap, Map<ContentTask, Boolean> progressMap, int primaryColor, int secondaryColor, int tertiaryColor) {
		this.fragment = fragment;
		// Row order is the iteration order of the map's key set.
		this.contents = new ArrayList<>(contentPrerequisitesMap.keySet());
		this.contentPrerequisitesMap = contentPrerequisitesMap;
		this.progressMap = progressMap;
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
		this.tertiaryColor = tertiaryColor;
		this.editItemsList = new ArrayList<>();
		this.toRemoveItemsList = new ArrayList<>();

		// Stable ids are the task ids from getItemId, so each task id must be unique in the list.
		setHasStableIds(true);
	}

	@Override
	public ContentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ContentsViewHolder(new ContentItemView(fragment.getContext()));
	}

	@Override
	public void onBindViewHolder(ContentsViewHolder holder, int position) {
		ContentTask content = contents.get(position);
		holder.bind(content, contentPrerequisitesMap.get(contents.get(position)));
	}

	@Override
	public void onViewAttachedToWindow(ContentsViewHolder holder) {
		// Each time a row comes on screen, its view refreshes its download info.
		super.onViewAttachedToWindow(holder);
		((ContentItemView) holder.itemView).handleDownloadInfo();
	}

	@Override
	public int getItemCount() {
		return contents.size();
	}

	@Override
	public long getItemId(int position) {
		return contents.get(position).getId();
	}

	public void refresh(Map<ContentTask, List<Content>> temp, Map<ContentTask, Boolean> tempProgress) {
		// Both maps are cleared and refilled rather than replaced, so the objects given to the
		// constructor stay in use.
		this.contentPrerequisitesMap.clear();
		this.contentPrerequisitesMap.putAll(temp);

		this.progressMap.clear();
		this.progressMap.putAll(tempProgress);

		this.contents.clear();
		this.contents.addAll(new ArrayList<>(temp.keySet()));

		notifyDataSetChanged();
	}

	@Override
	public void onEnterEditMode(int contentTaskId) {
		// A task id not yet selected is added and a selected one is removed, so each call toggles.
		if (!editItemsList.contains(contentTaskId)) {
			editItemsList.add(contentTaskId);

			// The first selection starts the action mode and redraws every row so they all enter
			// edit mode. Later selections only update the count in the title, for example "(2)".
			if (editItemsList.size() == 1) {
				((AppCompatActivity) fragment.getActivity()).startSupportActionMode(actionModeCallbacks);
				notifyDataSetChanged();
			} else {
				// actionMode is set in onCreateActionMode, so these title updates rely on the mode
				// having been created.
				actionMode.setTitle("(" + editItemsList.size() + ")");
			}

		} else {
			// Integer.valueOf makes this remove by value. With ids [5, 9], remove(9) as an int
			// would mean index 9 instead.
			editItemsList.remove(Integer.valueOf(contentTaskId));
			if (editItemsList.size() == 0) {
				// Ending the mode runs onDestroyActionMode, which clears the selection and
				// redraws.
				actionMode.finish();
			} else {
				actionMode.setTitle("(" + editItemsList.size() + ")");
			}
		}
	}

	private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The menu is rebuilt from menu_delete, and each icon is tinted with the flavor's nav
			// tint color.
			menu.clear();
			MenuInflater inflater = new MenuInflater(fragment.getContext());
			inflater.inflate(R.menu.menu_delete, menu);

			int size = menu.size();
			for (int i = 0; i < size; i++) {
				MenuItem item = menu.getItem(i);
				Drawable drawable = item.getIcon();

				drawable.setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
			}

			actionMode = mode;
			// Shows how many tasks are selected, for example "(1)" right after the first
			// selection.
			actionMode.setTitle("(" + editItemsList.size() + ")");

			// Tint the action mode bar through its private context view
			try {
				// Any failure here is swallowed, leaving the bar with its default colors while the
				// mode still opens.
				StandaloneActionMode sac = (StandaloneActionMode) actionMode;
				Field mViewField = StandaloneActionMode.class.getDeclaredField("mContextView");
				mViewField.setAccessible(true);
				// The title is taken as the first child of the first child of this context view.
				Object mContextView = mViewField.get(sac);

				((View) mContextView).setBackground(new ColorDrawable(ContextInfo.getInstance().getFlavorManager().getNavBgColor()));

				AppCompatTextView titleTextView = (AppCompatTextView) ((LinearLayout) ((ViewGroup) mContextView).getChildAt(0)).getChildAt(0);
				titleTextView.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
			} catch (Throwable e) {
			}

			// Waits 250 ms and skips the work if the fragment has lost its activity by then. The
			// close button is looked up by the platform id first, then by the app's own id, and is
			// tinted only if it is an ImageView.
			new Handler().postDelayed(() -> {
				if (fragment.getActivity() == null) {
					return;
				}
				int id = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
				View view = fragment.getActivity().findViewById(id);

				if (view == null) {
					view = fragment.getActivity().findViewById(R.id.action_mode_close_button);
				}

				if (view != null && view instanceof ImageView) {
					ImageView iv = (ImageView) view;
					iv.setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
				}
			}, 250);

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
				// The selection is copied before finish, because onDestroyActionMode clears
				// editItemsList.
				toRemoveItemsList = new ArrayList<>(editItemsList);
				actionMode.finish();
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
			// Clearing the selection and redrawing takes the rows out of edit mode and lets bind
			// handle any ids waiting in toRemoveItemsList.
			editItemsList.clear();
			notifyDataSetChanged();
		}
	};

	class ContentsViewHolder extends RecyclerView.ViewHolder {

		public ContentsViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Every row shows edit mode while at least one task is selected, and each row reports long
		 * presses back to this adapter.
		 */
		public void bind(ContentTask content, List<Content> contentPrerequisites) {
			((BaseListItemView) itemView).setPrimaryColor(primaryColor);
			((BaseListItemView) itemView).setSecondaryColor(secondaryColor);
			((BaseListItemView) itemView).setTertiaryColor(tertiaryColor);
			((BaseListItemView) itemView).setOnEditMode(editItemsList.size() > 0);
			((BaseListItemView) itemView).setContent(content, null, contentPrerequisites);
			((BaseListItemView) itemView).setEditModeListener(ContentRecyclerAdapter.this);

			if (itemView instanceof ContentItemView) {
				// Each marked id is removed once it is handled, so onContentRemove runs a single
				// time per task. The (Integer) cast selects remove by value.
				if (toRemoveItemsList.contains(content.getId())) {
					((ContentItemView) itemView).onContentRemove(content);
					toRemoveItemsList.remove((Integer) content.getId());
				}
			}
		}
	}
}
