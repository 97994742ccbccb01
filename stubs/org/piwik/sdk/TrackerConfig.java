// Stand-in for the Piwik (Matomo) Android SDK's TrackerConfig (org.piwik.sdk, not served here):
// where a tracker sends its hits and for which site.
package org.piwik.sdk;

public class TrackerConfig {
    final String apiUrl;
    final int siteId;

    public TrackerConfig(String apiUrl, int siteId, String trackerName) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }
}
