// Stand-in for Picasso 2.5.x's Callback under its ProGuard name com.c.a.e: a real
// com.squareup.picasso.Callback whose onSuccess/onError call a()/b().
package com.c.a;

import com.squareup.picasso.Callback;

public interface e extends Callback {
    /** onSuccess */
    void a();

    /** onError */
    void b();

    @Override
    default void onSuccess() {
        a();
    }

    @Override
    default void onError() {
        b();
    }
}
