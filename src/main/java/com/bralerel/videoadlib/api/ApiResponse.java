/*
 * Holds one HTTP result; statusCode stays -1 until a status is read.
 */
package com.bralerel.videoadlib.api;

import java.util.Map;

public final class ApiResponse {
    String body = null;
    String message = null;
    int statusCode = -1;
    Map<String, String> headers;
    private boolean ready = false;

    public ApiResponse() {
    }

    public final boolean isGzipped() {
        if (headers != null) {
            String headerValue = headers.get("Content-Encoding");
            // Matches only the bracketed single value, so "[gzip, br]" counts as not gzipped.
            return headerValue != null && headerValue.equalsIgnoreCase("[gzip]");
        }
        return false;
    }
}
