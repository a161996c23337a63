package com.draroren.content.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.values.CONTENT_STATUS;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A content assigned to the user: a group of contents (a course, a book, an audiobook...) with the
 * assignment's data: its task id on the server, status, dates, and the sections and categories it
 * is listed in. Parcel order is the ContentGroup fields, then the task fields below; subclasses
 * append theirs after.
 */
public class ContentTask extends ContentGroup implements Parcelable {
    public static final Creator<ContentTask> CREATOR = new Creator<ContentTask>() {
        @Override
        public ContentTask createFromParcel(Parcel in) {
            return new ContentTask(in);
        }

        @Override
        public ContentTask[] newArray(int size) {
            return new ContentTask[size];
        }
    };

    private final List<Integer> sectionList;
    private final List<Integer> categoryList;
    private final CONTENT_STATUS status;
    private final Date expirationDate;
    private final Date createdAt;
    private final Date assignDate;
    /**
     * Id of the assignment on the server (the "task reference"); getId() is the content's id.
     */
    private final int taskId;

    public ContentTask(int id, String type, String name, String image, int order, int progress,
                       List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList,
                       List<Content> contentList, List<Integer> sectionList, CONTENT_STATUS status, Date expirationDate,
                       Date createdAt, Date assignDate, int taskId, boolean mandatory, List<Integer> categoryList,
                       int consumablePortion, String consumablePortionType, String description, int checkpoint,
                       long lastUpdate, Date finishDate, String metadata) {
        super(id, type, name, image, order, progress, contentPointsList, userPointsList, prerequisitesList, contentList,
                mandatory, consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
        this.sectionList = sectionList;
        this.status = status;
        this.expirationDate = expirationDate;
        this.createdAt = createdAt;
        this.assignDate = assignDate;
        this.taskId = taskId;
        this.categoryList = categoryList;
    }

    /**
     * A placeholder that only carries a type and a status, such as a list header; id is -1.
     */
    public ContentTask(String type, CONTENT_STATUS status) {
        super(type);
        this.sectionList = null;
        this.categoryList = null;
        this.status = status;
        this.expirationDate = null;
        this.createdAt = null;
        this.assignDate = null;
        this.taskId = 0;
    }

    protected ContentTask(Parcel in) {
        super(in);
        sectionList = readIntegerList(in);
        categoryList = readIntegerList(in);
        int statusOrdinal = in.readInt();
        status = statusOrdinal < 0 ? null : CONTENT_STATUS.values[statusOrdinal];
        expirationDate = readDate(in);
        createdAt = readDate(in);
        assignDate = readDate(in);
        taskId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        writeIntegerList(dest, sectionList);
        writeIntegerList(dest, categoryList);
        dest.writeInt(status == null ? -1 : status.ordinal());
        writeDate(dest, expirationDate);
        writeDate(dest, createdAt);
        writeDate(dest, assignDate);
        dest.writeInt(taskId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Integer> getSectionList() {
        return sectionList;
    }

    public List<Integer> getCategoryList() {
        return categoryList;
    }

    public CONTENT_STATUS getStatus() {
        return status;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getAssignDate() {
        return assignDate;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * The first content still to do, in order, that is not finished; null when all are finished.
     */
    public Content getFirstContentToDo() {
        for (Content content : getContentsToDo(this)) {
            if (!content.isFinished()) {
                return content;
            }
        }
        return null;
    }

    /**
     * The content to do that follows the given one in this task, or null when it is the last one
     * or not part of this task.
     */
    public Content getNextContentToDo(Content content) {
        List<Content> contents = getContentsToDo(this);
        int index = contents.indexOf(content);
        if (index < 0 || index + 1 >= contents.size()) {
            return null;
        }
        return contents.get(index + 1);
    }

    /**
     * The content to do that comes before the given one in this task, or null when it is the
     * first one or not part of this task.
     */
    public Content getPreviousContentToDo(Content content) {
        List<Content> contents = getContentsToDo(this);
        int index = contents.indexOf(content);
        if (index <= 0) {
            return null;
        }
        return contents.get(index - 1);
    }

    /**
     * The code printed on the course certificate: a digest of the user's token and this task, so
     * the same user and course always give the same code. Null without a token.
     */
    public String getCertificateHash(String userToken) {
        if (userToken == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest((userToken + ":" + taskId + ":" + getId()).getBytes(StandardCharsets.UTF_8));
            String hex = new BigInteger(1, hash).toString(16).toUpperCase();
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every content of the group that is not itself a group, in order, looking into nested groups.
     * Never null.
     */
    public static List<Content> getItems(ContentGroup group) {
        List<Content> items = new ArrayList<>();
        addItems(group, items);
        return items;
    }

    /**
     * The items of the group that can be opened, in order: contents of a type this app does not
     * know (plain Content, which has no renderer) are left out. Never null.
     */
    public static List<Content> getContentsToDo(ContentGroup group) {
        List<Content> contents = new ArrayList<>();
        for (Content item : getItems(group)) {
            if (item.getClass() != Content.class) {
                contents.add(item);
            }
        }
        return contents;
    }

    private static void addItems(ContentGroup group, List<Content> items) {
        if (group == null || group.getContentList() == null) {
            return;
        }
        for (Content content : group.getContentList()) {
            if (content == null) {
                continue;
            }
            if (content instanceof ContentGroup) {
                addItems((ContentGroup) content, items);
            } else {
                items.add(content);
            }
        }
    }

    private static void writeIntegerList(Parcel dest, List<Integer> list) {
        if (list == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(list.size());
        for (Integer value : list) {
            dest.writeInt(value == null ? 0 : value);
        }
    }

    private static List<Integer> readIntegerList(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        List<Integer> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(in.readInt());
        }
        return list;
    }

    private static void writeDate(Parcel dest, Date date) {
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }
}
