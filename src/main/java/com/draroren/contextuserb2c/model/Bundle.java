package com.draroren.contextuserb2c.model;

import android.os.Parcel;

import com.draroren.contextuserb2c.values.ACCESS_TYPE;

/**
 * Access plan sold in a bundle by a payment operator (for example a carrier); the operator may be
 * null when the server sent no details.
 */
public class Bundle extends AccessPlan {

    private final String paymentOperator;

    public Bundle(ACCESS_TYPE type, String displayName, String description, String paymentOperator) {
        super(type, displayName, description);
        this.paymentOperator = paymentOperator;
    }

    /**
     * super(in) must come first because the base fields lead the parcel. paymentOperator follows,
     * as writeToParcel writes it.
     */
    protected Bundle(Parcel in) {
        super(in);
        paymentOperator = in.readString();
    }

    /**
     * Declaring its own CREATOR lets a parcelled Bundle come back as a Bundle with its
     * paymentOperator.
     */
    public static final Creator<Bundle> CREATOR = new Creator<Bundle>() {
        @Override
        public Bundle createFromParcel(Parcel in) {
            return new Bundle(in);
        }

        @Override
        public Bundle[] newArray(int size) {
            return new Bundle[size];
        }
    };

    public String getPaymentOperator() {
        return paymentOperator;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, matching the read order in Bundle(Parcel).
        super.writeToParcel(dest, flags);
        dest.writeString(paymentOperator);
    }
}
