/*
 * A HashMap with short aliases for get, put, remove and values.
 */
package zalsaTix.bytecodes;

import java.util.Collection;
import java.util.HashMap;

public class df<K, V> extends HashMap<K, V> {

    public V a(K key) {
        return get(key);
    }

    public V a(K key, V value) {
        return put(key, value);
    }

    public V d(K key) {
        return remove(key);
    }

    public Collection<V> d() {
        return values();
    }
}
