/* Stand-in for the HR base's cross-application call (not the real one): handed to the standin.Remote
 * registry, keyed by app, service and method. */
package kd.hr.hbp.business.servicehelper;

import standin.Remote;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... params) {
        return Remote.call(appId, serviceName, methodName, params);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        return Remote.call(appId, serviceName, methodName, params);
    }
}
