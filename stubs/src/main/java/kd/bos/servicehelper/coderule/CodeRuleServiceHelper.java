/* Stand-in for the platform's code-rule service (not the real one): a number is the entity number's last part
 * after "_" in capitals followed by a six-digit counter kept per entity, e.g. "ARAFFAIR000001". A number that
 * a stored row of that entity already carries as "billno" or "number" is skipped. Each number given is added
 * to the host log ("coderule.number"). */
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import standin.HostLog;
import standin.Store;

public final class CodeRuleServiceHelper {
    private static final Map<String, Long> COUNTERS = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        return next(entityNumber, 1).get(0);
    }

    public static List<String> getNumbers(String entityNumber, List<DynamicObject> dataEntities) {
        return next(entityNumber, dataEntities == null ? 0 : dataEntities.size());
    }

    private static synchronized List<String> next(String entityNumber, int count) {
        String entity = entityNumber == null ? "" : entityNumber;
        String prefix = entity.substring(entity.lastIndexOf('_') + 1).toUpperCase(Locale.ROOT);
        Set<String> used = new HashSet<>();
        for (DynamicObject row : Store.all(entity)) {
            used.add(row.getString("billno"));
            used.add(row.getString("number"));
        }
        List<String> numbers = new ArrayList<>(count);
        long counter = COUNTERS.getOrDefault(entity, 0L);
        for (int i = 0; i < count; i++) {
            String number;
            do {
                counter++;
                number = prefix + String.format(Locale.ROOT, "%06d", counter);
            } while (used.contains(number));
            numbers.add(number);
        }
        COUNTERS.put(entity, counter);
        HostLog.add("coderule.number", entity, numbers);
        return numbers;
    }
}
