package nu.bi.binuproxy.config;

/**
 * How a web view reaches its pages: through the in-app proxy, through the URL proxy, in an
 * external browser, directly, or through the native proxy.
 */
public enum ProxyMode {
    INAPP, URLPROXY, EXTERNAL, DIRECT, NATIVE
}
