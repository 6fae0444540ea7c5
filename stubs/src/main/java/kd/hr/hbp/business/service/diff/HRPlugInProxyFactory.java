/* Stand-in for the HR base platform's HRPlugInProxyFactory (not the real one): makes a proxy over an extension
 * point; no extension plugins are registered here, so the proxy calls only the default implementation given
 * (see HRPluginProxy). The last argument (a plugin filter) has nothing to filter and is not used. */
package kd.hr.hbp.business.service.diff;

public final class HRPlugInProxyFactory {
    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointId, Object pluginFilter) {
        return new HRPluginProxy<>(defaultImpl, type, extPointId);
    }
}
