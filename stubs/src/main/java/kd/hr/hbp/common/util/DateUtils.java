/* Stand-in for the HR base platform's DateUtils (not the real one): date to text. */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
    private DateUtils() {
    }

    /** The date as "yyyy-MM-dd"; null gives an empty text. */
    public static String getDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
