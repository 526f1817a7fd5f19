/* Stand-in for the host platform: the HR view of the application caches (same store as AppCache). */
package kd.hr.hbp.common.cache;

import kd.bos.entity.cache.AppCache;

public class HRAppCache {

    public static IHRAppCache get(String appKey) {
        return (IHRAppCache) AppCache.get(appKey);
    }
}
