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
        public final String path;
        /** Screen-scope custom variables. */
        public final CustomVariables customVariables = new CustomVariables();
        /** Custom dimensions by id. */
        public final Map<Integer, String> customDimensions = new HashMap<>();
        public String title;

        public Screen(TrackHelper helper, String path) {
            this.helper = helper;
            this.path = path;
        }

        /** The base parameters every hit of this helper starts from. */
        public TrackMe getBaseTrackMe() {
            return helper.baseTrackMe;
        }
    }

    /** An event. */
    public static class EventBuilder {
        private final TrackHelper helper;
        public final String category;
        public final String action;
        /** The path the event happened on. */
        public String path;
        public String name;
        public Float value;

        public EventBuilder(TrackHelper helper, String category, String action) {
            this.helper = helper;
            this.category = category;
            this.action = action;
        }

        /** The base parameters every hit of this helper starts from. */
        public TrackMe getBaseTrackMe() {
            return helper.baseTrackMe;
        }
    }
}
