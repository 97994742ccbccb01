/*
 * Builds the app configuration from a root element. Attributes supply the title, logo, style URL
 * and flags, and child tags become the menu, share, drawer, document, markdown, style, bottom-nav,
 * dialog and analytics nodes. Relative URLs are prefixed with the base URL derived from appUrl.
 * Menu, share, drawer, document, markdown and style keep only their first occurrence, and bottom
 * navs keep the first per id. Analytics nodes keep the last per platform, and dialogs pile up in
 * document order. hasDrawerItems and bottomNavCount answer questions about the built result.
 */
package nu.bi.coreapp.nodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nu.bi.coreapp.AppUtil;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;

public final class AppConfig extends Element {

    public boolean showFree;
    private String showFreeUrl;
    public boolean sendApps;

    /**
     * Static, so every AppConfig parsed with a datatest attribute overwrites the one value shared
     * by all instances.
     */
    static private String dataTestUrl;
    static private boolean debugFlag;

    public interface OnComplete {
        void onComplete();
    }

    private final boolean ready = false;

    /**
     * Stays null when the element has no dialog child; the list is created on the first DIALOG
     * tag, so readers must allow for null.
     */
    public ArrayList<MessageDialog> dialogs;
    /**
     * Keyed by each bottom nav's navId; the first nav with a given id is kept.
     */
    public Map<String, BottomNav> bottomNavs;
    /**
     * Keyed by platform, so a later node for the same platform replaces an earlier one, and nodes
     * with unknown platforms all share the NONE key.
     */
    public Map<AnalyticsNode.Platform, AnalyticsNode> analytics;
    public String styleUrl;
    public NavDrawer drawer;
    public MarkdownNode markdown;
    public ScriptNode style;
    public String logo;
    public Article doc;
    public ShareNode share;
    public MenuNode menu;
    public String title;

    public AppConfig(Element srcElement, String appUrl) {
        super(srcElement.name);

        showFree = sendApps = false;

        bottomNavs = new HashMap<>();
        analytics = new HashMap<>();

        // Computed from appUrl, so relative values resolve against the app's own location.
        final String baseUrl = AppUtil.getBaseUrl(appUrl);

        AttributeList attributes = srcElement.attributes;

        if (attributes != null) {
            Iterator iterator = attributes.iterator();

            while (iterator.hasNext()) {
                Attribute attribute = (Attribute) iterator.next();
                String url;

                // Attribute names are compared in lower case; unknown names are ignored.
                switch (attribute.name.toLowerCase()) {
                    case "title":
                        title = attribute.value;
                        break;
                    case "styleurl":
                        url = attribute.value;

                        // Absolute values are stored as given; anything else is joined to baseUrl,
                        // e.g. "style.xml" becomes baseUrl + "style.xml".
                        if (URL_PATTERN.matcher(url).matches()) {
                            styleUrl = url;
                        } else {
                            styleUrl = baseUrl + url;
                        }
                        break;
                    case "logo":
                        logo = attribute.value;
                        break;
                    case "showfree":
                        // Only "true" in any case gives true; values such as "yes" or "1" give
                        // false.
                        showFree = attribute.value.equalsIgnoreCase("true");
                        break;
                    case "showfree_url":
                        url = attribute.value;

                        if (URL_PATTERN.matcher(url).matches()) {
                            showFreeUrl = url;
                        } else {
                            showFreeUrl = baseUrl + url;
                        }
                        break;
                    case "sendapps":
                        sendApps = attribute.value.equalsIgnoreCase("true");
                        break;
                    case "datatest":
                        url = attribute.value;

                        if (URL_PATTERN.matcher(url).matches()) {
                            dataTestUrl = url;
                        } else {
                            dataTestUrl = baseUrl + url;
                        }
                        break;
                }
            }
        }

        // Children are read after attributes; the DOC case gets appUrl, left unchanged by the
        // attribute loop.
        Node node = srcElement.getFirstChild();

        // Only TAG nodes are considered; text and other node types between children are passed
        // over.
        for (; node != null; node = node.nextSibling) {
            if (node.nodeType == NodeType.TAG) {
                Element element = (Element) node;

                switch (element.kind) {
                    case MENU:
                        // A later MENU tag is not even parsed once one is held; the same
                        // first-wins rule applies to SHARE, DRAWER, DOC, MD and STYLE.
                        if (menu == null) {
                            menu = new MenuNode(element, baseUrl);
                        }
                        break;
                    case SHARE:
                        if (share == null) {
                            share = new ShareNode(element);
                        }
                        break;
                    case DRAWER:
                        if (drawer == null) {
                            drawer = new NavDrawer(element, baseUrl);
                        }
                        break;
                    case DOC:
                        if (doc == null) {
                            doc = new Article(element, appUrl);
                        }
                        break;
                    case MD:
                        if (markdown == null) {
                            markdown = new MarkdownNode(element, baseUrl);
                        }
                        break;
                    case STYLE:
                        if (style == null) {
                            style = new ScriptNode(element);
                        }
                        break;
                    case BOTTOM_NAV:
                        // The nav is built before the duplicate check, so a duplicate id is still
                        // parsed, and can throw in its constructor, even though it is then
                        // dropped.
                        BottomNav bottomNav = new BottomNav(element, baseUrl);

                        if (!bottomNavs.containsKey(bottomNav.navId)) {
                            bottomNavs.put(bottomNav.navId, bottomNav);
                        }
                        break;
                    case DIALOG:
                        if (dialogs == null) {
                            dialogs = new ArrayList<>();
                        }

                        dialogs.add(new MessageDialog(element));
                        break;
                    case ANALYSIS:
                        // Each node is constructed even if it later replaces another, so its
                        // settings side effect for navigate still applies.
                        AnalyticsNode track = new AnalyticsNode(element, baseUrl);

                        analytics.put(track.platform, track);
                }
            }
        }
    }

    /**
     * False both when no drawer tag was present and when the drawer has no items.
     */
    public final boolean hasDrawerItems() {
        return drawer != null && !drawer.items.isEmpty();
    }

    /**
     * Counts distinct navIds, since duplicates never enter the map.
     */
    public final int bottomNavCount() {
        return bottomNavs.size();
    }
}
