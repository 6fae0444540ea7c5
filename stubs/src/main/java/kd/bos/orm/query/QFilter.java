/* Stand-in for the platform's query filter (not the real one): property, operator and value exactly as given,
 * with nested and/or filters; and/or change the filter in place and return it. It is evaluated against
 * stored objects: a path through an entry collection matches when any row matches; nests are folded from
 * left to right. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Values;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final boolean expressValue;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    public QFilter(String property, String cp, Object value, boolean expressValue) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expressValue = expressValue;
    }

    public static QFilter of(String property, String cp, Object value) {
        return new QFilter(property, cp, value);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public static QFilter and(QFilter a, QFilter b) {
        return a == null ? b : a.and(b);
    }

    public static QFilter or(QFilter a, QFilter b) {
        return a == null ? b : a.or(b);
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new QFilterNest(other, true));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new QFilterNest(other, false));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public boolean isExpressValue() {
        return expressValue;
    }

    public List<QFilterNest> getNests(boolean deep) {
        if (!deep) {
            return new ArrayList<>(nests);
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest n : nests) {
            all.add(n);
            all.addAll(n.getFilter().getNests(true));
        }
        return all;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public QFilter copy() {
        QFilter c = new QFilter(property, cp, value, expressValue);
        for (QFilterNest n : nests) {
            c.nests.add(new QFilterNest(n.getFilter().copy(), n.isAnd()));
        }
        return c;
    }

    public String toSerializedString() {
        return standin.FilterText.write(this);
    }

    public static QFilter fromSerializedString(String text) {
        return standin.FilterText.read(text);
    }

    /** Whether the stored object matches this filter with its nests. */
    public boolean test(DynamicObject obj) {
        boolean flag = testSelf(obj);
        for (QFilterNest n : nests) {
            flag = n.isAnd() ? flag && n.getFilter().test(obj) : flag || n.getFilter().test(obj);
        }
        return flag;
    }

    private boolean testSelf(DynamicObject obj) {
        if ("1".equals(property) || property == null) {
            return Values.equal(1, value) == "=".equals(cp);
        }
        Object right = expressValue && value instanceof String ? obj.get((String) value) : value;
        List<Object> lefts = new ArrayList<>();
        collect(obj, property, lefts);
        String op = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT);
        boolean negative = op.equals("!=") || op.equals("<>") || op.equals("not in") || op.equals("not like");
        if (negative) {
            String positive = op.equals("not in") ? "in" : op.equals("not like") ? "like" : "=";
            for (Object l : lefts) {
                if (!compare(l, positive, right)) {
                    return true;
                }
            }
            return false;
        }
        for (Object l : lefts) {
            if (compare(l, op, right)) {
                return true;
            }
        }
        return false;
    }

    /** Values at a path; a path through a collection gives one value per row (none for an empty one). */
    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof Collection) {
            for (Object row : (Collection<?>) current) {
                collect(row, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject obj = (DynamicObject) current;
        if (obj.containsProperty(path) || !path.contains(".")) {
            Object v = obj.get(path);
            if (v instanceof Collection && !(v instanceof kd.bos.dataentity.entity.LocaleString)) {
                Collection<?> c = (Collection<?>) v;
                if (c.isEmpty()) {
                    out.add(null);
                }
                for (Object row : c) {
                    if (row instanceof DynamicObject && ((DynamicObject) row).containsProperty("fbasedataid")) {
                        out.add(((DynamicObject) row).get("fbasedataid"));
                    } else {
                        out.add(row);
                    }
                }
            } else {
                out.add(v);
            }
            return;
        }
        int dot = path.indexOf('.');
        Object head = obj.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof Collection) {
            Collection<?> c = (Collection<?>) head;
            if (c.isEmpty()) {
                out.add(null);
            }
            for (Object row : c) {
                if (row instanceof DynamicObject && ((DynamicObject) row).containsProperty("fbasedataid")
                        && !((DynamicObject) row).containsProperty(rest.split("\\.")[0])) {
                    collect(((DynamicObject) row).get("fbasedataid"), rest, out);
                } else {
                    collect(row, rest, out);
                }
            }
        } else if (head instanceof DynamicObject) {
            collect(head, rest, out);
        } else if (head != null && "id".equals(rest)) {
            out.add(head);
        } else {
            out.add(null);
        }
    }

    private static boolean isEmpty(Object v) {
        v = Values.plain(v);
        return v == null || "".equals(v) || (v instanceof Number && ((Number) v).doubleValue() == 0d);
    }

    private static boolean compare(Object left, String op, Object right) {
        switch (op) {
            case "is null":
                return Values.plain(left) == null || "".equals(Values.plain(left));
            case "is not null":
                return Values.plain(left) != null && !"".equals(Values.plain(left));
            case "in":
                for (Object r : items(right)) {
                    if (Values.equal(left, r)) {
                        return true;
                    }
                }
                return false;
            case "like":
            case "ftlike":
                Object l = Values.plain(left);
                if (l == null || right == null) {
                    return false;
                }
                String pattern = right.toString();
                // Unlike SQL LIKE, a pattern without % here matches any text that merely contains
                // it, not only text equal to it; for example, "ab" matches "xaby".
                if (op.equals("ftlike") || !pattern.contains("%")) {
                    return l.toString().contains(pattern.replace("%", ""));
                }
                // Only % becomes a wildcard here. An underscore stays a literal character, whereas
                // SQL LIKE reads it as any single character, so a pattern such as "a_c%" matches
                // fewer values here than a database would.
                String regex = Arrays.stream(pattern.split("%", -1)).map(Pattern::quote)
                        .reduce((a, b) -> a + ".*" + b).orElse("");
                return l.toString().matches(regex);
            default:
                if (right instanceof QEmptyValue) {
                    return op.equals("=") && isEmpty(left);
                }
                if (right == null) {
                    return op.equals("=") && Values.plain(left) == null;
                }
                Integer c = Values.compare(left, right);
                if (c == null) {
                    return false;
                }
                switch (op) {
                    case "=":
                        return c == 0;
                    case ">":
                        return c > 0;
                    case ">=":
                        return c >= 0;
                    case "<":
                        return c < 0;
                    case "<=":
                        return c <= 0;
                    default:
                        throw new IllegalArgumentException("Unknown filter operator " + op);
                }
        }
    }

    private static Collection<?> items(Object right) {
        if (right instanceof Collection) {
            return (Collection<?>) right;
        }
        if (right instanceof Object[]) {
            return Arrays.asList((Object[]) right);
        }
        if (right != null && right.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(right); i++) {
                list.add(java.lang.reflect.Array.get(right, i));
            }
            return list;
        }
        return right == null ? new ArrayList<>() : List.of(right);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(" + property + " " + cp + " " + value + ")");
        for (QFilterNest n : nests) {
            sb.append(n.isAnd() ? " AND " : " OR ").append(n.getFilter());
        }
        return sb.toString();
    }

    /** A nested filter joined by AND or OR. */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final QFilter filter;
        private final boolean and;

        public QFilterNest(QFilter filter, boolean and) {
            this.filter = filter;
            this.and = and;
        }

        public QFilter getFilter() {
            return filter;
        }

        public boolean isAnd() {
            return and;
        }

        public String getOp() {
            return and ? "AND" : "OR";
        }
    }
}
