/*
 * Describes a downloadable PDF content item that adds a per-slide time to the shared downloadable
 * fields, travels between components as a Parcelable, and opens through a loading screen that
 * later hands over to the PDF viewer. Parceling writes the parent's fields first and slideTime
 * last, and the Parcel constructor reads them back in that same order.
 */
package br.com.draroren.contentpdf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.draroren.contentpdf.render.PDFContentActivity;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.Points;
import com.draroren.content.base.model.UserPoints;
import com.draroren.content.base.render.LoadingContentActivity;

import java.util.Date;
import java.util.List;

public class ContentPDF extends ContentDownloadable implements Parcelable {

    /**
     * Written to the parcel after every parent field and read back in the same position; its unit
     * is not set in this class.
     */
    private final int slideTime;


    public ContentPDF(int id, String type, String name, String image,
                      int order, int progress, List<ContentPoints> contentPointsList, List<UserPoints> userPointsList,
                      List<Integer> prerequisitesList, String filename, int slideTime, boolean mandatory,
                      int consumablePortion,String consumablePortionType, String description,
                      int checkpoint, long lastUpdate,Date finishDate,
                      String metadata) {
        super(id, type, name, image, order, progress, contentPointsList, userPointsList,
                prerequisitesList, filename, mandatory, consumablePortion,consumablePortionType,description,checkpoint,lastUpdate,finishDate,metadata);
        this.slideTime = slideTime;
    }


    /**
     * Must read in exactly the order writeToParcel writes: the parent's fields through super(in),
     * then slideTime; reading out of order would shift every later value.
     */
    protected ContentPDF(Parcel in) {
        super(in);
        this.slideTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel,i);
        parcel.writeInt(this.slideTime);
    }

    /**
     * Lets Android rebuild ContentPDF objects and arrays from a Parcel, for example when one is
     * passed as an Intent extra.
     */
    public static final Creator<ContentPDF> CREATOR = new Creator<ContentPDF>() {
        @Override
        public ContentPDF createFromParcel(Parcel in) {
            return new ContentPDF(in);
        }

        @Override
        public ContentPDF[] newArray(int size) {
            return new ContentPDF[size];
        }
    };

    public int getSlideTime() {
        return slideTime;
    }

    @Override
    public String getFileType() {
        return ".pdf";
    }

    /**
     * Builds two intents that carry the same content and task ids: the viewer intent is nested as
     * onFinishIntent inside the loading-screen intent, and only the outer one goes to
     * checkAndOpenContent, whose answer is what gets returned.
     */
    @Override
    public Intent getRenderer(Context context, ContentTask contentTask) {
        Intent intent = new Intent(context, PDFContentActivity.class);
        intent.putExtra("contentId", getId());
        intent.putExtra("contentTaskId", contentTask.getId());
        Intent startIntent = new Intent(context, LoadingContentActivity.class);
        startIntent.putExtra("contentId", getId());
        startIntent.putExtra("contentTaskId", contentTask.getId());
        startIntent.putExtra("onFinishIntent", intent);
        return checkAndOpenContent(context, startIntent);
    }

    @Override
    public List<Points> calculateAndGetPoints(Date referenceDate) {
        return ContextInfo.getInstance().getGamificationManager().calc(this.getContentPointsList(), referenceDate, 0);
    }

    @Override
    public Boolean isCompressed() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
