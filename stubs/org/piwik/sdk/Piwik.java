// Stand-in for the Piwik (Matomo) Android SDK's Piwik class (org.piwik.sdk, not served here):
// a small replacement that makes trackers sending their hits to the app's tracker URL.
package org.piwik.sdk;

import android.content.Context;

public class Piwik {
    private static Piwik instance;

    final Context context;

    private Piwik(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Piwik getInstance(Context context) {
        if (instance == null) instance = new Piwik(context);
        return instance;
    }

    public Tracker newTracker(TrackerConfig config) {
        return new Tracker(this, config);
    }
}
