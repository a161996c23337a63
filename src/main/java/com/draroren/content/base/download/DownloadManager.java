package com.draroren.content.base.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.R;
import com.draroren.content.base.base.BaseUser;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.repository.Repository;
import com.draroren.content.base.service.DownloadNotificationService;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.content.base.values.SHOW_PUSH_NOTIFICATION;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The app's download queue: contents of tasks, single contents a player is waiting for, the
 * flavor's assets and single files (certificates). One file is downloaded at a time, highest
 * priority first, through ImprovedDownloadManager; every step is published as a DownloadEvent.
 * The address of a content's file is asked from the server (getUrl) just before it is downloaded.
 * Queued contents are kept in DownloadPreferences, so startDownload resumes them after a restart.
 * <p>
 * Events carry the content id (ASSETS_CONTENT_ID / ITEM_CONTENT_ID for assets and single files)
 * and the content id of the task the content was queued for (0 when none).
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * A content a player is waiting for.
     */
    private static final int PRIORITY_NOW = 3;
    /**
     * Assets and single files.
     */
    private static final int PRIORITY_FILE = 2;
    /**
     * Contents of a task the user asked to download.
     */
    private static final int PRIORITY_TASK = 1;
    /**
     * Contents downloaded ahead of the one being played.
     */
    private static final int PRIORITY_AHEAD = 0;

    /**
     * Volatile so that the unlocked first check in getInstance never sees a half-built instance.
     */
    private static volatile DownloadManager instance;

    private final Context context;
    private final DownloadPreferences preferences;
    /**
     * Serialized because events are published from caller threads, the background executor and the
     * downloader's callbacks, possibly at the same time.
     */
    private final Subject<DownloadEvent, DownloadEvent> publisher = PublishSubject.<DownloadEvent>create().toSerialized();

    /**
     * Waiting items, highest priority first and, within a priority, in the order they were added.
     * Guarded by this.
     */
    private final LinkedList<DownloadItem> queue = new LinkedList<>();
    /**
     * The item being downloaded (or whose address is being asked for), or null. Guarded by this.
     */
    private DownloadItem current;
    /**
     * Starts at -1 so that the first report for an item is published, even when it is 0.
     * processQueue resets it for each item.
     */
    private int lastProgress = -1;
    private ImprovedDownloadManager downloader;

    private DownloadManager(Context context) {
        // The application context is kept because this singleton lives as long as the process and
        // must not hold an activity.
        this.context = context.getApplicationContext();
        this.preferences = new DownloadPreferences(this.context);
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    //--------------------------------------------------------------------------------
    // Settings

    public void setItemsToDownloadAhead(int items) {
        preferences.itemsToDownloadAhead().put(items);
    }

    public void setItemsToDownloadAheadUsing3G(int items) {
        preferences.itemsToDownloadAheadUsing3G().put(items);
    }

    /**
     * Whether queued contents are downloaded over mobile data; a content a player waits for always
     * is.
     */
    public void setShouldDownloadUsing3G(boolean shouldDownloadUsing3G) {
        preferences.shouldDownloadUsing3G().put(shouldDownloadUsing3G);
    }

    /**
     * ALL shows the download notification (a foreground service) while downloading; NONE shows
     * none.
     */
    public void setShowPushNotifications(SHOW_PUSH_NOTIFICATION showPushNotifications) {
        // A null choice is stored as ordinal 0. showNotification maps the stored ordinal back and
        // treats an out-of-range value as not ALL.
        preferences.showPushNotifications().put(showPushNotifications == null ? 0 : showPushNotifications.ordinal());
    }

    //--------------------------------------------------------------------------------
    // Events

    public Observable<DownloadEvent> getDownloadEventPublisher() {
        return publisher;
    }

    /**
     * The address a content's file can be downloaded or streamed from, asked from the server for
     * the signed-in user.
     */
    public Observable<String> getUrl(int contentId) {
        BaseUser user = ContextInfo.getInstance().getUserManager().getUser();
        if (user == null || user.getToken() == null) {
            return Observable.error(new IllegalStateException("No signed-in user"));
        }
        return Repository.with().forBase()
                .getUrl(user.getToken(), contentId, ContextInfo.getInstance().getAppDevice())
                .map(contentUrl -> {
                    // Thrown inside map, this reaches subscribers as onError, so processQueue ends
                    // the item through onItemError.
                    if (contentUrl == null || TextUtils.isEmpty(contentUrl.getUrl())) {
                        throw new IllegalStateException("No download address for content " + contentId);
                    }
                    return contentUrl.getUrl();
                });
    }

    //--------------------------------------------------------------------------------
    // Adding

    /**
     * Queues the flavor's assets archive; it is unzipped into the assets folder once downloaded.
     */
    public void addAsset(String url) {
        if (TextUtils.isEmpty(url)) return;
        enqueue(new DownloadItem(url, PRIORITY_FILE, true));
        processQueue();
    }

    /**
     * Queues a single file, saved as it is in the assets folder under the name the URL ends with.
     */
    public void addItem(String url) {
        if (TextUtils.isEmpty(url)) return;
        enqueue(new DownloadItem(url, PRIORITY_FILE, false));
        processQueue();
    }

    /**
     * Queues every content of the task that has a file, is not on disk yet and that the user may
     * open.
     */
    public void addItem(ContentTask contentTask) {
        if (contentTask == null) return;
        for (Content content : ContentTask.getItems(contentTask)) {
            if (needsDownload(content) && canOpen(content)) {
                // The cast holds because needsDownload accepts only a ContentDownloadable.
                enqueue(newItem((ContentDownloadable) content, PRIORITY_TASK, contentTask.getId()));
            }
        }
        saveQueue();
        processQueue();
    }

    /**
     * Downloads the content at once, ahead of everything queued (a download of something else is
     * put back in the queue), then queues the next contents of the task as set by
     * setItemsToDownloadAhead (or ...Using3G on mobile data).
     */
    public void addItemAndStart(Content content, ContentTask contentTask) {
        int contentTaskId = contentTask == null ? 0 : contentTask.getId();
        if (needsDownload(content)) {
            DownloadItem item = newItem((ContentDownloadable) content, PRIORITY_NOW, contentTaskId);
            synchronized (this) {
                // An equal item that is already queued is dropped first, so the content is never
                // queued twice.
                queue.remove(item);
                // When the same content is already running, it is left alone and nothing is added.
                // Otherwise the running item goes back to the front and this one goes in front of
                // it. For example, with A running and queue [B], asking for C gives [C, A, B].
                if (current != null && !current.equals(item)) {
                    stopCurrent(true);
                }
                if (current == null) {
                    queue.addFirst(item);
                }
            }
        }
        if (contentTask != null) {
            int ahead = isUsingMobileData()
                    ? preferences.itemsToDownloadAheadUsing3G().get()
                    : preferences.itemsToDownloadAhead().get();
            List<Content> contents = ContentTask.getContentsToDo(contentTask);
            // indexOf is -1 when the content is not among those to do, so the loop then starts at
            // the first one. Skipped contents still use up the ahead count: with ahead 2 and index
            // 3, only 4 and 5 are looked at.
            int index = contents.indexOf(content);
            for (int i = index + 1; i < contents.size() && ahead > 0; i++, ahead--) {
                Content next = contents.get(i);
                if (needsDownload(next) && canOpen(next)) {
                    enqueue(newItem((ContentDownloadable) next, PRIORITY_AHEAD, contentTaskId));
                }
            }
        }
        saveQueue();
        processQueue();
    }

    //--------------------------------------------------------------------------------
    // Removing

    /**
     * Drops the task's contents from the queue and stops the one being downloaded, if any.
     */
    public void removeItem(ContentTask contentTask) {
        if (contentTask == null) return;
        boolean stopped;
        synchronized (this) {
            removeQueued(contentTask.getId());
            // Only a running content that was queued for this task is stopped, and its partial
            // file is deleted.
            stopped = current != null && current.getContentTaskId() == contentTask.getId();
            if (stopped) {
                stopCurrent(false);
            }
        }
        saveQueue();
        // Lets the lists showing the task refresh their download state.
        publisher.onNext(new DownloadEvent(contentTask.getId(), 0, false, contentTask.getId()));
        // Only a stop frees the downloader; otherwise whatever was running keeps running.
        if (stopped) {
            processQueue();
        }
    }

    public void removeItem(List<ContentTask> contentTasks) {
        if (contentTasks == null) return;
        for (ContentTask contentTask : contentTasks) {
            removeItem(contentTask);
        }
    }

    /**
     * Stops and drops the download of one content (as when the user leaves the loading screen).
     */
    public void cancelDownload(Content content) {
        if (content == null) return;
        DownloadItem cancelled = null;
        synchronized (this) {
            Iterator<DownloadItem> iterator = queue.iterator();
            while (iterator.hasNext()) {
                DownloadItem item = iterator.next();
                // Every queued copy of the content is removed, whatever task it was queued for.
                if (item.getContentId() == content.getId()) {
                    iterator.remove();
                }
            }
            if (current != null && current.getContentId() == content.getId()) {
                cancelled = current;
                stopCurrent(false);
            }
        }
        saveQueue();
        // Events are published after the lock is released, so listeners never run while holding
        // it.
        if (cancelled != null) {
            publisher.onNext(new DownloadEvent(cancelled.getContentId(),
                    new DownloadErrorException(false, false, true), cancelled.getContentTaskId()));
            processQueue();
        }
    }

    /**
     * Stops everything and empties the queue (the notification's cancel action).
     */
    public void cancelAllDownload() {
        DownloadItem cancelled;
        synchronized (this) {
            queue.clear();
            cancelled = current;
            if (current != null) {
                stopCurrent(false);
            }
            if (downloader != null) {
                downloader.cancelAll();
            }
        }
        saveQueue();
        stopNotification();
        // The ids are 0 when nothing was running; the event is sent either way.
        publisher.onNext(new DownloadEvent(cancelled == null ? 0 : cancelled.getContentId(),
                new DownloadErrorException(false, false, true),
                cancelled == null ? 0 : cancelled.getContentTaskId()));
    }

    /**
     * Forgets every download, as on logout; files are deleted by the file manager.
     */
    public void clearDatabase() {
        synchronized (this) {
            queue.clear();
            if (current != null) {
                stopCurrent(false);
            }
        }
        // Stored empty, so the next startDownload restores nothing.
        preferences.itemsToDownload().put("");
        stopNotification();
    }

    //--------------------------------------------------------------------------------
    // Starting

    /**
     * Resumes the contents that were queued when the app last ran.
     */
    public void startDownload() {
        // Read outside the lock, since it looks contents up and checks files on disk.
        List<DownloadItem> restored = loadQueue();
        synchronized (this) {
            for (DownloadItem item : restored) {
                // Skips items that are already queued or running, so calling this twice never
                // queues anything twice.
                if (!queue.contains(item) && (current == null || !current.equals(item))) {
                    insertByPriority(item);
                }
            }
        }
        if (!restored.isEmpty() && ContextInfo.getInstance() != null
                && ContextInfo.getInstance().getBaseManager() != null) {
            ContextInfo.getInstance().getBaseManager().onDownloadResumeWhenAppReopen();
        }
        processQueue();
    }

    /**
     * Starts over after the user changed: download addresses are tied to the user's token, so the
     * running download is put back in the queue and every address is asked again.
     */
    public void restartDownload() {
        synchronized (this) {
            // Stopped before the loop so that the requeued item's address is cleared along with
            // the rest. Assets and single files keep theirs, because their address is the one
            // handed in.
            if (current != null) {
                stopCurrent(true);
            }
            for (DownloadItem item : queue) {
                if (isContentItem(item)) {
                    item.setUrl(null);
                }
            }
        }
        processQueue();
    }

    //--------------------------------------------------------------------------------
    // State

    /**
     * Whether anything is being downloaded or waits in the queue.
     */
    public synchronized boolean isDownloading() {
        return current != null || !queue.isEmpty();
    }

    /**
     * Whether the content is being downloaded or waits in the queue; for a task, also whether any
     * of its contents does.
     */
    public synchronized boolean isDownloadActive(Content content) {
        if (content == null) return false;
        for (DownloadItem item : pending()) {
            // A task is itself a Content, so its id matches the task id of the items queued for
            // it.
            if (item.getContentId() == content.getId() || item.getContentTaskId() == content.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the content is being downloaded or waits in the queue.
     */
    public synchronized boolean isDownloadInProgress(Content content) {
        if (content == null) return false;
        for (DownloadItem item : pending()) {
            if (item.getContentId() == content.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a content queued for the task is being downloaded or waits in the queue.
     */
    public synchronized boolean isTaskDownloadActive(ContentTask contentTask) {
        if (contentTask == null) return false;
        for (DownloadItem item : pending()) {
            if (item.getContentTaskId() == contentTask.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the content being downloaded right now was queued for the task.
     */
    public synchronized boolean isTaskDownloadInProgress(ContentTask contentTask) {
        return contentTask != null && current != null && current.getContentTaskId() == contentTask.getId();
    }

    /**
     * Position (from 1) of the task among the tasks with downloads pending, in download order; 0
     * when it has none.
     */
    public synchronized int getTaskDownloadIndex(ContentTask contentTask) {
        if (contentTask == null) return 0;
        // indexOf gives -1 for a task with nothing pending, so this returns 0.
        return pendingTaskIds().indexOf(contentTask.getId()) + 1;
    }

    /**
     * How many tasks have downloads pending.
     */
    public synchronized int getTaskDownloadSize() {
        return pendingTaskIds().size();
    }

    /**
     * 0 when none of the task's files is on disk or pending, 2 when all of them are on disk, 1 in
     * between.
     */
    public int getDownloadStatus(ContentTask contentTask) {
        if (contentTask == null) return 0;
        int total = 0;
        int downloaded = 0;
        for (Content content : ContentTask.getItems(contentTask)) {
            if (content instanceof ContentDownloadable) {
                total++;
                // A file that is still being written is on disk but is not counted as downloaded
                // yet.
                if (isOnDisk((ContentDownloadable) content) && !isDownloadInProgress(content)) {
                    downloaded++;
                }
            }
        }
        // The total > 0 check keeps a task with no downloadable contents from reading as fully
        // downloaded.
        if (total > 0 && downloaded == total) return 2;
        if (downloaded > 0 || isTaskDownloadActive(contentTask)) return 1;
        return 0;
    }

    /**
     * Whether every content of the task has a file to download and may be opened by the user.
     */
    public boolean isAllContentAvailable(ContentTask contentTask) {
        if (contentTask == null) return false;
        List<Content> items = ContentTask.getItems(contentTask);
        if (items.isEmpty()) return false;
        for (Content content : items) {
            if (!(content instanceof ContentDownloadable) || !canOpen(content)) {
                return false;
            }
        }
        return true;
    }

    //--------------------------------------------------------------------------------
    // Queue processing

    /**
     * Starts the next item unless one is running. Queued contents wait while there is no network,
     * or while on mobile data when that is not allowed (except a content a player waits for).
     */
    private void processQueue() {
        final DownloadItem next;
        synchronized (this) {
            // The notification is stopped only when nothing is running; an empty queue with a
            // running item keeps it.
            if (current != null || queue.isEmpty()) {
                if (current == null) {
                    stopNotification();
                }
                return;
            }
            // Without network, items stay queued until the next processQueue call.
            if (!AppUtils.isNetworkConnected(context)) {
                return;
            }
            DownloadItem first = queue.getFirst();
            // Only the head needs checking: the queue is sorted by priority, so if the head is
            // below PRIORITY_NOW, so is every other item.
            if (first.getPriority() < PRIORITY_NOW && isUsingMobileData()
                    && !preferences.shouldDownloadUsing3G().get()) {
                return;
            }
            next = queue.removeFirst();
            // current is set before the lock is released, so a concurrent call sees it and starts
            // nothing else.
            current = next;
            lastProgress = -1;
        }
        if (next.getUrl() != null) {
            start(next);
            return;
        }
        // The item may be stopped or replaced while its address is being asked for. In that case
        // both callbacks find it is no longer current and do nothing.
        getUrl(next.getContentId()).subscribe(url -> {
            synchronized (DownloadManager.this) {
                if (current != next) return;
                next.setUrl(url);
            }
            start(next);
        }, throwable -> onItemError(next, throwable));
    }

    private void start(final DownloadItem item) {
        final File file = item.getFile();
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        // The background notice is only for contents, and not for one a player waits for. findTask
        // may give null.
        if (isContentItem(item) && item.getPriority() < PRIORITY_NOW && ContextInfo.getInstance().getBaseManager() != null) {
            ContextInfo.getInstance().getBaseManager().onDownloadRunningBackground(
                    (ContentTask) findTask(item), findContent(item.getContentId()));
        }
        publisher.onNext(new DownloadEvent(item.getContentId(), 0, false, item.getContentTaskId()));
        BackgroundExecutor.execute(() -> {
            synchronized (DownloadManager.this) {
                // Checked under the lock, so an item stopped after this task was scheduled is
                // never handed to the downloader.
                if (current != item) return;
                int id = getDownloader().start(item.getUrl(), folder == null ? "" : folder.getAbsolutePath(), file.getName(),
                        item.getPriority(), new DownloadListener() {
                            @Override
                            public void onProgress(int progress) {
                                onItemProgress(item, progress);
                            }

                            @Override
                            public void onSuccess() {
                                // onItemDownloaded may unzip and delete files, so it runs on the
                                // background executor instead of inside the callback.
                                BackgroundExecutor.execute(() -> onItemDownloaded(item));
                            }

                            @Override
                            public void onError(Exception e) {
                                onItemError(item, e);
                            }
                        }, showNotification());
                item.setDownloadId(id);
            }
        });
    }

    private void onItemProgress(DownloadItem item, int progress) {
        synchronized (this) {
            // Repeated percentages are dropped, as are reports for an item that is no longer
            // current.
            if (current != item || progress == lastProgress) return;
            lastProgress = progress;
        }
        publisher.onNext(new DownloadEvent(item.getContentId(), progress, false, item.getContentTaskId()));
        updateNotification(item, progress);
    }

    private void onItemDownloaded(DownloadItem item) {
        synchronized (this) {
            // Checked again after unzipping, because the item can be cancelled while the unzip
            // runs.
            if (current != item) return;
        }
        if (item.isShouldUnzip()) {
            try {
                File target = new File(item.getUnzipPath());
                ContextInfo.getInstance().getFileManager().unzip(item.getFile(), target);
                ContextInfo.getInstance().getFileManager().deleteRecursive(item.getFile());
            } catch (Exception e) {
                // onItemError deletes the downloaded file as it would a partial one.
                onItemError(item, e);
                return;
            }
        }
        synchronized (this) {
            if (current != item) return;
            // Cleared before saveQueue, so a finished content is no longer stored to be resumed.
            current = null;
        }
        saveQueue();
        // Delivered on the main thread, as the downloader's completion is on a device: listeners
        // such as BottomCourseLayout update their views from it.
        UiThreadExecutor.runTask("", () -> publisher.onNext(new DownloadEvent(item.getContentId(), 100, true, item.getContentTaskId())), 0);
        processQueue();
    }

    private void onItemError(DownloadItem item, Throwable throwable) {
        synchronized (this) {
            if (current != item) return;
            current = null;
        }
        Log.e(TAG, "Download of " + item.getContentId() + " failed", throwable);
        // A partial file would be taken for the content.
        ContextInfo.getInstance().getFileManager().deleteRecursive(item.getFile());
        saveQueue();
        publisher.onNext(new DownloadEvent(item.getContentId(), throwable, item.getContentTaskId()));
        processQueue();
    }

    /**
     * Stops the current download; requeued puts it back at the front of the queue, otherwise its
     * partial file is deleted. Call holding this.
     */
    private void stopCurrent(boolean requeue) {
        // current is cleared before cancel, so late callbacks from the cancelled download find
        // their item is not current and are dropped.
        DownloadItem item = current;
        current = null;
        if (downloader != null) {
            downloader.cancel();
        }
        if (item == null) return;
        // Requeued at the front with its address kept, so it resumes first without asking the
        // server again, unless restartDownload clears the address.
        if (requeue) {
            queue.addFirst(item);
        } else if (ContextInfo.getInstance() != null && ContextInfo.getInstance().getFileManager() != null) {
            ContextInfo.getInstance().getFileManager().deleteRecursive(item.getFile());
        }
    }

    //--------------------------------------------------------------------------------
    // Notification

    private boolean showNotification() {
        int value = preferences.showPushNotifications().get();
        // A stored ordinal outside the enum's range means no notification is shown.
        return value >= 0 && value < SHOW_PUSH_NOTIFICATION.values.length
                && SHOW_PUSH_NOTIFICATION.values[value] == SHOW_PUSH_NOTIFICATION.ALL;
    }

    private void updateNotification(DownloadItem item, int progress) {
        // Nothing is posted unless the downloader has started; the same check gates
        // stopNotification.
        if (!showNotification() || downloader == null || !downloader.isStarted()) return;
        Content content = isContentItem(item) ? findContent(item.getContentId()) : null;
        String title = content != null && content.getName() != null
                ? content.getName() : context.getString(R.string.download_loading);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(DownloadNotificationHelper.DOWNLOAD_NOTIFICATION_ID,
                    DownloadNotificationHelper.createNotification(context, title,
                            context.getString(R.string.download_loading_description), progress, null));
        }
    }

    private void stopNotification() {
        if (downloader == null || !downloader.isStarted()) return;
        try {
            Intent intent = new Intent(context, DownloadNotificationService.class);
            intent.setAction(DownloadNotificationService.ACTION_STOP_FOREGROUND_SERVICE);
            context.startService(intent);
        } catch (Exception e) {
            Log.w(TAG, "Could not stop the download notification", e);
        }
    }

    //--------------------------------------------------------------------------------
    // Persistence of queued contents: "contentId:contentTaskId" pairs, comma separated

    private void saveQueue() {
        StringBuilder value = new StringBuilder();
        synchronized (this) {
            for (DownloadItem item : pending()) {
                // Assets and single files are not stored, so they are not resumed after a restart.
                if (!isContentItem(item)) continue;
                if (value.length() > 0) value.append(',');
                // For example, two contents are stored as "12:3,15:0"; a task id of 0 means no
                // task.
                value.append(item.getContentId()).append(':').append(item.getContentTaskId());
            }
        }
        preferences.itemsToDownload().put(value.toString());
    }

    private List<DownloadItem> loadQueue() {
        List<DownloadItem> items = new ArrayList<>();
        String value = preferences.itemsToDownload().get();
        if (TextUtils.isEmpty(value) || ContextInfo.getInstance() == null) return items;
        for (String entry : value.split(",")) {
            String[] ids = entry.split(":");
            try {
                int contentId = Integer.parseInt(ids[0].trim());
                // An entry without a task id gets 0. A blank or non-numeric entry throws
                // NumberFormatException and is skipped. Every restored item gets PRIORITY_TASK,
                // whatever priority it had before.
                int contentTaskId = ids.length > 1 ? Integer.parseInt(ids[1].trim()) : 0;
                Content content = findContent(contentId);
                // Contents that are no longer known, have no file or are already on disk are
                // dropped; null fails the instanceof test.
                if (needsDownload(content)) {
                    items.add(newItem((ContentDownloadable) content, PRIORITY_TASK, contentTaskId));
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, "Skipping stored download " + entry);
            }
        }
        return items;
    }

    //--------------------------------------------------------------------------------
    // Helpers

    private synchronized ImprovedDownloadManager getDownloader() {
        if (downloader == null) {
            downloader = new ImprovedDownloadManager(context);
        }
        return downloader;
    }

    private DownloadItem newItem(ContentDownloadable content, int priority, int contentTaskId) {
        return new DownloadItem(content.getId(), priority, content.getFilename(), contentTaskId);
    }

    private synchronized void enqueue(DownloadItem item) {
        // Not queued while the same item is running.
        if (current != null && current.equals(item)) return;
        int index = queue.indexOf(item);
        if (index >= 0) {
            // The higher priority wins. A queued AHEAD item that is asked for as TASK is moved up;
            // asked for as AHEAD again, it stays where it is.
            if (queue.get(index).getPriority() >= item.getPriority()) return;
            queue.remove(index);
        }
        insertByPriority(item);
    }

    private void insertByPriority(DownloadItem item) {
        int position = 0;
        for (DownloadItem queued : queue) {
            // The item goes after every item of the same or higher priority, which keeps FIFO
            // order within one priority. For example, inserting 1 into [3, 2, 1, 0] gives [3, 2,
            // 1, 1, 0].
            if (queued.getPriority() < item.getPriority()) break;
            position++;
        }
        queue.add(position, item);
    }

    /**
     * Call holding this.
     */
    private void removeQueued(int contentTaskId) {
        Iterator<DownloadItem> iterator = queue.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getContentTaskId() == contentTaskId) {
                iterator.remove();
            }
        }
    }

    /**
     * Call holding this. current comes first, so pendingTaskIds lists the running item's task
     * first.
     */
    private List<DownloadItem> pending() {
        List<DownloadItem> items = new ArrayList<>();
        if (current != null) items.add(current);
        items.addAll(queue);
        return items;
    }

    private List<Integer> pendingTaskIds() {
        List<Integer> ids = new ArrayList<>();
        for (DownloadItem item : pending()) {
            // A task id of 0 means the item belongs to no task.
            if (item.getContentTaskId() > 0 && !ids.contains(item.getContentTaskId())) {
                ids.add(item.getContentTaskId());
            }
        }
        return ids;
    }

    private static boolean isContentItem(DownloadItem item) {
        return item.getContentId() != DownloadItem.ASSETS_CONTENT_ID
                && item.getContentId() != DownloadItem.ITEM_CONTENT_ID;
    }

    private boolean needsDownload(Content content) {
        return content instanceof ContentDownloadable
                && !TextUtils.isEmpty(((ContentDownloadable) content).getFilename())
                && !isOnDisk((ContentDownloadable) content);
    }

    private boolean isOnDisk(ContentDownloadable content) {
        return ContextInfo.getInstance().getFileManager().isContentExists(content.getId(), content.getFilename());
    }

    private boolean canOpen(Content content) {
        ContextInfo contextInfo = ContextInfo.getInstance();
        // Without an in-app manager, every content may be opened.
        if (contextInfo.getInAppManager() == null) return true;
        return contextInfo.getInAppManager().canUserOpenContent(contextInfo.getUserManager().getUser(), content);
    }

    private Content findContent(int contentId) {
        try {
            // Any failure of the lookup counts as an unknown content.
            return ContextInfo.getInstance().getContentManager().getContentById(contentId);
        } catch (Exception e) {
            return null;
        }
    }

    private Content findTask(DownloadItem item) {
        Content task = item.getContentTaskId() > 0 ? findContent(item.getContentTaskId()) : null;
        return task instanceof ContentTask ? task : null;
    }

    private boolean isUsingMobileData() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Only an active, connected network of type TYPE_MOBILE counts as mobile data.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
