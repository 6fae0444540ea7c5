/* Stand-in helper for the sibling module's HR master-data clients (not the real module): the row tests
 * the hrpi wrapper stand-ins share. Rows live in standin.Store under their entity number. A row is
 * "current" unless it has iscurrentversion set to false/"0"; it is "active" when its businessstatus is
 * absent, empty or "1", and "disabled" when businessstatus is "2". A reference field (employee,
 * empposrel, postype, ...) may hold a DynamicObject or a bare id; toMap gives both name and name_id. */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class HrpiRows {

    private HrpiRows() {
    }

    /** Current rows of the entity that pass the test, in store order. */
    public static List<DynamicObject> rows(String entity, Predicate<DynamicObject> test) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : Store.all(entity)) {
            if (isCurrent(row) && test.test(row)) {
                result.add(row);
            }
        }
        return result;
    }

    public static DynamicObject[] array(List<DynamicObject> rows) {
        return rows.toArray(new DynamicObject[0]);
    }

    public static boolean isCurrent(DynamicObject row) {
        return !row.containsProperty("iscurrentversion") || row.get("iscurrentversion") == null
            || row.getBoolean("iscurrentversion");
    }

    public static boolean isActive(DynamicObject row) {
        String status = row.getString("businessstatus");
        return status == null || status.isEmpty() || "1".equals(status);
    }

    public static boolean isDisabled(DynamicObject row) {
        return "2".equals(row.getString("businessstatus"));
    }

    /** Id held in a reference field (a referenced object or a bare id), 0 when empty. */
    public static long ref(DynamicObject row, String field) {
        return row.getLong(field);
    }

    public static boolean refIn(DynamicObject row, String field, Collection<Long> ids) {
        if (ids == null) {
            return false;
        }
        long id = ref(row, field);
        for (Long candidate : ids) {
            if (candidate != null && candidate == id) {
                return true;
            }
        }
        return false;
    }

    /** Effective on the date: startdate empty or not after it, enddate empty or after it. */
    public static boolean effectiveOn(DynamicObject row, Date date) {
        Date start = row.getDate("startdate");
        Date end = row.getDate("enddate");
        return (start == null || !start.after(date)) && (end == null || end.after(date));
    }

    /** The row as a map: plain values by name; a referenced object also gives name_id with its id. */
    public static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            map.put(e.getKey(), e.getValue());
            if (e.getValue() instanceof DynamicObject) {
                map.put(e.getKey() + "_id", ((DynamicObject) e.getValue()).getPkValue());
            } else if (e.getValue() instanceof Long && !"id".equals(e.getKey()) && !e.getKey().endsWith("_id")) {
                map.putIfAbsent(e.getKey() + "_id", e.getValue());
            }
        }
        return map;
    }
}
