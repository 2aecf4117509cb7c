/*
 * Carries the outcome of one purchase: the inherited result code and message, plus the order IDs,
 * SKU, price and default-price amounts in micros, virtual coin amount and currency, payment
 * channel, product ID and extension text. Setters fill the object and getters read it back, and it
 * can be passed between components as an Android Parcel. A Parcel is read by position, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. Adding a
 * field means writing it and reading it at the same position in both methods.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

public class WAPurchaseResult extends WAResult implements Parcelable {
    /** SKU commodity ID */
    private String mSku;

    /** Order ID */
    private String mOrderId;

    /** Price currency code */
    private String mPriceCurrencyCode;

    /** Price amount, micros */
    private long mPriceAmountMicros;

    /** Default pricing currency code */
    private String mDefaultCurrency;

    /** Default pricing amount, micros */
    private long mDefaultAmountMicro;

    /** Amount in the selected coin. */
    private long mVirtualCoinAmount;

    /** Name of the selected coin */
    private String mVirtualCurrency;

    /** Payment channel */
    private String mPlatform;

    /** WA product ID */
    private String mWAProductId;

    /** Extension info */
    private String mExtInfo;

    /** Order ID in the payment channel */
    private String mPlatformOrderId;

    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel. Each read takes the next value
     * in the stream, so this order (code, message, order ID, channel order ID, SKU, currency,
     * amounts, and so on) must mirror the writes exactly. Otherwise every later field lands in the
     * wrong slot.
     */
    protected WAPurchaseResult(Parcel in) {
        // Code and message belong to the parent class, so they are restored through its setters
        // and are read first, matching the first two writes.
        setCode(in.readInt());
        setMessage(in.readString());
        mOrderId = in.readString();
        mPlatformOrderId = in.readString();
        mSku = in.readString();
        mPriceCurrencyCode = in.readString();
        // This readLong must line up with a writeLong at the same position; reading a long where a
        // string was written would corrupt the rest of the stream.
        mPriceAmountMicros = in.readLong();
        mDefaultCurrency = in.readString();
        mDefaultAmountMicro = in.readLong();
        mVirtualCoinAmount = in.readLong();
        mVirtualCurrency = in.readString();
        mPlatform = in.readString();
        mWAProductId = in.readString();
        mExtInfo = in.readString();
    }

    /**
     * Leaves the string fields null and the numeric fields zero until the setters run.
     */
    public WAPurchaseResult() {
    }

    /**
     * Only the parent gets the code and message; the purchase fields start null or zero.
     */
    public WAPurchaseResult(int code, String message) {
        super(code, message);
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getWAProductId() {
        return mWAProductId;
    }

    public void setWAProductId(String WAProductId) {
        mWAProductId = WAProductId;
    }

    public String getExtInfo() {
        return mExtInfo;
    }

    public void setExtInfo(String extInfo) {
        mExtInfo = extInfo;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        mSku = sku;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        mPriceCurrencyCode = priceCurrencyCode;
    }

    /**
     * Micros means the amount times 1,000,000; for example, a price of 4.99 is stored as 4990000.
     */
    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        mPriceAmountMicros = priceAmountMicros;
    }

    public String getDefaultCurrency() {
        return mDefaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        mDefaultCurrency = defaultCurrency;
    }

    /**
     * Uses the same micros scale as the price amount, so a default price of 1.50 reads back as
     * 1500000.
     */
    public long getDefaultAmountMicro() {
        return mDefaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        mDefaultAmountMicro = defaultAmountMicro;
    }

    public long getVirtualCoinAmount() {
        return mVirtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        mVirtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return mVirtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        mVirtualCurrency = virtualCurrency;
    }

    public String getPlatformOrderId() {
        return mPlatformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        mPlatformOrderId = platformOrderId;
    }

    @Override
    public String toString() {
        return "WAPurchaseResult{" +
                ", mOrderId='" + mOrderId + '\'' +
                ", mPlatformOrderId='" + mPlatformOrderId + '\'' +
                ", mSku='" + mSku + '\'' +
                ", mPriceCurrencyCode='" + mPriceCurrencyCode + '\'' +
                ", mPriceAmountMicros='" + mPriceAmountMicros + '\'' +
                ", mDefaultCurrency='" + mDefaultCurrency + '\'' +
                ", mDefaultAmountMicro=" + mDefaultAmountMicro +
                ", mVirtualCoinAmount=" + mVirtualCoinAmount +
                ", mVirtualCurrency='" + mVirtualCurrency + '\'' +
                "} " + super.toString();
    }

    /**
     * Parcelable requires this public static field. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array whose slots all start null.
     */
    public static final Creator<WAPurchaseResult> CREATOR = new Creator<WAPurchaseResult>() {
        @Override
        public WAPurchaseResult createFromParcel(Parcel in) {
            return new WAPurchaseResult(in);
        }

        @Override
        public WAPurchaseResult[] newArray(int size) {
            return new WAPurchaseResult[size];
        }
    };

    /**
     * Returning 0 declares that the flattened form holds no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the fixed order the Parcel constructor reads them: parent code and
     * message first, then the purchase fields, ending with the extension info.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(mOrderId);
        dest.writeString(mPlatformOrderId);
        dest.writeString(mSku);
        dest.writeString(mPriceCurrencyCode);
        dest.writeLong(mPriceAmountMicros);
        dest.writeString(mDefaultCurrency);
        dest.writeLong(mDefaultAmountMicro);
        dest.writeLong(mVirtualCoinAmount);
        dest.writeString(mVirtualCurrency);
        dest.writeString(mPlatform);
        dest.writeString(mWAProductId);
        dest.writeString(mExtInfo);
    }
}
