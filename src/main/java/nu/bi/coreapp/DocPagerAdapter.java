/*
 * Supplies a view pager with one page per item of a TabsNode. Each page's title is the item's
 * trimmed text, and its fragment is a ContentFragment built from the item's click URL. The page
 * count is zero while no TabsNode is set.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import nu.bi.coreapp.nodes.MenuItemNode;
import nu.bi.coreapp.nodes.TabsNode;

public class DocPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    protected TabsNode docs;
    private FragmentManager fragmentManager;

    public DocPagerAdapter(FragmentManager fm, Context con, TabsNode data) {
        super(fm);
        context = con;
        docs = data;
        fragmentManager = fm;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return docs.getItem(position).text.trim();
    }

    @Override
    public Fragment getItem(int position) {
        MenuItemNode doc = docs.getItem(position);
        return ContentFragment.newInstance(doc.clickUrl);
    }

    @Override
    public final int getItemPosition(Object object) {
        ContentFragment fragment = ((ContentFragment)object);
        if (fragment  != null) {
            fragment.clearContent();
        }
        return super.getItemPosition(object);
    }

    @Override
    public final int getCount() {
        return (docs != null) ? docs.items.size() : 0;
    }
}
