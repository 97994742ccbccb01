package nu.bi.binuproxy;

import java.util.Map;

public final class AppConfig {

    final public ProxyServer settings;
    public static AppConfig instance;
    public final Map<String, String> params;
    public BinuTracker tracker;

    /**
     * Evaluates to 10485760.
     */
    public int maxCacheSize = 10 * 1024 * 1024;
    public int maxRetries = 10;
    public int maxThreads = 10;
    public boolean useCache = false;
    /**
     * Milliseconds after its start at which a page visit is closed and reported.
     */
    public int sessionTimeout = 2 * 60 * 1000;
    /**
     * Evaluates to 48.
     */
    public int pollInterval = 6 * 8;
    /**
     * Evaluates to 120000.
     */
    public long cacheTtl = 2 * 6 * 10000L;
    public long connectTimeout = 10000L;
    public long readTimeout = 10000L;
    /**
     * Hours a cached response may be stale when it is served offline.
     */
    public int maxStale = 2 * 24;
    /**
     * Milliseconds between tracker dispatches; -1 leaves dispatching to the tracker's caller.
     */
    public long dispatchInterval = 2 * 6 * 10000L;
    public boolean imageLoaderDebug = false;
    public boolean useHttpInterceptor = false;
    public boolean logging = false;
    public boolean verbose = false;

    /**
     * When false, ProxyHelper.optimizeUrl returns null for every URL.
     */
    boolean enabled = true;
    public boolean testMode = false;

    public AppConfig(ProxyServer settings, Map<String, String> params) {
        this.settings = settings;
        this.params = params;
    }

}
