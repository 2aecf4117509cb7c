/*
 * The start command's launcher: it plays the Unity engine and the device around the game's
 * activity (see Host). It reads one call per line from standard input, a public method of
 * UnityPlayerActivity and its arguments ("Login x", "ChangeServer 12"), converted to the method's
 * parameter types, then runs everything until quiet; UnitySendMessage prints what Unity hears.
 * For the screens: screen, click <id>, type <id> <text>, back, shot <file.png>. quit ends it.
 */
package host;

import com.quaririo.rtx.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
                    case "back":
                        Host.back();
                        break;
                    case "shot":
                        Host.shot(args.get(0));
                        System.out.println("Saved " + args.get(0));
                        break;
                    default:
                        call(activity, command, args);
                        Host.settle();
                }
            } catch (InvocationTargetException e) {
                System.out.println("Error: " + e.getCause());
                e.getCause().printStackTrace(System.out);
            } catch (Exception e) {
                System.out.println("Error: " + e);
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

    private static Object convert(String value, Class<?> type) {
        if (type == String.class) return value;
        if (type == int.class || type == Integer.class) return Integer.parseInt(value);
        if (type == long.class || type == Long.class) return Long.parseLong(value);
        if (type == float.class || type == Float.class) return Float.parseFloat(value);
        if (type == double.class || type == Double.class) return Double.parseDouble(value);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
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
