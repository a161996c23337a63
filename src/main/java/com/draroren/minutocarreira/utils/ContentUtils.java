/*
 * Decides what opening a content or a task should launch. getIntent returns nothing after a
 * prerequisite or expiry toast; otherwise it picks the content's player intent, the details screen
 * for an unfinished task, or the finish screen when progress is exactly 100. onContentClick and
 * onContentClickForResult start that intent with the given transition or a basic one. Opening
 * details or content logs a CONTENT_OPEN analytics event. Other helpers count leaf items in nested
 * groups, show download status through a background-then-UI-thread hop, and decide whether a task
 * counts as a course.
 */
package com.draroren.minutocarreira.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityOptionsCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentGroup;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.Points;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.contentaudio.ContentAudio;
import com.draroren.contextcontents.model.converter.UserPointsConverter;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.finishcontent.FinishCourseActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.contentdetails.ContentDetailsActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentUtils {

    /**
     * Nothing starts when getIntent returns null, which covers the toast cases, a renderer with no
     * intent and any swallowed exception.
     */
    public static void onContentClick(Context context, Content content, ContentTask contentTask,
                                      List<Content> prerequisitesList, String transitionName, ActivityOptionsCompat transition) {

        Intent intent = getIntent(context, content, contentTask, prerequisitesList, transitionName);
        if (intent != null) {
            // Falls back to basic options, so toBundle always has an options object to call.
            ActivityOptionsCompat options = transition != null ? transition : ActivityOptionsCompat.makeBasic();
            context.startActivity(intent, options.toBundle());
        }
    }

    public static void onContentClickForResult(Activity activity, Content content, ContentTask contentTask,
                                               List<Content> prerequisitesList, String transitionName,
                                               ActivityOptionsCompat transition, int requestCode) {

        Intent intent = getIntent(activity, content, contentTask, prerequisitesList, transitionName);
        if (intent != null) {
            ActivityOptionsCompat options = transition != null ? transition : ActivityOptionsCompat.makeBasic();
            activity.startActivityForResult(intent, requestCode, options.toBundle());
        }
    }

    /**
     * Checks run in a fixed order: prerequisites block first, then expiry, then the routing on
     * content. Any exception, such as a null contentTask when content is null, is swallowed and
     * null is returned.
     */
    public static Intent getIntent(Context context, Content content, ContentTask contentTask,
                                   List<Content> prerequisitesList, String transitionName) {
        try {
            if (prerequisitesList != null && !prerequisitesList.isEmpty()) {
                Toast.makeText(context, R.string.content_has_prerequisites, Toast.LENGTH_SHORT).show();
            } else if (contentTask != null && contentTask.getExpirationDate() != null
                    && contentTask.getExpirationDate().before(new Date())) {

                // Expired only when the expiration date is strictly before the current time. A
                // task with no date never expires here.
                Toast.makeText(context, R.string.content_expired, Toast.LENGTH_SHORT).show();
            } else if (content == null) {
                // With no content given, the task's first content still to do is opened. If none
                // is left, the task's progress chooses between the finish screen and the details
                // screen.
                Content contentToDo = getContentToDo(contentTask);
                if (contentToDo != null) {
                    return getContentIntent(context, contentToDo, contentTask);
                } else {
                    // Progress must equal exactly 100 for the finish screen; for example, 99 opens
                    // details.
                    return contentTask.getProgress() == 100 ? getFinishTaskGet(context, contentTask) :
                            getDetailsIntent(context, contentTask, transitionName);
                }
            } else if (content instanceof ContentTask) {
                // Content that is itself a ContentTask is routed by the contentTask argument's
                // progress, the same way as a task with nothing left to do.
                return contentTask.getProgress() == 100 ? getFinishTaskGet(context, contentTask) :
                        getDetailsIntent(context, contentTask, transitionName);
            } else {
                // Plain content opens through its renderer with the task as context.
                return getContentIntent(context, content, contentTask);
            }
        } catch (Exception ignored) {
        }
        // Reached after a toast or a swallowed exception.
        return null;
    }

    private static Content getContentToDo(ContentTask contentTask) {
        return contentTask.getFirstContentToDo();
    }

    /**
     * A JSONException while building the event only skips tracking; the intent is still built.
     */
    public static Intent getDetailsIntent(Context context, ContentTask contentTask, String transitionName) {
        try {
            JSONObject eventData = new JSONObject()
                    .put("idTaskReference", contentTask.getTaskId());

            ContextInfo.getInstance().getEventsManager()
                    .trackEvent(EventUtils.EVENT_ANALYTICS_OPEN_CONTENT, eventData);

        } catch (JSONException ignored) {
        }

        Intent intent = new Intent(context, ContentDetailsActivity.class);
        // The extra carries getId(), while the analytics payload uses getTaskId().
        intent.putExtra("contentTaskId", contentTask.getId());
        intent.putExtra("transitionName", transitionName);

        return intent;
    }

    private static Intent getContentIntent(Context context, Content content, ContentTask contentTask) {
        try {

            JSONObject eventData = new JSONObject()
                    .put("idTaskReference", contentTask.getTaskId());

            ContextInfo.getInstance().getEventsManager()
                    .trackEvent(EventUtils.EVENT_ANALYTICS_OPEN_CONTENT, eventData);
        } catch (JSONException ignored) {
        }

        // The renderer may return null, in which case no extra is added and callers start nothing.
        Intent intent = content.getRenderer(context, contentTask);
        if (intent != null) {
            intent.putExtra("shouldUseCheckPoint", true);
        }
        return intent;
    }

    /**
     * Copies the converter's result into an array; a null result gives an empty array.
     */
    private static Points[] getTaskPoints(ContentTask contentTask) {
        List<Points> container = new ArrayList<>();
        List<Points> result = UserPointsConverter.toPointsList(contentTask);

        if (result != null) {
            container.addAll(result);
        }
        return container.toArray(new Points[container.size()]);
    }

    /**
     * Counts only leaves, recursing into nested groups; a null group or list counts 0. Example:
     * [A, group[B, C], D] gives 1 + 2 + 1 = 4.
     */
    public static int countItems(ContentGroup contentGroup) {
        int counter = 0;
        if (contentGroup != null && contentGroup.getContentList() != null) {
            List<Content> contentArrayList = contentGroup.getContentList();
            for (Content currentContent : contentArrayList) {
                if (currentContent instanceof ContentGroup) {
                    counter += countItems((ContentGroup) currentContent);
                } else {
                    counter++;
                }
            }
        }
        return counter;
    }

    /**
     * Download state and item scans run on the background executor. Every view change is posted to
     * the UI thread with no delay.
     */
    public static void handleDownloadInfo(final Context context, final ContentTask contentTask, final View downloadSection,
                                          final ImageView coverImageView, final int progress, final ProgressBar progressBar,
                                          final AppCompatTextView progressText) {
        BackgroundExecutor.execute(() -> {

            boolean isTaskDownloadActive = ContextInfo.getInstance().getDownloadManager()
                    .isTaskDownloadActive(contentTask);
            boolean isTaskDownloadInProgress = ContextInfo.getInstance().getDownloadManager()
                    .isTaskDownloadInProgress(contentTask);
            List<Content> allTaskItems = ContentTask.getItems(contentTask);
            String itemDownloadProgress;
            // With several items, an item counts as downloaded when it has disk size and is not
            // downloading. The shown item number is that count plus one. Example: 3 items with 1
            // downloaded gives the arguments 2 and 3.
            if (allTaskItems.size() > 1) {
                int downloadedItems = 0;
                for (Content item : allTaskItems) {
                    boolean isDownloadInProgress = ContextInfo.getInstance().getDownloadManager()
                            .isDownloadInProgress(item);
                    if (item.getDiskSize() > 0 && !isDownloadInProgress) {
                        downloadedItems++;
                    }
                }

                itemDownloadProgress = context.getString(R.string.item_download_in_progress_multiple,
                        downloadedItems + 1, allTaskItems.size());
            } else {
                // A single item gets the generic in-progress text with no count.
                itemDownloadProgress = context.getString(R.string.item_download_in_progress);
            }

            // An active task is either downloading now, which shows the text and bar, or queued,
            // which hides the bar and shows its queue position out of the queue size.
            if (isTaskDownloadActive) {
                // Index and size are read here on the background thread and captured as finals for
                // the UI task.
                final int downloadIndex = ContextInfo.getInstance().getDownloadManager().getTaskDownloadIndex(contentTask);
                final int downloadSize = ContextInfo.getInstance().getDownloadManager().getTaskDownloadSize();
                final String finalItemDownloadProgress = itemDownloadProgress;
                UiThreadExecutor.runTask("", () -> {
                    downloadSection.setVisibility(View.VISIBLE);
                    if (isTaskDownloadInProgress) {
                        progressText.setText(finalItemDownloadProgress);
                        // A negative progress leaves the bar's current value unchanged.
                        if (progress >= 0) {
                            progressBar.setProgress(progress);
                        }
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        progressText.setText(context.getString(R.string.item_download_queue,
                                downloadIndex, downloadSize));
                    }
                }, 0);
            } else {
                UiThreadExecutor.runTask("", () -> downloadSection.setVisibility(View.GONE), 0);

                // The cover turns grayscale only when the task has contents, has exactly one item,
                // that item is not on disk, and it is not audio. The size check comes before
                // get(0), so get(0) cannot go out of range.
                final boolean applyFilter = contentTask.getContentList() != null && !contentTask.getContentList().isEmpty() &&
                        (allTaskItems.size() == 1 && allTaskItems.get(0).getDiskSize() == 0) &&
                        (!(allTaskItems.get(0) instanceof ContentAudio));

                UiThreadExecutor.runTask("", () -> {
                    if (applyFilter) {
                        ColorUtils.applyBlackAndWhiteFilter(coverImageView);
                    } else {
                        // Clears any filter set earlier on this view, so a downloaded item shows
                        // in color again.
                        coverImageView.clearColorFilter();
                    }
                }, 0);
            }
        });
    }

    /**
     * A course has more than one item left to do, and its first item's type is not AUDIO in any
     * letter case. Example: two items starting with "video" gives true, while one item gives
     * false. Any exception gives false.
     */
    public static boolean isCourse(ContentTask courseTask) {
        boolean result = false;
        try {
            List<Content> allTaskItems = ContentTask.getContentsToDo(courseTask);
            if (allTaskItems.size() > 1 && !allTaskItems.get(0).getType().toUpperCase().equals("AUDIO")) {
                result = true;
            }
        } catch (Exception ignored) {

        }

        return result;
    }

    /**
     * Gathers what the finish screen shows: points, name, score, type and progress. The
     * certificate hash is derived from the current user's token, and the certificate color is the
     * flavor's secondary color.
     */
    public static Intent getFinishTaskGet(Context context, ContentTask contentTask) {

        Intent intent = new Intent(context, FinishCourseActivity.class);
        intent.putExtra("contentId", contentTask.getId());
        intent.putExtra("pointsList", getTaskPoints(contentTask));
        intent.putExtra("name", contentTask.getName());
        intent.putExtra("hasScore", contentTask.hasScore());
        intent.putExtra("userScore", contentTask.getScore());
        intent.putExtra("certificateHash", contentTask.getCertificateHash(ContextInfo.getInstance()
                .getUserManager().getUser().getToken()));
        intent.putExtra("type", contentTask.getType());
        intent.putExtra("certificateColor", ContextInfo.getInstance().getFlavorManager().getSecondaryColor());
        intent.putExtra("progress", contentTask.getProgress());

        return intent;
    }
}
