// Stand-in for the support library's FragmentTransaction: replace the page in a container, optionally
// on the back stack, committed on the main thread after the caller returns.
package android.support.v4.app;

public final class FragmentTransaction {
    private final FragmentManager manager;
    int containerViewId;
    Fragment fragment;
    boolean addToBackStack;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        this.containerViewId = containerViewId;
        this.fragment = fragment;
        return this;
    }

    /** The name is not kept: entries are found by id. */
    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    public void commit() {
        // Committing twice queues it twice, where the library throws.
        manager.enqueue(this);
    }

    public void commitAllowingStateLoss() {
        manager.enqueue(this);
    }
}
