// Stand-in for the support library's SimpleArrayMap under its real name; m is the same class under
// its ProGuard name and holds the map.
package android.support.v4.util;

import android.support.v4.f.m;

public class SimpleArrayMap<K, V> extends m<K, V> {
}
