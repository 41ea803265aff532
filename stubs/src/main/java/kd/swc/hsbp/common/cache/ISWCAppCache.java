// Stand-in for the platform interface kd.swc.hsbp.common.cache.ISWCAppCache: only the members this project calls.
package kd.swc.hsbp.common.cache;

public interface ISWCAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    /** Keeps the value for timeoutSeconds seconds. */
    void put(String key, Object value, int timeoutSeconds);

    void remove(String key);
}
