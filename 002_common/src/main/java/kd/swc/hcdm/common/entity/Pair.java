/*
 * Adds first/second accessors and a type-inferring create factory on top of the sdk Pair. Both
 * accessors simply delegate to getKey and getValue.
 */
package kd.swc.hcdm.common.entity;

/**
 * 一对值；first/second 是 key/value 的另一种叫法
 */
public class Pair<K, V> extends kd.sdk.swc.hcdm.common.Pair<K, V> {

    public Pair(K key, V value) {
        super(key, value);
    }

    public static <K, V> Pair<K, V> create(K key, V value) {
        return new Pair<>(key, value);
    }

    public K getFirst() {
        return getKey();
    }

    public V getSecond() {
        return getValue();
    }
}
