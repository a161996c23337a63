package com.draroren.content.base.download;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.FileModel;

import java.io.File;

import lombok.Getter;
import lombok.Setter;

/**
 * Equality depends only on contentId, so two items with the same id but different urls or files
 * are treated as the same download.
 */
public class DownloadItem {

  /**
   * Shared ids for every assets and item download; items built from a url without a content id all
   * compare equal to each other under equals.
   */
  public static int ASSETS_CONTENT_ID = 1111;
  public static int ITEM_CONTENT_ID = 1112;

  /**
   * Stays -1 until setDownloadId assigns the id returned when the download starts.
   */
  private int downloadId = -1;
  @Getter private final int contentId;
  @Getter private final int priority;
  @Getter @Setter private String url;
  @Getter @Setter private File file;
  @Getter @Setter private boolean shouldUnzip;
  @Getter @Setter private String unzipPath;
  @Getter @Setter private int contentTaskId;

  /**
   * Constructs a new DownloadItem for the supplied contentId, without url or file.
   *
   * @param contentId Id of the content
   */
  public DownloadItem(int contentId) {
    this.contentId = contentId;
    this.priority = -1;
    this.url = null;
    this.file = null;
    this.shouldUnzip = false;
    this.unzipPath = null;
    this.contentTaskId = 0;
  }

  /**
   * Constructs a new assets DownloadItem that is saved to and unzipped in the supplied path.
   *
   * @param url Url to download
   * @param unzipPath Path where the file is saved and unzipped
   * @param priority Priority of download
   */
  public DownloadItem(String url, String unzipPath, int priority) {
    this.unzipPath = unzipPath;
    this.contentId = ASSETS_CONTENT_ID;
    this.url = url;
    this.priority = priority;
    this.file = new File(unzipPath, FileModel.getFileNameFromUrl(url));
    this.shouldUnzip = true;
    this.contentTaskId = 0;
  }

  /**
   * Constructs a new DownloadItem with the supplied parameters, saved in the assets path.
   *
   * @param url Url to download
   * @param priority Priority of download
   * @param shouldUnzip Whether it should unzip the downloaded file
   */
  public DownloadItem(String url, int priority, boolean shouldUnzip) {
    // Zipped assets keep the file name without extension, while plain items keep the extension so
    // the saved file can be opened directly.
    this.contentId = shouldUnzip ? ASSETS_CONTENT_ID : ITEM_CONTENT_ID;
    this.url = url;
    this.priority = priority;
    this.file = new File(ContextInfo.getInstance()
        .getFileManager()
        .getAssetsPath(), (shouldUnzip ? FileModel.getFileNameFromUrl(url) : FileModel.getFileNameWithExtensionFromUrl(url)));
    this.shouldUnzip = shouldUnzip;
    this.unzipPath = ContextInfo.getInstance()
        .getFileManager()
        .getAssetsPath();
    this.contentTaskId = 0;
  }

  /**
   * Constructs a new DownloadItem with the supplied priority. The file is saved in the content
   * path and is not unzipped.
   *
   * @param contentId Id of the content to be downloaded
   * @param priority Priority of download
   * @param fileName File name to be saved
   * @param contentTaskId Id of the task the download belongs to
   */
  public DownloadItem(int contentId, int priority, String fileName, int contentTaskId) {
    this.contentId = contentId;
    this.priority = priority;
    this.file = new File(ContextInfo.getInstance()
        .getFileManager()
        .getContentPath(contentId, fileName));
    this.shouldUnzip = false;
    this.unzipPath = null;
    this.contentTaskId = contentTaskId;
  }

  public int getDownloadId() {
    return downloadId;
  }

  public void setDownloadId(int downloadId) {
    this.downloadId = downloadId;
  }

  /**
   * hashCode is based on contentId, so hash-based collections treat equal items as the same.
   */
  @Override public boolean equals(Object o) {
    return o instanceof DownloadItem && this.contentId == ((DownloadItem) o).getContentId();
  }

  @Override public int hashCode() {
    return contentId;
  }
}
