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
    private int sessionTimeout = 2 * 60;
    /**
     * Evaluates to 48.
     */
    public int pollInterval = 6 * 8;
    /**
     * Evaluates to 120000.
     */
    public long cacheTtl = 2 * 6 * 10000L;
    long connectTimeout = 10000L;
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
