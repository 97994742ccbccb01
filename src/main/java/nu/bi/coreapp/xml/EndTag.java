/*
 * Marker node for a closing tag, holding only its tag name.
 */
package nu.bi.coreapp.xml;

public final class EndTag extends NamedNode {
    public EndTag(String name) {
        super(NodeType.END_TAG, name);
    }

}
