/*
 * Shows a list of contents taken from the key set of a content-to-prerequisites map, and picks one
 * of three row views for each item: group, mandatory, or optional. Every row is bound with the
 * adapter's three colours, the task, the content and its prerequisite list, plus a flag saying
 * whether it is the audio row currently playing. The three refresh overloads change this state in
 * different ways: one replaces all data, one updates per-content progress flags from download
 * events, and one moves the playing highlight from media events. Each overload notifies only the
 * rows it touched, except the full replacement, which redraws everything. Clicking a row that is
 * not playing opens its content; when the host is the audio activity, it first pauses playback and
 * later cancels the background audio notification.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contentdetails;

import android.content.Context;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.download.DownloadEvent;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.MediaEvent;
import com.draroren.contentaudio.ContentAudio;
import com.draroren.contentaudio.render.AudioContentActivity;
import com.draroren.contentaudio.service.BackgroundAudioService;
import com.draroren.minutocarreira.authenticated.sections.listing.BaseListItemView;
import com.draroren.minutocarreira.authenticated.sections.listing.contentdetails.values.CONTENT_DETAIL_TYPE;
import com.draroren.minutocarreira.utils.ContentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentDetailsRecyclerAdapter extends RecyclerView.Adapter<ContentDetailsRecyclerAdapter.DetailsViewHolder> {

    private final Context context;
    private final List<Content> contents;
    /**
     * Held by reference rather than copied, so refresh(Map, Map) clears and refills the caller's
     * own map. Row order is whatever order this map's key set iterates in.
     */
    private final Map<Content, List<Content>> contentPrerequisitesMap;
    /**
     * Per-content flag, set true once a download reports progress and false when it finishes or
     * fails. refresh(DownloadEvent) reads it back to avoid repeated row updates.
     */
    private final Map<Content, Boolean> progressMap;
    private final ContentTask contentTask;
    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;

    /**
     * Adapter position of the audio row shown as playing, or -1 when none is.
     */
    private int audioItemPlayingIndex = -1;

    public ContentDetailsRecyclerAdapter(Context context, ContentTask contentTask, Map<Content, List<Content>> contentPrerequisitesMap, Map<Content, Boolean> progressMap, int primaryColor, int secondaryColor, int tertiaryColor) {
        this.context = context;

        // Snapshot of the map's keys; positions in this list are the adapter positions used
        // everywhere else.
        this.contents = new ArrayList<>(contentPrerequisitesMap.keySet());
        this.contentPrerequisitesMap = contentPrerequisitesMap;
        this.progressMap = progressMap;
        this.contentTask = contentTask;

        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }

    @Override
    public DetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal returned by getItemViewType, so indexing the values array maps
        // it back to the enum constant.
        CONTENT_DETAIL_TYPE contentDetailType = CONTENT_DETAIL_TYPE.values[viewType];
        switch (contentDetailType) {
            case HEADER:
                return new DetailsViewHolder(new ContentDetailsHeaderItemView(context));
            case CONTENT:
                return new DetailsViewHolder(new ContentDetailsItemView(context));
            case OPTIONAL_CONTENT:
                return new DetailsViewHolder(new ContentDetailsSubItemView(context));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(DetailsViewHolder holder, int position) {
        // The playing flag is computed at bind time, so a row changes appearance only after it is
        // notified and rebound.
        holder.bind(contents.get(position), contentPrerequisitesMap.get(contents.get(position)), audioItemPlayingIndex == position);
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public int getItemViewType(int position) {
        //Turns each Content into specific type. Based on mandatory requirement and type being group
        if (contents.get(position).isGroup()) { //Case content is group
            return CONTENT_DETAIL_TYPE.HEADER.ordinal();
        } else if (contents.get(position).isMandatory()) { //Case content is mandatory and not group
            return CONTENT_DETAIL_TYPE.CONTENT.ordinal();
        } else { //Case content is optional and not group
            return CONTENT_DETAIL_TYPE.OPTIONAL_CONTENT.ordinal();
        }
    }

    public void refresh(Map<Content, List<Content>> updatedContentPrerequisites, Map<Content, Boolean> updatedProgressMap) {
        // The maps and list are final and shared, so they are emptied and refilled in place
        // instead of being reassigned.
        contentPrerequisitesMap.clear();
        contentPrerequisitesMap.putAll(updatedContentPrerequisites);

        progressMap.clear();
        progressMap.putAll(updatedProgressMap);

        contents.clear();
        // The list is rebuilt from the new keys before notifyDataSetChanged, so positions match
        // the new map.
        contents.addAll(new ArrayList<>(updatedContentPrerequisites.keySet()));
        notifyDataSetChanged();
    }

    public void refresh(DownloadEvent event) {
        if (contents == null) {
            return;
        }
        for (int i = 0; i < contents.size(); i++) {
            // Every row whose id matches is checked. A finished or failed download clears the
            // flag. Otherwise only the first positive progress sets it, so progress values 0, 5
            // and 30 cause a single row update, at 5.
            if (event.getContentId() == contents.get(i).getId()) {
                if (event.isFinished() || event.isHasError()) {
                    progressMap.put(contents.get(i), false);
                    notifyItemChanged(i);
                } else if (!progressMap.get(contents.get(i)) && event.getProgress() > 0) {
                    progressMap.put(contents.get(i), true);
                    notifyItemChanged(i);
                }
            }
        }
    }

    public void refresh(MediaEvent event) {
        if (contents == null) {
            return;
        }
        for (int i = 0; i < contents.size(); i++) {
            if (event.getContentId() == contents.get(i).getId()) {
                // The old index is kept so the row that was highlighted can be rebound without the
                // highlight.
                int previousItemPlayingIndex = audioItemPlayingIndex;
                if (event.isPlaying()) {
                    // If playing moves from row 2 to row 5, both rows are notified; a repeated
                    // event for row 5 changes nothing.
                    if (previousItemPlayingIndex != i) {
                        audioItemPlayingIndex = i;
                        notifyItemChanged(previousItemPlayingIndex);
                        notifyItemChanged(audioItemPlayingIndex);
                    }
                } else {
                    // The index is reset right after the notify call, but the rebind runs later,
                    // so the old row binds as not playing.
                    notifyItemChanged(previousItemPlayingIndex);
                    audioItemPlayingIndex = -1;
                }
                // Only the first row with a matching id is handled.
                break;
            }
        }
    }

    class DetailsViewHolder extends RecyclerView.ViewHolder {
        public DetailsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Each item view is cast to BaseListItemView, so every view created in onCreateViewHolder
         * must extend it.
         */
        public void bind(Content content, List<Content> prerequisites, boolean isAudioItemPlaying) {
            ((BaseListItemView) itemView).setPrimaryColor(primaryColor);
            ((BaseListItemView) itemView).setSecondaryColor(secondaryColor);
            ((BaseListItemView) itemView).setTertiaryColor(tertiaryColor);
            ((BaseListItemView) itemView).setContent(contentTask, content, prerequisites);
            // The playing animation is applied only to audio contents in content or optional rows;
            // header rows are left unchanged.
            if (isAudioItemPlaying && content instanceof ContentAudio) {
                if (itemView instanceof ContentDetailsItemView) {
                    ((ContentDetailsItemView) itemView).setPlaying();
                } else if (itemView instanceof ContentDetailsSubItemView) {
                    ((ContentDetailsSubItemView) itemView).setPlaying();
                }
            }

            // Marks the view selected while a finger is down, for press feedback; returning false
            // lets the click listener still fire.
            itemView.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        itemView.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        itemView.setSelected(false);
                        break;
                }
                return false;
            });

            itemView.setOnClickListener(v -> {
                // This uses the flag captured at bind time, so tapping the row already playing
                // does nothing.
                if (!isAudioItemPlaying) {
                    if (context instanceof AudioContentActivity) {
                        // Asks the activity's media controller to pause before another content is
                        // opened.
                        MediaControllerCompat.getMediaController((AudioContentActivity) context).getTransportControls().pause();
                        // The Handler uses the clicking thread's looper, and the notification is
                        // cancelled one second after the pause request.
                        new Handler().postDelayed(() -> {
                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());
                            notificationManagerCompat.cancel(BackgroundAudioService.NOTIFICATION_ID);
                        }, 1000);
                    }

                    // The last two arguments are passed as null.
                    ContentUtils.onContentClick(context, content, contentTask, prerequisites, null, null);
                }
            });
        }
    }
}
