// Stand-in for the Piwik (Matomo) Android SDK's QueryParams (org.piwik.sdk, not served here): the
// Matomo tracking API's query keys that the app and the Tracker set.
package org.piwik.sdk;

public enum QueryParams {
    SITE_ID("idsite"),
    RECORD("rec"),
    API_VERSION("apiv"),
    VISITOR_ID("_id"),
    RANDOM_NUMBER("rand"),
    URL_PATH("url"),
    ACTION_NAME("action_name"),
    SCREEN_SCOPE_CUSTOM_VARIABLES("cvar"),
    EVENT_CATEGORY("e_c"),
    EVENT_ACTION("e_a"),
    EVENT_NAME("e_n"),
    EVENT_VALUE("e_v");

    private final String key;

    QueryParams(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
