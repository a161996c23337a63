/*
 * Declares storage operations on content records keyed by content id or task id. It covers
 * lookups, updates to progress, checkpoint, spine position, attempts, finish date and status, sync
 * tracking through getContentsToSync and setSynced, and deletion and expiry handling.
 */
package com.draroren.content.base.interfaces;

import com.draroren.content.base.base.BaseAttempts;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.Points;

import java.util.Date;
import java.util.List;

import rx.Observable;

public interface ContentInterface<T extends Content, A extends BaseAttempts, Task extends ContentTask> {
    void setContents(List<Content> contents);

    Observable<Content> getContentObservable(int contentId);

    Content getContentById(int contentId);

    Content getContentByTaskId(int taskId);

    Content getContentTaskByContentId(int contentId);

    /**
     * Progress is an int; Content.isFinished treats any value of 100 or more as finished.
     */
    void updateProgress(int contentId, int progress, List<Points> points);

    /**
     * updateResumeTime is a long, matching the long lastUpdate field that Content carries.
     */
    void updateCheckpoint(int contentId, int checkpoint, long updateResumeTime);

    void updateLastUpdate(int contentId, long updateResumeTime);

    void updateSpineProgress(int contentId, int currentSpine, float spineProgress);

    void updateFinishDate(int contentId, Date finishDate);

    void updateAttempts(int contentId, A attempts);

    List<Content> getContentsToSync();

    void clearDatabase();

    void setSynced();

    void updateStatus(int taskId, int status);

    boolean deleteContent(Content content, boolean force);

    void setAllExpired(Date oldestFinishDate);

    void checkForExpiredContents();

    List<Content> getContentsFromSection(int sectionId);
}
