package nu.bi.coreapp;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import nu.bi.coreapp.nodes.MenuItemNode;
import nu.bi.coreapp.nodes.TabsNode;

/**
 * Pager adapter that makes one WalkthroughFragment per tab item, taking the URL from the menu item
 * at that position.
 */
public final class ContentPagerAdapter extends DocPagerAdapter {

    public ContentPagerAdapter(FragmentManager fm, Context context, TabsNode entry) {
        super(fm, context, entry);
    }

    @Override
    public Fragment getItem(int position) {
        MenuItemNode doc = docs.getItem(position);
        // The last item by adapter count is flagged as lastPage.
        return WalkthroughFragment.newInstance(doc.clickUrl, position == getCount()-1);
    }
}
