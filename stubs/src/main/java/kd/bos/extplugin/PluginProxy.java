/* Stand-in for the platform's extension-point proxy (not the real one). The plug-ins of an extension point
 * are the implementations of its interface deployed through java.util.ServiceLoader (META-INF/services),
 * kept when the filter (if any) accepts them. callReplaceIfPresent calls the function on each plug-in and
 * gives their results in order; with no plug-in it calls the default implementation given to create, if any
 * (one result), and otherwise gives an empty list. This host deploys no plug-ins. */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;
import java.util.function.Predicate;

public class PluginProxy<T> {
    private final T defaultImpl;
    private final Class<T> type;
    private final String extPointName;
    private final Predicate<T> filter;

    private PluginProxy(T defaultImpl, Class<T> type, String extPointName, Predicate<T> filter) {
        this.defaultImpl = defaultImpl;
        this.type = type;
        this.extPointName = extPointName;
        this.filter = filter;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extPointName) {
        return new PluginProxy<>(null, type, extPointName, null);
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName) {
        return new PluginProxy<>(defaultImpl, type, extPointName, null);
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Predicate<T> filter) {
        return new PluginProxy<>(defaultImpl, type, extPointName, filter);
    }

    public <R> List<R> callReplaceIfPresent(Function<T, R> function) {
        List<T> plugins = plugins();
        List<R> results = new ArrayList<>(Math.max(1, plugins.size()));
        if (plugins.isEmpty()) {
            if (defaultImpl != null) {
                results.add(function.apply(defaultImpl));
            }
            return results;
        }
        for (T plugin : plugins) {
            results.add(function.apply(plugin));
        }
        return results;
    }

    private List<T> plugins() {
        List<T> plugins = new ArrayList<>();
        for (T plugin : ServiceLoader.load(type, type.getClassLoader())) {
            if (filter == null || filter.test(plugin)) {
                plugins.add(plugin);
            }
        }
        return plugins;
    }

    @Override
    public String toString() {
        return "PluginProxy{" + type.getName() + ", " + extPointName + "}";
    }
}
