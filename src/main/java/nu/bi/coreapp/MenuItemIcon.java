package nu.bi.coreapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import nu.bi.binuproxy.http.HttpManager;

/**
 * Loads a drawer or bottom-navigation item's icon from its URL and sets it on the item. The
 * caller keeps a reference, since the image loader holds its targets weakly.
 */
public final class MenuItemIcon implements Target {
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
        // The icon is requested as a square of AppUtil.toPixels(24) on each side, so the loader
        // scales the bitmap before it reaches the item.
        int size = AppUtil.toPixels(24);
        HttpManager.imageLoader.load(iconUrl).resize(size, size).into(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        menuItem.setIcon(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * A failed load leaves the item with whatever icon it already had.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
