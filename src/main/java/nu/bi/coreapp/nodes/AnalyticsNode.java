/*
 * Reads one analytics element's attributes into fields that name a tracking platform, a site id, a
 * target URL and event details. It also offers a static call that reports a page view. The
 * constructor walks the attribute list once and matches names without regard to case. It prefixes
 * relative URLs with baseUrl and may switch on the shared settings.disablePiwik flag. trackView
 * fetches the tracker instance for the context before it builds and sends a view event for the
 * page URL.
 */
package nu.bi.coreapp.nodes;

import android.content.Context;

import java.util.Iterator;
import java.util.Locale;

import nu.bi.binuproxy.BinuTracker;
import nu.bi.binuproxy.NavigationEvent;

import static nu.bi.coreapp.AppConfig.settings;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;

public final class AnalyticsNode extends Element {

    /**
     * Each platform carries a numeric code; NONE (code 0) is both the field default and the
     * fallback for an unrecognised platform value.
     */
    public enum Platform {
        PIWIK(1),
        GOOGLE(2),
        NONE(0);

        public int code;

        private Platform(int code) {
            this.code = code;
        }
    }

    public Platform platform = Platform.NONE;

    private boolean flag = false;
    public String siteId;
    private String url;
    private String altText;

    public boolean navigate = true;
    private String value;
    public String category;
    public String action;
    public String eventName;

    public AnalyticsNode(Element srcElement, String baseUrl) {
        super(srcElement.name);

        AttributeList attributes = srcElement.attributes;

        if (attributes != null) {
            Iterator iterator = attributes.iterator();

            while (iterator.hasNext()) {
                Attribute attribute = (Attribute) iterator.next();

                // Names are lower-cased, so "SiteId" and "siteid" both match; a repeated attribute
                // overwrites the earlier one, and unknown names are ignored.
                switch (attribute.name.toLowerCase()) {
                    case "platform":
                        try {
                            // The value is upper-cased with the root locale before lookup, so
                            // "piwik" gives PIWIK while any name outside the enum, such as
                            // "other", gives NONE.
                            platform = Platform.valueOf(attribute.value.toUpperCase(Locale.ROOT));
                        } catch (IllegalArgumentException e) {
                            platform = Platform.NONE;
                        }
                        break;
                    case "siteid":
                        siteId = attribute.value;
                        break;
                    case "url":
                    case "src":
                        String value = attribute.value;

                        // A value that the inherited URL_PATTERN does not match is treated as
                        // relative and joined directly to baseUrl, e.g. "a/" plus "t.gif" gives
                        // "a/t.gif".
                        if (!URL_PATTERN.matcher(value).matches()) {
                            value = baseUrl + value;
                        }

                        url = value;
                        break;
                    case "alttext":
                        altText = attribute.value;
                        break;
                    case "navigate":
                        navigate = attribute.value.equalsIgnoreCase("true");

                        if (settings != null) {
                            // The flag is only ever set here, never cleared, so once any analytics
                            // node has a navigate value other than "true", it stays set.
                            settings.disablePiwik = settings.disablePiwik || !navigate;
                        }
                        break;
                    case "category":
                        category = attribute.value;
                        break;
                    case "action":
                        action = attribute.value;
                        break;
                    case "value":
                        this.value = attribute.value;
                        break;
                    case "name":
                        eventName = attribute.value;
                        break;
                }
            }
        }
    }

    public static void init() {
    }

    /**
     * Sends a view of the page at pageUrl to the analytics platforms that are enabled.
     */
    public static void trackView(Context context, String pageUrl) {
        // The instance returned here is not kept; only the call with the context happens before
        // the static track call.
        BinuTracker.getInstance(context);
        NavigationEvent event = new NavigationEvent();
        event.url = pageUrl;
        BinuTracker.track(BinuTracker.TrackType.VIEW, event);
    }
}
