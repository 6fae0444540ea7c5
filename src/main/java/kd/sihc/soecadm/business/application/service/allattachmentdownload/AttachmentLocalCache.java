/*
 * In-JVM cache shared by the attachment download worker and the task polling it. The worker puts
 * the running count of fetched attachments under "cacheAttachmentSize_" + pageId and the task
 * reads it for its progress messages, then removes it. Every createCache call gives a view of the
 * same store, so both threads see each other's writes.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description 附件下载本地缓存
 */
public class AttachmentLocalCache {

    private static final Map<String, Object> STORE = new ConcurrentHashMap<>(16);

    private static final AttachmentLocalCache INSTANCE = new AttachmentLocalCache();

    private AttachmentLocalCache() {
    }

    public static AttachmentLocalCache createCache() {
        return INSTANCE;
    }

    public Object get(String key) {
        return STORE.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            STORE.remove(key);
        } else {
            STORE.put(key, value);
        }
    }

    public void remove(String key) {
        STORE.remove(key);
    }
}
