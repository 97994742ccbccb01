// Stand-in for the support library's FragmentPagerAdapter under its ProGuard name q: each page is a
// fragment made by a(int) (by default getItem), shown by the fragment manager inside the ViewPager
// and kept, without its view, when the pager lets it go; only the current page's menu is visible.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class q extends PagerAdapter {
    private final l manager;
    private final ArrayList<g> toShow = new ArrayList<>();
    private g primary;

    public q(FragmentManager fm) {
        manager = (l) fm;
    }

    public abstract Fragment getItem(int position);

    /** getItem, as a g */
    public g a(int position) {
        return (g) getItem(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        g page = manager.findByTag(tag);
        if (page == null) {
            page = a(position);
            page.tag = tag;
        }
        if (page != primary) {
            page.a(false);
        }
        toShow.add(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        toShow.remove(object);
        manager.destroyView((g) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != primary) {
            if (primary != null) {
                primary.a(false);
            }
            primary = (g) object;
            if (primary != null) {
                primary.a(true);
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
        return ((g) object).J == view;
    }
}
