/*
 * Holds a certificate response that Gson fills through the SerializedName keys, plus the result,
 * message and error kept by BaseResponsePayload. toObject turns it into a CertificateModel,
 * parsing the conclusion date with DateUtils.
 */
package com.draroren.content.base.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.model.CertificateModel;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.content.base.utils.DateUtils;

public class CertificateResponsePayload extends BaseResponsePayload<CertificateModel> {
    @SerializedName("courseName")
    private final String courseName;
    @SerializedName("userName")
    private final String userName;
    @SerializedName("conclusionDate")
    private final String conclusionDate;
    @SerializedName("courseLoad")
    private final String courseLoad;
    @SerializedName("conclusionHash")
    private final String conclusionHash;
    @SerializedName("downloadLink")
    private final String downloadLink;

    public CertificateResponsePayload(final String courseName,
                                      final String userName,
                                      final String conclusionDate,
                                      final String courseLoad,
                                      final String conclusionHash,
                                      final String downloadLink,
                                      final boolean result,
                                      final String message,
                                      final String error) {
        super(result, message, error);
        this.courseName = courseName;
        this.userName = userName;
        this.conclusionDate = conclusionDate;
        this.courseLoad = courseLoad;
        this.conclusionHash = conclusionHash;
        this.downloadLink = downloadLink;
    }

    @Override
    public CertificateModel toObject(final String... params) throws ServicesErrorException {
        isOk();
        try {
            return new CertificateModel(courseName, userName, DateUtils.getDateFromString(conclusionDate), courseLoad, conclusionHash, downloadLink);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
