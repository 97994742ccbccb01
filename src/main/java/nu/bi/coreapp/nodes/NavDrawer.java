/*
 * Models a navigation drawer: an optional layout name, an expandable flag and the menu items shown
 * in it. The items are either passed in ready-made or read from a Drawer element. getSelectedIndex
 * reports which item starts selected.
 */
package nu.bi.coreapp.nodes;

import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;

import java.util.ArrayList;
import java.util.Iterator;

public final class NavDrawer extends Element {
    private final boolean locked;
    private String layout;
    public ArrayList<MenuItemNode> items;
    private boolean expandable;

    public NavDrawer(ArrayList<MenuItemNode> items) {
        locked = false;
        expandable = false;
        this.items = items;
        this.layout = null;
    }

    NavDrawer(Element source, String baseUrl) {
        super(source.name);
        locked = false;
        expandable = false;

        // The source must be a TAG of kind DRAWER; anything else raises IllegalArgumentException
        // before any attribute is read.
        if ((source.nodeType != NodeType.TAG) || (source.kind != ElementType.DRAWER))
            throw new IllegalArgumentException("Node must be TAG:Drawer, got " + source.nodeType + ":" + source.kind.toString());

        AttributeList attributes = source.attributes;
        if (attributes != null) {
            Iterator iterator = attributes.iterator();
            while (iterator.hasNext()) {
                Attribute a = (Attribute) iterator.next();
                // Names are compared case-sensitively, so Layout or Expandable are ignored.
                switch (a.name) {
                    case "layout":
                        layout = a.value;
                        break;

                    case "expandable":
                        expandable = a.value.equalsIgnoreCase("true");
                        break;
                }
            }
        }

        // these are child tags, expecting menu items only
        items = new ArrayList<>();
        for (Node n = source.getFirstChild(); n != null; n = n.nextSibling) {
            // Non-tag children such as comments and non-menu tags are skipped.
            if (n.nodeType != NodeType.TAG) continue;

            final Element element = (Element) n;
            // Each MENUITEM tag becomes a MenuItemNode with baseUrl passed on, in document order.
            if (element.kind == ElementType.MENUITEM)
                items.add(new MenuItemNode(element, baseUrl));
        }
    }

    public final int getSelectedIndex() {
        // Returns the index of the first default item. Unlike FilterNode, it returns -1 rather
        // than 0 when no item is default, and it also returns -1 when the list is null or empty.
        if ((items == null) || items.isEmpty())  return -1;
        for (MenuItemNode m : items) if (m.isDefault) return items.indexOf(m);
        return -1;
    }
}
