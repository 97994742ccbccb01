// Stand-in for the support library's BottomNavigationView: a row of up to five items from its menu
// (icon above title); a tap or setSelectedItemId asks the listener and, when it agrees, checks
// the item.
package android.support.design.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomNavigationView extends FrameLayout {
    public interface OnNavigationItemSelectedListener {
        /** onNavigationItemSelected: true to check the item */
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final LinearLayout bar;
    private final ItemMenu menu;
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new LinearLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu = new ItemMenu(context, new Runnable() {
            @Override
            public void run() {
                showItems();
            }
        });
    }

    public int getMaxItemCount() {
        return 5;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            select(item);
        }
    }

    private void select(MenuItem item) {
        if (listener == null || listener.onNavigationItemSelected(item)) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setChecked(menu.getItem(i) == item);
            }
        }
    }

    private void showItems() {
        bar.removeAllViews();
        int iconSize = Math.round(24 * getResources().getDisplayMetrics().density);
        // Items past the fifth are left out here; the library throws when a sixth is added.
        for (int i = 0; i < menu.size() && i < getMaxItemCount(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView view = new TextView(getContext());
            view.setText(item.getTitle());
            view.setGravity(Gravity.CENTER);
            view.setSelected(item.isChecked());
            view.setTextColor(item.isChecked() ? 0xFF000000 : 0x8A000000);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon.setBounds(0, 0, iconSize, iconSize);
            }
            view.setCompoundDrawables(null, icon, null, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item);
                }
            });
            bar.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
