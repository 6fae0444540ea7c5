/* Stand-in for the personnel-change SDK's PerChgStatusUtils (not the real one). The personnel-change system is
 * not in this host, so it has recorded no change status for any bill: the question is written to the host
 * log ("perchg.status") and the answer is an empty list of status codes. */
package kd.sdk.hr.hpfs.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.HostLog;

public final class PerChgStatusUtils {
    private PerChgStatusUtils() {
    }

    public static List<String> getStatus(DynamicObject bill) {
        HostLog.add("perchg.status", bill == null ? null : bill.getDynamicObjectType().getName(),
                bill == null ? null : bill.getPkValue());
        return new ArrayList<>();
    }
}
