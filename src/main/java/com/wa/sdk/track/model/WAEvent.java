/*
 * Describes one trackable event: a default name, a numeric value and a map of attributes, plus
 * per-channel overrides and per-channel disable flags, all keyed by channel id. The nested Builder
 * collects these settings, and build() copies its maps into a new event. The event's channel
 * getters fall back to the defaults when a channel has no override, except for attribute maps,
 * which return null instead. track() passes the finished event to WATrackProxy.
 */
package com.wa.sdk.track.model;

import android.content.Context;

import com.wa.sdk.track.WATrackProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Event added here will be tracked in all channels if not disabled by {@link Builder#disableChannel(String)}.
 * For different channel, you can use separate event name and values or disable the channel with specified channel id.
 */
public class WAEvent {
    private String defaultEventName;
    private float defaultValue = 0f;
    private Map<String, Object> defaultEventValues = new HashMap<>();

    /**
     * Holds only the entries written by disableChannel, so every stored value is false. A channel
     * with no entry counts as enabled.
     */
    private Map<String, Boolean> channelSwitchMap = new HashMap<>();
    private Map<String, String> eventNameMap = new HashMap<>();
    private Map<String, Float> valueMap = new HashMap<>();
    /**
     * Per-channel attribute maps are kept apart from defaultEventValues, and the getters never
     * merge the two.
     */
    private Map<String, Map<String, Object>> eventValueMap = new HashMap<>();

    private WAEvent() {
    }

    /**
     * putAll copies the top-level maps, but each per-channel attribute map in eventValueMap is the
     * same object the builder holds.
     */
    protected WAEvent(Builder builder) {
        defaultEventName = builder.defaultEventName;
        defaultValue = builder.defaultValue;
        defaultEventValues.putAll(builder.defaultEventValues);

        channelSwitchMap.putAll(builder.channelSwitchMap);
        eventNameMap.putAll(builder.eventNameMap);
        valueMap.putAll(builder.valueMap);
        eventValueMap.putAll(builder.eventValueMap);
    }

    /**
     * A null id or an unlisted id counts as enabled. For example, after disableChannel("a"), "a"
     * gives false and "b" gives true.
     */
    public boolean isChannelEnabled(String channelId) {
        if (channelId == null) {
            return true;
        }
        if (channelSwitchMap.containsKey(channelId)) {
            return channelSwitchMap.get(channelId);
        }
        return true;
    }

    public String getDefaultEventName() {
        return defaultEventName;
    }

    /**
     * Falls back to defaultEventName, which stays null if the builder never set it.
     */
    public String getChannelEventName(String channelId) {
        return eventNameMap.containsKey(channelId) ? eventNameMap.get(channelId) : defaultEventName;
    }

    /**
     * Tests for the key, not its value. After setChannelEventName("a", null), this returns false,
     * and getChannelEventName("a") returns null rather than the default.
     */
    public boolean isDefaultEventName(String channelId) {
        return !eventNameMap.containsKey(channelId);
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    /**
     * The stored Float is unboxed. Entries come only from setChannelValue's float argument, so
     * they are never null.
     */
    public float getChannelValue(String channelId) {
        return valueMap.containsKey(channelId) ? valueMap.get(channelId) : defaultValue;
    }

    public Map<String, Object> getDefaultEventValues() {
        return defaultEventValues;
    }

    /**
     * Returns null, not the defaults, for a channel with no attributes. Callers needing both must
     * combine this with getDefaultEventValues.
     */
    public Map<String, Object> getChannelEventValues(String channelId) {
        return eventValueMap.containsKey(channelId) ? eventValueMap.get(channelId) : null;
    }

    /**
     * Log event with track sdk
     *
     * @param context Context
     */
    public void track(Context context) {
        WATrackProxy.trackEvent(context, this);
    }

    public static class Builder {
        private String defaultEventName;
        private float defaultValue = 0f;
        private Map<String, Object> defaultEventValues = new HashMap<>();

        private Map<String, Boolean> channelSwitchMap = new HashMap<>();
        private Map<String, String> eventNameMap = new HashMap<>();
        private Map<String, Float> valueMap = new HashMap<>();
        private Map<String, Map<String, Object>> eventValueMap = new HashMap<>();

        public Builder setDefaultEventName(String defaultEventName) {
            this.defaultEventName = defaultEventName;
            return this;
        }

        public Builder setDefaultValue(float defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        /**
         * A null or empty map is ignored. Otherwise its entries merge into any values already
         * added, with later keys overwriting earlier ones.
         */
        public Builder setDefaultEventValues(Map<String, Object> defaultEventValues) {
            if (defaultEventValues != null && !defaultEventValues.isEmpty()) {
                this.defaultEventValues.putAll(defaultEventValues);
            }
            return this;
        }

        public Builder addDefaultEventValue(String key, Object value) {
            this.defaultEventValues.put(key, value);
            return this;
        }

        /**
         * Merges into any map already stored for the channel. eventValues must be non-null,
         * because putAll is called on it.
         */
        public Builder setChannelEventValues(String channelId, Map<String, Object> eventValues) {
            if (channelId == null) {
                return this;
            }
            if (eventValueMap.containsKey(channelId)) {
                eventValueMap.get(channelId).putAll(eventValues);
            } else {
                Map<String, Object> values = new HashMap<>();
                values.putAll(eventValues);
                eventValueMap.put(channelId, values);
            }
            return this;
        }

        /**
         * Creates the channel's map on first use, so single values and whole maps can be mixed for
         * the same channel.
         */
        public Builder addChannelEventValue(String channelId, String key, Object value) {
            if (channelId == null) {
                return this;
            }
            if (eventValueMap.containsKey(channelId)) {
                eventValueMap.get(channelId).put(key, value);
            } else {
                Map<String, Object> values = new HashMap<>();
                values.put(key, value);
                eventValueMap.put(channelId, values);
            }

            return this;
        }

        public Builder setChannelEventName(String channelId, String eventName) {
            if (channelId == null) {
                return this;
            }
            eventNameMap.put(channelId, eventName);
            return this;
        }

        public Builder setChannelValue(String channelId, float value) {
            if (channelId == null) {
                return this;
            }
            valueMap.put(channelId, value);
            return this;
        }

        /**
         * The builder only ever stores false here, so a channel disabled by this method stays
         * disabled.
         */
        public Builder disableChannel(String channelId) {
            if (channelId == null) {
                return this;
            }
            this.channelSwitchMap.put(channelId, false);
            return this;
        }

        /**
         * Can be called more than once; each call copies the builder's state at that moment.
         */
        public WAEvent build() {
            return new WAEvent(this);
        }
    }
}
