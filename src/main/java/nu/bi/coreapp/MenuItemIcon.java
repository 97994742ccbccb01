package nu.bi.coreapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;

import com.c.a.ac;
import com.c.a.t;

import nu.bi.binuproxy.http.HttpManager;

/**
 * Loads a drawer or bottom-navigation item's icon from its URL and sets it on the item. The
 * caller keeps a reference, since the image loader holds its targets weakly.
 */
public final class MenuItemIcon implements ac {
    private final Context context;
    private final MenuItem menuItem;
    private final String iconUrl;

    public MenuItemIcon(Context context, MenuItem menuItem, String iconUrl) {
        this.context = context;
        this.menuItem = menuItem;
        this.iconUrl = iconUrl;
    }

    public final void bind() {
        // An item without an icon URL keeps no icon.
        if (iconUrl == null || iconUrl.isEmpty()) return;
        int size = AppUtil.toPixels(24);
        HttpManager.imageLoader.a(iconUrl).a(size, size).a(this);
    }

    @Override
    public void a(Bitmap bitmap, t.d from) {
        menuItem.setIcon(new BitmapDrawable(context.getResources(), bitmap));
    }
}
