/*
 * Holds one channel's balance figures and raw response text, and makes them Parcelable so they can
 * cross Android process or component boundaries. The private Parcel constructor, reached through
 * CREATOR, reads fields in exactly the order writeToParcel writes them: channel, balance,
 * genBalance, saveAmount, firstSave, rawData.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WAChannelBalance implements Parcelable {

    /**
     * Android rebuilds instances and sizes arrays through this creator, and Parcelable requires it
     * to stay a public static field named CREATOR.
     */
    public static final Creator<WAChannelBalance> CREATOR = new Creator<WAChannelBalance>() {
        @Override
        public WAChannelBalance createFromParcel(Parcel source) {
            return new WAChannelBalance(source);
        }

        @Override
        public WAChannelBalance[] newArray(int size) {
            return new WAChannelBalance[size];
        }
    };
    private String channel;
    private int balance;
    private int genBalance;
    private int saveAmount;
    private int firstSave;
    private String rawData;

    public WAChannelBalance() {
    }

    /**
     * Reads must match writeToParcel one for one, because adding, removing or reordering a field
     * on one side shifts every later read. For example, an extra int written after balance would
     * be read back as genBalance.
     */
    private WAChannelBalance(Parcel source) {
        channel = source.readString();
        balance = source.readInt();
        genBalance = source.readInt();
        saveAmount = source.readInt();
        firstSave = source.readInt();
        rawData = source.readString();
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getGenBalance() {
        return genBalance;
    }

    public void setGenBalance(int genBalance) {
        this.genBalance = genBalance;
    }

    public int getSaveAmount() {
        return saveAmount;
    }

    public void setSaveAmount(int saveAmount) {
        this.saveAmount = saveAmount;
    }

    public int getFirstSave() {
        return firstSave;
    }

    public void setFirstSave(int firstSave) {
        this.firstSave = firstSave;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public String toString() {
        return "WAChannelBalance{" +
                "channel='" + channel + '\'' +
                ", balance=" + balance +
                ", genBalance=" + genBalance +
                ", saveAmount=" + saveAmount +
                ", firstSave=" + firstSave +
                ", rawData='" + rawData + '\'' +
                '}';
    }

    /**
     * Zero declares that the parcelled data holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeInt(balance);
        dest.writeInt(genBalance);
        dest.writeInt(saveAmount);
        dest.writeInt(firstSave);
        dest.writeString(rawData);
    }
}
