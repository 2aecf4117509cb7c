/*
 * The start command's launcher: it plays the Unity engine and the device around the game's
 * activity (see Host). It reads one call per line from standard input, a public method of
 * UnityPlayerActivity and its arguments ("Login x", "ChangeServer 12"), converted to the method's
 * parameter types, then runs everything until quiet; UnitySendMessage prints what Unity hears.
 * A line may also call an SDK proxy, "WACoreProxy.getClientId": its Activity or Context is the
 * top activity, each callback prints what it hears, a list is given as a,b,c, and the answer is
 * printed.
 * For the screens: screen, click <id> (or the text of a view without id), type <id> <text>, back,
 * shot <file.png>; allow / deny answer the waiting permission request. For push:
 * push key=value ... (a message handed to the messaging service; the notifications on show are
 * printed), open <n> (a tap on notification n). For Facebook: facebook <userId> <token> (the user
 * signed in on the device), apprequest <id> <fromUserId> <toUserId> <data> (a game request one
 * user sent another). quit ends it.
 */
package host;

import com.quaririo.rtx.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        boolean ok = new JUnitCore().run(Launcher.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        UnityPlayerActivity activity = Host.launch();
        System.out.println("Ready: UnityPlayerActivity started. Type a call per line (quit to end).");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        int toasts = 0;
        while ((line = in.readLine()) != null) {
            List<String> words = split(line.trim());
            if (words.isEmpty()) continue;
            String command = words.get(0);
            List<String> args = words.subList(1, words.size());
            try {
                switch (command) {
                    case "quit":
                        Host.finish();
                        return;
                    case "screen":
                        System.out.print(Host.screen());
                        break;
                    case "click":
                        if (!Host.click(args.get(0))) System.out.println("No view " + args.get(0));
                        break;
                    case "type":
                        if (!Host.type(args.get(0), String.join(" ", args.subList(1, args.size()))))
                            System.out.println("No text view " + args.get(0));
                        break;
                    case "allow":
                    case "deny":
                        if (!Host.permit("allow".equals(command))) System.out.println("No permission request waiting");
                        break;
                    case "back":
                        Host.back();
                        break;
                    case "push":
                        android.os.Bundle message = new android.os.Bundle();
                        for (String arg : args) {
                            int eq = arg.indexOf('=');
                            message.putString(arg.substring(0, eq), arg.substring(eq + 1));
                        }
                        Host.push(message);
                        List<android.app.Notification> shown = Host.notifications();
                        for (int i = 0; i < shown.size(); i++) {
                            System.out.println("Notification " + i + " \"" + shown.get(i).extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                                    + "\" \"" + shown.get(i).extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"");
                        }
                        break;
                    case "open":
                        Host.openNotification(Integer.parseInt(args.get(0)));
                        break;
                    case "facebook":
                        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken(args.get(1), args.get(0)));
                        break;
                    case "apprequest":
                        com.facebook.GraphRequest.addAppRequest(args.get(0), args.get(1), args.get(2), args.get(3));
                        break;
                    case "shot":
                        Host.shot(args.get(0));
                        System.out.println("Saved " + args.get(0));
                        break;
                    default:
                        if (command.contains(".")) {
                            callProxy(command, args);
                        } else {
                            call(activity, command, args);
                        }
                        Host.settle();
                }
            } catch (InvocationTargetException e) {
                System.out.println("Error: " + e.getCause());
                e.getCause().printStackTrace(System.out);
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("Toast " + ShadowToast.getTextOfLatestToast());
            }
            System.out.println("> done " + command);
        }
        Host.finish();
    }

    private static void call(Object target, String name, List<String> args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()
                    || Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) values[i] = convert(args.get(i), types[i]);
            method.invoke(target, values);
            return;
        }
        System.out.println("No public method " + name + " with " + args.size() + " argument(s)");
    }

    private static final String[] PROXIES = {"com.wa.sdk.core.", "com.wa.sdk.user.", "com.wa.sdk.pay.",
            "com.wa.sdk.common.", "com.wa.sdk.social.", "com.wa.sdk.csc.", "com.wa.sdk.track.", "com.wa.sdk.firebase."};

    /** Calls a static method of an SDK proxy; Activity, Context and callbacks are filled in. */
    private static void callProxy(String command, List<String> args) throws Exception {
        String className = command.substring(0, command.lastIndexOf('.'));
        String name = command.substring(command.lastIndexOf('.') + 1);
        Class<?> cls = null;
        for (String pkg : PROXIES) {
            try {
                cls = Class.forName(pkg + className);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (cls == null) {
            System.out.println("No proxy " + className);
            return;
        }
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            int typed = 0;
            for (Class<?> type : types) if (!filled(type)) typed++;
            if (typed != args.size()) continue;
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (android.content.Context.class.isAssignableFrom(types[i])) values[i] = Host.top();
                else if (filled(types[i])) values[i] = printing(types[i], command);
                else values[i] = convert(args.get(next++), types[i]);
            }
            Object answer = method.invoke(null, values);
            if (method.getReturnType() != void.class) System.out.println("Answer " + answer);
            return;
        }
        System.out.println("No proxy method " + command + " with " + args.size() + " argument(s)");
    }

    private static boolean filled(Class<?> type) {
        return android.content.Context.class.isAssignableFrom(type) || (type.isInterface() && !type.isAssignableFrom(List.class));
    }

    /** A callback that prints each call it gets. */
    private static Object printing(Class<?> type, String command) {
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, values) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(command, values);
            System.out.println("Callback " + command + " " + method.getName() + " "
                    + (values == null ? "[]" : java.util.Arrays.deepToString(values)));
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    private static Object convert(String value, Class<?> type) {
        if (type == String.class) return value;
        if (type == int.class || type == Integer.class) return Integer.parseInt(value);
        if (type == long.class || type == Long.class) return Long.parseLong(value);
        if (type == float.class || type == Float.class) return Float.parseFloat(value);
        if (type == double.class || type == Double.class) return Double.parseDouble(value);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
        if (type.isAssignableFrom(List.class)) return java.util.Arrays.asList(value.split(","));
        throw new IllegalArgumentException("Cannot pass " + value + " as " + type.getSimpleName());
    }

    /** Words split on blanks; "double quotes" keep a word with blanks together. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) words.add(word.toString());
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) words.add(word.toString());
        return words;
    }
}
