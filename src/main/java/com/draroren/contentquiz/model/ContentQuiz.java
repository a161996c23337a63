/*
 * Describes a downloadable quiz. It adds the list of past attempts and an attempt limit to the
 * shared downloadable content fields. The quiz file is reported as compressed with a ".json" type,
 * and QuizContentActivity combines this with the filename to find the file. In the parcel form,
 * the superclass fields come first, then the attempts list and then the limit, and the parcel
 * constructor reads them back in that order.
 */
package com.draroren.contentquiz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.UserPoints;

import java.util.Date;
import java.util.List;

public class ContentQuiz extends ContentDownloadable implements Parcelable {

    private final List<ContentAttempts> contentAttemptsList;
    private final int maxAttempts;

    public ContentQuiz(final int id,
                       final String type,
                       final String name,
                       final String image,
                       final int order,
                       final int progress,
                       final List<ContentPoints> contentPointsList,
                       final List<UserPoints> userPointsList,
                       final List<Integer> prerequisitesList,
                       final String filename,
                       final List<ContentAttempts> contentAttemptsList,
                       final int maxAttempts,
                       final boolean mandatory,
                       final int consumablePortion,
                       final String consumablePortionType,
                       final String description,
                       final int checkpoint,
                       final long lastUpdate,
                       final Date finishDate,
                       final String metadata) {
        // Hands all shared fields to the superclass in its own parameter order. Only the attempts
        // list and the limit are stored here.
        super(id, type, name, image, order, progress, contentPointsList, userPointsList, prerequisitesList, filename, mandatory,
                consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
        this.contentAttemptsList = contentAttemptsList;
        this.maxAttempts = maxAttempts;
    }

    protected ContentQuiz(Parcel in) {
        // The superclass must read first because writeToParcel writes its fields before this
        // class's fields.
        super(in);
        contentAttemptsList = in.createTypedArrayList(ContentAttempts.CREATOR);
        maxAttempts = in.readInt();
    }

    public static final Creator<ContentQuiz> CREATOR = new Creator<ContentQuiz>() {
        @Override
        public ContentQuiz createFromParcel(Parcel in) {
            return new ContentQuiz(in);
        }

        @Override
        public ContentQuiz[] newArray(int size) {
            return new ContentQuiz[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeTypedList(contentAttemptsList);
        parcel.writeInt(maxAttempts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getFileType() {
        // QuizContentActivity passes this extension to the file manager together with the filename
        // to locate the quiz.
        return ".json";
    }

    public int getAttempts() {
        // A null attempts list counts as zero attempts, so callers comparing against the limit
        // never see a null.
        return (contentAttemptsList != null) ? contentAttemptsList.size() : 0;
    }

    public List<ContentAttempts> getContentAttemptsList() {
        return contentAttemptsList;
    }

    public int getMaxAttempts() {
        // QuizContentActivity treats 0 as no limit, both for the finish screen and for repeating.
        return maxAttempts;
    }

    @Override
    public Boolean isCompressed() {
        // Always reports the quiz file as compressed.
        return true;
    }
}
