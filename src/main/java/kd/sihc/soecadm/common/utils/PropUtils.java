/*
 * Builds dotted property paths for DynamicObject reads and query filters, e.g. "postype.id".
 */
package kd.sihc.soecadm.common.utils;

public class PropUtils {

    private static final String DOT = ".";

    private static final String ID = "id";

    private PropUtils() {
    }

    /**
     * 属性的id路径：prop.id
     */
    public static String getIdDot(String prop) {
        return getKeyDot(prop, ID);
    }

    /**
     * 属性的下级路径：prop.key
     */
    public static String getKeyDot(String prop, String key) {
        return prop + DOT + key;
    }
}
