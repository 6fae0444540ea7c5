/* Stand-in for the platform's application cache (not the real one): one in-memory map per cache region,
 * kept for the life of the process. Writes are recorded in the host log. */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.HostLog;

public final class AppCache implements IAppCache {
    private static final Map<String, AppCache> REGIONS = new ConcurrentHashMap<>();

    private final String region;
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private AppCache(String region) {
        this.region = region;
    }

    public static IAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, AppCache::new);
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        HostLog.add("appCache.put", region, key, value);
    }
}
