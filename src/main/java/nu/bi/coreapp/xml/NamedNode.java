/*
 * Base for nodes that carry a name plus an optional prefix and namespace.
 */
package nu.bi.coreapp.xml;

public class NamedNode extends Node {
    private String namespace = null;
    private String prefix = null;
    public String name = null;

    public NamedNode(NodeType type) {
        super(type);
    }

    public NamedNode(NodeType type, String name) {
        super(type);
        this.name = name;
    }

    public NamedNode(NodeType type, String name, String prefix, String namespace) {
        super(type);
        this.name = name;
        this.prefix = prefix;
        this.namespace = namespace;
    }

    /**
     * Builds the qualified name, so prefix "xs" with name "int" gives "xs:int"; the namespace is
     * never included.
     */
    @Override
    public String toString() {
        String s = name;
        if (prefix != null) s = prefix + ":" + s;
        return s;
    }

}
