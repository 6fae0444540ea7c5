/* Stand-in for the platform's application cache interface (not the real one): a key-value cache shared by
 * the pages of one application. */
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);
}
