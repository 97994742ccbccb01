/*
 * Carries one page or action event, stamped at construction with four dimensions: referral, build
 * id and channel from the config params, then the current session id; toString renders it as text.
 */
package nu.bi.binuproxy;

import nu.bi.binuproxy.session.SessionManager;

import java.util.ArrayList;

public final class NavigationEvent {
    public String url;
    public String title;

    public String category;
    public String action;
    public String name;
    String value;
    ArrayList<String> dimensions = new ArrayList<>();


    /**
     * Needs BinuProxy's config to be set; a missing param is stored as null and keeps its slot, so
     * the index order stays fixed.
     */
    public NavigationEvent() {
        AppConfig config = BinuProxy.getConfig();
        dimensions.add(0, config.params.get("referral"));
        dimensions.add(1, config.params.get("buildId"));
        dimensions.add(2, config.params.get("channel"));
        dimensions.add(3, SessionManager.getSessionId());
    }

    @Override
    public final String toString() {
        // Only non-null fields appear, e.g. url u and title t give attributes=[url=(u) title=(t)
        // dimensions=[...]].
        String r = "attributes=[";
        if (url != null) { r = "attributes=[url=" + "(" + url + ") "; }
        if (title != null) { r += "title=" + "(" + title + ") "; }
        if (category != null) { r += "category=" + "(" + category + ") "; }
        if (action != null) { r += "action=" + "(" + action + ") "; }
        if (name != null) { r += "name=" + "(" + name + ") "; }
        if (value != null) { r += "value=" + "(" + value + ") "; }
        r += "dimensions=[";
        for (int i = 0; i < dimensions.size(); i++) {
            r += (i > 0 ? "," : "") + dimensions.get(i);
        }
        r += "]]";
        return r;
    }
}
