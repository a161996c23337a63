/*
 * Streamable video content that is launched through a loading screen. It adds no fields of its
 * own, so parceling is left to ContentDownloadable. getRenderer wraps the video player intent
 * inside a loading activity intent, and checkAndOpenContent decides what is returned. Points are
 * worked out by the shared gamification manager from this content's point list.
 */
package com.draroren.contentvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.Points;
import com.draroren.content.base.model.UserPoints;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.contentvideo.render.VideoContentActivity;

import java.util.Date;
import java.util.List;

public class ContentVideo extends ContentDownloadable implements Parcelable {

  public ContentVideo(int id, String type, String name, String image, int
      order, int progress, List<ContentPoints> contentPointsList,
      List<UserPoints> userPointsList, List<Integer> prerequisitesList, String
      filename, boolean mandatory, int consumablePortion, String consumablePortionType, String description, int checkpoint, long lastUpdate,
      Date finishDate, String metadata) {
    super(id, type, name, image, order, progress, contentPointsList, userPointsList,
        prerequisitesList, filename, mandatory, consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
  }

  /**
   * No extra state is read, so the parcel layout is exactly the ContentDownloadable layout,
   * matching writeToParcel.
   */
  protected ContentVideo(Parcel in) {
    super(in);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<ContentVideo> CREATOR = new Creator<ContentVideo>() {
    @Override
    public ContentVideo createFromParcel(Parcel in) {
      return new ContentVideo(in);
    }

    @Override
    public ContentVideo[] newArray(int size) {
      return new ContentVideo[size];
    }
  };

  /**
   * Always true for video, unlike the default that ContentDownloadable may give.
   */
  @Override
  public Boolean isStreamable() {
    return true;
  }

  @Override
  public Intent getRenderer(Context context, ContentTask contentTask) {

    // The player intent is built first but is not started here; it travels as an extra of the
    // loading intent.
    Intent videoIntent = new Intent(context, VideoContentActivity.class);
    videoIntent.putExtra("contentId", this.getId());
    videoIntent.putExtra("contentTaskId", contentTask.getId());

    // The loading activity gets the same contentId and contentTaskId as the player, plus the
    // player intent under "onFinishIntent". Both intents must carry the same id keys, or the
    // loading screen and the player would refer to different content.
    Intent loadingActivity = new Intent(context, LoadingContentActivity.class);
    loadingActivity.putExtra("contentId", this.getId());
    loadingActivity.putExtra("contentTaskId", contentTask.getId());
    loadingActivity.putExtra("onFinishIntent", videoIntent);

    // The loading intent is handed to checkAndOpenContent, and its result is returned as the
    // renderer intent.
    return checkAndOpenContent(context, loadingActivity);
  }

  @Override
  public List<Points> calculateAndGetPoints(Date date) {
    // Passes this content's point list, the given date and a literal 0 to the shared gamification
    // manager's calc.
    return ContextInfo.getInstance().getGamificationManager().calc(getContentPointsList(), date, 0);
  }
}
