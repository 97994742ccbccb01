// Stand-in for picasso2-okhttp3-downloader's OkHttp3Downloader under its ProGuard name
// com.b.a.a_2: a Picasso Downloader that hands each load on to the real
// com.jakewharton.picasso.OkHttp3Downloader over the app's OkHttp client.
package com.b.a;

import android.net.Uri;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Downloader;

import java.io.IOException;

import okhttp3.OkHttpClient;

public final class a_2 implements Downloader {
    private final OkHttp3Downloader downloader;

    public a_2(OkHttpClient client) {
        downloader = new OkHttp3Downloader(client);
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        return downloader.load(uri, networkPolicy);
    }

    @Override
    public void shutdown() {
        downloader.shutdown();
    }
}
