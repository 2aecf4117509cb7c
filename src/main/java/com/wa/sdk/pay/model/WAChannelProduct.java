/*
 * Describes one channel's product, with its SKU, currency code, display price and numeric amount,
 * and makes it Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor handle the same five fields in the same order, so the two must change
 * together.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WAChannelProduct implements Parcelable {

    /**
     * Rebuilds a product from a Parcel through the protected constructor, and creates empty arrays
     * of the requested size for Android's unparcelling.
     */
    public static final Creator<WAChannelProduct> CREATOR = new Creator<WAChannelProduct>() {
        @Override
        public WAChannelProduct createFromParcel(Parcel in) {
            return new WAChannelProduct(in);
        }

        @Override
        public WAChannelProduct[] newArray(int size) {
            return new WAChannelProduct[size];
        }
    };

    private String channel;
    private String sku;
    private String priceCurrencyCode;
    private String price;
    /**
     * Boxed, so this can be null, and callers must check it before unboxing.
     */
    private Double priceAmount;

    public WAChannelProduct(){}

    protected WAChannelProduct(Parcel in) {
        channel = in.readString();
        sku = in.readString();
        priceCurrencyCode = in.readString();
        price = in.readString();
        // readValue returns whatever writeValue stored, including null. The class loader argument
        // lets it load Double, so a non-null amount comes back as an equal Double.
        priceAmount = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Zero: the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeString(sku);
        dest.writeString(priceCurrencyCode);
        dest.writeString(price);
        // priceAmount may be null, so it is written as a value rather than a primitive double.
        dest.writeValue(priceAmount);
    }

    @Override
    public String toString() {
        return "WAChannelProduct{" +
                "channel='" + channel + '\'' +
                ", sku='" + sku + '\'' +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", price='" + price + '\'' +
                ", priceAmount=" + priceAmount +
                '}';
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Double getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(Double priceAmount) {
        this.priceAmount = priceAmount;
    }
}
