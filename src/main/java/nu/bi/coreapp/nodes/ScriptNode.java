/*
 * Reads a script element's text and hands it to StyleSheet.parse; the text is taken only when the
 * first child is a leaf TEXT node, otherwise it stays empty and parse is not called.
 */
package nu.bi.coreapp.nodes;

import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;
import nu.bi.coreapp.xml.Text;

public final class ScriptNode extends Element {

    public String text;
    private final boolean unused = false;

    public ScriptNode(final Element node) {
        super(node.name);
        text = "";
        Node child = node.getFirstChild();
        if (child != null && child.hasNoChildren() && child.nodeType == NodeType.TEXT) {
            text = ((Text) child).text;
        }
        if (text != null && !text.isEmpty()) {
            StyleSheet.parse(text);
        }
    }
}
