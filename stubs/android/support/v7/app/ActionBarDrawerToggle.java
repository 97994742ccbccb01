// Stand-in for the support library's ActionBarDrawerToggle: the Toolbar's navigation button opens
// and closes the drawer, and syncState shows the three-bar icon.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final Toolbar toolbar;

    public ActionBarDrawerToggle(Activity activity, final DrawerLayout drawer, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });
    }

    /**
     * The icon is always three black bars; the support library turns it into an arrow while the
     * drawer is open.
     */
    public void syncState() {
        int size = Math.round(18 * activity.getResources().getDisplayMetrics().density);
        int bar = size / 9;
        LayerDrawable icon = new LayerDrawable(new Drawable[] {
                new ColorDrawable(0xFF000000), new ColorDrawable(0xFF000000), new ColorDrawable(0xFF000000)});
        for (int i = 0; i < 3; i++) {
            int top = bar * (1 + 3 * i);
            icon.setLayerSize(i, size, bar);
            icon.setLayerInsetTop(i, top);
            icon.setLayerInsetBottom(i, size - bar - top);
        }
        toolbar.setNavigationIcon(icon);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }
}
