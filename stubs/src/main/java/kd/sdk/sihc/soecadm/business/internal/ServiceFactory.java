/* Stand-in for the SDK's service factory (not the real one): one instance per class, an interface or
 * abstract type mapped to its one implementation (see standin.Services). */
package kd.sdk.sihc.soecadm.business.internal;

public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        return standin.Services.get(type);
    }
}
