/* Stand-in host log (not part of the platform): the one list where the platform stand-ins write what they
 * were asked to do (operations run, messages, notifications, forms shown, files, remote calls, progress). */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HostLog {
    private static final List<Map<String, Object>> ENTRIES = Collections.synchronizedList(new ArrayList<>());

    private HostLog() {
    }

    public static void add(String kind, Object... details) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("kind", kind);
        entry.put("details", Arrays.asList(details));
        ENTRIES.add(entry);
    }

    public static List<Map<String, Object>> entries() {
        synchronized (ENTRIES) {
            return new ArrayList<>(ENTRIES);
        }
    }

    /** The entries of one kind, in order. */
    public static List<List<Object>> of(String kind) {
        List<List<Object>> result = new ArrayList<>();
        for (Map<String, Object> e : entries()) {
            if (kind.equals(e.get("kind"))) {
                @SuppressWarnings("unchecked")
                List<Object> d = (List<Object>) e.get("details");
                result.add(d);
            }
        }
        return result;
    }

    public static void clear() {
        ENTRIES.clear();
    }
}
