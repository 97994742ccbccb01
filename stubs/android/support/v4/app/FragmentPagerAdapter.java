// Stand-in for the support library's FragmentPagerAdapter: each page is a fragment made by getItem,
// shown by the fragment manager inside the ViewPager and kept, without its view, when the pager lets
// it go; only the current page's menu is visible.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager manager;
    private final ArrayList<Fragment> toShow = new ArrayList<>();
    private Fragment primary;

    public FragmentPagerAdapter(FragmentManager fm) {
        manager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Built from the position, where the library uses getItemId(position), which subclasses
        // may override.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment page = manager.findByTag(tag);
        if (page == null) {
            page = getItem(position);
            page.tag = tag;
        }
        if (page != primary) {
            page.setMenuVisibility(false);
        }
        toShow.add(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        toShow.remove(object);
        manager.destroyView((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
            }
            primary = (Fragment) object;
            if (primary != null) {
                primary.setMenuVisibility(true);
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        while (!toShow.isEmpty()) {
            manager.show(toShow.remove(0), container);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
