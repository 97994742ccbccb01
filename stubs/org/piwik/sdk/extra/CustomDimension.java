// Stand-in for the Piwik (Matomo) Android SDK's CustomDimension (org.piwik.sdk.extra, not served
// here): sets the dimension<id> parameter of a hit.
package org.piwik.sdk.extra;

import org.piwik.sdk.TrackMe;

public class CustomDimension {
    private CustomDimension() {
    }

    /** Dimension ids start at 1; a null value removes the dimension. */
    public static boolean setDimension(TrackMe trackMe, int dimensionId, String value) {
        if (dimensionId < 1) return false;
        trackMe.set("dimension" + dimensionId, value);
        return true;
    }
}
