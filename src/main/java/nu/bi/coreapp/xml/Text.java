/*
 * Node holding character data, typed TEXT by default, while the second constructor lets callers
 * choose another type such as COMMENT.
 */
package nu.bi.coreapp.xml;

public final class Text extends Node {
    public String text = null;

    public Text(String text) {
        super(NodeType.TEXT);
        this.text = text;
    }

    public Text(NodeType type, String text) {
        super(type);
        this.text = text;
    }

    @Override
    public final String toString() {
        return text;
    }

}
