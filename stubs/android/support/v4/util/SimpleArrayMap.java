// Stand-in for the support library's SimpleArrayMap: a compact map with index access, on the
// framework's ArrayMap.
package android.support.v4.util;

import android.util.ArrayMap;

public class SimpleArrayMap<K, V> {
    private final ArrayMap<K, V> map = new ArrayMap<>();

    public V get(Object key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public int size() {
        return map.size();
    }

    public K keyAt(int index) {
        return map.keyAt(index);
    }

    public V valueAt(int index) {
        return map.valueAt(index);
    }
}
