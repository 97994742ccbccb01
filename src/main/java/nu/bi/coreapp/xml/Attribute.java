/*
 * Leaf node for one XML attribute, holding its name, optional prefix and namespace, and its string
 * value.
 */
package nu.bi.coreapp.xml;

public final class Attribute extends NamedNode {
    public String value = null;
    String valueType = null;

    public Attribute(String name) {
        super(NodeType.ATTRIBUTE, name);
    }

    public Attribute(String name, String prefix, String namespace) {
        super(NodeType.ATTRIBUTE, name, prefix, namespace);
    }

    /**
     * Attributes never have children: reading returns null and setting is ignored.
     */
    @Override
    public final Node getFirstChild() {
        return null;
    }

    @Override
    public final void setFirstChild(Node node) {
    }

}
