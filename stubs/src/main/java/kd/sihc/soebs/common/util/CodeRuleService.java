/* Stand-in for the sibling base module's code-rule service (not the real one): gives the next bill
 * number of an entity as <ENTITY SUFFIX><yyyyMMdd><4-digit sequence>, for example EVALTASK202612160001.
 * The sequence continues after the highest such number already stored for the entity, and every
 * number given out is written to the host log. */
package kd.sihc.soebs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.HostLog;
import standin.Store;

public final class CodeRuleService {

    /** Last sequence given out per prefix (entity suffix and day). */
    private static final Map<String, Long> LAST = new HashMap<>();

    private CodeRuleService() {
    }

    public static synchronized String generateNumber(String entityNumber) {
        String suffix = entityNumber.contains("_") ? entityNumber.substring(entityNumber.indexOf('_') + 1) : entityNumber;
        String prefix = suffix.toUpperCase(Locale.ROOT) + new SimpleDateFormat("yyyyMMdd").format(new Date());
        long max = 0L;
        for (DynamicObject row : Store.all(entityNumber)) {
            String number = row.getString("number");
            if (number != null && number.startsWith(prefix)) {
                max = Math.max(max, parseSeq(number.substring(prefix.length())));
            }
        }
        Long last = LAST.get(prefix);
        if (last != null) {
            max = Math.max(max, last);
        }
        long next = max + 1;
        LAST.put(prefix, next);
        String number = prefix + String.format(Locale.ROOT, "%04d", next);
        HostLog.add("coderule.generateNumber", entityNumber, number);
        return number;
    }

    private static long parseSeq(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
