// Stand-in for Picasso 2.5.x under its ProGuard name com.c.a.t: hands the work on to the real
// com.squareup.picasso.Picasso.
package com.c.a;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

public class t {
    private static t singleton;

    final Picasso picasso;
    /** The dispatcher, whose handler takes the pause (11) and resume (12) tag messages. */
    public i f_2;
    /** indicatorsEnabled: debug colour marks on the loaded images. */
    public boolean m;

    t(Picasso picasso) {
        this.picasso = picasso;
        this.f_2 = new i(picasso);
    }

    /** Picasso.with(Context): the loader with the default downloader. */
    public static synchronized t a(Context context) {
        if (singleton == null) singleton = new t(Picasso.with(context));
        return singleton;
    }

    /** load(String) */
    public x a(String path) {
        picasso.setIndicatorsEnabled(m);
        return new x(picasso.load(path));
    }

    /** load(Uri) */
    public x a(Uri uri) {
        picasso.setIndicatorsEnabled(m);
        return new x(picasso.load(uri));
    }

    /** Picasso.Builder */
    public static class a_2 {
        private final Context context;
        /** The downloader; only one may be set. */
        public Downloader a;

        public a_2(Context context) {
            this.context = context;
        }

        /** build() */
        public t a() {
            Picasso.Builder builder = new Picasso.Builder(context);
            if (a != null) builder.downloader(a);
            return new t(builder.build());
        }
    }

    /** Picasso.LoadedFrom */
    public enum d {
        MEMORY, DISK, NETWORK
    }

    /** Picasso.Priority, which the app keeps as an int: a is its first value (LOW). */
    public static final class e {
        public static final int a = 0;
    }
}
