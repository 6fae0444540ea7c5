/* Stand-in for the platform's kd.bos.util.StringUtils (not the real one): text emptiness check. */
package kd.bos.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
