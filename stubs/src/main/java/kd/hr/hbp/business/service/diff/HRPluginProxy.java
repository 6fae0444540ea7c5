/* Stand-in for the HR base platform's HRPluginProxy (not the real one). No extension plugins are registered
 * in this host, so only the default implementation handed to HRPlugInProxyFactory.create is there to call:
 * callReplaceIfPresent (plugins replace the default when present) and callAfter (plugins run after the
 * default) both call the function once on that default and give a list with its one result. With no default
 * the list is empty. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultImpl;
    private final Class<T> type;
    private final String extPointId;

    HRPluginProxy(T defaultImpl, Class<T> type, String extPointId) {
        this.defaultImpl = defaultImpl;
        this.type = type;
        this.extPointId = extPointId;
    }

    public <R> List<R> callReplaceIfPresent(Function<T, R> function) {
        return callDefault(function);
    }

    public <R> List<R> callAfter(Function<T, R> function) {
        return callDefault(function);
    }

    private <R> List<R> callDefault(Function<T, R> function) {
        List<R> results = new ArrayList<>(1);
        if (defaultImpl != null) {
            results.add(function.apply(defaultImpl));
        }
        return results;
    }

    @Override
    public String toString() {
        return "HRPluginProxy{" + (type == null ? "" : type.getName()) + ", " + extPointId + "}";
    }
}
