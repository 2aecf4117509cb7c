/*
 * Holds a mutable public version string for the ad module.
 */
package ad.version;

public class AdVersion {
    public static String version="AD3.9.7";
}
