package nu.bi.binumarkdown;

/**
 * One block or inline piece of parsed markdown, made by the native parser (libmarkdown); its
 * text lies in its TEXT children.
 */
public class MarkdownElement {
    /** The kinds of element, blocks before TEXT, inline ones after; the native parser hands in the ordinal. */
    public enum Type {
        PARAGRAPH, HEADING, RULE, CODE_BLOCK, QUOTE, LIST, LIST_ITEM, TEXT, EMPHASIS, STRIKE_THROUGH,
        CODE, LINK, IMAGE
    }

    private final Type type;
    /** The text of a TEXT element, null for the others. */
    public final String text;
    /** The target of a LINK, the source of an IMAGE; relative ones are resolved against the base URL. */
    public final String url;
    /** HEADING: 1 to 6; EMPHASIS: 1 (em), 2 (strong), 3 (both); LIST: the first number, 0 for bullets. */
    public final int level;
    public final MarkdownElement[] children;

    MarkdownElement(int type, String text, String url, int level, MarkdownElement[] children) {
        this.type = Type.values()[type];
        this.text = text;
        this.url = url;
        this.level = level;
        this.children = children;
    }

    public Type getType() {
        return type;
    }
}
