/*
 * Checks a probation period given as text: it must be a whole number from 1 to 60.
 */
package kd.sihc.soecadm.common.utils;

public class NumberRangeCheckUtils {

    private static final int MIN = 1;

    private static final int MAX = 60;

    private NumberRangeCheckUtils() {
    }

    /**
     * 校验字符串是否为1-60之间的整数，空值或非整数返回false
     */
    public static boolean isNumberInRange(String value) {
        if (value == null || !value.trim().matches("\\d{1,9}")) {
            return false;
        }
        int number = Integer.parseInt(value.trim());
        return number >= MIN && number <= MAX;
    }
}
