/*
 * Callback contract for one download: progress as a percentage, then success or an error.
 */
package com.draroren.content.base.download;

interface DownloadListener {

  void onProgress(int progress);

  void onSuccess();

  void onError(Exception e);
}
