// Stand-in for the support library's FragmentManager under its real name: the members the app calls
// by this name; l (the same class under its ProGuard name) does the work.
package android.support.v4.app;

public abstract class FragmentManager {
    public abstract int getBackStackEntryCount();

    /** popBackStack() */
    public abstract void b();

    public abstract FragmentTransaction beginTransaction();
}
