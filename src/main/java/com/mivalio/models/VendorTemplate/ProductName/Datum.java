/*
 * Models one vendor template product: its id, name and article description from JSON, plus a local
 * isSelected flag. The copy constructor lets a caller change the selection in one list without
 * touching another list that holds the original.
 */
package com.mivalio.models.VendorTemplate.ProductName;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A product a vendor template can hold; JSON names as in the template save request. isSelected is
 * the app's own pick state.
 */
public class Datum implements Parcelable {
    @SerializedName("Product_id")
    private Integer productId;
    @SerializedName("Product_Name")
    private String productName;
    @SerializedName("Article_Description")
    private String articleDescription;
    /**
     * It has no SerializedName annotation, so Gson maps it by its own field name.
     */
    private boolean isSelected;

    public Datum() {
    }

    /**
     * A copy with the same values and pick state, picked from then on by itself.
     */
    public Datum(Datum other) {
        productId = other.productId;
        productName = other.productName;
        articleDescription = other.articleDescription;
        isSelected = other.isSelected;
    }

    protected Datum(Parcel in) {
        // productId is boxed, so readValue and writeValue carry null as well as a number, where
        // writeInt would throw on a null id.
        productId = (Integer) in.readValue(Integer.class.getClassLoader());
        productName = in.readString();
        articleDescription = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        isSelected = in.readByte() != 0;
    }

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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor: id, name, description, then the
        // flag.
        dest.writeValue(productId);
        dest.writeString(productName);
        dest.writeString(articleDescription);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    public Integer getProductId() { return productId; }
    public void setProductId(Integer productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getArticleDescription() { return articleDescription; }
    public void setArticleDescription(String articleDescription) { this.articleDescription = articleDescription; }
    public boolean getIsSelected() { return isSelected; }
    public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
}
