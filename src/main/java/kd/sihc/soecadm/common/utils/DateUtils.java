/*
 * Date helpers of this module: the current time, the start of today, today's date and the
 * formatting of a date with a pattern in the server's time zone.
 */
package kd.sihc.soecadm.common.utils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class DateUtils {

    private DateUtils() {
    }

    /**
     * 当前时间
     */
    public static Date now() {
        return new Date();
    }

    /**
     * 今天零点
     */
    public static Date getTodayStartDate() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * 当前日期（不含时分秒）
     */
    public static Date getLocalDate() {
        return getTodayStartDate();
    }

    /**
     * 按格式将日期转为字符串，日期为空时返回空字符串
     *
     * @param date    日期
     * @param pattern 格式，如 yyyy-MM-dd
     */
    public static String getLocalDateStr(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
