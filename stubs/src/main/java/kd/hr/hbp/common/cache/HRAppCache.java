/* Stand-in for the HR base platform's HRAppCache (not the real one): one in-process cache per application
 * name, kept for the life of the JVM. get(key, type) gives the value when it is of that type, its text when
 * a String is asked for, and null when the key is absent or the value is of another type. */
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HRAppCache implements IHRAppCache {
    private static final Map<String, HRAppCache> CACHES = new ConcurrentHashMap<>();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private HRAppCache() {
    }

    public static IHRAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, k -> new HRAppCache());
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        if (key == null) {
            return null;
        }
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        if (type == String.class) {
            return type.cast(String.valueOf(value));
        }
        return null;
    }

    @Override
    public void put(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        if (key != null) {
            values.remove(key);
        }
    }
}
