// Stand-in for Picasso 2.5.x's RequestCreator under its ProGuard name com.c.a.x: hands the
// request on to the real com.squareup.picasso.RequestCreator.
package com.c.a;

import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

public class x {
    private final RequestCreator creator;
    /** networkPolicy: the OR of the q.d bits the request honours. */
    public int e_3;

    x(RequestCreator creator) {
        this.creator = creator;
    }

    /** placeholder(int) */
    public x a(int placeholderResId) {
        creator.placeholder(placeholderResId);
        return this;
    }

    /** tag(Object): pause and resume act on all requests with the same tag. */
    public x a(Object tag) {
        creator.tag(tag);
        return this;
    }

    /** resize(int, int): a 0 side keeps the aspect ratio; 0 by 0 means no resize. */
    public x a(int width, int height) {
        if (width > 0 || height > 0) creator.resize(width, height);
        return this;
    }

    /** into(ImageView, Callback); the callback may be null. */
    public void a(ImageView target, e callback) {
        applyNetworkPolicy();
        creator.into(target, callback);
    }

    /** into(Target); the target is held weakly, as in Picasso. */
    public void a(ac target) {
        applyNetworkPolicy();
        creator.into(target);
    }

    private void applyNetworkPolicy() {
        for (q policy : q.values()) {
            if ((e_3 & policy.d) != 0) creator.networkPolicy(NetworkPolicy.valueOf(policy.name()));
        }
    }
}
