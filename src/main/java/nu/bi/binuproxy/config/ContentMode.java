package nu.bi.binuproxy.config;

/**
 * Which content a web view loads; LIMITED is the default and the fallback for unknown values.
 */
public enum ContentMode {
    LIMITED
}
