/*
 * Joins two texts with a full-width comma, leaving out an empty part: ("a", "b") gives "a，b",
 * ("a", "") gives "a", two empty parts give "".
 */
package kd.sihc.soecadm.common.utils;

import kd.hr.hbp.common.util.HRStringUtils;

public class StringJoinUtils {

    private static final StringJoinUtils INSTANCE = new StringJoinUtils();

    private static final String SEPARATOR = "，";

    private StringJoinUtils() {
    }

    public static StringJoinUtils getInstance() {
        return INSTANCE;
    }

    public String getJoinStr(String firstStr, String secondStr) {
        if (HRStringUtils.isEmpty(firstStr)) {
            return HRStringUtils.isEmpty(secondStr) ? "" : secondStr;
        }
        if (HRStringUtils.isEmpty(secondStr)) {
            return firstStr;
        }
        return firstStr + SEPARATOR + secondStr;
    }
}
