/*
 * Models a vendor template account as an id and a name. They are read from JSON under the
 * SerializedName keys and passed between Android components as a Parcelable.
 */
package com.mivalio.models.VendorTemplate.AccountName;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An account a vendor template can hold; JSON names as in the template save request.
 */
public class Datum implements Parcelable {
    @SerializedName("Account_id")
    private int accountId;
    @SerializedName("Account_name")
    private String accountName;

    public Datum() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, id and then name; changing one
     * order without the other mixes up the values.
     */
    protected Datum(Parcel in) {
        accountId = in.readInt();
        accountName = in.readString();
    }

    /**
     * The Parcelable framework uses this static field to rebuild single instances and arrays.
     */
    public static final Creator<Datum> CREATOR = new Creator<Datum>() {
        @Override
        public Datum createFromParcel(Parcel in) {
            return new Datum(in);
        }

        @Override
        public Datum[] newArray(int size) {
            return new Datum[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accountId);
        dest.writeString(accountName);
    }

    public int getAccountId() { return accountId; }
    public void setAccountId(int accountId) { this.accountId = accountId; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
}
