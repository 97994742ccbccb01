package nu.bi.binuproxy;

import java.util.Locale;

/**
 * The proxy environments. Their addresses are settings: each constant reads the system
 * properties binuproxy.&lt;name&gt;.url, .host, .fallbackHosts (comma-separated) and .trackingUrl,
 * e.g. binuproxy.production_h2.url=http://127.0.0.1:8080, and the fields may be set before
 * BinuProxy starts.
 */
public enum ProxyServer {
    SANDBOX,
    PRODUCTION_H2;

    /**
     * Proxy URL (scheme, host and port); HttpManager resolves it and uses it as the Retrofit base.
     */
    public String url;
    /**
     * host[:port] of the proxy as image-optimiser URLs name it.
     */
    public String host;
    /**
     * Further proxy URLs, tried in order when url does not accept a connection.
     */
    public String[] fallbackHosts;
    /**
     * Piwik tracker API URL.
     */
    public String trackingUrl;

    ProxyServer() {
        String prefix = "binuproxy." + name().toLowerCase(Locale.US) + ".";
        url = System.getProperty(prefix + "url");
        host = System.getProperty(prefix + "host");
        String fallbacks = System.getProperty(prefix + "fallbackHosts", "");
        fallbackHosts = fallbacks.isEmpty() ? new String[0] : fallbacks.split(",");
        trackingUrl = System.getProperty(prefix + "trackingUrl");
    }
}
