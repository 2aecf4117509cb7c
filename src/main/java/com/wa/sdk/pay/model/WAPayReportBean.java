/*
 * Carries one purchase report: platform and order identifiers, user and server ids, amounts,
 * times, status and virtual currency, plus a map of extra fields. It converts to and from JSON
 * through the name-to-value field map that BeanRefUtil builds, and the keys of that map serve as
 * JSON keys in both directions. Extras go in through putExtra and come out through getExtra, while
 * toJSON skips any map-valued entry.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该bean用于实现上报的功能，上报是通过反射实现
 */
public final class WAPayReportBean {

    // 支付平台
    private String platform = "";
    // 支付平台的订单号
    private String platformOrderId = "";
    // 支付平台的支付token
    private String platformPayToken = "";
    // 用户id
    private String userId = "-1";
    // 游戏用户id
    private String gameUserId = "-1";
    // 服务器ID
    private String serverId = "-1";
    // 商品名称
    private String productName;
    // 支付平台的商品ID
    private String channelProductId ;
    // 支付金额（微单位）
    private long defaultAmountMicros;
    // 支付币种
    private String defaultCurrency;
    // 单位产品价格（微单位）
    private long priceAmountMicros;
    // 游戏平台订单ID
    private String orderId = "";
    // 购买时间
    private long purchaseTime = System.currentTimeMillis();
    // 时间差
    private long duration = 0;
    // 订单状态
    private int orderStatus;
    // 游戏虚拟币数量
    private long virtualCoinAmount;
    // 游戏虚拟币币种
    private String virtualCurrency;

    // 对于上报字段单独扩展的字段，put到这里
    private Map<String, Object> mExtras = new HashMap<>();

    /**
     * Leaves every field at its declared default: "" for platform, platformOrderId,
     * platformPayToken and orderId, and "-1" for the user, game user and server ids. Numbers and
     * orderStatus start at 0, productName, channelProductId and both currencies start as null, and
     * purchaseTime is the creation time in milliseconds.
     */
    public WAPayReportBean() {
    }

    /**
     * Sets only the nine given fields, so platformOrderId, platformPayToken, gameUserId,
     * productName, channelProductId and defaultCurrency keep their defaults, and purchaseTime is
     * still the construction time. Null arguments are stored as given, replacing the "" and "-1"
     * defaults.
     */
    public WAPayReportBean(String platform, String userId, String serverId, String orderId, long defaultAmountMicros, long priceAmountMicros, long virtualCoinAmount, String virtualCurrency, int orderStatus) {
        this.platform = platform;
        this.userId = userId;
        this.serverId = serverId;
        this.orderId = orderId;
        this.defaultAmountMicros = defaultAmountMicros;
        this.priceAmountMicros = priceAmountMicros;
        this.orderStatus = orderStatus;
        this.virtualCoinAmount = virtualCoinAmount;
        this.virtualCurrency = virtualCurrency;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformPayToken() {
        return platformPayToken;
    }

    public void setPlatformPayToken(String platformPayToken) {
        this.platformPayToken = platformPayToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    public void setDefaultAmountMicros(long defaultAmountMicros) {
        this.defaultAmountMicros = defaultAmountMicros;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }



    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    /**
     * 增加上报字段
     *
     * @param key   字段名称
     * @param value 字段值
     */
    public void putExtra(String key, Object value) {
        // A key that StringUtil.isEmpty rejects, or a null value, is ignored without notice, and a
        // repeated key replaces the earlier value.
        if (!StringUtil.isEmpty(key) && value != null)
            if (null != mExtras) {
                mExtras.put(key, value);
            }
    }

    /**
     * 获取上报字段
     *
     * @param key 字段名
     * @return 字段值，不存在时为null
     */
    public Object getExtra(String key) {
        // Returns null both for a missing key and for a key that StringUtil.isEmpty rejects. Since
        // putExtra refuses null values, a null result never means a stored null.
        if (!StringUtil.isEmpty(key) && null != mExtras && mExtras.containsKey(key))
            return mExtras.get(key);
        return null;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName =  productName;
    }

    public String getChannelProductId() {
        // Null is returned as "", so callers get a non-null string even when no channel product id
        // was set.
        return channelProductId == null ? "" : channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public String toJSON() {
        Map<String, Object> map = BeanRefUtil.getFieldValueMap(this);
        JSONObject js = new JSONObject();
        // Map-valued entries are skipped. A field whose put throws JSONException is logged and
        // left out, while the rest are still written. org.json's put with a null value stores
        // nothing, so unset fields such as a null productName do not appear.
        for (String fName : map.keySet()) {
            try {
                Object obj = map.get(fName);
                if (obj instanceof Map<?,?>) {
                    continue;
                }
                js.put(fName, obj);
            } catch (JSONException e) {
                LogUtil.e("WA_INTERFACE_3.9.5", "Error to add field "
                        + fName + " to JSON string: " + LogUtil.getStackTrace(e));
            }
        }

        return js.toString();
    }

    public static WAPayReportBean fromJSON(String jsonString) {
        WAPayReportBean bean = new WAPayReportBean();
        // The default bean's field map supplies the key set, so only those names are looked up in
        // the JSON and any other keys are ignored. A name missing from the JSON gets null from
        // opt.
        Map<String, Object> map = BeanRefUtil.getFieldValueMap(bean);
        Set<String> fields = map.keySet();
        try {
            JSONObject js = new JSONObject(jsonString);
            for (String f : fields) {
                map.put(f, js.opt(f));
            }
            // Runs only after the string has parsed. On a JSONException the error is logged and
            // the bean is returned with the defaults set by the no-argument constructor.
            BeanRefUtil.setFieldValues(bean, map);
        } catch (JSONException e) {
            LogUtil.e("WA_INTERFACE_3.9.5", "Parse from json error,JSON string: " + jsonString + "\n" + LogUtil.getStackTrace(e));
        }
        return bean;
    }

    @Override
    public String toString() {
        // Lists every field, including the extras map.
        return "WAPayReportBean{" +
                "platform='" + platform + '\'' +
                ", platformOrderId='" + platformOrderId + '\'' +
                ", platformPayToken='" + platformPayToken + '\'' +
                ", userId='" + userId + '\'' +
                ", gameUserId='" + gameUserId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", defaultAmountMicros=" + defaultAmountMicros +
                ", defaultCurrency='" + defaultCurrency + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", orderId='" + orderId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", duration=" + duration +
                ", orderStatus=" + orderStatus +
                ", virtualCoinAmount=" + virtualCoinAmount +
                ", virtualCurrency='" + virtualCurrency + '\'' +
                ", productName='" + productName + '\'' +
                ", mExtras=" + mExtras +
                '}';
    }
}
