// Stand-in for the support library's FragmentTransaction: replace the page in the content container,
// optionally on the back stack, committed on the main thread after the caller returns.
package android.support.v4.app;

public final class FragmentTransaction {
    private final l manager;
    g fragment;
    boolean addToBackStack;

    FragmentTransaction(l manager) {
        this.manager = manager;
    }

    /** replace(content container, fragment) */
    public FragmentTransaction a(g fragment) {
        this.fragment = fragment;
        return this;
    }

    /** addToBackStack(null) */
    public FragmentTransaction b() {
        addToBackStack = true;
        return this;
    }

    /** commit */
    public void d() {
        manager.enqueue(this);
    }

    /** commitAllowingStateLoss */
    public void e() {
        manager.enqueue(this);
    }
}
