/* Stand-in for the host platform: in-memory application caches, one store per app id, values kept as JSON. */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.cache.IHRAppCache;

public class AppCache implements IAppCache, IHRAppCache {

    private static final Map<String, Map<String, Entry>> STORES = new ConcurrentHashMap<>();

    private final Map<String, Entry> store;

    private AppCache(String appId) {
        this.store = STORES.computeIfAbsent(appId, id -> new ConcurrentHashMap<>());
    }

    /** The returned cache also implements IHRAppCache, which is how HRAppCache shares the store. */
    public static IAppCache get(String appId) {
        return new AppCache(appId);
    }

    @Override
    public void put(String key, Object value) {
        put(key, value, 0);
    }

    @Override
    public void put(String key, Object value, int timeout) {
        long expiresAt = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0L;
        store.put(key, new Entry(SerializationUtils.toJsonString(value), expiresAt));
    }

    @Override
    public <T> T get(String key, Class<T> clazz) {
        Entry entry = store.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expiresAt > 0 && System.currentTimeMillis() >= entry.expiresAt) {
            store.remove(key, entry);
            return null;
        }
        return SerializationUtils.fromJsonString(entry.json, clazz);
    }

    @Override
    public void remove(String key) {
        store.remove(key);
    }

    private static final class Entry {
        final String json;
        final long expiresAt;

        Entry(String json, long expiresAt) {
            this.json = json;
            this.expiresAt = expiresAt;
        }
    }
}
