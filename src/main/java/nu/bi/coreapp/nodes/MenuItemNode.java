/*
 * Builds one menu entry from an Article, from an ItemNode's image and markdown children, or from a
 * markup element whose attributes and leaf text fill the public fields. Each constructor resets
 * text, message and title to empty and groupId to 0 before reading its source, so any field a
 * source lacks stays empty or null. For markup, relative URLs are resolved against siteUrl, and an
 * empty title falls back to the collected text or the action label.
 */
package nu.bi.coreapp.nodes;

import java.util.Iterator;
import nu.bi.coreapp.MenuAction;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.EntityRef;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;
import nu.bi.coreapp.xml.Text;

public final class MenuItemNode extends Element {

    public String text;
    public String title;
    public String clickUrl;
    public String iconUrl;
    public String message;
    public String bnId;
    public String segmentId;
    public MenuAction action;
    public boolean isDefault;
    public int groupId;

    private final boolean hidden = false;
    private String style;

    public MenuItemNode(final Article article) {
        super(ElementType.MENUITEM);
        isDefault = false;
        text = "";
        message = "";
        title = "";
        groupId = 0;
        clickUrl = article.url;
        text = article.title;
    }

    public MenuItemNode(final ItemNode item) {
        super(ElementType.MENUITEM);
        isDefault = false;
        text = "";
        message = "";
        title = "";
        groupId = 0;
        clickUrl = item.clickUrl;
        // Scans every child, and a later ImageNode or MarkdownNode overrides an earlier one, so
        // the last of each kind supplies the icon and the text.
        for (final Element e : item.children) {
            if (e instanceof ImageNode) {
                iconUrl = ((ImageNode) e).url;
            } else if (e instanceof MarkdownNode) {
                text = ((MarkdownNode) e).text;
            }
        }
    }

    public MenuItemNode(final Element node, final String siteUrl) {
        super(node.name);
        isDefault = false;
        text = "";
        message = "";
        title = "";
        groupId = 0;
        // Attribute names are lower-cased before matching, so HREF and href act alike; unknown
        // names are ignored, and a repeated name keeps its last value.
        if (node.attributes != null) {
            final Iterator iterator = node.attributes.iterator();
            while (iterator.hasNext()) {
                final Attribute attribute = (Attribute) iterator.next();
                switch (attribute.name.toLowerCase()) {
                    case "action":
                        try {
                            action = MenuAction.valueOf(attribute.value.toUpperCase());
                            // A recognized action puts the item in a group just below
                            // Integer.MAX_VALUE; because attributes apply in order, a groupid
                            // attribute after this one replaces that value, while one before it is
                            // overwritten here.
                            groupId = Integer.MAX_VALUE - 1;
                        } catch (final IllegalArgumentException e2) {
                            action = MenuAction.UNKNOWN;
                        }
                        break;
                    case "icon":
                    case "img": {
                        final String iurl = attribute.value;
                        if (!URL_PATTERN.matcher(iurl).matches()) {
                            iconUrl = siteUrl + iurl;
                        } else {
                            iconUrl = iurl;
                        }
                    }
                    break;
                    case "clickurl":
                    case "href": {
                        final String curl = attribute.value;
                        if (!URL_PATTERN.matcher(curl).matches()) {
                            clickUrl = siteUrl + curl;
                        } else {
                            clickUrl = curl;
                        }
                    }
                    break;
                    case "msg":
                        message = attribute.value;
                        break;
                    case "style":
                        style = attribute.value;
                        break;
                    case "title":
                        title = attribute.value;
                        break;
                    case "bnid":
                        bnId = attribute.value;
                        break;
                    case "segmentid":
                        segmentId = attribute.value;
                        break;
                    case "groupid":
                        try {
                            groupId = Integer.parseInt(attribute.value);
                        } catch (final NumberFormatException e) {
                            groupId = 0;
                        }
                        break;
                    case "default":
                        isDefault = attribute.value.equalsIgnoreCase("true");
                        break;
                }
            }
        }
        // Only leaf TEXT and ENTITY_REF children feed the label; nested elements and their text
        // are skipped, and the pieces are joined before a single trim.
        Node child = node.getFirstChild();
        while (child != null) {
            if (child.hasNoChildren()) {
                if (child.nodeType == NodeType.TEXT) {
                    text += ((Text) child).text;
                } else if (child.nodeType == NodeType.ENTITY_REF) {
                    text += ((EntityRef) child).text;
                }
            }
            child = child.nextSibling;
        }
        text = text.trim();
        // Worked cases: no title with text "Home" gives title "Home"; no title, no text and a
        // valid action give action.label; with an absent or UNKNOWN action the title stays as the
        // empty text.
        if (title.isEmpty()) {
            // Without a title or text, fall back to the action's label
            title = (text.isEmpty() && action != null && action != MenuAction.UNKNOWN) ? action.label : text;
        }
    }
}
