/* Stand-in for the platform's data mutex helper (not the real one). Pages hold no edit locks in this host,
 * so no one else holds the lock of a record: a re-entrant open is always allowed. The question is written to
 * the host log. */
package kd.bos.form.operate;

import standin.HostLog;

public final class MutexHelper {
    private MutexHelper() {
    }

    public static boolean enableReentrant(String entityNumber, Object pkId, String operationKey) {
        HostLog.add("mutex.enableReentrant", entityNumber, pkId, operationKey, true);
        return true;
    }
}
