// Stand-in for the platform class kd.swc.hsbp.common.cache.SWCAppCache: only the members this project calls.
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** App caches by name, each a map (values with a timeout drop out when it has passed). */
public class SWCAppCache implements ISWCAppCache {
    private static final Map<String, SWCAppCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public static ISWCAppCache get(String name) {
        return CACHES.computeIfAbsent(name, n -> new SWCAppCache());
    }

    /** Empties every app cache (for tests). */
    public static void clearAll() {
        for (SWCAppCache cache : CACHES.values()) {
            cache.values.clear();
            cache.expiries.clear();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        Long expiry = expiries.get(key);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            remove(key);
        }
        return (T) values.get(key);
    }

    @Override
    public void put(String key, Object value) {
        expiries.remove(key);
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void put(String key, Object value, int timeoutSeconds) {
        put(key, value);
        if (value != null) {
            expiries.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
        }
    }

    @Override
    public void remove(String key) {
        values.remove(key);
        expiries.remove(key);
    }
}
