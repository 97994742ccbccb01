/*
 * Holds a tab bar: an optional title, a show flag, a style and the MenuItemNode list that gives
 * one tab for each entry. It is built either from a ListNode or from a markup element, and callers
 * then pick tabs with getItem and the first tab to show with getDefaultIndex.
 */
package nu.bi.coreapp.nodes;

import java.util.ArrayList;
import java.util.Iterator;
import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.style.TabsStyle;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;

public final class TabsNode extends Element {

    public String title;
    public boolean show;
    public TabsStyle style;
    public ArrayList<MenuItemNode> items;
    private final boolean flag;

    /**
     * Converts only list items with a non-empty clickUrl, so there can be fewer tabs than list
     * items; show comes straight from defaultShow.
     */
    public TabsNode(final ListNode list, final boolean defaultShow) {
        super(ElementType.TABS.toString());
        flag = false;
        show = true;
        show = defaultShow;
        title = list.title;
        items = new ArrayList<>();
        for (final ItemNode i : list.items) {
            if (i.clickUrl != null && !i.clickUrl.isEmpty()) {
                items.add(new MenuItemNode(i));
            }
        }
    }

    public TabsNode(final Element node, final String siteUrl) {
        super(node.name);
        flag = false;
        show = true;
        if (node.attributes != null) {
            final Iterator iterator = node.attributes.iterator();
            while (iterator.hasNext()) {
                final Attribute attribute = (Attribute) iterator.next();
                // Names are matched case-sensitively, and show stays true when the attribute is
                // absent.
                switch (attribute.name) {
                    case "title":
                        title = attribute.value;
                        break;
                    case "show":
                        show = attribute.value.equalsIgnoreCase("true");
                        break;
                    case "style":
                        style = (TabsStyle) StyleSheet.createStyle("tabs", attribute.value);
                        break;
                }
            }
        }
        items = new ArrayList<>();
        // Scans every child and, unlike MenuNode, keeps MENUITEM tags with UNKNOWN actions.
        for (Node child = node.getFirstChild(); child != null; child = child.nextSibling) {
            if (child.nodeType == NodeType.TAG) {
                final Element item = (Element) child;
                if (item.kind == ElementType.MENUITEM) {
                    items.add(new MenuItemNode(item, siteUrl));
                }
            }
        }
    }

    public final MenuItemNode getItem(final int index) {
        // Returns null rather than throwing for an empty list or an index outside 0 to size-1.
        return ((items == null || items.isEmpty() || index < 0 || index >= items.size()) ? null : items.get(index));
    }

    /**
     * Returns -1 with no items, the position of the first item marked default, or 0 when none is
     * marked; for three items with only the second marked, the result is 1.
     */
    public final int getDefaultIndex() {
        if (items == null || items.isEmpty()) return -1;
        for (final MenuItemNode item : items) {
            if (item.isDefault) return items.indexOf(item);
        }
        return 0;
    }
}
