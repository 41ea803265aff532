// Stand-in for the platform class kd.swc.hsbp.common.cache.SWCPageCache: only the members this project calls.
package kd.swc.hsbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/** Objects kept in a view's page cache as JSON text. */
public class SWCPageCache {
    private final IPageCache pageCache;

    public SWCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public void put(String key, Object value) {
        pageCache.put(key, value == null ? null : JSON.toJSONString(value));
    }

    /** The value read back as the given type, or null if none is kept. */
    public <T> T get(String key, Class<T> type) {
        String json = pageCache.get(key);
        return json == null ? null : JSON.parseObject(json, type);
    }

    /** Values are written to the page cache as they are put, so there is nothing left to save. */
    public void saveChanges() {
    }
}
