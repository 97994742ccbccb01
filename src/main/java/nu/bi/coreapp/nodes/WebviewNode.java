/*
 * Configures an embedded web view from a markup element: the page and base URLs, JavaScript and
 * scrolling switches, a style, an access list of host patterns, how content is proxied and
 * limited, and where links open. The constructor first assigns defaults, then applies each
 * attribute in order with case-insensitive names, and finally reads the first leaf text child.
 * Enum attributes are upper-cased before lookup, so "browser" and "BROWSER" agree, and each enum
 * has its own fallback for unknown values.
 */
package nu.bi.coreapp.nodes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import nu.bi.binuproxy.config.ContentMode;
import nu.bi.binuproxy.config.ProxyMode;
import nu.bi.binuproxy.StringUtil;
import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.style.WebViewStyle;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;
import nu.bi.coreapp.xml.Text;

public final class WebviewNode extends Element {

    public String url;
    private String pageTitle;
    public String baseUrl;
    public boolean javascriptEnabled;
    private String binuContext;
    public String imgOpt;
    public boolean showAds;
    public boolean showProgress;
    private boolean useUrlProxy;
    public boolean internal;

    public ProxyMode proxyMode;
    public ContentMode contentMode;

    public ArrayList<Pattern> aclPatterns;
    public Target target;
    public WebViewStyle style;
    public String text;
    private String warning;
    public int weight;

    private boolean hScrollEnabled;
    private final boolean flag = false;

    public WebviewNode(final Element node) {
        super(node.name);
        javascriptEnabled = true;
        internal = false;
        target = Target.BINU;
        hScrollEnabled = false;
        weight = 0;
        showProgress = false;
        useUrlProxy = false;
        contentMode = ContentMode.LIMITED;
        showAds = false;
        proxyMode = ProxyMode.INAPP;
        if (node.attributes != null) {
            final Iterator iterator = node.attributes.iterator();
            while (iterator.hasNext()) {
                final Attribute attribute = (Attribute) iterator.next();
                switch (attribute.name.toLowerCase()) {
                    case "href":
                        url = attribute.value;
                        break;
                    case "title":
                        pageTitle = attribute.value;
                        break;
                    case "warn":
                        warning = attribute.value;
                        break;
                    case "baseurl":
                        baseUrl = attribute.value;
                        break;
                    case "disablejs":
                        // The attribute disables, so the stored flag is inverted: disablejs="true"
                        // gives false, and any other value leaves JavaScript on.
                        javascriptEnabled = !attribute.value.equalsIgnoreCase("true");
                        break;
                    case "hscrollenabled":
                        hScrollEnabled = attribute.value.equalsIgnoreCase("true");
                        break;
                    case "style":
                        style = (WebViewStyle) StyleSheet.createStyle("webview", attribute.value);
                        break;
                    case "target": {
                        try {
                            target = Target.valueOf(attribute.value.toUpperCase());
                        } catch (final IllegalArgumentException e2) {
                            // An unknown target opens links in the browser, not in the default
                            // BINU target.
                            target = Target.BROWSER;
                        }
                        break;
                    }
                    case "internal":
                        internal = attribute.value.equalsIgnoreCase("true");
                        break;
                    case "binuimgopt":
                        imgOpt = attribute.value;
                        break;
                    case "binucontext":
                        binuContext = attribute.value;
                        break;
                    case "showprogress":
                        showProgress = attribute.value.equalsIgnoreCase("true");
                        break;
                    case "weight":
                        weight = StringUtil.parseIntOrDefault(attribute.value, 0);
                        break;
                    case "useurlproxy":
                        useUrlProxy = attribute.value.equalsIgnoreCase("true");
                        // Only switches INAPP to URLPROXY while the mode is still INAPP, so an
                        // earlier proxymode that chose another mode wins, and a later proxymode
                        // replaces whatever this sets. Once URLPROXY is set, a second
                        // useurlproxy="false" leaves it in place, since the mode is no longer
                        // INAPP.
                        if (proxyMode == ProxyMode.INAPP) {
                            proxyMode = (useUrlProxy ? ProxyMode.URLPROXY : ProxyMode.INAPP);
                        }
                        break;
                    case "acl":
                        // Entries are split on commas with optional spaces around them, so "a.com
                        // , *.b.com" gives "a.com" and "*.b.com"; each acl attribute replaces the
                        // list from an earlier one, while a value made only of separators yields
                        // no entries and leaves aclPatterns as it was.
                        final String[] aclItems = attribute.value.split(" *, *");
                        if (aclItems.length > 0) {
                            aclPatterns = new ArrayList<>();
                            for (final String aclItem : aclItems) {
                                // Only "." and "*" are rewritten, so any other regex metacharacter
                                // in an entry keeps its regex meaning.
                                String regex = null;
                                try {
                                    // Turn the wildcard entry into a case-insensitive regex
                                    regex = aclItem.replace(".", "\\.").replace("*", ".*");
                                    // Matched case-insensitively; "*.b.com" becomes
                                    // ".*\.b\.com".
                                    final Pattern pat = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                                    aclPatterns.add(pat);
                                } catch (final PatternSyntaxException e3) {
                                    // An entry that is no valid pattern is left out.
                                } catch (final Exception ex) {
                                }
                            }
                            break;
                        }
                        break;
                    case "showads":
                        showAds = attribute.value.equalsIgnoreCase("true");
                        break;
                    case "proxymode": {
                        try {
                            proxyMode = ProxyMode.valueOf(attribute.value.toUpperCase());
                        } catch (final IllegalArgumentException e2) {
                            // An unknown proxymode resets to INAPP, which also undoes a URLPROXY
                            // chosen by an earlier useurlproxy.
                            proxyMode = ProxyMode.INAPP;
                        }
                        break;
                    }
                    case "contentmode": {
                        try {
                            contentMode = ContentMode.valueOf(attribute.value.toUpperCase());
                        } catch (final IllegalArgumentException e2) {
                            // Unknown values fall back to LIMITED, the same as the default.
                            contentMode = ContentMode.LIMITED;
                        }
                        break;
                    }
                }
            }
        }
        // Only the first child is read, and only when it is a leaf TEXT node; text stays null
        // otherwise.
        Node child = node.getFirstChild();
        if (child != null && child.hasNoChildren()) {
            if (child.nodeType == NodeType.TEXT) {
                text = ((Text) child).text;
            }
        }
        // Runs after all attributes, so useurlproxy="true" forces the progress indicator on even
        // when showprogress="false" comes later.
        if (useUrlProxy) {
            showProgress = true;
        }
    }

    /**
     * Where links open: BINU is the default, and BROWSER is the fallback for unrecognized target
     * values.
     */
    public enum Target {
        BINU,
        BROWSER
    }
}
