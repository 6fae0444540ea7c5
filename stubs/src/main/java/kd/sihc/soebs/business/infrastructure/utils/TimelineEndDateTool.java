/* Stand-in for the sibling module's TimelineEndDateTool (not the real one): the end date HR timeline
 * data carries while it is still open, 2999-12-31 00:00:00 in the JVM's time zone. */
package kd.sihc.soebs.business.infrastructure.utils;

import java.util.Calendar;
import java.util.Date;

public class TimelineEndDateTool {

    public static Date getMaxDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31, 0, 0, 0);
        return calendar.getTime();
    }
}
