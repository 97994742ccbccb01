// Stand-in for the Piwik (Matomo) Android SDK's TrackHelper (org.piwik.sdk.extra, not served
// here): the screen and event builders, whose build() the app does itself from their fields.
package org.piwik.sdk.extra;

import java.util.HashMap;
import java.util.Map;

import org.piwik.sdk.TrackMe;

public class TrackHelper {
    private final TrackMe baseTrackMe = new TrackMe();

    public TrackHelper() {
    }

    /** A screen view. */
    public static class Screen {
        private final TrackHelper helper;
        /** The screen's path. */
        public String a;
        /** Screen-scope custom variables. */
        public CustomVariables b = new CustomVariables();
        /** Custom dimensions by id. */
        public Map<Integer, String> c = new HashMap<>();
        /** The screen's title. */
        public String d;

        public Screen(TrackHelper helper, String path) {
            this.helper = helper;
            this.a = path;
        }

        /** The base parameters every hit of this helper starts from. */
        public TrackMe a() {
            return helper.baseTrackMe;
        }
    }

    /** An event. */
    public static class EventBuilder {
        private final TrackHelper helper;
        /** Category. */
        public String a;
        /** Action. */
        public String b;
        /** The path the event happened on. */
        public String c;
        /** Name. */
        public String d;
        /** Value. */
        public Float e;

        public EventBuilder(TrackHelper helper, String category, String action) {
            this.helper = helper;
            this.a = category;
            this.b = action;
        }

        /** The base parameters every hit of this helper starts from. */
        public TrackMe a() {
            return helper.baseTrackMe;
        }
    }
}
