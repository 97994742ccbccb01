// Stand-in for the support library's FragmentManager (android.support.v4.app.FragmentManager) under
// its ProGuard name l: runs transactions and the back stack, moving fragments through their hooks
// (a(Context), b(Bundle), a(LayoutInflater, ...), d(Bundle), r()) and their views in and out of
// their containers. The activity's manager replaces pages in the view with id main_content; a
// fragment's child manager holds the pages of a pager.
package android.support.v4.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class l extends FragmentManager {
    /** A back-stack entry: the transaction's fragment and the ones it took off the screen. */
    public static final class BackStackEntry {
        private final int id;
        final ViewGroup container;
        final g added;
        final List<g> removed;

        BackStackEntry(int id, ViewGroup container, g added, List<g> removed) {
            this.id = id;
            this.container = container;
            this.added = added;
            this.removed = removed;
        }

        /** getId */
        public int a() {
            return id;
        }
    }

    private final FragmentActivity activity;
    private final g parent;
    /** Fragments with a view on screen, in the order they were added. */
    private final ArrayList<g> added = new ArrayList<>();
    /** Fragments created and not destroyed: the added ones, those on the back stack and detached pages. */
    private final ArrayList<g> active = new ArrayList<>();
    private final ArrayList<BackStackEntry> backStack = new ArrayList<>();
    private final ArrayList<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runPending = this::executePending;
    private int nextId;

    l(FragmentActivity activity, g parent) {
        this.activity = activity;
        this.parent = parent;
    }

    private FragmentActivity host() {
        return parent != null ? parent.host : activity;
    }

    /** beginTransaction */
    public FragmentTransaction a() {
        return new FragmentTransaction(this);
    }

    @Override
    public FragmentTransaction beginTransaction() {
        return a();
    }

    /** getBackStackEntryCount */
    public int d() {
        return backStack.size();
    }

    @Override
    public int getBackStackEntryCount() {
        return d();
    }

    /** getBackStackEntryAt(0) */
    public BackStackEntry e() {
        return backStack.get(0);
    }

    /** popBackStack(id, 0): pops the entries above the one with this id */
    public void a(int id) {
        popTo(id, false);
    }

    /** popBackStack(id, POP_BACK_STACK_INCLUSIVE): pops the entry with this id and those above it */
    public void b(int id) {
        popTo(id, true);
    }

    /** popBackStack() */
    @Override
    public void b() {
        popTop();
    }

    /** getFragments: the fragments now on screen */
    public List<g> f() {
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
            ViewGroup container = mainContainer();
            ArrayList<g> removed = new ArrayList<>();
            for (g old : new ArrayList<>(added)) {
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

    private ViewGroup mainContainer() {
        FragmentActivity host = host();
        return host.findViewById(host.getResources().getIdentifier("main_content", "id", host.getPackageName()));
    }

    /** Runs the pending transactions, then pops the top entry; true when there was one. */
    boolean popTop() {
        executePending();
        if (backStack.isEmpty()) {
            return false;
        }
        BackStackEntry entry = backStack.remove(backStack.size() - 1);
        destroy(entry.added);
        for (g f : entry.removed) {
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
    g findByTag(String tag) {
        for (g f : active) {
            if (tag.equals(f.tag)) {
                return f;
            }
        }
        return null;
    }

    /** Attaches and creates the fragment if it is new, then makes its view (anew) in the container. */
    void show(g f, ViewGroup container) {
        destroyView(f);
        if (!active.contains(f)) {
            active.add(f);
            f.host = host();
            f.a(f.host);
            f.b((Bundle) null);
        }
        added.add(f);
        f.container = container;
        f.J = f.a(f.host.getLayoutInflater(), container, null);
        if (f.J != null) {
            container.addView(f.J);
        }
        f.d((Bundle) null);
    }

    /** Takes the fragment's view (and its pages' views) off the screen; the fragment stays. */
    void destroyView(g f) {
        if (!added.remove(f)) {
            return;
        }
        l pages = f.childManager();
        if (pages != null) {
            for (g page : new ArrayList<>(pages.added)) {
                pages.destroyView(page);
            }
        }
        f.r();
        if (f.J != null) {
            f.container.removeView(f.J);
        }
        f.J = null;
    }

    /** Takes the fragment off the screen and drops it with its pages. */
    void destroy(g f) {
        destroyView(f);
        active.remove(f);
        l pages = f.childManager();
        if (pages != null) {
            for (g page : new ArrayList<>(pages.active)) {
                pages.destroy(page);
            }
        }
        f.host = null;
    }

    /** Builds the options menu of the fragments on screen and their pages. */
    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (g f : new ArrayList<>(added)) {
            if (f.hasMenu && f.G) {
                show = true;
                f.a(menu, inflater);
            }
            if (f.childManager() != null) {
                show |= f.childManager().dispatchCreateOptionsMenu(menu, inflater);
            }
        }
        return show;
    }

    /** The activity is going away: every fragment view is destroyed. */
    void dispatchDestroy() {
        for (g f : new ArrayList<>(active)) {
            destroy(f);
        }
    }
}
