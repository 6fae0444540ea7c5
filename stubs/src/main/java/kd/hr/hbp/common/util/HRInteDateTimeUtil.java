/* Stand-in for the HR base platform's HRInteDateTimeUtil (not the real one): formats a field's date value for
 * display. Without field metadata here, a field whose name ends in "time" is shown with date and time
 * ("yyyy-MM-dd HH:mm:ss"), any other field as a date ("yyyy-MM-dd"). A null date gives an empty text. */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRInteDateTimeUtil {
    private HRInteDateTimeUtil() {
    }

    public static String formatDate(String entityNumber, String fieldKey, Date date) {
        if (date == null) {
            return "";
        }
        boolean withTime = fieldKey != null && fieldKey.toLowerCase().endsWith("time");
        return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(date);
    }
}
