/*
 * Stores and reads maps in the HR application cache picked by appKey; each call looks up the cache
 * again and then reads or writes one entry under the given key.
 */
package kd.hr.hpbs.common.utils;

import java.util.Map;

import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;

/**
 * @Description 业务字段映射关系缓存工具类
 */
public class PrimaryKeyMappingCacheUtils {
    //缓存
    public static void put(String appKey, String key, Map<?, ?> map) {
        IHRAppCache appCache = HRAppCache.get(appKey);
        appCache.put(key, map);
    }

    /**
     * Same as the plain put, but the cache entry is given the timeOut value the cache accepts.
     */
    public static void put(String appKey, String key, Map<?, ?> map, int timeOut) {
        IHRAppCache appCache = HRAppCache.get(appKey);
        appCache.put(key, map, timeOut);
    }

    public static Map<?, ?> get(String appKey, String key) {
        IHRAppCache appCache = HRAppCache.get(appKey);
        // The entry is read back as a Map.
        return (Map<?, ?>) appCache.get(key, Map.class);
    }
}
