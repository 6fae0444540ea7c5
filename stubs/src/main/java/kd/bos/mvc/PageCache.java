/* Stand-in (not part of the platform): the page cache of an in-memory page, a map of strings. Putting null
 * removes the key. */
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
    private final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    /** The values are kept in memory as soon as they are put, so there is nothing left to store. */
    @Override
    public void saveChanges() {
    }

    /** All cached values (for the host and tests). */
    public Map<String, String> getAll() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
