/*
 * Reads one value entry from markup: the value and default attributes fill value and isDefault,
 * and the element's text children form the display string returned by toString.
 */
package nu.bi.coreapp.nodes;

import java.util.Iterator;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.EntityRef;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;
import nu.bi.coreapp.xml.Text;

public final class ValueNode extends Element {

    public String value;
    private boolean checked;
    private String text;
    /**
     * Package-private, and set only when a default attribute equals "true" in any letter case.
     */
    boolean isDefault;

    public ValueNode(final Element node) {
        super(node.name);
        isDefault = false;
        checked = false;
        value = "";
        text = "";
        if (node.attributes != null) {
            final Iterator iterator = node.attributes.iterator();
            while (iterator.hasNext()) {
                final Attribute attribute = (Attribute) iterator.next();
                // Names are lower-cased, so VALUE works too; value stays empty when the attribute
                // is missing.
                switch (attribute.name.toLowerCase()) {
                    case "value":
                        value = attribute.value;
                        break;
                    case "default":
                        isDefault = attribute.value.equalsIgnoreCase("true");
                        break;
                }
            }
        }
        // Concatenates leaf text and entity-reference children, so "A&amp;B" yields the three
        // pieces joined; the result is not trimmed.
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
    }

    /**
     * Returns the collected text, not value, so an element with value="1" and text "One" prints as
     * One.
     */
    @Override
    public final String toString() {
        return (text);
    }
}
