/*
 * Holds an immutable user profile that can be passed between Android components as a Parcelable.
 * Token, id and points live in BaseUser, and this class adds profile, contact, ranking, badge and
 * access-plan fields, all final and set once by a constructor. The full constructor fills every
 * field and the two short ones leave the profile empty. The Parcel constructor rebuilds an
 * instance from exactly the sequence writeToParcel produces, with base fields first.
 */
package com.draroren.contextuserb2c.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.base.BaseUser;

import java.util.List;

public class User extends BaseUser implements Parcelable {

    private final String name;
    private final String login;
    private final String profileImage;
    private final String additionalAttribute1;
    private final String additionalAttribute2;
    private final int rankingPosition;
    private final List<Badge> badgeList;
    private final String phoneDDD;
    private final String phoneNumber;
    private final String email;
    private final boolean firstAccess;
    private final boolean changePassword;
    private final AccessPlan accessPlan;
    private final String document;

    /**
     * Takes the id before the token but hands them to BaseUser as (token, id, points), so callers
     * must follow this parameter order; badgeList and accessPlan are stored as the references
     * given.
     */
    public User(String iduser, String token, String name, String login, String profileImage, String additionalAttribute1, String additionalAttribute2, int rankingPosition, int points, List<Badge> badgeList, String phoneDDD, String phoneNumber, String email, boolean firstAccess, boolean changePassword, AccessPlan accessPlan, String document) {
        super(token, iduser, points);
        this.name = name;
        this.login = login;
        this.profileImage = profileImage;
        this.additionalAttribute1 = additionalAttribute1;
        this.additionalAttribute2 = additionalAttribute2;
        this.rankingPosition = rankingPosition;
        this.badgeList = badgeList;
        this.phoneDDD = phoneDDD;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.firstAccess = firstAccess;
        this.changePassword = changePassword;
        this.accessPlan = accessPlan;
        this.document = document;
    }

    /**
     * Token-only user. Every profile field is null, ranking is 0 and both flags are false, so callers
     * must handle nulls from the getters.
     */
    public User(String token) {
        super(token);
        this.name = null;
        this.login = null;
        this.profileImage = null;
        this.additionalAttribute1 = null;
        this.additionalAttribute2 = null;
        this.rankingPosition = 0;
        this.badgeList = null;
        this.phoneDDD = null;
        this.phoneNumber = null;
        this.email = null;
        this.firstAccess = false;
        this.changePassword = false;
        this.accessPlan = null;
        this.document = null;
    }

    /**
     * Token-and-id user with zero points. Profile fields are left empty, as in the token-only
     * constructor.
     */
    public User(String token, String id) {
        super(token, id, 0);
        this.name = null;
        this.login = null;
        this.profileImage = null;
        this.additionalAttribute1 = null;
        this.additionalAttribute2 = null;
        this.rankingPosition = 0;
        this.badgeList = null;
        this.phoneDDD = null;
        this.phoneNumber = null;
        this.email = null;
        this.firstAccess = false;
        this.changePassword = false;
        this.accessPlan = null;
        this.document = null;

    }


    /**
     * Reads fields in the same order writeToParcel writes them, after BaseUser has consumed its
     * own; any field added, removed or reordered on one side must change on the other, or every
     * later read gets the wrong value.
     */
    protected User(Parcel in) {
        super(in);
        name = in.readString();
        login = in.readString();
        profileImage = in.readString();
        additionalAttribute1 = in.readString();
        additionalAttribute2 = in.readString();
        rankingPosition = in.readInt();
        // Rebuilds the list with Badge.CREATOR to match writeTypedList below; a null list written
        // there comes back as null.
        badgeList = in.createTypedArrayList(Badge.CREATOR);
        phoneDDD = in.readString();
        phoneNumber = in.readString();
        email = in.readString();
        // Booleans travel as single bytes, and any nonzero byte reads as true, matching the 1 or 0
        // written below.
        firstAccess = in.readByte() != 0;
        changePassword = in.readByte() != 0;
        // The AccessPlan class loader lets the nested plan be recreated, and a null plan written
        // by writeParcelable reads back as null.
        accessPlan = in.readParcelable(AccessPlan.class.getClassLoader());
        document = in.readString();
    }

    /**
     * Android uses this to recreate Users, and arrays of them, from a Parcel; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getAdditionalAttribute1() {
        return additionalAttribute1;
    }

    public String getAdditionalAttribute2() {
        return additionalAttribute2;
    }

    public List<Badge> getBadgeList() {
        return badgeList;
    }

    public int getRankingPosition() {
        return rankingPosition;
    }

    public String getPhoneDDD() {
        return phoneDDD;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public boolean isFirstAccess() {
        return firstAccess;
    }

    public boolean isChangePassword() {
        return changePassword;
    }

    public AccessPlan getAccessPlan() {
        return accessPlan;
    }

    public String getDocument() {
        return document;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first because the Parcel constructor calls super(in) before reading this
        // class's own fields.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(login);
        dest.writeString(profileImage);
        dest.writeString(additionalAttribute1);
        dest.writeString(additionalAttribute2);
        dest.writeInt(rankingPosition);
        dest.writeTypedList(badgeList);
        dest.writeString(phoneDDD);
        dest.writeString(phoneNumber);
        dest.writeString(email);
        // Written as 1 or 0 so the reader only needs to compare against zero.
        dest.writeByte((byte) (firstAccess ? 1 : 0));
        dest.writeByte((byte) (changePassword ? 1 : 0));
        // Passing flags through writes the nested plan under the same conditions as the rest of
        // the parcel.
        dest.writeParcelable(accessPlan, flags);
        dest.writeString(document);
    }


}
