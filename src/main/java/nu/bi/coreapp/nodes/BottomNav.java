/*
 * Builds one bottom navigation bar from a bottom_nav tag. The constructor first checks the source
 * kind, then takes the id from the bnid attribute, falling back to "default". It then collects the
 * menuitem children as MenuItemNodes in document order. getItem gives positional access and
 * returns null past the end.
 */
package nu.bi.coreapp.nodes;

import java.util.ArrayList;
import java.util.Iterator;

import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;

public final class BottomNav extends Element {

    private final boolean enabled;

    /**
     * Package-private; AppConfig uses it as the map key and keeps only the first nav per id.
     */
    String navId;
    public ArrayList<MenuItemNode> menuItems;

    public BottomNav(Element srcElement, String baseUrl) {
        super(srcElement.name);

        enabled = false;
        navId = "default";

        NodeType nt = srcElement.nodeType;

        // Any other element is rejected before attributes are read, so a wrong kind fails fast
        // with both the node type and the kind in the message.
        if (nt != NodeType.TAG || srcElement.kind != ElementType.BOTTOM_NAV) {
            throw new IllegalArgumentException("Node must be TAG:bottom_nav, got " + nt + ":" + srcElement.kind);
        }

        AttributeList attributes = srcElement.attributes;

        if (attributes != null) {
            Iterator iterator = attributes.iterator();

            while (iterator.hasNext()) {
                Attribute attribute = (Attribute) iterator.next();

                // Matched exactly and case-sensitively, unlike most other nodes, so "BNID" is
                // ignored and the id stays "default".
                switch (attribute.name) {
                    case "bnid":
                        navId = attribute.value;
                        break;
                }
            }
        }

        // Reached only when a bnid attribute's value itself is null, since navId starts as
        // "default".
        if (navId == null) {
            throw new IllegalArgumentException("Id attribute must be defined");
        }

        menuItems = new ArrayList<>();

        Node node = srcElement.getFirstChild();

        for (; node != null; node = node.nextSibling) {
            // Non-tag children such as text or comments are skipped.
            if (node.nodeType != NodeType.TAG)
                continue;

            Element element = (Element) node;

            // Only MENUITEM tags become entries; other tag kinds are dropped.
            if (element.kind == ElementType.MENUITEM) {
                menuItems.add(new MenuItemNode(element, baseUrl));
            }
        }
    }

    public final MenuItemNode getItem(int position) {
        // A position at or past the size gives null, e.g. with 3 items position 3 returns null.
        if (menuItems != null && !menuItems.isEmpty() && position < menuItems.size()) {
            return menuItems.get(position);
        }

        return null;
    }

}
