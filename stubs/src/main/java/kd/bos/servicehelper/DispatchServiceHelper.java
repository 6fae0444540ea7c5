/* Stand-in for the platform's cross-application call (not the real one): handed to the standin.Remote
 * registry, keyed by app, service and method. */
package kd.bos.servicehelper;

import standin.Remote;

public final class DispatchServiceHelper {
    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        return Remote.call(appId, serviceName, methodName, params);
    }
}
