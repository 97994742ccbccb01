// Stand-in for the Piwik (Matomo) Android SDK's TrackMe (org.piwik.sdk, not served here): the
// query parameters of one hit.
package org.piwik.sdk;

import java.util.HashMap;
import java.util.Map;

public class TrackMe {
    final Map<String, String> values = new HashMap<>();

    public TrackMe() {
    }

    public TrackMe(TrackMe base) {
        values.putAll(base.values);
    }

    public TrackMe set(QueryParams key, String value) {
        return set(key.toString(), value);
    }

    public TrackMe set(QueryParams key, float value) {
        return set(key.toString(), String.valueOf(value));
    }

    /** Sets a parameter by its query key; a null value removes it. */
    public TrackMe set(String key, String value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
        return this;
    }

    String get(QueryParams key) {
        return values.get(key.toString());
    }
}
