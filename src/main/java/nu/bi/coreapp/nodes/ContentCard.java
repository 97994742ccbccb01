/*
 * Builds a content card from an element. The layout, style and title come from attributes, and the
 * defaults are one column, spacing 4 and padding 2. Each item child becomes an ItemNode in
 * document order. The card style comes from the "cards" stylesheet group, either named by the
 * style attribute or looked up as "default" on the first getStyle call.
 */
package nu.bi.coreapp.nodes;

import java.util.ArrayList;
import java.util.Iterator;

import nu.bi.coreapp.style.CardStyle;
import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;

public final class ContentCard extends Element {

    private final boolean enabled;

    public ArrayList<ItemNode> items;
    private String layout;

    private int columns;
    private float spacing;
    private float padding;

    private CardStyle style;
    private String title;

    public ContentCard(Element srcElement, String baseUrl) {
        super(srcElement.name);

        enabled = false;
        layout = "content_card";

        columns = 1;
        spacing = 4f;
        padding = 2f;

        AttributeList attributes = srcElement.attributes;

        if (attributes != null) {
            Iterator iterator = attributes.iterator();

            while (iterator.hasNext()) {
                Attribute attribute = (Attribute) iterator.next();

                // Names are matched case-sensitively, so "Layout" is ignored; unknown names are
                // skipped.
                switch (attribute.name) {
                    case "layout":
                        layout = attribute.value;
                        break;
                    case "style":
                        // The cast requires the "cards" group to produce CardStyle objects.
                        style = (CardStyle) StyleSheet.createStyle("cards", attribute.value);
                        break;
                    case "title":
                        title = attribute.value;
                }
            }
        }

        items = new ArrayList<>();

        Node node = srcElement.getFirstChild();

        for (; node != null; node = node.nextSibling) {
            // Non-tag children such as text are skipped rather than ending the scan.
            if (node.nodeType != NodeType.TAG)
                continue;

            Element element = (Element) node;

            // Only ITEM tags become entries; other tag kinds are dropped.
            if (element.kind == ElementType.ITEM) {
                items.add(new ItemNode(element, baseUrl));
            }

        }
    }

    public final CardStyle getStyle() {
        // The default is looked up once and cached, so later calls return the same object.
        if (style == null) {
            style = (CardStyle) StyleSheet.createStyle("cards", "default");
        }

        return style;
    }

}
