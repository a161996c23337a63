/*
 * Parcelable text content that keeps its own copy of the description next to the base Content
 * fields. The description is passed to the base constructor and also stored here, and
 * getDescription returns this copy. A parcel is read back in the order it was written: the base
 * fields first, then the description.
 */
package com.draroren.contenttext.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.UserPoints;

import java.util.Date;
import java.util.List;

public class ContentText extends Content implements Parcelable {

  private final String description;

  public ContentText(int id, String type, String name, String image, int order, int progress,
      List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList,
      boolean mandatory, int consumablePortion, String consumablePortionType, String description, int checkpoint, long lastUpdate,
      Date finishDate, String metadata) {
    super(id, type, name, image, order, progress, contentPointsList, userPointsList,
        prerequisitesList, mandatory, consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
    this.description = description;
  }

  /**
   * Android rebuilds instances from a parcel through this static CREATOR, which goes to the
   * protected Parcel constructor.
   */
  public static final Creator<ContentText> CREATOR = new Creator<ContentText>() {
    @Override
    public ContentText createFromParcel(Parcel in) {
      return new ContentText(in);
    }

    @Override
    public ContentText[] newArray(int size) {
      return new ContentText[size];
    }
  };

  /**
   * Must read in the same order writeToParcel writes: base fields through super(in), then the
   * description string as the last value.
   */
  protected ContentText(Parcel in) {
    super(in);
    description = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The base fields go first so the protected constructor can read them back before the
    // description.
    super.writeToParcel(dest, flags);
    dest.writeString(description);
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
