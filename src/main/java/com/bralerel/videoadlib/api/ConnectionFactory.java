package com.bralerel.videoadlib.api;

import android.content.Context;
import android.text.TextUtils;

import com.bralerel.videoadlib.ads.AdHelper;
import com.bralerel.videoadlib.util.AdUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class ConnectionFactory {
    private final static String TAG = ConnectionFactory.class.getName();

    /**
     * A non-empty proxy host from AdHelper becomes an HTTP proxy host on port 80; otherwise the
     * connection is direct.
     */
    public static HttpURLConnection openConnection(URL url, Context context, final int binuappId) throws IOException {
        boolean hasCustomProxy;
        HttpURLConnection conn;
        String proxyHost = AdHelper.getProxyHost(context, binuappId);
        if (TextUtils.isEmpty(proxyHost)) {
            hasCustomProxy = false;
            conn = (HttpURLConnection) url.openConnection();
        } else {
            hasCustomProxy = true;
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80));
            conn = (HttpURLConnection) url.openConnection(proxy);
        }
        // The app id and Android ID are sent inside the User-Agent on every request, proxied or
        // not.
        conn.setRequestProperty("User-Agent", "okhttp/vacsdk/43 ad/" + AdHelper.getVasAppId(context, binuappId) + " (" + AdUtils.getAndroidId(context) + ")");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);
        // This text is built but never written anywhere.
        StringBuilder sb = new StringBuilder("Using proxy? > ");
        sb.append(conn.usingProxy());
        sb.append(hasCustomProxy ? " Proxy added " + proxyHost : " No proxy added");
        return conn;
    }
}
