/*
 * Holds the process-wide HTTP state used by the request classes. That state includes a Retrofit
 * instance and a Picasso image loader, both routed through an HTTP proxy taken from
 * ServerAddressResolver, plus a disk cache, cookie handling and the error-message templates. init
 * builds all of it once; later calls only refresh config, and isReady tells callers whether the
 * clients exist. Two interceptors adjust outgoing requests. One adds image and proxy headers for
 * Picasso. The other lets a GET accept stale cached responses when the device is offline or when a
 * binuTag query parameter asks for it. toErrorCode turns a server reason phrase into the ErrorCode
 * the retry logic tests.
 */
package nu.bi.binuproxy.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nu.bi.binuproxy.AppConfig;
import nu.bi.binuproxy.AppResources;
import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.StringUtil;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * This class creates a Retrofit instance in {@link #init(Context)}.
 */
public final class HttpManager {

    /**
     * Constant names are matched against server reason phrases after upper-casing, and UNKNOWN
     * stands for any phrase that matches none of them.
     */
    static enum ErrorCode {
        EAGAIN,
        ETIMEDOUT,
        ENOENT,
        EPERM,
        ENOSPC,
        UNKNOWN,
    }

    /**
     * These are String.format patterns read from raw resources in init and applied with one
     * argument by ErrorHttpGet.
     */
    static String netErrorMessage;
    static String restrictedErrorMessage;

    public static boolean networkAllowed;
    /**
     * When true, buildHeaders attaches session context to every request.
     */
    public static boolean sessionRequired = false;

    public static Picasso imageLoader;
    static Retrofit retrofit;
    private static AppConfig config;

    // configuration state
    private static ServerAddressResolver proxyConfig;
    private static File cacheDir;
    static BinuProxy.SubscriptionStatus networkType = BinuProxy.SubscriptionStatus.UNKNOWN;
    static String clientId = "0";
    private static boolean initFlag = false;
    private static Cache httpCache;
    private static ConnectivityManager connectivityManager;

    /**
     * init configuration variables from resources
     *
     * @param ctx context
     */
    public static void init(Context ctx) {
        // The config of the current BinuProxy, which a changed tracking id replaces.
        config = BinuProxy.getConfig();
        // Once both clients exist, this returns here, so repeated calls refresh config but rebuild
        // neither the clients nor the cache, nor reload the templates.
        if (retrofit != null && imageLoader != null) return;
        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        proxyConfig = new ServerAddressResolver();
        String haddress = proxyConfig.toString();
        final Proxy httpProxy = new Proxy(Proxy.Type.HTTP, proxyConfig.address);

        OkHttpClient client = null;
        // Without a cache directory no OkHttp client is built. The fallback below then uses
        // Retrofit's default client and Picasso.with, so the proxy, cookies, timeouts, cache and
        // stale-cache interceptor do not apply.
        cacheDir = ctx.getCacheDir();
        if (cacheDir != null) {
            cacheDir = new File(cacheDir, "HttpResponseCache");
            CookieManager cookieManager = new CookieManager();
            httpCache = new Cache(cacheDir, config.maxCacheSize);
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            client = new OkHttpClient.Builder()
                    .proxy(httpProxy)
                    .cookieJar(new JavaNetCookieJar(cookieManager))
                    .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                    .addInterceptor(new CacheStaleInterceptor())
                    .retryOnConnectionFailure(true)
                    .cache(httpCache)
                    .build();
        }

        if (client == null) {
            retrofit = new Retrofit.Builder().baseUrl(haddress).build();
            imageLoader = Picasso.with(ctx);
        } else {
            retrofit = new Retrofit.Builder().client(client).baseUrl(haddress).build();
            // The image client derives from the main client and keeps its proxy, cache, cookies
            // and CacheStaleInterceptor, then adds ImageHeaderInterceptor after them.
            OkHttpClient imageClient = client.newBuilder()
                    .addInterceptor(new ImageHeaderInterceptor())
                    .build();
            Picasso.Builder imageLoaderBuilder = new Picasso.Builder(ctx);
            OkHttp3Downloader imageDownloader = new OkHttp3Downloader(imageClient);
            imageLoaderBuilder.downloader(imageDownloader);
            imageLoader = imageLoaderBuilder.build();
        }

        // read config
        imageLoader.setIndicatorsEnabled(config.imageLoaderDebug);


        // prepare error messages
        netErrorMessage = StringUtil.readRawResource(ctx, AppResources.ErrorIds.net_error_t);
        restrictedErrorMessage = StringUtil.readRawResource(ctx, AppResources.ErrorIds.restricted_error_t);
    }

    /**
     * Interceptor for the image loader
     */
    private static final class ImageHeaderInterceptor implements Interceptor {

        @Override
        public final Response intercept(Chain chain) throws IOException {
            // Each image request gets a fixed Accept and Referer, plus proxy headers built with
            // the trial-mode and zero-config flags but without a forced session.
            Request.Builder requestBuilder = chain.request().newBuilder()
                    .addHeader("Accept", "image/*")
                    .addHeader("Referer", "http://image.cdn.example/");
            Map<String, String> headers = ProxyHeaders.buildHeaders(false,
                    ProxyHeaders.FLAG_TRIALMODE | ProxyHeaders.FLAG_ZEROCONF);
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }


    /**
     * Maps a server reason phrase to an error code.
     */
    static ErrorCode toErrorCode(String reason) {
        ErrorCode errorCode;
        try {
            // Upper-casing lets "eagain" match EAGAIN. "Internal Server Error" throws
            // IllegalArgumentException and becomes UNKNOWN.
            errorCode = ErrorCode.valueOf(reason.toUpperCase());
        } catch (IllegalArgumentException e) {
            errorCode = ErrorCode.UNKNOWN;
        }
        return errorCode;
    }

    /**
     * Delete locally cached responses.
     */
    public static boolean clearCache() {
        // httpCache is created only when init found a cache directory. An eviction IOException is
        // logged and reported as false.
        try {
            httpCache.evictAll();
        } catch (IOException e) {
            Log.e("Http", "clearCache: ignored", e);
            return false;
        }
        return true;
    }

    public static boolean isReady() {
        return retrofit != null && imageLoader != null;
    }

    public static String getProxyHost() {
        // Before init has built the resolver, the configured settings URL is returned instead of
        // the resolver's address.
        if (proxyConfig == null) return config.settings.url;
        return proxyConfig.toString();
    }

    public static InetSocketAddress getProxyAddress() {
        return proxyConfig == null ? null : proxyConfig.address;
    }

    public static String getClientId() {
        return clientId;
    }

    private static final class CacheStaleInterceptor implements Interceptor {

        @Override
        public final Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            HttpUrl url = originalRequest.url();
            boolean hasCacheTag = null != url.query() && url.query().contains("binuTag");
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // The rewrite applies only to GETs, and only when there is no connected active network
            // or when the query string contains binuTag.
            if (!(activeNetwork != null && activeNetwork.isConnected()) || hasCacheTag) {
                if (originalRequest.method().equalsIgnoreCase("GET")) {
                    Request modifiedRequest;
                    int maxStale;
                    if (hasCacheTag) {
                        // binuTag counts days. binuTag=3 allows responses up to 72 hours stale,
                        // and 2 is the default passed to parseIntOrDefault, giving 48 hours.
                        // Without the tag, config.maxStale is taken as hours.
                        maxStale = StringUtil.parseIntOrDefault(originalRequest.url().queryParameter("binuTag"), 2) * 24;
                    } else {
                        maxStale = config.maxStale;
                    }
                    // The tag is removed, so the server never receives it and the cache is looked
                    // up under the untagged URL.
                    url = url.newBuilder().removeAllQueryParameters("binuTag").build();
                    CacheControl cacheControl = new CacheControl.Builder()
                            .maxStale(maxStale, TimeUnit.HOURS)
                            .build();

                    modifiedRequest = originalRequest.newBuilder().url(url)
                            .cacheControl(cacheControl).build();
                    return chain.proceed(modifiedRequest);
                }
            }
            return chain.proceed(originalRequest);
        }
    }

}
