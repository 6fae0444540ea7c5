/* Stand-in helper (not part of the platform): the lookup behind the SDK's and the sibling module's
 * ServiceFactory. One instance per class; an interface or abstract type maps to its one concrete
 * implementation found on the classpath (package scan of "kd"); any other class is created with its
 * no-argument constructor. */
package standin;

import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.reflections.Reflections;

public final class Services {
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();
    private static volatile Reflections reflections;

    private Services() {
    }

    public static <T> T get(Class<T> type) {
        Object existing = INSTANCES.get(type);
        if (existing == null) {
            existing = create(type);
            Object raced = INSTANCES.putIfAbsent(type, existing);
            if (raced != null) {
                existing = raced;
            }
        }
        return type.cast(existing);
    }

    private static Object create(Class<?> type) {
        Class<?> impl = implementation(type);
        try {
            java.lang.reflect.Constructor<?> c = impl.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + impl.getName(), e);
        }
    }

    public static Class<?> implementation(Class<?> type) {
        if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
            return type;
        }
        if (reflections == null) {
            reflections = new Reflections("kd");
        }
        @SuppressWarnings({"unchecked", "rawtypes"})
        List<Class<?>> impls = ((java.util.Set<Class<?>>) (java.util.Set) reflections.getSubTypesOf(type)).stream()
                .filter(c -> !c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
                .collect(Collectors.toList());
        if (impls.size() == 1) {
            return impls.get(0);
        }
        String base = type.getSimpleName().replaceFirst("^I(?=[A-Z])", "");
        for (Class<?> c : impls) {
            if (c.getSimpleName().equals(base) || c.getSimpleName().equals(base + "Impl")
                    || c.getSimpleName().equals(type.getSimpleName() + "Impl")) {
                return c;
            }
        }
        throw new IllegalStateException("No single implementation of " + type.getName() + ": " + impls);
    }
}
