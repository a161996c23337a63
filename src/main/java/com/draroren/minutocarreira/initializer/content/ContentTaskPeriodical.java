/*
 * Adds an integer brand to the task content model and carries it through construction and Android
 * Parcel round trips. The full constructor hands every other argument to ContentTask and keeps
 * only the brand itself. The Parcel constructor and writeToParcel extend the parent's format with
 * one trailing int.
 */
package com.draroren.minutocarreira.initializer.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.UserPoints;
import com.draroren.content.base.values.CONTENT_STATUS;

import java.util.Date;
import java.util.List;

/**
 * Task that can be composed by contents and sections, with a brand. Also, it has additional info
 * about deadlines and user status of completion.
 */

public class ContentTaskPeriodical extends ContentTask implements Parcelable {
  /**
   * Set once per instance; it is 0 when the object is built from type and status only.
   */
  private final int brand;

  public ContentTaskPeriodical(int id, String type, String name, String image, int order, int progress, List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList, List<Content> contentList, List<Integer> sectionList, CONTENT_STATUS status, Date expirationDate, Date createdAt, Date assignDate, int taskId, boolean mandatory, List<Integer> categoryList, int consumablePortion, String consumablePortionType, String description, int checkpoint, long lastUpdate, int brand, Date finishDate, String metadata) {
    super(id, type, name, image, order, progress, contentPointsList, userPointsList, prerequisitesList, contentList, sectionList, status, expirationDate, createdAt, assignDate, taskId, mandatory, categoryList, consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
    this.brand = brand;
  }

  public ContentTaskPeriodical(String type, CONTENT_STATUS status) {
    super(type, status);
    brand = 0;
  }

  /**
   * The parent reads its fields first, so the brand is read last, mirroring writeToParcel.
   * Changing either order shifts the values read back.
   */
  protected ContentTaskPeriodical(Parcel in) {
    super(in);
    brand = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written after the parent's fields, in the position the Parcel constructor reads it from.
    dest.writeInt(brand);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Android uses this to rebuild instances from a Parcel; it delegates to the protected Parcel
   * constructor.
   */
  public static final Creator<ContentTaskPeriodical> CREATOR = new Creator<ContentTaskPeriodical>() {
    @Override
    public ContentTaskPeriodical createFromParcel(Parcel in) {
      return new ContentTaskPeriodical(in);
    }

    @Override
    public ContentTaskPeriodical[] newArray(int size) {
      return new ContentTaskPeriodical[size];
    }
  };

  public int getBrand() {
    return brand;
  }
}
