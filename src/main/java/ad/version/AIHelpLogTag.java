/*
 * Holds a log tag: "WASDK_" followed by AdVersion.version, set when the class loads.
 */
package ad.version;

public class AIHelpLogTag {

    public static String tag = "WASDK_" + AdVersion.version;
}
