/*
 * Builds the document model for one page, either from a parsed XML element or from a ready-made
 * list, tabs pane or markdown string. The element constructor reads the title, segmentid and url
 * attributes. It then walks the direct child tags in order and appends a typed node to children
 * for each recognised kind. At most one list, tabs or webview becomes the primary pane. At most
 * one bookmark and one share node are kept, and their positions are recorded so getShare can fetch
 * the share node later.
 */
package nu.bi.coreapp.nodes;

import nu.bi.coreapp.AppUtil;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;

import java.util.ArrayList;
import java.util.Iterator;

public final class Article extends Element {
    private final boolean locked;
    public boolean primaryAdded;
    public boolean expanded;
    public String title, segmentId, url;
    public ArrayList<Element> children;
    /**
     * Index of the share node inside children, or -1 when there is none. It is set right after the
     * add, so it stays valid only while no earlier children are removed or inserted.
     */
    private int shareIndex;
    public int bookmarkIndex;

    public Article (String content) {
        super(ElementType.DOC.toString());
        locked = false;
        primaryAdded = false;
        expanded = false;
        shareIndex = -1;
        bookmarkIndex = -1;

        // The null context skips style creation in MarkdownNode, which then falls back to its
        // default style when getStyle is first called.
        MarkdownNode node = new MarkdownNode(content, null);
        children = new ArrayList<>();
        children.add(node);
    }

    public Article(ListNode node) {
        super(ElementType.DOC);
        locked = false;
        primaryAdded = false;   // one of the tabs/list/webview added
        expanded = false;
        shareIndex = -1;
        bookmarkIndex = -1;

        // A list passed in is the primary pane and starts expanded, and the page title is copied
        // from the list's title.
        primaryAdded = true;
        expanded = true;
        children = new ArrayList<>();
        children.add(node);
        title = node.title;
    }

    public Article(TabsNode tabsNode) {
        super(ElementType.DOC.toString());
        locked = false;
        primaryAdded = false;   // one of the tabs/list/webview added
        expanded = false;
        shareIndex = -1;
        bookmarkIndex = -1;

        primaryAdded = true;    // only TabsNode or ListNode or WebviewNode can be primary panes
        children = new ArrayList<>();
        children.add(tabsNode);
        title = tabsNode.title;
    }

    public Article(Element source, String baseUrl) {
        super(source.name);
        locked = false;
        primaryAdded = false;   // one of the tabs/list/webview added
        expanded = false;
        shareIndex = -1;
        bookmarkIndex = -1;

        AttributeList attributes = source.attributes;
        if (attributes != null) {
            Iterator iterator = attributes.iterator();
            while (iterator.hasNext()) {
                Attribute a = (Attribute) iterator.next();
                switch (a.name.toLowerCase()) {
                    case "title":
                        title = a.value;
                        break;

                    case "segmentid":
                        segmentId = a.value;
                        break;

                    case "url":
                        url = a.value;
                        break;
                }
            }
        }

        // Child nodes that take a base are given this site value rather than the raw baseUrl.
        String site = AppUtil.getBaseUrl(baseUrl);
        children = new ArrayList<>();

        for (Node n = source.getFirstChild(); n != null; n = n.nextSibling) {
            if (n.nodeType != NodeType.TAG) continue;

            final Element element = (Element) n;
            switch (element.kind) {
                case LIST:
                    // Only the first list, tabs or webview tag becomes the primary pane; a list
                    // followed by tabs keeps the list and drops the tabs. Only a list also marks
                    // the page expanded.
                    if (!primaryAdded) {
                        children.add(new ListNode(element, site));
                        primaryAdded = true;
                        expanded = true;
                    }
                    break;

                case TABS:
                    if (!primaryAdded) {
                        children.add(new TabsNode(element, site));
                        primaryAdded = true;
                    }
                    break;

                case WEBVIEW:
                    if (!primaryAdded) {
                        children.add(new WebviewNode(element));
                        primaryAdded = true;
                    }
                    break;

                case MD:
                    children.add(new MarkdownNode(element, site));
                    break;

                case CARDS:
                    children.add(new ContentCard(element, site));
                    break;

                case IMG:
                    children.add(new ImageNode(element, site));
                    break;

                case ADVIEW:
                    children.add(new PlaceholderNode(element));
                    break;

                case ANALYSIS:
                    children.add(new AnalyticsNode(element, site));
                    break;

                case BUTTON:
                    children.add(new LinkNode(element, site));
                    break;

                case BOOKMARK:
                    if (bookmarkIndex < 0) {
                        // An absolute baseUrl is used as the bookmark target as it is; a relative
                        // one is prefixed with the site.
                        final String bm_url = URL_PATTERN.matcher(baseUrl).matches() ? baseUrl : (site + baseUrl);
                        children.add(new BookmarkNode(element, bm_url, site));

                        // Size minus one after the add is the new node's position, and once this
                        // is set later bookmark tags are ignored.
                        bookmarkIndex = children.size() - 1;
                    }
                    break;

                case SHARE:
                    if (shareIndex < 0) {
                        children.add(new ShareNode(element));
                        shareIndex = children.size() - 1;
                    }
                    break;
            }
        }
    }

    public final ShareNode getShare() {
        // With children markdown, list and share, shareIndex is 2 and this returns that child cast
        // to ShareNode; with no share tag it returns null.
        final boolean hasShare = shareIndex >= 0;
        return hasShare ? (ShareNode) children.get(shareIndex) : null;
    }
}
