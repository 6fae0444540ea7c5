/* Stand-in for the HR base platform's HRObjectUtils (not the real one): emptiness check for any value. */
package kd.hr.hbp.common.util;

import java.util.Optional;

public final class HRObjectUtils {
    private HRObjectUtils() {
    }

    /**
     * True for null, an empty text, collection, map, array or Optional; any other value (a number, a date,
     * a DynamicObject...) is not empty.
     */
    public static boolean isEmpty(Object obj) {
        if (obj instanceof Optional) {
            return !((Optional<?>) obj).isPresent();
        }
        return kd.bos.dataentity.utils.ObjectUtils.isEmpty(obj);
    }
}
