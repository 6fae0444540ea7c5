/* Stand-in for the sibling base module's date utility (not the real one): parses a date text with a
 * given pattern, strictly; a blank or unparseable text gives null. */
package kd.sihc.soebs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    public static Date parseDate(String dateStr, String pattern) {
        if (dateStr == null || dateStr.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(dateStr.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
