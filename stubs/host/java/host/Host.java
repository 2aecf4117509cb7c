/*
 * Stand-in for the device and the Unity engine around the game's activity: it starts
 * UnityPlayerActivity under Robolectric, runs the main looper and the SDK's background work until
 * quiet, starts each activity the code starts (handing its result back like Android), and reads
 * and drives the windows on screen. Used by the Launcher and by the tests.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.quaririo.rtx.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    /** A started activity, the one that started it and the request code it asked a result for. */
    private static final class Started {
        final ActivityController<? extends Activity> controller;
        final Activity parent;
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, Activity parent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
        }
    }

    private static final List<Started> stack = new ArrayList<>();

    private Host() {
    }

    /**
     * Starts the backend stand-in with fresh state and the game's activity, and waits until
     * start-up is quiet.
     */
    public static UnityPlayerActivity launch() {
        useBackendPort(System.getenv("BACKEND_PORT"));
        Backend.start();
        Backend.reset();
        com.facebook.AccessToken.setCurrentAccessToken(null);
        com.facebook.GraphRequest.reset();
        com.android.billingclient.api.BillingClient.reset();
        dropManifestReceivers();
        return start();
    }

    /**
     * Android 8 and later hands implicit broadcasts to no receiver that the manifest declares (they
     * are for older versions), but Robolectric registers those as run-time receivers: taken out.
     */
    private static void dropManifestReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ActivityInfo[] receivers = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).receivers;
        java.util.Set<String> declared = new java.util.HashSet<>();
        for (int i = 0; receivers != null && i < receivers.length; i++) declared.add(receivers[i].name);
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (declared.contains(w.getBroadcastReceiver().getClass().getName())) app.unregisterReceiver(w.getBroadcastReceiver());
        }
    }

    /**
     * Where BACKEND_PORT is set, the manifest's backend URLs point at that port of this machine
     * instead, so that several checkouts can run their tests at once.
     */
    private static void useBackendPort(String port) {
        if (port == null || port.isEmpty()) return;
        Application app = RuntimeEnvironment.getApplication();
        android.os.Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (String key : new String[]{"com.wa.sdk.HTTP_BASE_URL", "com.wa.sdk.track.BASE_URL"}) {
            meta.putString(key, meta.getString(key).replaceFirst(":\\d+", ":" + port));
        }
    }

    /** Closes the game and starts it again, as a new process; the backend and stored data stay. */
    public static UnityPlayerActivity restart() {
        finish();
        return start();
    }

    /**
     * Starts the game's activity. The SDK's singletons are dropped first, so the run gets a fresh
     * SDK, as a new process would.
     */
    private static UnityPlayerActivity start() {
        stack.clear();
        // The device: its storage is mounted, and a crash on any thread is reported, as Android's
        // own last-resort handler does, without ending this process.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("Host: FATAL EXCEPTION in " + thread.getName() + ": " + e);
            e.printStackTrace(System.out);
        });
        dropSingletons();
        UnityPlayer.messages.clear();
        AppsFlyerLib.received.clear();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        stack.add(new Started(controller, null, -1));
        settle();
        return controller.get();
    }

    /**
     * Sets to null each static field of an SDK class that holds an instance of that class; one
     * that the class makes when it loads is made again, as a new process would.
     */
    private static void dropSingletons() {
        ClassLoader loader = Host.class.getClassLoader();
        try {
            List<String> names = new ArrayList<>();
            for (java.net.URL root : java.util.Collections.list(loader.getResources("com/wa/sdk"))) {
                if (!"file".equals(root.getProtocol())) continue;
                java.nio.file.Path dir = java.nio.file.Paths.get(root.toURI()).getParent().getParent().getParent();
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir.resolve("com/wa/sdk"))) {
                    files.filter(f -> f.toString().endsWith(".class"))
                            .forEach(f -> names.add(dir.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "")));
                }
            }
            for (String name : names) {
                Class<?> cls = Class.forName(name, false, loader);
                for (Field field : cls.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (java.lang.reflect.Modifier.isStatic(mod) && !java.lang.reflect.Modifier.isFinal(mod) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                        if (madeAtLoad(cls, field.getName())) {
                            java.lang.reflect.Constructor<?> make = cls.getDeclaredConstructor();
                            make.setAccessible(true);
                            field.set(null, make.newInstance());
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not reset the SDK's singletons", e);
        }
    }

    /** True if the class's static initializer sets this static field of it. */
    private static boolean madeAtLoad(Class<?> cls, String field) throws java.io.IOException {
        boolean[] found = {false};
        try (java.io.InputStream in = cls.getClassLoader().getResourceAsStream(cls.getName().replace('.', '/') + ".class")) {
            new org.objectweb.asm.ClassReader(in).accept(new org.objectweb.asm.ClassVisitor(org.objectweb.asm.Opcodes.ASM9) {
                @Override
                public org.objectweb.asm.MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                    return !"<clinit>".equals(name) ? null : new org.objectweb.asm.MethodVisitor(org.objectweb.asm.Opcodes.ASM9) {
                        @Override
                        public void visitFieldInsn(int opcode, String owner, String name, String desc) {
                            found[0] |= opcode == org.objectweb.asm.Opcodes.PUTSTATIC && name.equals(field);
                        }
                    };
                }
            }, 0);
        }
        return found[0];
    }

    /** Ends the game's activity and every activity above it, as closing the app does. */
    public static void finish() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).controller.pause().stop().destroy();
        }
        stack.clear();
        settle();
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs the main looper, started activities and background work until nothing has moved for a
     * while. The clock goes on by 50 ms each round, so delayed work comes due as it would.
     */
    public static void settle() {
        int quiet = 0;
        while (quiet < 6) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            boolean busy = !main.isIdle();
            main.idle();
            busy |= startAndFinishActivities();
            busy |= backgroundBusy();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            main.idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * True while a thread other than this one is running the SDK's code, or an unnamed
     * java.util.Timer (as the SDK makes them) waits to run a task: those count real time.
     */
    private static boolean backgroundBusy() {
        Thread self = Thread.currentThread();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == self) continue;
            for (StackTraceElement frame : entry.getValue()) {
                if (frame.getClassName().startsWith("com.wa.sdk.")) return true;
                if (frame.getClassName().equals("java.util.TimerThread") && entry.getKey().getName().startsWith("Timer-")
                        && entry.getKey().getState() == Thread.State.TIMED_WAITING) return true;
            }
        }
        return false;
    }

    private static boolean startAndFinishActivities() {
        boolean moved = false;
        ShadowActivity.IntentForResult next;
        Application app = RuntimeEnvironment.getApplication();
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            start(next.intent, next.requestCode);
            moved = true;
        }
        for (int i = stack.size() - 1; i > 0; i--) {
            Started started = stack.get(i);
            Activity activity = started.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) continue;
            stack.remove(i);
            ShadowActivity shadow = shadowOf(activity);
            if (!activity.isDestroyed()) started.controller.pause();
            if (started.requestCode >= 0 && !started.parent.isDestroyed()) {
                shadowOf(started.parent).callOnActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (i == stack.size()) {
                stack.get(i - 1).controller.resume();
            }
            if (!activity.isDestroyed()) started.controller.stop().destroy();
            moved = true;
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent, int requestCode) {
        Activity parent = top();
        try {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null) {
                System.out.println("Host: no activity for " + intent);
                return;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            if (parent != null) {
                for (Started s : stack) {
                    if (s.controller.get() == parent) s.controller.pause();
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(new Started(controller, parent, requestCode));
            System.out.println("Host: started " + cls.getSimpleName());
        } catch (ClassNotFoundException e) {
            System.out.println("Host: no activity for " + intent);
        }
    }

    /** The windows on screen, the one on top first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        List<View> roots = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View view : (List<View>) views.get(instance)) {
                if (view.isShown()) roots.add(0, view);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** Ids, types and texts of the views in each window, the one on top first. */
    public static String screen() {
        StringBuilder out = new StringBuilder();
        for (View root : windows()) {
            out.append("== window ").append(root.getClass().getSimpleName()).append('\n');
            describe(root, 1, out);
        }
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString()
                : view instanceof android.webkit.WebView ? ((android.webkit.WebView) view).getUrl() : null;
        boolean bare = id == null && (text == null || text.isEmpty());
        if (!bare || (view.hasOnClickListeners() && view.getParent() instanceof ViewGroup)) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(view.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (text != null && !text.isEmpty()) out.append(" \"").append(text.replace("\n", "\\n")).append('"');
            if (view instanceof CompoundButton) out.append(((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]");
            if (!view.isEnabled()) out.append(" [disabled]");
            if (bare) {
                ViewGroup parent = (ViewGroup) view.getParent();
                out.append(" [clickable: ").append(idName(parent)).append('/').append(parent.indexOfChild(view)).append(']');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The shown view with this id name (or text), looked for in the top window first; null if none.
     * "group/n" is child n of the view group with that id name (a view without id or text).
     */
    public static View find(String idName) {
        if (idName.matches(".+/\\d+")) {
            int slash = idName.lastIndexOf('/');
            View group = find(idName.substring(0, slash));
            return group instanceof ViewGroup ? ((ViewGroup) group).getChildAt(Integer.parseInt(idName.substring(slash + 1))) : null;
        }
        for (View root : windows()) {
            View found = find(root, idName);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String idName) {
        if (!view.isShown()) return null;
        if (idName.equals(idName(view)) || (view instanceof TextView && idName.equals(((TextView) view).getText().toString()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), idName);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Clicks the view with this id name or text; in a list or grid row, chooses that row. A
     * disabled view takes no click, as on a device.
     */
    public static boolean click(String idName) {
        View view = find(idName);
        if (view == null) return false;
        if (!view.isEnabled()) {
            System.out.println("Host: " + idName + " is disabled");
            return true;
        }
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        if (row.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
        return true;
    }

    public static boolean type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof TextView)) return false;
        ((TextView) view).setText(text);
        settle();
        return true;
    }

    /** The back key, given to the top window. */
    public static void back() {
        List<View> windows = windows();
        if (!windows.isEmpty()) {
            View root = windows.get(0);
            root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    private static ShadowActivity.PermissionsRequest answered;

    /**
     * Answers the top activity's last permission request as the user does in Android's dialog
     * (allow or deny), and hands the result to the activity. After a denial Android offers the
     * rationale. False when no request is waiting.
     */
    public static boolean permit(boolean allow) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return false;
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
            for (String permission : request.requestedPermissions) {
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
        return true;
    }

    /** A picture of the top window, as a PNG file. */
    public static void shot(String file) throws Exception {
        View root = windows().get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Hands a push message to the app's messaging service (the manifest's service for
     * com.google.firebase.MESSAGING_EVENT), as Firebase Cloud Messaging delivers one.
     */
    public static void push(Bundle message) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtras(message);
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1).destroy();
        settle();
    }

    /** The notifications on show, oldest first. */
    public static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps a notification: its content intent is sent. */
    public static void openNotification(int index) throws PendingIntent.CanceledException {
        notifications().get(index).contentIntent.send();
        settle();
    }

    /** The messages Unity has heard so far. */
    public static List<String> messages() {
        synchronized (UnityPlayer.messages) {
            return new ArrayList<>(UnityPlayer.messages);
        }
    }
}
