/*
 * Describes a purchasable product: its id, name, description, game currency amount and the pay
 * channels that can sell it. Fields are filled through setters, and channels are appended one at a
 * time through addPayChannel into a list that starts empty.
 */
package com.wa.sdk.wa.pay.model;

import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.ArrayList;
import java.util.List;

public class Product {
    /**
     * 商品ID
     */
    private String productId;
    /**
     * 商品名称
     */
    private String productName;
    /**
     * 商品描述
     */
    private String productDesc;

    /**
     * 商品中包含的游戏货币数量
     */
    private long gameCurrencyAmount;

    /**
     * 商品支持的支付渠道列表
     */
    private List<WASdkPayChannel> payChannelList = new ArrayList<>();

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * The returned list is the live field, not a copy, so adding to it has the same effect as
     * addPayChannel.
     */
    public List<WASdkPayChannel> getPayChannelList() {
        return payChannelList;
    }

    @Override
    public String toString() {
        return "WASdkProduct{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", gameCurrencyAmount=" + gameCurrencyAmount +
                ", waSdkPayChannelList=" + payChannelList +
                '}';
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * The currency amount has no getter here; it is read back only through toString.
     */
    public void setGameCurrencyAmount(long gameCurrencyAmount) {
        this.gameCurrencyAmount = gameCurrencyAmount;
    }

    /**
     * Appends without checking for null or duplicates, so a channel added twice is listed twice.
     */
    public void addPayChannel(WASdkPayChannel payChannel) {
        payChannelList.add(payChannel);
    }
}
