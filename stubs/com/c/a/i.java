// Stand-in for Picasso 2.5.x's Dispatcher under its ProGuard name com.c.a.i: its handler takes
// the tag messages the app sends and hands them on to the real Picasso's pauseTag/resumeTag.
package com.c.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.squareup.picasso.Picasso;

public class i {
    static final int TAG_PAUSE = 11;
    static final int TAG_RESUME = 12;

    /** The dispatcher's handler; the message's obj is the tag. */
    public final Handler i_2;

    i(final Picasso picasso) {
        i_2 = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == TAG_PAUSE) picasso.pauseTag(msg.obj);
                else if (msg.what == TAG_RESUME) picasso.resumeTag(msg.obj);
            }
        };
    }
}
