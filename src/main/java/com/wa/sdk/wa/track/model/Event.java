/*
 * Models one tracking event that is built with an app id, a sender and an event name, filled in
 * through setters and addUserDefine, then either handed to its sender by post or turned into JSON
 * by toString. toString first checks that the event name and appId are non-empty, then reflects
 * over all fields with BeanRefUtil.getFieldValueMap and converts that map through fromMap, which
 * drops the sender and nests maps as JSON objects. formatOutput walks the same field map to
 * produce a readable key：value listing. Most string fields start with placeholder defaults such as
 * "_unknown" or "-1", so unset values still appear in the output.
 */
package com.wa.sdk.wa.track.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.track.TrackSenderBase;
import com.wa.sdk.wa.track.error.TrackArgumentException;
import com.wa.sdk.wa.track.error.TrackCauseException;
import com.wa.sdk.wa.track.error.TrackCheckedException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {
    private static final long serialVersionUID = 6846807934718750646L;

    /**
     * <p>Gets user ID.</p>
     *
     * <p>一个用户拥有一个id</p>
     * */
    protected String userId = "-1";

    /**
     * Defaults to "-1", the same placeholder as userId.
     */
    protected String gameUserId = "-1";
    /**
     * <p>服务器 Id</p>
     * */
    protected String serverId = "_unknown";

    protected String platform = "android";

    protected String deviceId = "_unknown";
    /**
     * <p>Gets event id.</p>
     *
     * <p>事件 Id</p>
     * */
    protected String event;

    /**
     * <p>事件的数值</p>
     * */
    protected float value;
    /**
     * <p>Gets user defined params map.</p>
     *
     * <p>事件的附加字段，类型为Map&lt;String, Object&gt;（具体的key-value），由调用者传入</p>
     * */
    protected Map<String, Object> context = new HashMap<>();

    protected String fingerId = "_unknown";

    protected String sdkVersion = SdkVersion.VERSION;

    protected String sessionId = "_unknown";

    protected String appSessionId = "_unknown";

    /**
     * Captured in epoch milliseconds when the object is constructed, and no method here changes it
     * afterwards.
     */
    protected long sdkTime = System.currentTimeMillis();

    /**
     * Has no default, so validate rejects the event unless a constructor or setAppId supplied a
     * non-empty value.
     */
    protected String appId;

    protected String publishChannel = "";
    /**
     * <p>事件发生的顺序</p>
     * */
    protected String eventOrder = "";

    /**
     * Leaves deviceId at "_unknown" and value at 0.
     */
    public Event(String appId, TrackSenderBase sender, String event) {
        this.appId = appId;
        this.sdkVersion = SdkVersion.VERSION;
        this.sender = sender;
        this.event = event;
    }

    /**
     * Like the three-argument constructor, but also sets deviceId and the numeric value.
     */
    public Event(String appId, String deviceId, TrackSenderBase sender,
                 String event, float value) {

        this.appId = appId;
        this.sdkVersion = SdkVersion.VERSION;
        this.sender = sender;
        this.event = event;
        this.value = value;
        this.deviceId = deviceId;
    }

    /**
     * Recursively copies a map into a JSONObject: null values become "", TrackSenderBase values
     * are skipped and nested maps recurse. For example {a=null, b={c=1}} becomes
     * {"a":"","b":{"c":1}}. A value that JSONObject.put rejects is dropped without error.
     */
    private JSONObject fromMap(Map<String, Object> map) {
        JSONObject json = new JSONObject();

        for (String key : map.keySet()) {
            Object val = map.get(key);

            try {
                if (val == null) {
                    json.put(key, "");
                } else if (val instanceof TrackSenderBase) {
                    // 不需要序列化的属性
                    continue;

                } else if (val instanceof Map) {
                    json.put(key, fromMap((Map) val));

                } else {
                    json.put(key, val);
                }
            } catch (JSONException e) {
                // 忽略无法写入的字段
            }
        }

        return json;
    }

    private String toJSON() {
        // The reflected field map includes the private sender field, which fromMap filters out by
        // its type.
        return fromMap(BeanRefUtil.getFieldValueMap(this)).toString();
    }

    /**
     * 参数验证
     * */
    private void validate() {
        // Emptiness is judged by StringUtil.isEmpty, and event is checked before appId, so when
        // both are empty only the eventName message is reported.
        if (StringUtil.isEmpty(event)) {
            throw new TrackArgumentException("eventName must be not null");
        }

        if (StringUtil.isEmpty(this.appId)) {
            throw new TrackArgumentException("appId must be not null");
        }
    }

    /**
     * 添加用户自定义数据
     * @param uDefKey 自定义的key
     * @param uDefVal 自定义的value
     * @return Event
     */
    public Event addUserDefine(String uDefKey, String uDefVal) {
        // A repeated key overwrites the earlier value, and returning this allows chained calls.
        this.context.put(uDefKey, uDefVal);
        return this;
    }

    /**
     * 添加用户自定义数据
     * @param userDefineMap 自定义数据，为null时忽略
     * */
    public Event addUserDefine(Map<String, Object> userDefineMap) {
        if (userDefineMap == null) {
            return this;
        }

        // Entries from the given map replace existing context entries with the same key.
        this.context.putAll(userDefineMap);
        return this;
    }

    public String formatOutput() {
        StringBuilder builder = new StringBuilder();
        Map<String, Object> map = BeanRefUtil.getFieldValueMap(this);

        for (String key : map.keySet()) {
            // Fields whose names start with "shadow$" are left out of this listing but are not
            // excluded by toJSON.
            if (key.startsWith("shadow$")) {
                continue;
            }

            Object val = map.get(key);

            if (val == null) {
                // A null field prints as the key with nothing after it, whereas the JSON output
                // writes "".
                builder.append(key).append("：").append("\n");
            } else if (val instanceof TrackSenderBase) {
                // 不需要序列化的属性
                continue;
            } else if (val instanceof Map) {
                // Nested maps are rendered as their JSON text through fromMap.
                builder.append(key).append("：").append(fromMap((Map) val)).append("\n");
            } else {
                builder.append(key).append("：").append(val).append("\n");
            }
        }

        return builder.toString();
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Returns the live map, so changes made by the caller alter the event's payload.
     */
    public Map<String, Object> getContext() {
        return context;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEvent() {
        return event;
    }

    public String getFingerId() {
        return fingerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getPublishChannel() {
        return publishChannel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public float getValue() {
        return this.value;
    }

    private TrackSenderBase sender;

    /**
     * 立即发送 event
     * @return WAResult 发送结果
     */
    public WAResult post() throws TrackCauseException, TrackCheckedException {
        // Does not call validate itself and throws NullPointerException if sender is null.
        return this.sender.send(this);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSessionId(String appSessionId) {
        this.appSessionId = appSessionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * 设置事件order
     * @param order event order
     */
    public Event setEventOrder(String order) {
        // Unlike the other setters, it returns this so it can be chained.
        this.eventOrder = order;

        return this;
    }

    public void setFingerId(String fingerId) {
        this.fingerId = fingerId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setPublishChannel(String publishChannel) {
        this.publishChannel = publishChannel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * 将事件序列化为json格式的string
     * @return String json string
     */
    @Override
    public String toString() {
        // Because validation runs first, logging or concatenating an invalid event throws
        // TrackArgumentException instead of producing text.
        validate();
        return toJSON();
    }

}
