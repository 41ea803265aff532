// Stand-in for the platform class kd.bos.xdb.util.Pair: only the members this project calls.
package kd.bos.xdb.util;

public class Pair<K, V> {
    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
