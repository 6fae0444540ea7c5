/* Stand-in for the platform's page cache (not the real one): string values kept for one page. */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    void saveChanges();
}
