// Stand-in for the support library's SimpleArrayMap under its ProGuard name m (android.support.v4.util
// became f): a compact map with index access, on the framework's ArrayMap.
package android.support.v4.f;

import android.util.ArrayMap;

public class m<K, V> {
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

    /** keyAt */
    public K b(int index) {
        return map.keyAt(index);
    }

    /** valueAt */
    public V c(int index) {
        return map.valueAt(index);
    }
}
