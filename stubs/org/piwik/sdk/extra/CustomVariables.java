// Stand-in for the Piwik (Matomo) Android SDK's CustomVariables (org.piwik.sdk.extra, not served
// here): custom variables by index, written as Matomo's cvar JSON, e.g. {"1":["name","value"]}.
package org.piwik.sdk.extra;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomVariables {
    /** The variables: index to [name, value]. */
    private final Map<String, String[]> vars = new HashMap<>();

    public int size() {
        return vars.size();
    }

    @Override
    public String toString() {
        return new JSONObject(vars).toString();
    }
}
