/*
 * Carries the reason a download failed as three independent flags: a server-side error, a
 * connection error, or cancellation by the user.
 */
package com.draroren.content.base.download;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * Represent a error while downloading a file
 */
@Accessors(prefix = "is")
public class DownloadErrorException extends Exception {

  /**
   * Lombok drops the "is" prefix before naming the getter, so the accessors come out as
   * isServerError(), isConnectionError() and isUserCancelled().
   */
  @Getter private final boolean isServerError;
  @Getter private final boolean isConnectionError;
  @Getter private final boolean isUserCancelled;

  public DownloadErrorException(boolean isServerError, boolean isConnectionError,
      boolean isUserCancelled) {
    this.isServerError = isServerError;
    this.isConnectionError = isConnectionError;
    this.isUserCancelled = isUserCancelled;
  }
}
