/*
 * Collects SDK log lines and sent-event reports in memory for an in-app log viewer, and places a
 * draggable LOG button over each started activity while debug mode is on. The static log methods
 * format each entry on the caller's thread and post it to a main-thread handler, which appends it
 * to a capped list and notifies registered listeners; viewers read the lists through locked
 * getters. Activity lifecycle callbacks, registered once by init, keep a map of live activities so
 * the button can be added to or removed from all of them. Tapping the button opens or closes the
 * viewer activity, and dragging it moves the button in every window and saves its position.
 */
package com.wa.sdk.wa.common.logcat;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.common.floating.FloatingWindow;
import com.wa.sdk.wa.common.logcat.observer.LogDispatcher;
import com.wa.sdk.wa.common.logcat.observer.LogListener;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.wa.sdk.wa.track.model.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WALogcat {

    /**
     * Created on the first getInstance call; nothing in this class resets it.
     */
    private static WALogcat instance;

    /**
     * One overlay window per activity, keyed by the activity's class name followed by its hash
     * code: a class named a.B with hash 42 gives the key a.B42. The activities map uses the same
     * key.
     */
    private final LinkedHashMap<String, FloatingWindow> floatingWindows = new LinkedHashMap<>();
    /**
     * Activities that have started and not yet been destroyed, so enabling or disabling the button
     * can reach each of them.
     */
    private final LinkedHashMap<String, Activity> activities = new LinkedHashMap<>();
    /**
     * Bound to the main looper, so the log and event lists are only appended to on the main
     * thread, whatever thread did the logging.
     */
    private final LogHandler handler = new LogHandler(Looper.getMainLooper());
    /**
     * Passes each appended entry on to the registered LogListener observers.
     */
    private LogDispatcher dispatcher = new LogDispatcher();

    /**
     * Stays null until init; the methods that save preferences check it first.
     */
    private WASharedPrefHelper prefs;
    /**
     * SimpleDateFormat is not thread-safe, and appendLog can run on any caller thread, so
     * callers lock on the formatter while using it.
     */
    private SimpleDateFormat logTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss SSS", Locale.getDefault());
    /**
     * Shared by appendEvent and appendThirdPartyEvent, which lock on it for the same reason as
     * logTimeFormat.
     */
    private SimpleDateFormat eventTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /** 最大缓存条目 */
    private int maxEntries = 10000;
    /**
     * Both lists are locked on themselves by each getter and by the handler that appends to them,
     * so a reader never sees a list in the middle of a change.
     */
    private final List<String> logLines = new ArrayList<>();
    private final List<SpannableStringBuilder> eventLines = new ArrayList<>();
    /**
     * Set once by init; showFloating and hideFloating do nothing while it is false.
     */
    private boolean initialized = false;
    /**
     * Flipped by each button tap and set back to false when the viewer's closed broadcast arrives.
     */
    private boolean logcatOpen = false;
    private boolean logAutoScroll = false;
    private boolean eventAutoScroll = false;
    /**
     * When true, each newly started activity gets the button; changed by setFloatingEnabled,
     * showFloating and hideFloating.
     */
    private boolean floatingEnabled = false;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            // 添加悬浮窗
            if (activity != null) {
                // Activities are tracked even while the button is disabled, so a later
                // setFloatingEnabled(true) can cover activities that are already on screen.
                activities.put(activity.getClass().getName() + activity.hashCode(), activity);
            }
            if (floatingEnabled) {
                addFloating(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity != null) {
                activities.remove(activity.getClass().getName() + activity.hashCode());
            }
            // The window entry is dropped as well, so the map does not keep windows of destroyed
            // activities; its view is removed from the window manager first.
            removeFloating(activity);
        }
    };

    private WALogcat() {
    }

    /**
     * Locking on the class makes concurrent first calls create a single instance.
     */
    public static WALogcat getInstance() {
        synchronized (WALogcat.class) {
            if (instance == null) {
                instance = new WALogcat();
            }
            return instance;
        }
    }

    /**
     * The static entry points forward to the singleton, so callers need no instance.
     */
    public static void log(String tag, String log) {
        getInstance().appendLog(tag, log);
    }

    public static void logEvent(Event event, long sendTime, long returnTime, WAResult result) {
        getInstance().appendEvent(event, sendTime, returnTime, result);
    }

    public static void logThirdPartyEvent(String platform, String event, long sendTime, String content) {
        getInstance().appendThirdPartyEvent(platform, event, sendTime, content);
    }

    /**
     * 初始化
     */
    public void init(Activity activity) {
        // Only the first call has any effect; later calls, even with another activity, return
        // here.
        if (initialized) {
            return;
        }

        // Registered on the application, so every later activity start and destroy reaches the
        // callbacks.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // The auto-scroll choices persist in the wa_sdk_config preferences and default to off.
        prefs = WASharedPrefHelper.newInstance(activity.getApplicationContext(), "wa_sdk_config");
        logAutoScroll = prefs.getBoolean("log_auto_scroll", false);
        eventAutoScroll = prefs.getBoolean("event_auto_scroll", false);

        // 接收关闭 logcat
        LocalReceiver localReceiver = new LocalReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ghw.sdk.ACTION_LOGCAT_CLOSED");
        // Lets the viewer report that it has closed, so the next tap opens it again instead of
        // sending a close request.
        activity.getApplication().registerReceiver(localReceiver, intentFilter);

        initialized = true;
    }

    public void release() {
        // Only the observers are dropped; the buffered lines are kept.
        dispatcher.unregisterAll();
    }

    void appendLog(String tag, String log) {
        String time;
        synchronized (logTimeFormat) {
            time = logTimeFormat.format(new Date());
        }
        // Each line is the time, a slash, the tag, a space and then the message.
        String msg = time + "/" + tag + " " + log;
        // The line is only queued here. It reaches logLines and the listeners when the main thread
        // runs the handler.
        handler.sendMessage(handler.obtainMessage(WHAT_LOG, msg));
    }

    void appendEvent(Event event, long sendTime,  long returnTime, WAResult result) {
        // The header is coloured before anything else is appended, and the exclusive span flags
        // keep appended text outside the span, so only the platform header shows in red.
        SpannableStringBuilder msg =new SpannableStringBuilder("发送平台：ACME");
        ForegroundColorSpan spansHulk = new ForegroundColorSpan(Color.RED);
        msg.setSpan(spansHulk, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        synchronized (eventTimeFormat) {
            msg.append("\n事件名称：").append(event.getEvent())
                    .append("\n发送时间：").append(eventTimeFormat.format(new Date(sendTime)))
                    .append("\n发送内容：\n").append(event.formatOutput())
                    .append("\n返回时间：").append(eventTimeFormat.format(new Date(returnTime)))
                    .append("\n返回内容：\n").append("code：").append(String.valueOf(result.getCode())).append("\nmsg：").append(result.getMessage());
        }
        // Delivered as an event entry through the same main-thread path as log lines.
        handler.sendMessage(handler.obtainMessage(WHAT_EVENT, msg));
    }

    void appendThirdPartyEvent(String platform, String event, long sendTime,  String content) {
        SpannableStringBuilder msg =new SpannableStringBuilder("发送平台：");
        msg.append(platform);
        int color;
        // Four named platforms each get their own header colour; any other platform name falls
        // back to magenta.
        if ("APPSFLYER".equals(platform)) {
            color = Color.GREEN;
        } else if ("CHARTBOOST".equals(platform)) {
            color = Color.MAGENTA;
        } else if ("FACEBOOK".equals(platform)) {
            color = Color.BLUE;
        } else if ("FIREBASE".equals(platform)) {
            color = Color.parseColor("#FFC200");
        } else {
            color = Color.MAGENTA;
        }
        ForegroundColorSpan spansHulk = new ForegroundColorSpan(color);
        // The span covers only the header and platform name, for the same reason as in
        // appendEvent.
        msg.setSpan(spansHulk, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        synchronized (eventTimeFormat) {
            msg.append("\n事件名称：").append(event)
                    .append("\n发送时间：").append(eventTimeFormat.format(new Date(sendTime)))
                    .append("\n发送内容：\n").append(content);
        }
        handler.sendMessage(handler.obtainMessage(WHAT_EVENT, msg));
    }

    public int getEventCount() {
        // Each getter takes its own lock, so between a count and a get the main thread may append
        // an entry or trim the oldest one, which shifts every index by one.
        synchronized (eventLines) {
            return eventLines.size();
        }
    }

    public SpannableStringBuilder getEvent(int index) {
        synchronized (eventLines) {
            // Throws IndexOutOfBoundsException for an index outside zero to count minus one.
            return eventLines.get(index);
        }
    }

    public void clearEvents() {
        synchronized (eventLines) {
            eventLines.clear();
        }
    }

    public int getLogCount() {
        synchronized (logLines) {
            return logLines.size();
        }
    }

    public String getLogLine(int index) {
        synchronized (logLines) {
            return logLines.get(index);
        }
    }

    public void clearLogs() {
        synchronized (logLines) {
            logLines.clear();
        }
    }

    /**
     * Applies the new setting at once to each tracked activity, not only to activities started
     * later.
     */
    public void setFloatingEnabled(boolean floatingEnabled) {
        this.floatingEnabled = floatingEnabled;
        if (floatingEnabled) {
            for (Map.Entry<String,Activity> entry : activities.entrySet()) {
                addFloating(entry.getValue());
            }
        } else {
            for (Map.Entry<String,Activity> entry : activities.entrySet()) {
                removeFloating(entry.getValue());
            }
        }
    }

    /**
     * With debug mode off the floating button goes away from every activity.
     */
    public void setDebugMode(boolean debugMode) {
        // Turning debug mode on leaves the button as it is; it shows again only through
        // setFloatingEnabled or showFloating.
        if (!debugMode) {
            setFloatingEnabled(false);
        }
    }

    public void showFloating(Activity activity) {
        if (!initialized) {
            return;
        }

        // Also enables the button for activities started afterwards, though only the given
        // activity gets it now.
        floatingEnabled = true;
        addFloating(activity);
    }

    public void hideFloating(Activity activity) {
        if (!initialized) {
            return;
        }

        // Removes the button only from the given activity; windows already shown in other
        // activities stay, but no new ones are added.
        floatingEnabled = false;
        removeFloating(activity);
    }

    void removeFloating(Activity activity) {
        // Uses the same key as addFloating; an activity without a window is ignored.
        String key = activity.getClass().getName() + activity.hashCode();
        if (floatingWindows.containsKey(key)) {
            floatingWindows.get(key).remove();
            floatingWindows.remove(key);
        }
    }

    void addFloating(Activity activity) {
        // Checked on each add, so the button never appears unless LogUtil debug mode is on at that
        // moment.
        if (!LogUtil.isDebugMode()) {
            LogUtil.e(SdkConstants.TAG, "Logcat--Debug mode not open, use LogUtil.setDebugMode(boolean) to set it");
            return;
        }

        String key = activity.getClass().getName() + activity.hashCode();
        // One window per activity; repeated calls for the same activity do nothing.
        if (floatingWindows.containsKey(key)) {
            return;
        }
        try {
            FloatingWindow floatingWindow = new FloatingWindow();
            floatingWindow.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            floatingWindow.layoutParams = createLayoutParams(activity);
            floatingWindow.view = createEntryButton(activity);

            // Stored before showing, so moveFloatingViews can reach it; the catch drops the entry
            // if building the window throws.
            floatingWindows.put(key, floatingWindow);
            floatingWindow.show();
        } catch (Exception e) {
            floatingWindows.remove(key);
            LogUtil.e(SdkConstants.TAG, "WALogcat--" + LogUtil.getStackTrace(e));
        }
    }

    private WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // A square window whose side comes from the logcat entry dimension resource.
        layoutParams.width = layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.wa_sdk_logcat_entry_size);
        // Not focusable, so key input and focus stay with the activity underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y pixel offsets from the top-left corner, matching the
        // coordinates the drag handler saves.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Before init there are no preferences, and the button starts at 0, 0.
        if (prefs != null) {
            layoutParams.x = prefs.getInt("debug_flow_button_x", 0);
            layoutParams.y = prefs.getInt("debug_flow_button_y", 0);
        }
        return layoutParams;
    }

    public void setEventAutoScroll(boolean eventAutoScroll) {
        this.eventAutoScroll = eventAutoScroll;
        if (prefs != null) {
            // Saved so the choice survives restarts; before init only the in-memory flag changes.
            prefs.saveBoolean("event_auto_scroll", eventAutoScroll);
        }
    }

    public boolean isEventAutoScroll() {
        return eventAutoScroll;
    }

    public void setLogAutoScroll(boolean logAutoScroll) {
        this.logAutoScroll = logAutoScroll;
        if (prefs != null) {
            prefs.saveBoolean("log_auto_scroll", logAutoScroll);
        }
    }

    public boolean isLogAutoScroll() {
        return logAutoScroll;
    }

    public void addObserver(LogListener logListener) {
        // Duplicate registrations are skipped, so each listener is notified once per entry.
        if (dispatcher.containsObserver(logListener)) {
            return;
        }
        dispatcher.registerObserver(logListener);
    }

    public void removeObserver(LogListener logListener) {
        if (dispatcher.containsObserver(logListener)) {
            dispatcher.unregisterObserver(logListener);
        }
    }

    /**
     * 创建悬浮按钮
     */
    private Button createEntryButton(final Context context) {
        Button btn = new Button(context);
        btn.setBackgroundResource(R.drawable.wa_sdk_selector_btn_logcat_entry);
        btn.setText("LOG");
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btn.setSingleLine();
        btn.setMaxEms(2);
        btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        btn.setPadding(0, 0, 0, 0);
        // A tap toggles the viewer; the touch listener below consumes drags so they do not also
        // count as a tap.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLogcat(context);
            }
        });
        btn.setOnTouchListener(new View.OnTouchListener() {
            // Drag state for this button: the raw touch point at press, the touch offset inside
            // the button, and the status bar height taken from later raw y values.
            float lastRawX = 0;
            float lastRawY = 0;
            float distanceX = 0;
            float distanceY = 0;
            int statusBarHeight = 0;
            boolean toMove = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any exception while handling a touch is swallowed, and the event is left
                // unconsumed.
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            distanceX = event.getX();
                            distanceY = event.getY();
                            Rect rect = new Rect();
                            btn.getWindowVisibleDisplayFrame(rect);
                            // The top of the visible display frame is subtracted from raw y during
                            // moves.
                            statusBarHeight = rect.top;
                            // Returning false after the press lets the Button still see the down
                            // event, so it can produce a click.
                            toMove = true;
                        }
                        break;
                        case MotionEvent.ACTION_UP: {
                            // A release more than 5 pixels from the press on either axis ends a
                            // drag, and returning true hides the release from the Button so no
                            // click fires. A closer release returns false, and the tap goes
                            // through.
                            if (Math.abs(event.getRawX() - lastRawX) > 5 || Math.abs(event.getRawY() - lastRawY) > 5) {
                                return true;
                            }
                        }
                        break;
                        case MotionEvent.ACTION_MOVE: {
                            // The first move that is still within 5 pixels of the press is
                            // consumed without moving, which absorbs jitter. toMove then stays
                            // false, so later moves always reposition.
                            if (toMove && (Math.abs(event.getRawX() - lastRawX) < 5 && Math.abs(event.getRawY() - lastRawY) < 5)) {
                                toMove = false;
                                return true;
                            }
                            // The new top-left is the raw point minus the touch offset, with y
                            // also reduced by the status bar: raw 300, 500 with offset 20, 30 and
                            // a 60 pixel bar gives 280, 410.
                            int lastX = (int) (event.getRawX() - distanceX);
                            int lastY = (int) (event.getRawY() - distanceY - statusBarHeight);
                            // Saved on every move, so createLayoutParams places future buttons at
                            // the last dragged spot.
                            prefs.saveInt("debug_flow_button_x", lastX);
                            prefs.saveInt("debug_flow_button_y", lastY);

                            // Every button moves together, keeping one shared position across
                            // activities.
                            moveFloatingViews(lastX, lastY);
                            return true;
                        }
                    }
                } catch (Exception e) { }
                return false;
            }
        });
        return btn;
    }

    private void moveFloatingViews(int lastX, int lastY) {
        for (String key : floatingWindows.keySet()) {
            FloatingWindow floatingWindow = floatingWindows.get(key);
            // Each window's own layout params are changed in place before update, so its next
            // update uses the new spot.
            WindowManager.LayoutParams param = floatingWindow.layoutParams;
            param.x = lastX;
            param.y = lastY;
            floatingWindow.update();
        }
    }

    private void toggleLogcat(Context context) {
        // When the flag says open, a broadcast asks the viewer to close; otherwise the viewer is
        // started in a new task. Either way the flag flips.
        if (logcatOpen) {
            context.sendBroadcast(new Intent("com.ghw.sdk.ACTION_CLOSE_LOGCAT"));
            logcatOpen = false;
        } else {
            Intent intent = new Intent(context, LogcatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            logcatOpen = true;
        }
    }

    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Keeps logcatOpen in step with the viewer, so the next tap does the matching action.
            String action = intent.getAction();
            if ("com.ghw.sdk.ACTION_LOGCAT_CLOSED".equals(action)) {
                logcatOpen = false;
            } else if ("com.ghw.sdk.ACTION_LOGCAT_OPENED".equals(action)) {
                logcatOpen = true;
            }
        }
    }


    /**
     * Message kinds posted by appendLog and by the event methods; obj carries a String or a
     * SpannableStringBuilder respectively.
     */
    private static final int WHAT_LOG = 1;
    private static final int WHAT_EVENT = 2;
    private class LogHandler extends Handler {
        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_LOG: {
                    synchronized (logLines) {
                        String text = (String) msg.obj;
                        logLines.add(text);
                        // Caps each list at maxEntries by dropping the oldest entry: adding the
                        // 10001st line removes index 0 and leaves 10000.
                        if (logLines.size() > maxEntries) {
                            logLines.remove(0);
                        }
                        // Listeners run on the main thread while the list lock is held; a listener
                        // on that thread can still call the getters, because the lock is
                        // reentrant.
                        dispatcher.notifyLog(text);
                    }
                }
                break;
                case WHAT_EVENT: {
                    synchronized (eventLines) {
                        SpannableStringBuilder builder = (SpannableStringBuilder) msg.obj;
                        eventLines.add(builder);
                        // Same cap and oldest-first drop as for log lines.
                        if (eventLines.size() > maxEntries) {
                            eventLines.remove(0);
                        }
                        dispatcher.notifyEvent(builder);
                    }
                }
                break;
            }
        }
    }
}
