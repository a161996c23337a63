/*
 * Holds the answer to one question within an attempt: its weight, whether it was correct, the
 * chosen options and the question id. It cannot be changed after construction and is carried in a
 * Parcel nested inside ContentAttempts.
 */
package com.draroren.contentquiz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ContentResponses implements Parcelable {

    private final int weight;
    private final boolean correct;
    private final List<ContentOptions> options;
    private final int questionId;

    public ContentResponses(int weight, boolean correct, List<ContentOptions> options, int questionId) {
        this.weight = weight;
        this.correct = correct;
        this.options = options;
        this.questionId = questionId;
    }

    /**
     * Reads in write order: weight, correct flag, options, question id.
     */
    protected ContentResponses(Parcel in) {
        weight = in.readInt();
        // Any non-zero byte reads back as true.
        correct = in.readByte() != 0;
        options = in.createTypedArrayList(ContentOptions.CREATOR);
        questionId = in.readInt();
    }

    public static final Creator<ContentResponses> CREATOR = new Creator<ContentResponses>() {
        @Override
        public ContentResponses createFromParcel(Parcel in) {
            return new ContentResponses(in);
        }

        @Override
        public ContentResponses[] newArray(int size) {
            return new ContentResponses[size];
        }
    };

    public int getWeight() {
        return weight;
    }

    public boolean isCorrect() {
        return correct;
    }

    public List<ContentOptions> getOptions() {
        return options;
    }

    public int getQuestionId() {
        return questionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(weight);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (correct ? 1 : 0));
        parcel.writeTypedList(options);
        parcel.writeInt(questionId);
    }
}
