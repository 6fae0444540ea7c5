/* Stand-in for the HR base platform's HRDynamicObjectUtils (not the real one): copies the properties of one
 * DynamicObject onto another. The primary key "id" is never copied, nor any property named in the ignore
 * set. Entry collections are copied row by row into the target's own collection (rows copied the same way,
 * without their ids); referenced objects and plain values are shared as they are. */
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreFields) {
        if (source == null || target == null) {
            return;
        }
        Set<String> ignore = ignoreFields == null ? Collections.emptySet() : ignoreFields;
        for (Map.Entry<String, Object> e : new ArrayList<>(source.values().entrySet())) {
            String name = e.getKey();
            if ("id".equals(name) || ignore.contains(name)) {
                continue;
            }
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection targetRows = target.getDynamicObjectCollection(name);
                targetRows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject newRow = new DynamicObject(row.getDynamicObjectType());
                    copy(row, newRow, Collections.emptySet());
                    targetRows.add(newRow);
                }
            } else {
                target.set(name, value);
            }
        }
    }
}
