/* Stand-in for the platform's login DateUtils (not the real one): date to text with a pattern. */
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
    private DateUtils() {
    }

    /** Formats the date with a SimpleDateFormat pattern; a null date gives null. */
    public static String formatDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
