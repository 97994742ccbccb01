/*
 * Models one entry of a list: its click target, id, tags, style, maximum lines, action and the
 * layout resource used to render it. The element constructor reads attributes and then does one of
 * two things. It either takes a lone leading text node as plain text, or it collects image,
 * webview, markdown and ad placeholder child tags. ListNode passes its own action and layout into
 * each item, so list-level settings act as item defaults. getLayoutRes resolves the final layout,
 * and any action other than NONE overrides the chosen layout.
 */
package nu.bi.coreapp.nodes;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import binumobile.binuapp.R;
import nu.bi.coreapp.style.ItemStyle;
import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;
import nu.bi.coreapp.xml.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ItemNode extends Element {
    private final boolean frozen;
    public String clickUrl;
    public String id;
    private boolean defaultItem;
    private int maxLines;
    /**
     * Maps layout names, matched after lowercasing, to layout resources. Names not in the map
     * leave the current layout unchanged.
     */
    static final SimpleArrayMap<String, Integer> layoutIds = new ArrayMap<>();
    public ItemAction action;
    public Set<String> tags;
    private int layoutRes;
    public ItemStyle style;
    public ArrayList<Element> children;
    private String text;   // plain text for text-only items

    public enum ItemAction {NONE, INFO, FAV}

    static {        // layouts available for List items
        layoutIds.put("linear", R.layout.item_linear);
        layoutIds.put("relative", R.layout.item_relative);
        layoutIds.put("list1", R.layout.recyclerview_list_item);
        layoutIds.put("flow", R.layout.item_flow);
        layoutIds.put("fav_r", R.layout.item_fav_r);
    }

    public ItemNode(Element source, String baseUrl) {
        this(source, baseUrl, ItemAction.NONE, layoutIds.get("relative"));
    }

    public ItemNode(Element source, String baseUrl, ItemAction action, int layout) {
        super(source.name);
        frozen = false;
        defaultItem = false;
        maxLines = 0;
        layoutRes = R.layout.item_relative;
        tags = new HashSet<>();

        this.action = action;
        this.layoutRes = layout;

        AttributeList attrs = source.attributes;
        if (attrs != null) {
            Iterator iterator = attrs.iterator();
            while (iterator.hasNext()) {
                Attribute a = (Attribute) iterator.next();
                // Attribute names are matched case-sensitively here, so href and clickUrl match
                // only in these spellings and maxlines only in lowercase.
                switch (a.name) {
                    case "action":
                        try {
                            // An unknown action name falls back to NONE rather than keeping the
                            // action passed in.
                            this.action = ItemAction.valueOf(a.value.toUpperCase());
                        } catch (IllegalArgumentException ignore) {
                            this.action = ItemAction.NONE;
                        }
                        break;

                    case "href":
                    case "clickUrl":
                        String url = a.value;
                        if (!a.value.isEmpty()) {
                            if (!URL_PATTERN.matcher(url).matches())
                                url = baseUrl + url;
                            this.clickUrl = url;
                        }
                        break;

                    case "default":
                        defaultItem = a.value.equalsIgnoreCase("true");
                        break;

                    case "layout":
                        Integer r = layoutIds.get(a.value.toLowerCase());
                        this.layoutRes = r == null ? this.layoutRes : r.intValue();
                        break;

                    case "id":
                        id = a.value;
                        break;

                    case "maxlines":
                        // A non-numeric maxlines value throws NumberFormatException out of the
                        // constructor.
                        maxLines = Integer.parseInt(a.value);
                        break;

                    case "tags":
                        // Whitespace is stripped before splitting on the pipe, so a value such as
                        // news | sport|tech yields the set news, sport, tech.
                        String[] tokens = a.value.replaceAll("\\s", "").split("\\|");
                        tags = new HashSet<>(Arrays.asList(tokens));
                        break;

                    case "style":
                        style = (ItemStyle)StyleSheet.createStyle("item", a.value);
                        break;
                }
            }
        }

        this.children = new ArrayList<>();

        Node n = source.getFirstChild();
        // When the first child is a leaf text node, its text becomes the item text and the
        // constructor returns, so no child tags are examined in that case.
        if ( n != null && n.hasNoChildren() && (n.nodeType == NodeType.TEXT) ) {
            this.text = ((Text)n).text;
            return;
        }

        while (n != null) {
            if (n.nodeType != NodeType.TAG) { n = n.nextSibling; continue; }

            final Element element = (Element) n;
            switch (element.kind) {
                case IMG:
                    ImageNode image = new ImageNode(element, baseUrl);
                    this.children.add(image);
                    break;

                case WEBVIEW:
                    WebviewNode webview = new WebviewNode(element);
                    this.children.add(webview);
                    break;

                case MD:
                    MarkdownNode markdown = new MarkdownNode(element, baseUrl);
                    this.children.add(markdown);
                    // Each markdown child overwrites text, so the last markdown child's text is
                    // the one that stays.
                    this.text = markdown.text;
                    break;

                case ADVIEW:
                    PlaceholderNode placeholder = new PlaceholderNode(element);
                    this.children.add(placeholder);
                    break;
            }

            n = n.nextSibling;
        }
    }

    public ItemNode(ArrayList<Element> children, String clickUrl, String layout) {
        super(ElementType.ITEM);
        frozen = false;
        defaultItem = false;
        maxLines = 0;
        layoutRes = R.layout.item_relative;
        tags = new HashSet<>();

        // The given list is stored as it is, so later changes made through either reference are
        // shared.
        this.children = children;
        this.clickUrl = clickUrl;
        this.id = null;
        this.defaultItem = false;

        // The layout name must not be null; an empty name keeps the relative layout, and so does
        // an unknown one.
        if (!layout.isEmpty()) {
            Integer r = layoutIds.get(layout.toLowerCase());
            this.layoutRes = r == null ? this.layoutRes : r.intValue();
        }
    }

    public final int getLayoutRes() {
        // Any action other than NONE, such as INFO or FAV, forces the fav_r layout regardless of
        // the layout attribute.
        if (action != ItemAction.NONE) return layoutIds.get("fav_r");
        return layoutRes;
    }
}
