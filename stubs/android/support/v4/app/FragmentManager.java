// Stand-in for the support library's FragmentManager: runs transactions and the back stack, moving
// fragments through their hooks (onAttach, onCreate, onCreateView, onActivityCreated, onDestroyView)
// and their views in and out of their containers. A transaction replaces the page in the container
// it names; a fragment's child manager holds the pages of a pager.
package android.support.v4.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = 1;

    /** A back-stack entry: the transaction's fragment and the ones it took off the screen. */
    public static final class BackStackEntry {
        private final int id;
        final ViewGroup container;
        final Fragment added;
        final List<Fragment> removed;

        BackStackEntry(int id, ViewGroup container, Fragment added, List<Fragment> removed) {
            this.id = id;
            this.container = container;
            this.added = added;
            this.removed = removed;
        }

        public int getId() {
            return id;
        }
    }

    private final FragmentActivity activity;
    private final Fragment parent;
    /** Fragments with a view on screen, in the order they were added. */
    private final ArrayList<Fragment> added = new ArrayList<>();
    /** Fragments created and not destroyed: the added ones, those on the back stack and detached pages. */
    private final ArrayList<Fragment> active = new ArrayList<>();
    private final ArrayList<BackStackEntry> backStack = new ArrayList<>();
    private final ArrayList<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runPending = this::executePending;
    private int nextId;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    private FragmentActivity host() {
        return parent != null ? parent.host : activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        return backStack.get(index);
    }

    /**
     * Pops the entries above the one with this id, and that entry too with
     * POP_BACK_STACK_INCLUSIVE.
     */
    public void popBackStack(int id, int flags) {
        // Also runs at once. A negative id is silently ignored, where the library throws
        // IllegalArgumentException.
        popTo(id, (flags & POP_BACK_STACK_INCLUSIVE) != 0);
    }

    /**
     * Pops at once here, where the library's popBackStack only queues the pop, as commit does.
     */
    public void popBackStack() {
        popTop();
    }

    /** The fragments now on screen */
    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    void enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        handler.removeCallbacks(runPending);
        handler.post(runPending);
    }

    void executePending() {
        handler.removeCallbacks(runPending);
        while (!pending.isEmpty()) {
            FragmentTransaction t = pending.remove(0);
            // For a child manager, the id is looked up in the whole activity, where the library
            // looks only inside the parent fragment's view.
            ViewGroup container = host().findViewById(t.containerViewId);
            ArrayList<Fragment> removed = new ArrayList<>();
            for (Fragment old : new ArrayList<>(added)) {
                if (old.container == container) {
                    removed.add(old);
                    if (t.addToBackStack) {
                        destroyView(old);
                    } else {
                        destroy(old);
                    }
                }
            }
            show(t.fragment, container);
            if (t.addToBackStack) {
                backStack.add(new BackStackEntry(nextId++, container, t.fragment, removed));
            }
            host().invalidateOptionsMenu();
        }
    }

    /** Runs the pending transactions, then pops the top entry; true when there was one. */
    boolean popTop() {
        executePending();
        if (backStack.isEmpty()) {
            return false;
        }
        BackStackEntry entry = backStack.remove(backStack.size() - 1);
        destroy(entry.added);
        for (Fragment f : entry.removed) {
            if (active.contains(f)) {
                show(f, entry.container);
            }
        }
        host().invalidateOptionsMenu();
        return true;
    }

    private void popTo(int id, boolean inclusive) {
        executePending();
        for (int i = 0; i < backStack.size(); i++) {
            if (backStack.get(i).id == id) {
                int keep = inclusive ? i : i + 1;
                while (backStack.size() > keep) {
                    popTop();
                }
                return;
            }
        }
    }

    /** The page made earlier under this tag, if it is not destroyed. */
    Fragment findByTag(String tag) {
        for (Fragment f : active) {
            if (tag.equals(f.tag)) {
                return f;
            }
        }
        return null;
    }

    /** Attaches and creates the fragment if it is new, then makes its view (anew) in the container. */
    void show(Fragment f, ViewGroup container) {
        destroyView(f);
        if (!active.contains(f)) {
            active.add(f);
            f.host = host();
            f.onAttach(f.host);
            f.onCreate((Bundle) null);
        }
        added.add(f);
        f.container = container;
        f.mView = f.onCreateView(f.host.getLayoutInflater(), container, null);
        if (f.mView != null) {
            container.addView(f.mView);
        }
        f.onActivityCreated((Bundle) null);
    }

    /** Takes the fragment's view (and its pages' views) off the screen; the fragment stays. */
    void destroyView(Fragment f) {
        if (!added.remove(f)) {
            return;
        }
        FragmentManager pages = f.childManager();
        if (pages != null) {
            for (Fragment page : new ArrayList<>(pages.added)) {
                pages.destroyView(page);
            }
        }
        f.onDestroyView();
        if (f.mView != null) {
            f.container.removeView(f.mView);
        }
        f.mView = null;
    }

    /** Takes the fragment off the screen and drops it with its pages. */
    void destroy(Fragment f) {
        destroyView(f);
        active.remove(f);
        FragmentManager pages = f.childManager();
        if (pages != null) {
            for (Fragment page : new ArrayList<>(pages.active)) {
                pages.destroy(page);
            }
        }
        f.host = null;
    }

    /** Builds the options menu of the fragments on screen and their pages. */
    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(added)) {
            if (f.hasMenu && f.mMenuVisible) {
                show = true;
                f.onCreateOptionsMenu(menu, inflater);
            }
            if (f.childManager() != null) {
                show |= f.childManager().dispatchCreateOptionsMenu(menu, inflater);
            }
        }
        return show;
    }

    /** The activity is going away: every fragment view is destroyed. */
    void dispatchDestroy() {
        for (Fragment f : new ArrayList<>(active)) {
            destroy(f);
        }
    }
}
