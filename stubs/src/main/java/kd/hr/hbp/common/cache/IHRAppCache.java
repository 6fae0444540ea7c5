/* Stand-in for the HR base platform's IHRAppCache (not the real one): an application-level key/value cache. */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
