// Stand-in for the support library's Fragment (android.support.v4.app.Fragment) under its ProGuard
// name g: arguments h_2, view J, menu visibility G and the lifecycle hooks that l calls in order.
package android.support.v4.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public class g extends Fragment {
    /** The arguments, the same Bundle that a(Bundle) was given. */
    public Bundle h_2;
    /** The view made by a(LayoutInflater, ViewGroup, Bundle); null while the fragment has none. */
    public View J;
    /** Menu visibility; a pager turns it off for the pages that are not current. */
    public boolean G = true;

    FragmentActivity host;
    boolean hasMenu;
    ViewGroup container;
    String tag;
    private l children;

    /** setArguments */
    public void a(Bundle args) {
        h_2 = args;
    }

    /** setHasOptionsMenu(true) */
    public void i() {
        hasMenu = true;
        if (host != null) {
            host.invalidateOptionsMenu();
        }
    }

    /** getContext */
    public Context c() {
        return host;
    }

    /** getActivity */
    public FragmentActivity d() {
        return host;
    }

    /** getResources */
    public Resources e() {
        return host.getResources();
    }

    /** getChildFragmentManager */
    public l f() {
        if (children == null) {
            children = new l(null, this);
        }
        return children;
    }

    l childManager() {
        return children;
    }

    /** onAttach */
    public void a(Context context) {
    }

    /** onCreate */
    public void b(Bundle savedInstanceState) {
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onActivityCreated: the view is in its container */
    public void d(Bundle savedInstanceState) {
    }

    /** onCreateOptionsMenu, for a fragment that called i() while its menu is visible */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** setMenuVisibility */
    public void a(boolean menuVisible) {
        if (G != menuVisible) {
            G = menuVisible;
            if (hasMenu && host != null) {
                host.invalidateOptionsMenu();
            }
        }
    }

    /** onDestroyView */
    public void r() {
    }
}
