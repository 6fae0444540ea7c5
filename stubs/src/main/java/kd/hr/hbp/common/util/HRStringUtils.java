/* Stand-in for the HR base platform's HRStringUtils (not the real one): plain string checks and cuts. */
package kd.hr.hbp.common.util;

public final class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Trims surrounding whitespace; null stays null. */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * The text before the last occurrence of the separator; the whole text when the separator does not
     * occur or is empty; null or empty text is returned as it is.
     */
    public static String substringBeforeLast(String str, String separator) {
        if (isEmpty(str) || isEmpty(separator)) {
            return str;
        }
        int pos = str.lastIndexOf(separator);
        return pos < 0 ? str : str.substring(0, pos);
    }
}
