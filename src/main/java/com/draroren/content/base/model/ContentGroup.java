/*
 * Models a content made of child contents and derives its progress, mandatory flag, score and disk
 * usage from those children, recursing into nested groups. Progress is a weighted sum over the
 * mandatory children, and score is an integer average of a total over a count, both gathered
 * recursively. The child list is not parcelled: a group built from a type or a Parcel has a null
 * list, and each method then returns its null-list result, such as progress 100 and score 0.
 */
package com.draroren.content.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.utils.AppUtils;

import java.util.Date;
import java.util.List;

public class ContentGroup extends Content implements Parcelable {
    public static final Creator<ContentGroup> CREATOR = new Creator<ContentGroup>() {
        @Override
        public ContentGroup createFromParcel(Parcel in) {
            return new ContentGroup(in);
        }

        @Override
        public ContentGroup[] newArray(int size) {
            return new ContentGroup[size];
        }
    };
    private final List<Content> contentList;

    public ContentGroup(int id, String type, String name, String image, int order, int progress,
                        List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList,
                        List<Content> contentList, boolean mandatory, int consumablePortion, String consumablePortionType,
                        String description, int checkpoint, long lastUpdate, Date finishDate, String metadata) {
        super(id, type, name, image, order, progress, contentPointsList, userPointsList, prerequisitesList, mandatory,
                consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
        this.contentList = contentList;
    }

    protected ContentGroup(String type) {
        super(type);
        contentList = null;
    }

    protected ContentGroup(Parcel in) {
        // Reads only the base fields, matching writeToParcel, which writes nothing extra;
        // contentList is therefore null after unparcelling.
        super(in);
        contentList = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public int getProgress() {
        // Casts the rounded float to int, so any fractional part is dropped.
        return (int) AppUtils.round(calculateProgress(), 3);
    }

    public boolean hasProgress() {
        // A null list gives 100 and so true; an empty list, or one with no mandatory children
        // among several, gives 0 and so false.
        return calculateProgress() > 0;
    }

    @Override
    public boolean isMandatory() {
        if (contentList == null) {
            return false;
        }
        // A single child makes the group mandatory whatever that child's own flag; otherwise any
        // one mandatory child does.
        if (contentList.size() == 1) {
            return true;
        }
        for (Content content : contentList) {
            if (content.isMandatory()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One child's progress is used directly, mandatory or not. Otherwise each mandatory child adds
     * 100 / mandatorySize * progress / 100 and optional children are skipped; three mandatory
     * children at 100, 50 and 0 give 33.33 + 16.67 + 0 = 50. With no mandatory children the loop
     * adds nothing and the result is 0, with no division performed.
     */
    private float calculateProgress() {
        if (contentList == null) {
            return 100;
        }
        int section_size = contentList.size();
        if (section_size == 1) {
            return contentList.get(0).getProgress();
        } else {
            int mandatorySize = 0;
            for (Content content : contentList) {
                if (content.isMandatory()) {
                    mandatorySize++;
                }
            }
            float sectionProgress = 0;
            for (Content content : contentList) {
                if (!content.isMandatory()) {
                    continue;
                }
                // The 100f literal keeps this in float, so with three mandatory children each
                // share is 33.33 rather than an integer 33.
                float p = 100f / mandatorySize * content.getProgress() / 100;
                sectionProgress += p;
            }
            return sectionProgress;
        }
    }

    public List<Content> getContentList() {
        return contentList;
    }

    public boolean hasMultipleScore() {
        // Counts only direct children that report a score; true when two or more do.
        if (contentList == null) {
            return false;
        }
        int size = 0;
        for (Content content : contentList) {
            if (content.hasScore()) {
                size++;
            }
        }
        return size > 1;
    }

    @Override
    public boolean hasScore() {
        if (contentList == null) {
            return false;
        }
        for (Content content : contentList) {
            if (content.hasScore()) {
                return true;
            }
        }
        return false;
    }

    public int getScoreQty() {
        int size = 0;
        if (contentList == null) {
            return 0;
        }
        for (Content content : contentList) {
            // A nested group adds its own count and then, if any of its children has a score, one
            // more; for example, a nested group with two scored children adds 3.
            if (content instanceof ContentGroup) {
                size += ((ContentGroup) content).getScoreQty();
            }
            if (content.hasScore()) {
                size++;
            }
        }
        return size;
    }

    @Override
    public int getScore() {
        // Integer average of the total over the count; for example, a total of 250 over 3 gives
        // 83. It is 0 when either is 0, which also means no division by zero.
        if (contentList == null) {
            return 0;
        }
        int qty = getScoreQty();
        int score = getTotalScore();
        if (qty > 0 && score > 0) {
            return score / qty;
        } else {
            return 0;
        }
    }

    private int getTotalScore() {
        int score = 0;
        if (contentList == null) {
            return score;
        }
        for (Content content : contentList) {
            // A nested group with a score adds its average twice, once here and once through
            // hasScore and getScore below, since both calls return the same average; for example,
            // a nested average of 80 adds 160.
            if (content instanceof ContentGroup) {
                score += ((ContentGroup) content).getScore();
            }
            if (content.hasScore()) {
                score += content.getScore();
            }
        }
        return score;
    }

    @Override
    public long getDiskSize() {
        // Sums the children's sizes; nested groups recurse, and plain Content children add 0.
        if (contentList == null) {
            return 0;
        }
        long diskSize = 0;
        for (Content content : contentList) {
            diskSize += content.getDiskSize();
        }
        return diskSize;
    }

    @Override
    public void removeFromDisk() {
        // Passes removal to each child; plain Content children do nothing, and nested groups
        // recurse.
        if (contentList == null) {
            return;
        }
        for (Content content : contentList) {
            content.removeFromDisk();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
