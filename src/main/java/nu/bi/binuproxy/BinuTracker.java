/*
 * Sends page views and events to analytics through static state. getInstance stores the
 * application context that enable needs to build the Piwik tracker, so it must run first. enable
 * sets bit 1 of flags to create the Piwik tracker, or bit 2 to store a URL for direct GET
 * requests, and bits only accumulate. track turns a navigation event into a Piwik record, first
 * firing the GET for views when bit 2 is set.
 */
package nu.bi.binuproxy;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import nu.bi.binuproxy.http.HttpManager;
import nu.bi.binuproxy.session.SessionManager;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.QueryParams;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;
import org.piwik.sdk.TrackerConfig;
import org.piwik.sdk.extra.CustomDimension;
import org.piwik.sdk.extra.TrackHelper;

import timber.log.Timber;

/**
 * Analytics tracking facade
 */
public final class BinuTracker {

    private static Context appContext;
    private static Tracker tracker;
    private static boolean trackingEnabled;
    /**
     * Bit 1 means Piwik is set up and bit 2 means analyticsUrl holds a parsed URL; enabling both
     * gives 3.
     */
    private static int flags;
    private static BinuTracker instance;
    private static Uri analyticsUrl;

    private BinuTracker(Context context) {
        appContext = (context instanceof Application) ? context : context.getApplicationContext();
    }

    public static void enable(final AppConfig config, final int flag, final String param, boolean enabled) {
        // Each call overwrites this whatever the flag, so the last call decides whether views are
        // tracked.
        trackingEnabled = enabled;
        switch (flag) {
            case 1:
                flags |= 1;

                // The tracker is built only once; a later flag 1 call with another id keeps the
                // first tracker.
                if (tracker == null) {
                    // -1 is passed to the parser as the default site id for this param.
                    final int id = StringUtil.parseIntOrDefault(param, -1);
                    Timber.plant(new Timber.DebugTree());
                    final Piwik piwik = Piwik.getInstance(appContext);
                    final Tracker t = piwik.newTracker(new TrackerConfig(config.settings.trackingUrl, id, "Default Tracker"));

                    t.setDispatchInterval(config.dispatchInterval);

                    tracker = t;
                }
                break;

            case 2:
                try {
                    // new URI throws on malformed text before Uri parses it; on failure flag 2
                    // stays unset and any earlier URL is kept.
                    analyticsUrl = Uri.parse(new URI(param).toString()).normalizeScheme();
                    flags |= 2;
                } catch (URISyntaxException ex) {
                    Log.e("BinuTracker", "enable: Invalid Google Analytics URL - " + param, ex);
                }
                break;
        }
    }

    public static synchronized BinuTracker getInstance(Context context) {
        return instance != null ? instance :
        (instance = new BinuTracker(context));
    }

    public static void track(TrackType type, NavigationEvent event) {
        // With neither bit set nothing is sent, whatever the type.
        if (flags == 0) return;

        TrackMe data = null;

        switch (type) {
            case VIEW:
                if (!trackingEnabled) return;
                if (event.url != null) {
                    // A null url breaks out with no record, while an empty url returns at once.
                    if (event.url.isEmpty()) return;

                    if ((flags & 2) == 2) {
                        String url = analyticsUrl.toString();
                        // The BINUANL query placeholder is replaced with client id, client ip and
                        // the encoded path, for example cid=X&uip=Y&dl=%2Fhome.
                        if (analyticsUrl.getQueryParameterNames().contains("BINUANL"))
                            url = url.replace("BINUANL", String.format("cid=%s&uip=%s&dl=%s",
                                    SessionManager.getDeviceId(), HttpManager.getClientId(), Uri.encode(event.url)));
                        // The GET goes out before the Piwik record is built, so it is sent even
                        // when the screen path turns out null.
                        new TrackingRequest(url);
                    }

                    final TrackHelper builder = new TrackHelper();
                    final TrackHelper.Screen screen = new TrackHelper.Screen(builder, event.url);
                    screen.title = event.title;
                    // No path means no Piwik record; data stays null and the dimensions below are
                    // skipped.
                    if (screen.path == null) break;
                    data = new TrackMe(screen.getBaseTrackMe()).
                                    set(QueryParams.URL_PATH, screen.path).
                                    set(QueryParams.ACTION_NAME, screen.title);

                    if (screen.customVariables.size() > 0) {
                        data.set(QueryParams.SCREEN_SCOPE_CUSTOM_VARIABLES, screen.customVariables.toString());
                    }

                    for (Map.Entry<Integer, String> item : screen.customDimensions.entrySet()) {
                        CustomDimension.setDimension(data, item.getKey(), item.getValue());
                    }
                }
                break;

            // Events are recorded even when enable turned tracking off, since only VIEW checks
            // trackingEnabled.
            case EVENT:
                final TrackHelper builder = new TrackHelper();
                final TrackHelper.EventBuilder eventBuilder = new TrackHelper.EventBuilder(builder, event.category, event.action);
                eventBuilder.name = event.name;
                data = new TrackMe(eventBuilder.getBaseTrackMe()).
                        set(QueryParams.URL_PATH, eventBuilder.path).
                        set(QueryParams.EVENT_CATEGORY, eventBuilder.category).
                        set(QueryParams.EVENT_ACTION, eventBuilder.action).
                        set(QueryParams.EVENT_NAME, eventBuilder.name);

                if (eventBuilder.value != null) {
                    data.set(QueryParams.EVENT_VALUE, eventBuilder.value);
                }
                break;
        }

        // AB_TESTING and UNKNOWN match no case, so they reach here with data null and send
        // nothing.
        if (data != null) {
            // Event dimensions take ids from 1 in list order, so a list of two values sets
            // dimensions 1 and 2.
            for (int index = 0; index < event.dimensions.size(); index++) {
                CustomDimension.setDimension(data, index + 1, event.dimensions.get(index));
            }
            // With only flag 2 set there is no Piwik tracker.
            if (tracker != null) tracker.track(data);
        }
    }

    public enum TrackType {
        VIEW, EVENT, AB_TESTING, UNKNOWN
    }

}
