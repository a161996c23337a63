/*
 * Models one content item as an immutable Parcelable record of progress, points, prerequisites,
 * checkpoint, finish date and metadata. ContentDownloadable and ContentGroup extend it and
 * override the hooks for disk size, removal, grouping and score, which return neutral values here.
 * writeToParcel writes a leading int and then every field, and the Parcel constructor reads them
 * back in the same order, so a field added to one must be added to the other at the same position.
 * checkAndOpenContent asks the shared in-app manager whether the current user may open this item.
 */
package com.draroren.content.base.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Content implements Parcelable {
    /**
     * Rebuilds a plain Content through the protected Parcel constructor; each subclass declares
     * its own CREATOR, so the subclass is only restored when its matching CREATOR is used.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
    private final int id;
    private final String type;
    private final String name;
    private final String image;
    private final String metadata;
    private final int order;
    private final int progress;
    private final List<ContentPoints> contentPointsList;
    private final List<UserPoints> userPointsList;
    private final List<Integer> prerequisitesList;
    private final boolean mandatory;
    private final int consumablePortion;
    private final String consumablePortionType;
    private final String description;
    private final int checkpoint;
    private final long lastUpdate;
    private final Date finishDate;

    public Content(int id, String type, String name, String image, int order, int progress,
                   List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList,
                   boolean mandatory, int consumablePortion, String consumablePortionType, String description, int checkpoint,
                   long lastUpdate, Date finishDate, String metadata) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.image = image;
        this.progress = progress;
        this.order = order;
        this.contentPointsList = contentPointsList;
        this.userPointsList = userPointsList;
        this.prerequisitesList = prerequisitesList;
        this.mandatory = mandatory;
        this.consumablePortion = consumablePortion;
        this.consumablePortionType = consumablePortionType;
        this.description = description;
        this.checkpoint = checkpoint;
        this.lastUpdate = lastUpdate;
        this.finishDate = finishDate;
        this.metadata = metadata;
    }

    /**
     * Builds a placeholder carrying only an id: other fields are null, zero or false, except
     * consumablePortion, which is 100. Since equals compares ids only, this placeholder equals any
     * full Content with the same id.
     */
    public Content(int id) {
        this.id = id;
        this.type = null;
        this.name = null;
        this.image = null;
        this.progress = 0;
        this.order = 0;
        this.contentPointsList = null;
        this.userPointsList = null;
        this.prerequisitesList = null;
        this.mandatory = false;
        this.consumablePortion = 100;
        this.consumablePortionType = null;
        this.description = null;
        this.checkpoint = 0;
        this.lastUpdate = 0;
        this.finishDate = null;
        this.metadata = null;
    }

    /**
     * Builds a typed placeholder with id -1 and the same defaults as the id-only constructor;
     * since equals compares only ids, all such placeholders equal one another.
     */
    public Content(String type) {
        this.id = -1;
        this.type = type;
        this.name = null;
        this.image = null;
        this.progress = 0;
        this.order = 0;
        this.contentPointsList = null;
        this.userPointsList = null;
        this.prerequisitesList = null;
        this.mandatory = false;
        this.consumablePortion = 100;
        this.consumablePortionType = null;
        this.description = null;
        this.checkpoint = 0;
        this.lastUpdate = 0;
        this.finishDate = null;
        this.metadata = null;
    }

    protected Content(Parcel in) {
        // Skips the leading int that writeToParcel writes first; dropping either the write or this
        // read shifts every later field.
        in.readInt();
        id = in.readInt();
        type = in.readString();
        name = in.readString();
        image = in.readString();
        order = in.readInt();
        progress = in.readInt();
        contentPointsList = in.createTypedArrayList(ContentPoints.CREATOR);
        userPointsList = in.createTypedArrayList(UserPoints.CREATOR);
        prerequisitesList = new ArrayList<>();
        // readList fills the list created on the line above; the class loader comes from the class
        // of the Type object that TypeToken returns.
        in.readList(prerequisitesList, new TypeToken<ArrayList<Integer>>() {
        }.getType().getClass().getClassLoader());
        mandatory = in.readByte() != 0;
        consumablePortion = in.readInt();
        consumablePortionType = in.readString();
        description = in.readString();
        checkpoint = in.readInt();
        lastUpdate = in.readLong();
        // finishDate is parcelled as a string made by DateUtils.getStringFromDate and parsed back
        // by DateUtils.getDateFromString, so both helpers must agree on the format.
        finishDate = DateUtils.getDateFromString(in.readString());
        metadata = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    /**
     * Uses getProgress rather than the field so a ContentGroup's computed progress applies; for
     * example, 99 is not finished while 100 and 120 are.
     */
    public boolean isFinished() {
        return getProgress() >= 100;
    }

    public int getOrder() {
        return order;
    }

    public int getProgress() {
        return progress;
    }

    public List<ContentPoints> getContentPointsList() {
        return contentPointsList;
    }

    public List<UserPoints> getUserPointsList() {
        return userPointsList;
    }

    public List<Integer> getPrerequisitesList() {
        return prerequisitesList;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public int getConsumablePortion() {
        return consumablePortion;
    }

    public String getConsumablePortionType() {
        return consumablePortionType;
    }

    public String getDescription() {
        return description;
    }

    public int getCheckpoint() {
        return checkpoint;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public String getMetadata() {
        return metadata;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends on id alone, so items of different types or subclasses with the same id
        // are equal.
        return obj != null
                && obj instanceof Content
                && id == ((Content) obj).getId();

    }

    @Override
    public String toString() {
        // Renders only the id, for example "42" for id 42.
        return String.valueOf(this.id);
    }

    /**
     * Returns null here; subclasses supply the points calculation, and callers of the base class
     * get null.
     */
    public List<Points> calculateAndGetPoints(Date date) {
        return null;
    }

    /**
     * Returns null here; subclasses supply the Intent that renders the content.
     */
    public Intent getRenderer(Context context, ContentTask contentTask) {
        return null;
    }

    @SuppressLint("ParcelClassLoader")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Leading marker that the Parcel constructor reads and discards; 0 here and in the
        // subclasses.
        dest.writeInt(describeContents());
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(order);
        dest.writeInt(progress);
        dest.writeTypedList(contentPointsList);
        dest.writeTypedList(userPointsList);
        // Written with writeList to pair with the readList call in the Parcel constructor.
        dest.writeList(prerequisitesList);
        dest.writeByte((byte) (mandatory ? 1 : 0));
        dest.writeInt(consumablePortion);
        dest.writeString(consumablePortionType);
        dest.writeString(description);
        dest.writeInt(checkpoint);
        dest.writeLong(lastUpdate);
        dest.writeString(DateUtils.getStringFromDate(finishDate));
        dest.writeString(metadata);
    }

    public Intent checkAndOpenContent(Context context, Intent intent) {
        // Returns the given intent unchanged when the in-app manager allows the current user to
        // open this item; otherwise returns whatever showPaymentWall produces for that intent.
        if (ContextInfo.getInstance().getInAppManager().canUserOpenContent(ContextInfo.getInstance().getUserManager().getUser(),
                this)) {
            return intent;
        } else {
            return ContextInfo.getInstance().getInAppManager().showPaymentWall(context, intent);
        }
    }

    /**
     * Base defaults for the hooks below: no disk usage, nothing to remove, not a group, no score.
     * The downloadable and group subclasses override them.
     */
    public long getDiskSize() {
        return 0;
    }

    public void removeFromDisk() {

    }

    public boolean isGroup() {
        return false;
    }

    public boolean hasScore() {
        return false;
    }

    public int getScore() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
