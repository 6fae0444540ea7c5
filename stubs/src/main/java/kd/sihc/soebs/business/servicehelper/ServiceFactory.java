/* Stand-in for the sibling base module's service factory (not the real one): one instance per class, an
 * interface or abstract type mapped to its one implementation (see standin.Services). */
package kd.sihc.soebs.business.servicehelper;

public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        return standin.Services.get(type);
    }
}
