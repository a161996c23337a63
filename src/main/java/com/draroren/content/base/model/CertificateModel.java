/*
 * Immutable value holder for one course certificate: course and user names, conclusion date,
 * course load, a conclusion hash and a download link. All fields are set once in the constructor
 * and only read afterwards.
 */
package com.draroren.content.base.model;

import java.util.Date;

public class CertificateModel {
    private final String courseName;
    private final String userName;
    private final Date conclusionDate;
    private final String courseLoad;
    private final String conclusionHash;
    private final String downloadLink;

    public CertificateModel(String courseName, String userName, Date conclusionDate, String courseLoad, String conclusionHash, String downloadLink) {
        this.courseName = courseName;
        this.userName = userName;
        // The Date object is kept as passed in, so later changes to that same Date object show
        // through getConclusionDate.
        this.conclusionDate = conclusionDate;
        this.courseLoad = courseLoad;
        this.conclusionHash = conclusionHash;
        this.downloadLink = downloadLink;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getUserName() {
        return userName;
    }

    public Date getConclusionDate() {
        return conclusionDate;
    }

    public String getCourseLoad() {
        return courseLoad;
    }

    public String getConclusionHash() {
        return conclusionHash;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}
