/* Stand-in for the platform's extension factory (not the real one). Extensions of a type are the
 * implementations deployed for it through java.util.ServiceLoader (META-INF/services); an extension's
 * name is its class name or simple class name. This host deploys none, so every type has no extensions. */
package kd.bos.extension;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public final class ExtensionFactory<T> {
    private static final Map<Class<?>, ExtensionFactory<?>> FACTORIES = new ConcurrentHashMap<>();

    private final List<T> extensions = new ArrayList<>();

    private ExtensionFactory(Class<T> type) {
        for (T ext : ServiceLoader.load(type, type.getClassLoader())) {
            extensions.add(ext);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return (ExtensionFactory<T>) FACTORIES.computeIfAbsent(type, t -> new ExtensionFactory<>(type));
    }

    public boolean existsExtension(String name) {
        return find(name) != null;
    }

    public T getExtension(String name) {
        T ext = find(name);
        if (ext == null) {
            throw new IllegalStateException("No extension named " + name);
        }
        return ext;
    }

    public List<T> getActivateExtension() {
        return new ArrayList<>(extensions);
    }

    private T find(String name) {
        for (T ext : extensions) {
            if (ext.getClass().getName().equals(name) || ext.getClass().getSimpleName().equals(name)) {
                return ext;
            }
        }
        return null;
    }
}
