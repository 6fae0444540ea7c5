/* Stand-in for the platform's entity cache manager (not the real one): the in-memory store keeps no cache,
 * so removing keys only records the request. */
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {
    private final IDataEntityType type;

    public DataEntityCacheManager(IDataEntityType type) {
        this.type = type;
    }

    public void removeByPrimaryKey(Object... pks) {
        standin.HostLog.add("cache.remove", type == null ? null : type.getName(), pks == null ? 0 : pks.length);
    }
}
