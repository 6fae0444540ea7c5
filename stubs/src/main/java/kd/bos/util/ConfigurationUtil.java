/* Stand-in for the platform's ConfigurationUtil (not the real one): configuration values are read from the
 * JVM's system properties (so "line.separator" gives the system's line separator). */
package kd.bos.util;

public final class ConfigurationUtil {
    private ConfigurationUtil() {
    }

    public static String getString(String key) {
        return key == null ? null : System.getProperty(key);
    }
}
