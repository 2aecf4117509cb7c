/*
 * A plain bean describing one payment channel for one product. It is filled through setters and
 * read through getters, with no checks. Unset fields keep Java's defaults: 0 for numbers and null
 * for strings.
 */
package com.wa.sdk.pay.model;

/**
 * One way to pay for a product: the channel, how it pays (1 native, 2 web, 3 payment centre) and
 * the channel's own product id.
 */
public class WASdkPayChannel {

    /**
     * A numeric channel id, which is separate from the display name in channelName.
     */
    private int channelId;
    private String channelName;
    private int payMethod;
    private int channelStatus;
    private String logoUrl;
    private String channelProductId;
    /**
     * The product id in the SDK's own catalogue, kept next to the channel's id in
     * channelProductId.
     */
    private String waProductId;
    /**
     * A long, so large currency amounts are not cut to the int range.
     */
    private long gameCurrencyAmount;
    /**
     * A free-form string that is only stored and returned here.
     */
    private String extInfo;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public int getChannelStatus() {
        return channelStatus;
    }

    public void setChannelStatus(int channelStatus) {
        this.channelStatus = channelStatus;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public String getWaProductId() {
        return waProductId;
    }

    public void setWaProductId(String waProductId) {
        this.waProductId = waProductId;
    }

    public long getGameCurrencyAmount() {
        return gameCurrencyAmount;
    }

    public void setGameCurrencyAmount(long gameCurrencyAmount) {
        this.gameCurrencyAmount = gameCurrencyAmount;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public String toString() {
        // Prints every field except extInfo. On a fresh object this gives channelId=0,
        // channelName='null', payMethod=0 and the other fields' defaults in the same way.
        return "WASdkPayChannel{" +
                "channelId=" + channelId +
                ", channelName='" + channelName + '\'' +
                ", payMethod=" + payMethod +
                ", channelStatus=" + channelStatus +
                ", logoUrl='" + logoUrl + '\'' +
                ", channelProductId='" + channelProductId + '\'' +
                ", waProductId='" + waProductId + '\'' +
                ", gameCurrencyAmount=" + gameCurrencyAmount +
                '}';
    }
}
