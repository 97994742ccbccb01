// Stand-in for Picasso 2.5.x's Target under its ProGuard name com.c.a.ac: a real
// com.squareup.picasso.Target whose onBitmapLoaded calls a(Bitmap, t.d).
package com.c.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public interface ac extends Target {
    /** onBitmapLoaded */
    void a(Bitmap bitmap, t.d from);

    @Override
    default void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        a(bitmap, t.d.valueOf(from.name()));
    }

    @Override
    default void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    default void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
