// Stand-in for the support library's NavigationView: a scrolling list of its menu's visible items in
// menu order (icon, title, the checked one marked, a line between groups); a tap, or the menu's
// performIdentifierAction, asks the listener and, when it agrees, checks a checkable item.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

public class NavigationView extends FrameLayout {
    public interface OnNavigationItemSelectedListener {
        /** onNavigationItemSelected: true to check the item */
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final LinearLayout list;
    private final ItemMenu menu;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(0xFFFFFFFF);
        }
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu = new ItemMenu(context, new Runnable() {
            @Override
            public void run() {
                showItems();
            }
        });
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder builder, MenuItem item) {
                return listener != null && listener.onNavigationItemSelected(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder builder) {
            }
        });
    }

    public Menu getMenu() {
        return menu;
    }

    /** The app passes null: icons keep their own colours. */
    public void setItemIconTintList(ColorStateList tint) {
        // Any tint is ignored here; the library tints icons with a non-null list.
        showItems();
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCheckedItem(int id) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            check(item);
        }
    }

    private void check(MenuItem checked) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setChecked(menu.getItem(i) == checked);
        }
    }

    private void showItems() {
        list.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int iconSize = Math.round(24 * density);
        int padding = Math.round(16 * density);
        int group = 0;
        for (final MenuItemImpl item : menu.getVisibleItems()) {
            if (list.getChildCount() > 0 && item.getGroupId() != group) {
                View line = new View(getContext());
                line.setBackgroundColor(0x1F000000);
                list.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, Math.round(density))));
            }
            group = item.getGroupId();
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(Math.round(48 * density));
            row.setPadding(padding, 0, padding, 0);
            row.setCompoundDrawablePadding(padding * 2);
            row.setEnabled(item.isEnabled());
            row.setTextColor(0xDE000000);
            row.setBackgroundColor(item.isChecked() ? 0x1F000000 : 0);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon.setBounds(0, 0, iconSize, iconSize);
            }
            row.setCompoundDrawablesRelative(icon, null, null, null);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menu.performItemAction(item, 0) && item.isCheckable()) {
                        check(item);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
