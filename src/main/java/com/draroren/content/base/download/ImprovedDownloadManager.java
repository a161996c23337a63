package com.draroren.content.base.download;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Status;
import com.downloader.internal.DownloadRequestQueue;
import com.downloader.request.DownloadRequest;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.service.DownloadNotificationService;

/**
 * Provides an easy way to download a file while giving support for some download manipulation like
 * pausing, resuming and cancelling.
 */
public class ImprovedDownloadManager {

  private DownloadRequest request = null;

  private Context context;
  private boolean isStarted;

  private int actualDownloadId;

  /**
   * Constructs a new ImprovedDownloadManager with the supplied Context.
   *
   * @param context Context to be used
   */
  public ImprovedDownloadManager(Context context) {
    this.context = context;
    // Enabling the database lets PRDownloader keep partial downloads so they can resume after a
    // restart.
    PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    config.setDatabaseEnabled(true);
    PRDownloader.initialize(context, config);
  }

  /**
   * Starts the download process with the supplied url for the supplied destination directory.
   *
   * @param url Url to be downloaded
   * @param destinationDirectory Directory where the file will be saved
   * @param fileName The file name to save the download as
   * @param priority The priority of the download
   * @param listener Listener to monitor the download
   * @param foregroundService If it should start the foreground service
   * @return Id of the started download
   */
  public int start(String url, String destinationDirectory, String fileName, int priority,
      DownloadListener listener, boolean foregroundService) {

    if (foregroundService) {
      // Set only when the foreground service is requested, and never cleared in this class.
      isStarted = true;
      Intent startIntent = new Intent(context, DownloadNotificationService.class);
      startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
      ContextCompat.startForegroundService(context, startIntent);
    }

    // PRDownloader derives the download id from url, directory and file name, so the cached
    // request is replaced only when the target changes.
    if (request == null) {
      request = PRDownloader.download(url, destinationDirectory, fileName).build();
    }

    DownloadRequest tempRequest =
        PRDownloader.download(url, destinationDirectory, fileName).build();

    if (request.getDownloadId() != tempRequest.getDownloadId()) request = tempRequest;

    request.setOnProgressListener(
        progress -> listener.onProgress((int) (progress.currentBytes * 100 / progress.totalBytes)));
    request.setTag(priority);

    actualDownloadId = request.start(new OnDownloadListener() {
      @Override public void onDownloadComplete() {
        // Zero marks that no download is current, which pause, resume and cancel check before
        // acting.
        actualDownloadId = 0;
        listener.onSuccess();
      }

      // The id is left unchanged on error, so a later resume still targets the failed download;
      // user cancellation is never reported here.
      @Override public void onError(com.downloader.Error error) {
        DownloadErrorException exception =
            new DownloadErrorException(error.isServerError(), error.isConnectionError(), false);
        listener.onError(exception);
      }
    });

    return actualDownloadId;
  }

  /**
   * Pauses the current download.
   */
  public void pause() {
    if (actualDownloadId != 0) {
      DownloadRequestQueue.getInstance().pause(actualDownloadId);
    }
  }

  /**
   * Resumes the current download.
   */
  public void resume() {
    if (actualDownloadId != 0) {
      DownloadRequestQueue.getInstance().resume(actualDownloadId);
    }
  }

  /**
   * Cancels the current download.
   */
  public void cancel() {
    if (actualDownloadId != 0) {
      // Clearing the cached request forces start to build a fresh one next time.
      request = null;
      DownloadRequestQueue.getInstance().cancel(actualDownloadId);
    }
  }

  public void cancelAll() {
    try {
      request = null;
      DownloadRequestQueue.getInstance().cancelAll();
      // cleanUp(0) removes every stored resume record, whatever its age.
      PRDownloader.cleanUp(0);
      // Content is deleted using the download id as the content id, and only while the download is
      // still running or paused after the cancel.
      if(DownloadRequestQueue.getInstance()
              .getStatus(actualDownloadId) == Status.RUNNING || DownloadRequestQueue.getInstance()
              .getStatus(actualDownloadId) == Status.PAUSED) {
        ContextInfo.getInstance()
                .getFileManager().deleteContent(actualDownloadId);
      }
      actualDownloadId = 0;
    } catch (Exception e) {
    }
  }

  /**
   * Paused counts as running, so a paused download still blocks the next one.
   */
  public boolean isDownloadRunning() {
    return DownloadRequestQueue.getInstance()
        .getStatus(actualDownloadId) == Status.RUNNING || DownloadRequestQueue.getInstance()
        .getStatus(actualDownloadId) == Status.PAUSED;
  }

  public boolean isStarted() {
    return isStarted;
  }
}
