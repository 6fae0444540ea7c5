/* Stand-in for the platform's string helpers (not the real one). */
package kd.bos.dataentity.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String substring(String s, int start) {
        return s == null ? null : substring(s, start, s.length());
    }

    public static String substring(String s, int start, int end) {
        if (s == null) {
            return null;
        }
        int e = Math.min(end, s.length());
        int b = Math.max(0, start);
        return b >= e ? "" : s.substring(b, e);
    }
}
