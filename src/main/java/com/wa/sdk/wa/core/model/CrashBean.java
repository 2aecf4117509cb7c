/*
 * Holds one crash report: three sorted string maps for device, app and SDK details, plus a
 * timestamp, exception text and extra text. The put methods drop keys that StringUtil.isEmpty
 * rejects, and the get methods answer "" for such keys or for absent ones.
 */
package com.wa.sdk.wa.core.model;

import com.wa.sdk.common.utils.StringUtil;

import java.util.SortedMap;
import java.util.TreeMap;

public class CrashBean{
    /**
     * TreeMap keeps each map's keys in ascending order, which fixes the order used by toString and
     * describeDeviceInfo.
     */
    private SortedMap<String,String> deviceInfo = new TreeMap<>();
    private SortedMap<String,String> appInfo = new TreeMap<>();
    private SortedMap<String,String> sdkInfo = new TreeMap<>();
    private long timestamp;
    /**
     * Starts as "" rather than null, so the getters return "" until a setter is called.
     */
    private String exception = "";
    private String extInfo = "";

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getException() {
        return exception;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public String toString() {
        return "GhwCrashBean{" +
                "deviceInfo=" + deviceInfo +
                ", appInfo=" + appInfo +
                ", sdkInfo=" + sdkInfo +
                ", timestamp=" + timestamp +
                ", exception='" + exception + '\'' +
                ", extInfo='" + extInfo + '\'' +
                '}';
    }

    public void putAppInfo(String key,String value){
        // An empty key is ignored silently rather than stored; a repeated key replaces the earlier
        // value.
        if(StringUtil.isEmpty(key))return;
        appInfo.put(key,value);
    }

    public void putDeviceInfo(String key,String value){
        if(StringUtil.isEmpty(key))return;
        deviceInfo.put(key,value);
    }

    public void putSdkInfo(String key,String value){
        if(StringUtil.isEmpty(key))return;
        sdkInfo.put(key,value);
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getAppInfo(String key) {
        if(StringUtil.isEmpty(key))return "";
        // containsKey lets an absent key yield "" instead of null, but a key stored with a null
        // value still returns that null.
        if(appInfo.containsKey(key)){
            return appInfo.get(key);
        }
        return "";
    }

    public  String getDeviceInfo(String key) {
        if(StringUtil.isEmpty(key))return "";
        if(deviceInfo.containsKey(key)){
            return deviceInfo.get(key);
        }
        return "";
    }

    public  String getSdkInfo(String key) {
        if(StringUtil.isEmpty(key))return "";
        if(sdkInfo.containsKey(key)){
            return sdkInfo.get(key);
        }
        return "";
    }

    public String describeDeviceInfo(){
        if(deviceInfo.isEmpty())return "";
        StringBuilder sb = new StringBuilder();
        for (String key:deviceInfo.keySet()) {
            // Each entry becomes one "key : value" line in key order, so entries model=X and os=14
            // give "model : X\nos : 14\n".
            sb.append(key).append(" : ").append(deviceInfo.get(key)).append("\n");
        }
        return sb.toString();
    }

}
