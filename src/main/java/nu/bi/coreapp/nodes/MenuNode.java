/*
 * Turns a Menu markup element into an ordered list of MenuItemNode entries, one for each MENUITEM
 * tag child, after checking that the element is a Menu tag.
 */
package nu.bi.coreapp.nodes;

import java.util.ArrayList;
import java.util.Iterator;
import nu.bi.coreapp.MenuAction;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;

public final class MenuNode extends Element {

    public ArrayList<MenuItemNode> items;
    private final boolean unused = false;
    private boolean expandable = false;
    private String nodeName = "MenuNode";

    public MenuNode(final Element node, final String siteUrl) {
        super(node.name);
        // Rejects anything but a tag named Menu, compared case-insensitively, so callers must
        // filter elements before constructing this.
        if (node.nodeType != NodeType.TAG || !node.name.equalsIgnoreCase("Menu")) {
            throw new IllegalArgumentException("Node must be TAG:Menu, got " + node.nodeType + ":" + node.name);
        }
        if (node.attributes != null) {
            final Iterator iterator = node.attributes.iterator();
            while (iterator.hasNext()) {
                final Attribute attribute = (Attribute) iterator.next();
                // Attribute names are matched case-sensitively here, unlike in MenuItemNode, so
                // only an exact "expandable" has an effect.
                switch (attribute.name) {
                    case "expandable":
                        expandable = attribute.value.equalsIgnoreCase("true");
                        break;
                    case "style":
                        break;
                }
            }
        }
        items = new ArrayList<>();
        // Non-tag children such as comments are skipped
        Node child = node.getFirstChild();
        while (child != null) {
            if (child.nodeType != NodeType.TAG) { child = child.nextSibling; continue; }
            final Element item = (Element) child;
            if (item.kind == Element.ElementType.MENUITEM) {
                MenuItemNode menuItem = new MenuItemNode(item, siteUrl);
                // Keeps items with no action attribute and items with a recognized action; only an
                // action value that failed to parse, leaving UNKNOWN, drops the entry.
                if(menuItem.action == null || menuItem.action != MenuAction.UNKNOWN) {
                    items.add(menuItem);
                }
            }
            child = child.nextSibling;
        }
    }
}
