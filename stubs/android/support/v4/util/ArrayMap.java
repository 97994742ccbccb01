// Stand-in for the support library's ArrayMap: a SimpleArrayMap.
package android.support.v4.util;

/**
 * Not a java.util.Map, unlike the library's.
 */
public class ArrayMap<K, V> extends SimpleArrayMap<K, V> {
}
