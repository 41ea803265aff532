/*
 * Multimap helper that appends a value to the list kept under a key.
 */
package kd.swc.hcdm.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 集合工具
 */
public class HCDMCollectionUtil {

    /**
     * 把值加到 key 对应的列表里，没有列表时先建一个
     */
    public static <K, V> void putListIntoMap(Map<K, List<V>> map, K key, V value) {
        // Creates an ArrayList on the first value for a key; duplicate values are kept.
        map.computeIfAbsent(key, k -> new ArrayList<>(10)).add(value);
    }
}
