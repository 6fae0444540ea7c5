/* Stand-in helper (not part of the platform): value conversion, comparison and deep copy used by the
 * in-memory store, the filters and the runner. */
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;

public final class Values {
    private Values() {
    }

    public static Date parseDate(String s) {
        if (s != null && s.matches("\\$today([+-]\\d+)?")) {
            // "$today", "$today-3", "$today+1": the start of today moved by whole days (for scenarios)
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.set(java.util.Calendar.HOUR_OF_DAY, 0);
            c.set(java.util.Calendar.MINUTE, 0);
            c.set(java.util.Calendar.SECOND, 0);
            c.set(java.util.Calendar.MILLISECOND, 0);
            c.add(java.util.Calendar.DATE, s.length() > 6 ? Integer.parseInt(s.substring(6).replace("+", "")) : 0);
            return c.getTime();
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                return f.parse(s);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** The plain value used for comparing: a referenced object gives its id, a text its locale value. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof String) {
            try {
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Date date(Object v) {
        if (v instanceof Date) {
            return (Date) v;
        }
        return v instanceof String ? parseDate((String) v) : null;
    }

    /** Compares two values as the platform's query would; null when they cannot be compared. */
    public static Integer compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : null;
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = date(a);
            Date db = date(b);
            return da == null || db == null ? null : da.compareTo(db);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            BigDecimal na = number(a instanceof String ? ("true".equalsIgnoreCase((String) a) ? "1" : "false".equalsIgnoreCase((String) a) ? "0" : a) : a);
            BigDecimal nb = number(b instanceof String ? ("true".equalsIgnoreCase((String) b) ? "1" : "false".equalsIgnoreCase((String) b) ? "0" : b) : b);
            return na == null || nb == null ? null : na.compareTo(nb);
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal na = number(a);
            BigDecimal nb = number(b);
            if (na != null && nb != null) {
                return na.compareTo(nb);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    public static boolean equal(Object a, Object b) {
        Integer c = compare(a, b);
        return c != null && c == 0;
    }

    /** A deep copy of an object with its entry rows and nested objects. */
    public static DynamicObject copy(DynamicObject src) {
        if (src == null) {
            return null;
        }
        DynamicObject dst = new DynamicObject(src.getDynamicObjectType());
        dst.getDataEntityState().setFromDatabase(src.getDataEntityState().getFromDatabase());
        for (Map.Entry<String, Object> e : src.values().entrySet()) {
            dst.set(e.getKey(), copyValue(e.getValue()));
        }
        return dst;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copyValue(Object v) {
        if (v instanceof DynamicObject) {
            return copy((DynamicObject) v);
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection dst;
            try {
                dst = src.getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                dst = new DynamicObjectCollection();
            }
            dst.setDynamicObjectType(src.getDynamicObjectType());
            for (DynamicObject row : src) {
                dst.add(copy(row));
            }
            return dst;
        }
        if (v instanceof LocaleString) {
            LocaleString c = new LocaleString();
            c.putAll((LocaleString) v);
            return c;
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof Collection && !(v instanceof DynamicObjectCollection)) {
            return new java.util.ArrayList((Collection) v);
        }
        return v;
    }
}
