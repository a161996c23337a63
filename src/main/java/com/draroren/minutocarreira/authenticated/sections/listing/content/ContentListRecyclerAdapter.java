/*
 * Adapter whose rows each show one header group of content tasks, redrawing rows as download
 * events arrive. refresh(DownloadEvent) runs off the UI thread, finds the row holding the event's
 * task and posts a redraw back to the UI thread. refresh(List) swaps in new groups. Both touch the
 * contents list under a lock on that list, and progressMap records which tasks already have a
 * download in progress.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.content;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.download.DownloadEvent;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.UiThreadExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentListRecyclerAdapter extends RecyclerView.Adapter<ContentListRecyclerAdapter.ContentsViewHolder> {

	private final int sectionId;
	private final List<ContentTaskWithHeader> contents;
	private final Fragment fragment;
	private final int primaryColor;
	private final int secondaryColor;
	private final int tertiaryColor;
	private final List<Integer> editItemsList;
	private List<Integer> toRemoveItemsList;
	private ActionMode actionMode;
	private Map<Integer, Boolean> progressMap;

	public ContentListRecyclerAdapter(Fragment fragment, List<ContentTaskWithHeader> contents, int primaryColor, int secondaryColor, int tertiaryColor, int sectionId) {
		this.fragment = fragment;
		// The caller's list is kept, not copied, and refresh(List) later clears and refills it.
		this.contents = contents;
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
		this.tertiaryColor = tertiaryColor;
		this.editItemsList = new ArrayList<>();
		this.toRemoveItemsList = new ArrayList<>();
		this.sectionId = sectionId;

		// A concurrent map is used because download events write to it from the background
		// executor.
		this.progressMap = new ConcurrentHashMap<>();
	}

	@Override
	public ContentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ContentsViewHolder(new ContentTaskWithHeaderListView(fragment.getContext()));
	}

	@Override
	public void onBindViewHolder(ContentsViewHolder holder, int position) {
		ContentTaskWithHeader contentTaskWithHeader = contents.get(position);
		// bind casts the row to ContentBaseRowView, so the rows created above must be of that
		// type.
		holder.bind(contentTaskWithHeader, fragment);
	}

	@Override
	public int getItemCount() {
		return contents.size();
	}

	class ContentsViewHolder extends RecyclerView.ViewHolder {

		public ContentsViewHolder(View itemView) {
			super(itemView);
		}

		public void bind(ContentTaskWithHeader contentTaskWithHeader, Fragment fragment) {
			((ContentBaseRowView) itemView).setPrimaryColor(primaryColor);
			((ContentBaseRowView) itemView).setSecondaryColor(secondaryColor);
			((ContentBaseRowView) itemView).setTertiaryColor(tertiaryColor);
			((ContentBaseRowView) itemView).setItem(contentTaskWithHeader, fragment, sectionId);
		}
	}

	public void refresh(DownloadEvent status) {
		BackgroundExecutor.execute(() -> {
			if (progressMap == null) {
				return;
			}

			int contentsIndex = getContentsIndex(status.getContentTaskId());

			// A finished or failed download is marked not running and every row is redrawn. The
			// redraw is skipped once the fragment is detached.
			if (status.isFinished() || status.isHasError()) {
				progressMap.put(status.getContentTaskId(), false);
				UiThreadExecutor.runTask("", () -> {
					if (fragment.isAdded()) {
						notifyDataSetChanged();
					}
				}, 0L);
				return;
			}

			Boolean running = progressMap.get(status.getContentTaskId());
			// A row is redrawn only on the first progress event of a run, or on any event with
			// progress -1, which never marks the task running. For task 7 sending 10, 20 and 30:
			// 10 marks it running and redraws its row, 20 and 30 redraw nothing, and the finish
			// event clears the flag.
			if (running == null || !running || status.getProgress() == -1) {
				if (status.getProgress() != -1) {
					progressMap.put(status.getContentTaskId(), true);
				}
				int finalContentsIndex = contentsIndex;
				UiThreadExecutor.runTask("", () -> {
					if (fragment.isAdded()) {
						notifyItemChanged(finalContentsIndex);
					}
				}, 0L);
			}
		});
	}

	private int getContentsIndex(int contentTaskId) {
		if (contents != null) {
			// A Content built from the id is matched with contains, so the lookup rests on
			// Content's equality.
			Content content = new Content(contentTaskId);

			// When no group holds the task, or the list is null, row 0 is returned and redrawn.
			int contentsIndex = 0;
			synchronized (contents) {
				for (int i = 0; i < contents.size(); i++) {
					if (contents.get(i).getContentTaskList().contains(content)) {
						contentsIndex = i;
						break;
					}
				}
			}

			return contentsIndex;
		}

		return 0;
	}

	public void refresh(List<ContentTaskWithHeader> list) {
		// A fresh map drops the running flags, so the next progress event for each task redraws
		// its row again.
		this.progressMap = new ConcurrentHashMap<>();
		// Locked on the same list as getContentsIndex, so a lookup never sees the list half
		// refilled.
		synchronized (contents) {
			this.contents.clear();
			this.contents.addAll(list);
		}
		notifyDataSetChanged();
	}
}
