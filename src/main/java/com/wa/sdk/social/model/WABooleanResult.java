/*
 * Adds a string-keyed set of boolean flags to a WAResult's code and message. addData ignores empty
 * keys, addDatas merges a whole map with later values replacing earlier ones for the same key, and
 * getData answers false for any key that was never stored.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class WABooleanResult extends WAResult {

    private Map<String, Boolean> dataMap = new HashMap<>();

    public WABooleanResult() {
    }

    public WABooleanResult(int code, String message) {
        super(code, message);
    }

    public void addData(String key, boolean state) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        // A repeated key overwrites the earlier flag instead of adding a second entry.
        dataMap.put(key, state);
    }

    public void addDatas(Map<String, Boolean> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        dataMap.putAll(datas);
    }

    /**
     * Returns the live map, so changes made by the caller alter this result.
     */
    public Map<String, Boolean> getDatas() {
        return dataMap;
    }

    /**
     * Missing keys and keys stored as false both give false, so the return value alone can't tell
     * them apart.
     */
    public boolean getData(String key) {
        if (dataMap.containsKey(key)) {
            return dataMap.get(key);
        }
        return false;
    }

    @Override
    public String toString() {
        return "WABooleanResult{" +
                "dataMap=" + dataMap +
                "} " + super.toString();
    }
}
