/*
 * Describes one purchasable item (its SKU, title, description and virtual coin amount) and can be
 * passed in an Android Parcel. The Parcel constructor and writeToParcel both handle three strings
 * followed by one long, in the same order.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WASkuDetails implements Parcelable {
    private String mSku;
    private String mTitle;
    private String mDescription;

    private long mVirtualCoinAmount;

    public WASkuDetails() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Reordering only one side would swap
     * the three strings among themselves.
     */
    protected WASkuDetails(Parcel in) {
        mSku = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        mVirtualCoinAmount = in.readLong();
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        mSku = sku;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Returns the coin amount stored by setVirtualCoinAmount, the same long value that is parceled
     * last.
     */
    public long getVirtualCurrency() {
        return mVirtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        mVirtualCoinAmount = virtualCoinAmount;
    }

    @Override
    public String toString() {
        return "WASkuDetails{" +
                "mSku='" + mSku + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mVirtualCoinAmount='" + mVirtualCoinAmount + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSku);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeLong(mVirtualCoinAmount);
    }

    /**
     * Parcelable requires this field; each created object comes from the Parcel constructor.
     */
    public static final Creator<WASkuDetails> CREATOR = new Creator<WASkuDetails>() {
        @Override
        public WASkuDetails createFromParcel(Parcel in) {
            return new WASkuDetails(in);
        }

        @Override
        public WASkuDetails[] newArray(int size) {
            return new WASkuDetails[size];
        }
    };
}
