/*
 * Models a list pane: display settings read from attributes, an optional filter and the ItemNode
 * rows. The element constructor parses attributes first, so the list's action and layout are known
 * when each ITEM child is built and can be passed down as that item's defaults. A second
 * constructor assembles a list from already built elements. getStyle creates the default list
 * style on first use when no style attribute was given.
 */
package nu.bi.coreapp.nodes;

import nu.bi.coreapp.style.ListStyle;
import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;

import java.util.ArrayList;
import java.util.Iterator;

public final class ListNode extends Element {
    public enum AutoTabMode {HIDE, SHOW, OFF}
    private ListStyle style;
    private final boolean flag;
    private int layoutRes;
    public String id;
    public String title;
    public int dividerHeight;
    public AutoTabMode autoTab;
    public ItemNode.ItemAction action;
    public ArrayList<ItemNode> items;
    public FilterNode filter;
    public int maxSelected;
    private int pageSize;
    private boolean visible;
    public boolean showTab;

    public ListNode(String title, ArrayList<Element> children) {
        super(ElementType.LIST);
        flag = false;
        pageSize = 1;
        visible = true;
        showTab = false;
        dividerHeight = -1;
        autoTab = AutoTabMode.HIDE;
        action = ItemNode.ItemAction.NONE;
        layoutRes = ItemNode.layoutIds.get("relative");
        maxSelected = 0;

        this.title = title;
        this.id = null;

        this.items = new ArrayList<>();
        // Only ItemNode and FilterNode entries are used. If several filters are present the last
        // one wins, and all other elements are dropped.
        for (Element e : children)
            if (e instanceof ItemNode) this.items.add((ItemNode)e);
            else if (e instanceof FilterNode) this.filter = (FilterNode) e;
    }

    public ListNode (Element source, String baseUrl) {
        super(source.name);
        flag = false;
        // These defaults hold until an attribute overrides them: divider height -1, auto tab HIDE,
        // action NONE, relative layout and maxSelected 0.
        pageSize = 1;
        visible = true;
        showTab = false;
        dividerHeight = -1;
        autoTab = AutoTabMode.HIDE;
        action = ItemNode.ItemAction.NONE;
        layoutRes = ItemNode.layoutIds.get("relative");
        maxSelected = 0;

        AttributeList attributes = source.attributes;
        if (attributes != null) {
            Iterator iterator = attributes.iterator();
            while (iterator.hasNext()) {
                Attribute a = (Attribute) iterator.next();
                switch (a.name.toLowerCase()) {
                    case "title":
                        title = a.value;
                        break;

                    case "style":
                        style = (ListStyle)StyleSheet.createStyle("list", a.value);
                        break;

                    case "showtab":
                        showTab = a.value.equalsIgnoreCase("true");
                        break;

                    case "divider-height":
                        // A non-numeric divider-height throws NumberFormatException, unlike
                        // maxselected below, which falls back to 0.
                        dividerHeight = Integer.parseInt(a.value);
                        break;

                    case "autotab":
                        try {
                            // Unknown values fall back to HIDE; a value of show becomes SHOW after
                            // uppercasing.
                            autoTab = AutoTabMode.valueOf(a.value.toUpperCase());
                        } catch (IllegalArgumentException ignore) {
                            autoTab = AutoTabMode.HIDE;
                        }
                        break;

                    case "action":
                        try {
                            action = ItemNode.ItemAction.valueOf(a.value.toUpperCase());
                        } catch (IllegalArgumentException ignore) {
                            action = ItemNode.ItemAction.NONE;
                        }
                        break;

                    case "id":
                        id = a.value;
                        break;

                    case "layout":
                        Integer r = ItemNode.layoutIds.get(a.value.toLowerCase());
                        // An unknown layout name keeps the layout already set.
                        layoutRes = r == null ? layoutRes : r;
                        break;

                    case "maxselected":
                        try {
                            maxSelected = Integer.parseInt(a.value);
                        } catch (NumberFormatException ignore) {
                            maxSelected = 0;
                        }
                        break;
                }
            }
        }

        // these are children of this tag
        this.items = new ArrayList<>();

        Node n = source.getFirstChild();
        while (n != null) {
            if (n.nodeType != NodeType.TAG) { n = n.nextSibling; continue; }

            final Element element = (Element) n;
            switch (element.kind) {
                case FILTER:
                    // Only the first filter that passes the check is kept. A filter with neither a
                    // non-empty id nor any option is discarded, and a later filter tag can still
                    // take its place.
                    if (this.filter == null) {
                        FilterNode f = new FilterNode(element);
                        boolean allow = ((f.id != null) && !f.id.isEmpty()) || (f.options.size() > 0);
                        if (allow) this.filter = f;
                    }
                    break;

                case ITEM:
                    // Each item gets the list's action and layout, which the item's own action or
                    // layout attributes can override.
                    this.items.add(new ItemNode(element, baseUrl, action, layoutRes));
                    break;
            }

            n = n.nextSibling;
        }
    }

    public final ListStyle getStyle() {
        // Built lazily on the first call when no style attribute was set, then cached in the
        // field.
        if (this.style == null) this.style = (ListStyle)StyleSheet.createStyle("list", "default");
        return this.style;
    }
}
