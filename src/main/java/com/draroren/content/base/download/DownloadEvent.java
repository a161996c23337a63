/*
 * Immutable notice about one content download, tagged with the task it belongs to. One constructor
 * builds a progress event and the other builds an error event.
 */
package com.draroren.content.base.download;

import lombok.Getter;

public class DownloadEvent {

  @Getter private final int contentId;
  @Getter private final int progress;
  @Getter private final boolean finished;
  @Getter private final boolean hasError;
  @Getter private final Throwable throwable;
  @Getter private final int contentTaskId;

  /**
   * Progress event: hasError is false and throwable is null, so callers can branch on hasError
   * alone.
   */
  public DownloadEvent(int contentId, int progress, boolean finished, int contentTaskId) {
    this.contentId = contentId;
    this.progress = progress;
    this.finished = finished;
    this.hasError = false;
    this.throwable = null;
    this.contentTaskId = contentTaskId;
  }

  /**
   * Error event: progress is forced to 0 and finished to false, so a failed download never reads
   * as completed.
   */
  public DownloadEvent(int contentId, Throwable throwable, int contentTaskId) {
    this.contentId = contentId;
    this.progress = 0;
    this.finished = false;
    this.hasError = true;
    this.throwable = throwable;
    this.contentTaskId = contentTaskId;
  }
}
