/*
 * Node holding an entity reference's text, which toString returns unchanged.
 */
package nu.bi.coreapp.xml;

public final class EntityRef extends Node {
    public String text = null;

    public EntityRef(String text) {
        super(NodeType.ENTITY_REF);
        this.text = text;
    }

    @Override
    public final String toString() {
        return text;
    }

}
