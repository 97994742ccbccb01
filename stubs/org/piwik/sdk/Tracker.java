// Stand-in for the Piwik (Matomo) Android SDK's Tracker (org.piwik.sdk, not served here): adds the
// site, visitor and URL parameters to each hit and hands its query URL to the dispatcher.
package org.piwik.sdk;

import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.piwik.sdk.dispatcher.Dispatcher;

public class Tracker {
    private final TrackerConfig config;
    private final String visitorId;
    private final String baseUrl;
    private final Random random = new Random();
    private final Dispatcher dispatcher = new Dispatcher();

    Tracker(Piwik piwik, TrackerConfig config) {
        this.config = config;
        baseUrl = "http://" + piwik.context.getPackageName();
        // One visitor id per install, kept across starts.
        SharedPreferences prefs = piwik.context.getSharedPreferences("org.piwik.sdk", 0);
        String id = prefs.getString("visitor_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("visitor_id", id).apply();
        }
        visitorId = id;
    }

    /**
     * Set the interval to 0 to dispatch hits as soon as they are queued; -1 leaves them queued.
     */
    public Tracker setDispatchInterval(long dispatchInterval) {
        dispatcher.setDispatchInterval(dispatchInterval);
        return this;
    }

    public void track(TrackMe trackMe) {
        // Adds only these; the library also sets resolution, language, user agent and visit times.
        TrackMe hit = new TrackMe(trackMe)
                .set(QueryParams.SITE_ID, String.valueOf(config.siteId))
                .set(QueryParams.RECORD, "1")
                .set(QueryParams.API_VERSION, "1")
                .set(QueryParams.VISITOR_ID, visitorId)
                .set(QueryParams.RANDOM_NUMBER, String.valueOf(random.nextInt(100000)));
        // Screen paths are made into URLs on the app's own base.
        String url = hit.get(QueryParams.URL_PATH);
        if (url == null) hit.set(QueryParams.URL_PATH, baseUrl + "/");
        else if (url.startsWith("/")) hit.set(QueryParams.URL_PATH, baseUrl + url);

        Uri.Builder query = Uri.parse(config.apiUrl).buildUpon();
        for (Map.Entry<String, String> param : hit.values.entrySet()) {
            query.appendQueryParameter(param.getKey(), param.getValue());
        }
        dispatcher.submit(query.build().toString());
    }
}
