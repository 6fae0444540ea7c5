/* Stand-in for the platform's database (not part of the platform): entity number -> id -> object. Saving
 * assigns ids to the object and its entry rows that have none and keeps a deep copy; loading and querying
 * return deep copies. An object is stored under its own type's name. */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    private Store() {
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /**
     * Ids are normalised so that 5, 5L and "5" all address the same row, while text that is not a
     * number stays a text key.
     */
    private static Object key(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String) {
            try {
                return Long.parseLong((String) id);
            } catch (NumberFormatException e) {
                return id;
            }
        }
        return id;
    }

    /** Stores a copy of the object under its type's name; assigns missing ids. Returns the object given. */
    public static DynamicObject save(DynamicObject obj) {
        return save(obj.getDynamicObjectType().getName(), obj);
    }

    public static DynamicObject save(String entity, DynamicObject obj) {
        assignIds(obj);
        obj.getDataEntityState().setFromDatabase(true);
        table(entity).put(key(obj.getPkValue()), Values.copy(obj));
        return obj;
    }

    private static void assignIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        // An id of null, zero or empty text counts as missing and gets a new long id, and each
        // entry row in a collection is checked the same way, so one save gives ids to a bill and
        // all its rows.
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L) || "".equals(pk)) {
            obj.set("id", ID.genLongId());
        }
        for (Object v : new ArrayList<>(obj.values().values())) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                }
            }
        }
    }

    public static DynamicObject load(String entity, Object id) {
        Map<Object, DynamicObject> t = TABLES.get(entity);
        return t == null ? null : Values.copy(t.get(key(id)));
    }

    public static boolean exists(String entity, Object id) {
        Map<Object, DynamicObject> t = TABLES.get(entity);
        return t != null && t.containsKey(key(id));
    }

    public static List<DynamicObject> all(String entity) {
        Map<Object, DynamicObject> t = TABLES.get(entity);
        List<DynamicObject> result = new ArrayList<>();
        if (t != null) {
            synchronized (t) {
                for (DynamicObject o : t.values()) {
                    result.add(Values.copy(o));
                }
            }
        }
        return result;
    }

    public static DynamicObject[] query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject o : all(entity)) {
            if (matches(o, filters)) {
                rows.add(o);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(order(orderBy));
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public static boolean matches(DynamicObject o, QFilter... filters) {
        if (filters == null) {
            return true;
        }
        return Arrays.stream(filters).filter(Objects::nonNull).allMatch(f -> f.test(o));
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> c = (a, b) -> {
                Object va = a.get(field);
                Object vb = b.get(field);
                if (va == null || vb == null) {
                    return va == null ? (vb == null ? 0 : -1) : 1;
                }
                Integer r = Values.compare(va, vb);
                return r == null ? 0 : r;
            };
            if (desc) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    public static int delete(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> t = TABLES.get(entity);
        if (t == null) {
            return 0;
        }
        int n = 0;
        synchronized (t) {
            for (Object k : new ArrayList<>(t.keySet())) {
                if (matches(t.get(k), filters)) {
                    t.remove(k);
                    n++;
                }
            }
        }
        return n;
    }

    public static boolean deleteById(String entity, Object id) {
        Map<Object, DynamicObject> t = TABLES.get(entity);
        return t != null && t.remove(key(id)) != null;
    }

    /** All entity numbers with their objects (copies), for the runner's report. */
    public static Map<String, Map<Object, DynamicObject>> snapshot() {
        Map<String, Map<Object, DynamicObject>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Object, DynamicObject>> e : TABLES.entrySet()) {
            Map<Object, DynamicObject> t = new LinkedHashMap<>();
            synchronized (e.getValue()) {
                e.getValue().forEach((k, v) -> t.put(k, Values.copy(v)));
            }
            result.put(e.getKey(), t);
        }
        return result;
    }

    /** Puts the whole store back to a snapshot (used by transaction rollback). */
    public static void restore(Map<String, Map<Object, DynamicObject>> snapshot) {
        TABLES.clear();
        snapshot.forEach((k, v) -> {
            Map<Object, DynamicObject> t = table(k);
            v.forEach((id, o) -> t.put(id, Values.copy(o)));
        });
    }

    /**
     * Empties every table at once; the runner calls this before each scenario, so nothing saved
     * here outlives a run, unlike a database.
     */
    public static void clear() {
        TABLES.clear();
    }
}
