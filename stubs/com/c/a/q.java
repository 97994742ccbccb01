// Stand-in for Picasso 2.5.x's NetworkPolicy under its ProGuard name com.c.a.q; x hands the bits
// on to the real com.squareup.picasso.NetworkPolicy of the same name.
package com.c.a;

public enum q {
    NO_CACHE(1), NO_STORE(2), OFFLINE(4);

    /** The policy's bit in x.e_3. */
    public final int d;

    q(int bit) {
        this.d = bit;
    }
}
