// Part of the support library stand-ins (no class of its own there): the framework's menu behind
// BottomNavigationView and NavigationView, which shows its items again whenever they change.
package android.support.design.widget;

import com.android.internal.view.menu.MenuBuilder;

import android.content.Context;

final class ItemMenu extends MenuBuilder {
    private Runnable onChange;

    ItemMenu(Context context, Runnable onChange) {
        super(context);
        this.onChange = onChange;
    }

    @Override
    public void onItemsChanged(boolean structureChanged) {
        super.onItemsChanged(structureChanged);
        if (onChange != null) {
            onChange.run();
        }
    }
}
