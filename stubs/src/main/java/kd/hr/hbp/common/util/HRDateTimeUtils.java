/* Stand-in for the HR base platform's HRDateTimeUtils (not the real one): date formatting and date maths on
 * the JVM's calendar. The system's "max date" here is 2999-12-31 00:00. */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    /** Formats the date with a SimpleDateFormat pattern; a null date or pattern gives null. */
    public static String format(Date date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The current date and time. */
    public static Date getNowDate() {
        return new Date();
    }

    /** The date for a millisecond timestamp; null gives null. */
    public static Date convertDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }

    /** The date moved by the given number of days (negative goes back); null gives null. */
    public static Date addDay(Date date, long days) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, (int) days);
        return cal.getTime();
    }

    /** The latest date the system uses for open-ended periods: 2999-12-31. */
    public static Date getSysMaxDate() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2999, Calendar.DECEMBER, 31, 0, 0, 0);
        return cal.getTime();
    }
}
