// Stand-in for the support library's Fragment under its real name; the app uses this name only as a
// type (a pager adapter's page), and g is the same class under its ProGuard name.
package android.support.v4.app;

public abstract class Fragment {
}
