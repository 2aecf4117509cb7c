/*
 * Singleton that turns SDK WAEvent objects and app foreground/background transitions into Event
 * posts for the WINGA channel. init must run first: it reads the manifest base URL, fills shared
 * common parameters, loads an optional name mapping and opens a disk store, and trackEvent returns
 * early until then. Regular events go through sendEvent on WAExecutor, and failed ones are saved
 * to the store. Stored events are replayed one at a time, each completed send triggering the next
 * peek. Session events instead go through scheduleRetry on a main-looper Handler, which also
 * drives a five-minute heartbeat while any activity is started.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.wa.sdk.common.WAActivityManager;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WAEventType;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.common.DiskCache;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.track.error.TrackCauseException;
import com.wa.sdk.wa.track.error.TrackCheckedException;
import com.wa.sdk.wa.track.model.Event;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 处理埋点逻辑：初始化后的埋点请求处理重试机制，本地缓存等
 */
public final class EventTracker implements Handler.Callback {
    private static EventTracker instance;

    /**
     * Activities between onActivityStarted and onActivityStopped; an empty set means the app is in
     * the background, and the empty/non-empty transitions start and end sessions.
     */
    private final Set<Activity> activeActivities = new HashSet<>();
    /**
     * Parameters attached to every event: device info from putDeviceInfo, "level" refreshed before
     * each event, and "network" updated by networkObserver.
     */
    private final Map<String, Object> commonParams = new HashMap<>();
    /**
     * Source-name to replacement-name pairs read from res/xml/wa_event_mapping; filled once during
     * init.
     */
    private final Map<String, String> eventNameMap = new HashMap<>();
    /**
     * Bound to the main looper with this class as callback, so heartbeat messages (what == 1) and
     * all EventRetryTask runs execute on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private TrackSenderBase sender;
    private DiskCache eventStore;
    private boolean initialized = false;
    /**
     * Start time of the current foreground session; it is reset on the first started activity and
     * reported in every session event.
     */
    private long sessionStartTime = System.currentTimeMillis();
    /**
     * String values of the static fields of WAEventType and ExtraEventType; event names in this
     * set are sent without the "ghw_self_" prefix.
     */
    private final Set<String> reservedEventNames = new HashSet<>();
    /**
     * True while a chain of stored-event sends is in progress, so a repeated init does not start a
     * second chain.
     */
    private boolean flushingStoredEvent = false;
    /**
     * Set when init has just generated a session ID, so the first onActivityStarted skips
     * generating another; that callback then clears it.
     */
    private boolean appSessionPending = false;
    private EventTracker() {
        sender = new HttpTrackSender(8000);
        collectReservedEventNames();
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * tracker.
     */
    public static EventTracker getInstance() {
        synchronized (EventTracker.class) {
            if (instance == null) {
                instance = new EventTracker();
            }
            return instance;
        }
    }

    /**
     * Reads every static field of both type classes by reflection and keeps each non-empty value
     * except the bare prefix "ghw_self_". A field that cannot be read is skipped after its stack
     * trace is printed.
     */
    private void collectReservedEventNames() {
        synchronized (reservedEventNames) {
            //收集WA定义的事件名称
            Map<String, Field> field = BeanRefUtil.getFields(WAEventType.class);
            for (Map.Entry<String, Field> entry : field.entrySet()) {
                try {
                    Field fie = entry.getValue();
                    fie.setAccessible(true);
                    if (Modifier.isStatic(fie.getModifiers())) {
                        String value = String.valueOf(fie.get(null));
                        if (!"ghw_self_".equals(value) && !StringUtil.isEmpty(value)) {
                            reservedEventNames.add(value);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            //收集与WA相关的事件名称
            field = BeanRefUtil.getFields(ExtraEventType.class);
            for (Map.Entry<String, Field> entry : field.entrySet()) {
                try {
                    Field fie = entry.getValue();
                    fie.setAccessible(true);
                    if (Modifier.isStatic(fie.getModifiers())) {
                        String value = String.valueOf(fie.get(null));
                        if (!"ghw_self_".equals(value) && !StringUtil.isEmpty(value)) {
                            reservedEventNames.add(value);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every call re-inits TrackSequence and refreshes the app session ID. If the manifest lacks
     * com.wa.sdk.track.BASE_URL, an IllegalStateException is thrown before initialized is set, so
     * later trackEvent calls are dropped.
     */
    public synchronized void init(Context context) {
        TrackSequence.getInstance().init(context);
        WASdkProperties.getInstance().updateAppSessionId();

        if (initialized) {
            // 已初始化，再次调用接口发送游戏启动事件，同时尝试补发已存储失败但没有重试成功的事件
            trackEvent(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());
            // rewind makes the replay start from the beginning of the store; this is skipped while
            // a replay is running so that two chains never interleave.
            if (eventStore != null && !flushingStoredEvent) {
                eventStore.rewind();
                flushStoredEvent();
            }

            return;
        }

        Context appContext = context.getApplicationContext();
        WASharedPrefHelper.newInstance(appContext, "wa_sdk_track_config");
        WANetworkManager.getInstance().registerNetworkObserver(networkObserver);

        // necessary parameters
        String baseUrl = WAUtil.getMataDataFromManifest(appContext, "com.wa.sdk.track.BASE_URL");
        if (StringUtil.isEmpty(baseUrl)) {
            throw new IllegalStateException("Can't find com.wa.sdk.track.BASE_URL meta in you AndroidManifest.xml");
        }

        sender.setEndpointUrl(baseUrl + "/v3.do");
        // Order matters: the store must be open before flushStoredEvent, which returns at once
        // without it, and commonParams and eventNameMap must be filled before the startup event is
        // built.
        putDeviceInfo(appContext);
        loadEventMapping(appContext);
        initEventStore(appContext);
        // flush stored event
        flushStoredEvent();

        // The cast requires the application context to be an Application; the registered callbacks
        // drive the session and heartbeat events.
        Application application = (Application) appContext;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Set before the startup event is tracked because trackEvent drops everything while this
        // is false.
        initialized = true;
        //生成会话ID，并标记首次进入前台时无需再次生成
        if (!appSessionPending) {
            WASdkProperties.getInstance().updateSessionId();
            appSessionPending = true;
        }

        // 初始化成功，发送游戏启动事件
        trackEvent(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());
    }

    synchronized void waitForSendLock() {
    }

    synchronized void notifySendLock() {
    }

    /**
     * Builds one Event from a WAEvent and either sends it now or stores it. It is dropped (and
     * logged) when the tracker is not initialized, when the WINGA channel is disabled for the
     * event, when the channel name is empty, or when MD5 is unavailable for osign.
     */
    synchronized void trackEvent(Context context, WAEvent event) {
        if (!initialized) {
            LogUtil.d(SdkConstants.TAG, "WASdkTrack--Uninitialized or initialize failed");
            return;
        }

        if (!event.isChannelEnabled("WINGA")) {
            LogUtil.d(SdkConstants.TAG, "WASdkTrack--WA track was disabled by event");
            return;
        }

        String eventName = event.getChannelEventName("WINGA");

        if (StringUtil.isEmpty(eventName)) {
            LogUtil.e(SdkConstants.TAG, "WASdkTrack--Error: eventName was null");
            return;
        }

        // Channel values take precedence; the default values are used only when the channel has
        // none, and entries added below go into whichever map is chosen.
        Map<String, Object> userDefine = event.getChannelEventValues("WINGA");

        if (userDefine == null) {
            userDefine = event.getDefaultEventValues();
        }

        // osign is the MD5 hex of the app ID, app key, user ID, server ID and device ID,
        // concatenated in that order with no separator.
        if ("ghw_user_create".equals(eventName) || "ghw_user_info_update".equals(eventName)) {
            StringBuilder builder = new StringBuilder();
            builder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getUserId())
                    .append(WASdkProperties.getInstance().getServerId())
                    .append(WASdkProperties.getInstance().getDeviceId());

            try {
                userDefine.put("osign", WAUtil.getMD5Hex(builder.toString()));
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.TAG, "EventName \"" + eventName + "\" get osign error: " + LogUtil.getStackTrace(e));
                return;
            }
        }

        // The SDK server ID is updated before the Event is built, so this same event already
        // carries the imported server ID.
        if ("ghw_user_import".equals(eventName) && userDefine.containsKey("serverId")) {
            String serverId = String.valueOf(userDefine.get("serverId"));
            if (!StringUtil.isEmpty(serverId)) {
                WASdkProperties.getInstance().setServerId(serverId);
            }
        }

        // A mapping entry wins. Otherwise a name that is not reserved, not already prefixed and
        // not the listed exception gets "ghw_self_" prepended; for example, an unmapped,
        // unreserved "boss_kill" is sent as "ghw_self_boss_kill".
        String mappedName = eventName;
        if (eventNameMap.containsKey(eventName)) {
            mappedName = eventNameMap.get(eventName);
        } else if (!reservedEventNames.contains(eventName)
                && !eventName.startsWith("ghw_self_")
                && !eventName.equals("iap_self_hand_transaction_event ")) {
            mappedName = "ghw_self_" + eventName;
        }

        Event eventObj = new Event(WASdkProperties.getInstance().getSdkAppId(), WASdkProperties.getInstance().getDeviceId(), sender, mappedName, event.getChannelValue("WINGA"));
        eventObj.setFingerId(WASdkProperties.getInstance().getClientId());
        eventObj.setSessionId(WASdkProperties.getInstance().getSessionId());
        eventObj.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
        eventObj.setUserId(WASdkProperties.getInstance().getUserId());
        eventObj.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        eventObj.setServerId(WASdkProperties.getInstance().getServerId());
        // Tracked events take their order from the TrackSequence event counter, while session
        // events use the separate heartbeat counter.
        eventObj.setEventOrder(TrackSequence.getInstance().nextEventId());

        // 根据配置定义事件
        commonParams.put("level", WASdkProperties.getInstance().getLevel());
        // "level" is re-read for each event because it can change after init; the common
        // parameters are added before the caller's values.
        eventObj.addUserDefine(commonParams);
        eventObj.addUserDefine(userDefine);

        // With no network the event goes straight to the disk store; a send that fails is stored
        // later by handleSendResult.
        if (WANetworkManager.getInstance().isNetworkConnected()) {
            sendEvent(eventObj, false);
        } else {
            LogUtil.e(SdkConstants.TAG, "WASdkTrack--No network connection: " + eventName);
            saveEvent(eventObj);
        }
    }

    /**
     * Starts or continues the replay chain by peeking at the store's head and sending it with
     * fromStore true. handleSendResult then calls finish and this method again, so events go out
     * one at a time until peek returns null or the network is down; both of those cases clear
     * flushingStoredEvent.
     */
    private void flushStoredEvent() {
        if (eventStore == null) {
            return;
        }

        flushingStoredEvent = true;
        Object event = eventStore.peek();

        if (event == null) {
            //缓存为空把标记复位
            flushingStoredEvent = false;
        } else {
            Event eventObj = (Event) event;
            if (WANetworkManager.getInstance().isNetworkConnected()) {
                sendEvent(eventObj, true);
            } else {
                LogUtil.e(SdkConstants.TAG, "WASdkTrack--No network connection: " + eventObj.getEvent());
                flushingStoredEvent = false;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only heartbeat messages (what == 1, carrying the activity) are handled; any other
        // message returns false so the Handler processes it normally.
        if (msg.what != 1) {
            return false;
        }

        final Activity activity = (Activity) msg.obj;
        // Reports a type-2 session event from sessionStartTime to now, then re-posts the message
        // after 300000 ms. A session started at T therefore gets heartbeats at T+5 min, T+10 min
        // and so on, each with startTime T, until onActivityStopped removes the message.
        trackSession(activity, sessionStartTime, System.currentTimeMillis(), 2);

        Message newMsg = Message.obtain();
        newMsg.obj = activity;
        newMsg.what = 1;
        handler.sendMessageDelayed(newMsg, 300000L);
        return true;
    }

    /**
     * Builds a ghw_session Event with value 0, the current IDs, the publish channel and the common
     * parameters, plus startTime, nowTime and sessionType. It is never saved to the disk store;
     * instead it enters the retry chain at attach 0, so it is posted at once if the network is up.
     */
    private void trackSession(Activity activity, long startTime, long nowTime, int sessionType) {
        Event event = new Event(WASdkProperties.getInstance().getSdkAppId(), WASdkProperties.getInstance().getDeviceId(), sender, "ghw_session", 0.0F);
        event.setFingerId(WASdkProperties.getInstance().getClientId());
        event.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
        event.setSessionId(WASdkProperties.getInstance().getSessionId());
        event.setUserId(WASdkProperties.getInstance().getUserId());
        event.setServerId(WASdkProperties.getInstance().getServerId());
        event.setEventOrder(TrackSequence.getInstance().nextHeartbeatId());

        event.setPublishChannel(WAUserProxy.getCurrChannel());

        commonParams.put("level", WASdkProperties.getInstance().getLevel());
        event.addUserDefine(commonParams);

        Map<String, Object> userDefine = new HashMap<>();
        userDefine.put("startTime", startTime);
        userDefine.put("nowTime", nowTime);
        userDefine.put("sessionType", sessionType);
        event.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        event.addUserDefine(userDefine);

        scheduleRetry(event, 0);
    }

    /**
     * Posts an EventRetryTask after attach minutes: attach 0 runs at once, 1 after 60000 ms, and 3
     * after 180000 ms.
     */
    synchronized void scheduleRetry(Event event, int attach) {
        handler.postDelayed(new EventRetryTask(this, attach, event), attach * 1000 * 60);
    }

    /**
     * Fills commonParams once at init. "op" and "network" fall back to "_unknown" when the
     * telephony service or current network is missing, and resolution is width*height in pixels,
     * e.g. "1080*1920".
     */
    private void putDeviceInfo(Context context) {
        commonParams.put("tz", WAUtil.getTimeZone());

        //device info
        commonParams.put("device", Build.DEVICE);
        commonParams.put("product", Build.PRODUCT);
        commonParams.put("model", Build.MODEL);
        commonParams.put("deviceBrand", Build.BRAND);
        commonParams.put("deviceType", Build.BRAND + " " + Build.MODEL);

        //net work info
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        commonParams.put("op", tm == null ? "_unknown" : tm.getNetworkOperatorName());

        NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
        commonParams.put("network", networkInfo == null ? "_unknown" : networkInfo.getTypeName());

        //android info
        commonParams.put("os", "Android " + android.os.Build.VERSION.RELEASE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        commonParams.put("resolution", dm.widthPixels + "*" + dm.heightPixels);

        //level
        commonParams.put("level", WASdkProperties.getInstance().getLevel());
    }

    /**
     * Saves an event for later replay; the call is ignored when the store failed to open, for
     * null, and for events named "ghw_heartbeat".
     */
    private void saveEvent(Event event) {
        if (eventStore == null) {
            return;
        }

        if (event == null){
            return;
        }

        if ("ghw_heartbeat".equals(event.getEvent())) {
            return;
        }

        eventStore.add(event);
    }

    /**
     * Posts on a WAExecutor thread so that trackEvent, which holds the tracker lock, does not wait
     * on the network. Only the two track exceptions are mapped, to 404 and 408, before the result
     * is logged and passed to handleSendResult.
     */
    private synchronized void sendEvent(final Event event, final boolean fromStore) {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                long beginTime = System.currentTimeMillis();
                WAResult result;
                try {
                    result = event.post();
                } catch (TrackCauseException e) {
                    result = new WAResult<>(HttpURLConnection.HTTP_NOT_FOUND, "Network error!");
                } catch (TrackCheckedException e) {
                    result = new WAResult<>(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Http request timeout!");
                }

                LogUtil.i(SdkConstants.TAG, "WASdkTrack--Response Code: " + result.getCode() + " -- EventName:" + event.getEvent());
                WALogcat.logEvent(event, beginTime, System.currentTimeMillis(), result);
                handleSendResult(event, result, fromStore);
            }
        });
    }

    /**
     * For a replayed event, the store is told whether the code was 200 and the next event is
     * peeked regardless of the outcome; a fresh event is saved only when its code is not 200.
     */
    private void handleSendResult(Event event, WAResult result, boolean fromStore) {
        if (fromStore) {
            // 如已上传缓存事件则清除，接下来提交新的任务
            eventStore.finish(HttpURLConnection.HTTP_OK == result.getCode());
            flushStoredEvent();
        } else if (HttpURLConnection.HTTP_OK != result.getCode()) {
            // 发送失败后缓存至本地
            saveEvent(event);
        }
    }

    /**
     * Reads res/xml/wa_event_mapping if it exists. Each item's first attribute is the source name
     * and its text is the replacement, so an item with attribute value a and text b maps a to b. A
     * pair is stored at the next end tag when both parts are non-empty, both holders are cleared
     * at every end tag, and on a parse error the entries read so far are kept.
     */
    private void loadEventMapping(Context context) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int id = resources.getIdentifier("wa_event_mapping", "xml", packageName);
        if (id == 0) {
            LogUtil.d(SdkConstants.TAG, "WASdkTrack--No custom event type mapping file named \"wa_event_mapping.xml\" found in res/xml folder");
            return;
        }

        XmlResourceParser parser = null;
        try {
            parser = resources.getXml(id);
            String eventName = "";
            String eventNameNew = "";
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("item".equals(parser.getName())) {
                            eventName = parser.getAttributeValue(0);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        eventNameNew = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (!StringUtil.isEmpty(eventName) && !StringUtil.isEmpty(eventNameNew)) {
                            eventNameMap.put(eventName, eventNameNew);
                        }
                        eventName = "";
                        eventNameNew = "";
                        break;
                }
                eventType = parser.next();
            }
        } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
            LogUtil.e(SdkConstants.TAG, LogUtil.getStackTrace(e));
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Opens the store in the external cache directory under track/event and passes 20 to
     * setMaxCount. If opening fails, eventStore stays null and both saving and replay are skipped.
     */
    private void initEventStore(Context context) {
        eventStore = DiskCache.open(new File(FileUtil.getExternalCacheDir(context), "/track/event"));
        if (eventStore != null) {
            eventStore.setMaxCount(20);
        }
    }

    /**
     * Detects foreground and background transitions by counting started activities.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (activeActivities) {
                // First activity started after none: begins a session. A new session ID is
                // generated unless init just made one; the flag is then cleared, so every later
                // return from the background generates a new ID.
                if (activeActivities.size() < 1) {
                    //初始化时刚生成过会话ID则不再重复生成
                    if (!appSessionPending)
                        WASdkProperties.getInstance().updateSessionId();
                    appSessionPending = false;
                    sessionStartTime = System.currentTimeMillis();

                    //session
                    trackSession(activity, sessionStartTime, sessionStartTime, 0);

                    // Restarts the heartbeat timer so the first heartbeat comes 5 minutes after
                    // this start rather than after an older message.
                    if (handler.hasMessages(1))
                        handler.removeMessages(1);
                    Message msg = Message.obtain();
                    msg.obj = activity;
                    msg.what = 1;
                    handler.sendMessageDelayed(msg, 300000L);
                }
                activeActivities.add(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (activeActivities) {
                activeActivities.remove(activity);
                // Last activity stopped: cancels the heartbeat and reports type 1 with the
                // session's span. For example, a start at T and a stop at T+7 min give one
                // heartbeat at T+5 min, then this event with startTime T and nowTime T+7 min.
                if (activeActivities.size() < 1) {
                    if (handler.hasMessages(1))
                        handler.removeMessages(1);
                    trackSession(activity, sessionStartTime, System.currentTimeMillis(), 1);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Keeps WAActivityManager pointed at the foreground activity.
            WAActivityManager.getInstance().setCurrentActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
    };

    /**
     * On reconnect this only refreshes the "network" common parameter; it does not replay stored
     * events.
     */
    private WANetworkObserver networkObserver = new WANetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean isConnected, NetworkInfo oldNetworkInfo, NetworkInfo curNetworkInfo) {
            if (!isConnected) {
                return;
            }

            NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
            commonParams.put("network", networkInfo == null ? "_unknown" : networkInfo.getTypeName());
        }

    };


}
