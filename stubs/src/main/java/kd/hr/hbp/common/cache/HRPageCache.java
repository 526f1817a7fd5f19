/* Stand-in for the host platform: a page cache that stores values as JSON text. */
package kd.hr.hbp.common.cache;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;

public class HRPageCache {

    private final IPageCache pageCache;

    public HRPageCache(IFormView view) {
        this(view.getPageId());
    }

    public HRPageCache(String pageId) {
        this(new PageCache(pageId));
    }

    public HRPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public void put(String key, Object value) {
        pageCache.put(key, SerializationUtils.toJsonString(value));
    }

    public <T> T get(String key, Class<T> clazz) {
        return SerializationUtils.fromJsonString(pageCache.get(key), clazz);
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
