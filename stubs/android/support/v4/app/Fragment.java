// Stand-in for the support library's Fragment: its arguments, view and menu visibility, and the
// lifecycle hooks that FragmentManager calls in order.
package android.support.v4.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    /** The arguments, the same Bundle that setArguments was given. */
    Bundle mArguments;
    /** The view made by onCreateView; null while the fragment has none. */
    View mView;
    /** Menu visibility; a pager turns it off for the pages that are not current. */
    boolean mMenuVisible = true;

    FragmentActivity host;
    boolean hasMenu;
    ViewGroup container;
    String tag;
    private FragmentManager children;

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public View getView() {
        return mView;
    }

    public boolean isMenuVisible() {
        return mMenuVisible;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
        if (host != null) {
            host.invalidateOptionsMenu();
        }
    }

    public Context getContext() {
        return host;
    }

    public FragmentActivity getActivity() {
        return host;
    }

    /**
     * Throws NullPointerException when not attached, where the library throws
     * IllegalStateException.
     */
    public Resources getResources() {
        return host.getResources();
    }

    public FragmentManager getChildFragmentManager() {
        if (children == null) {
            children = new FragmentManager(null, this);
        }
        return children;
    }

    FragmentManager childManager() {
        return children;
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The view is in its container */
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    /** For a fragment that called setHasOptionsMenu(true) while its menu is visible */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void setMenuVisibility(boolean menuVisible) {
        if (mMenuVisible != menuVisible) {
            mMenuVisible = menuVisible;
            if (hasMenu && host != null) {
                host.invalidateOptionsMenu();
            }
        }
    }

    public void onDestroyView() {
    }
}
