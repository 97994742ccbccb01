/*
 * Element node that maps its tag name, case-insensitively, onto a fixed set of known kinds, using
 * UNKNOWN for other names, and can search its direct children for the first element of a given
 * kind.
 */
package nu.bi.coreapp.xml;

import java.util.Locale;
import java.util.regex.Pattern;

public class Element extends NamedNode {
    protected static final Pattern URL_PATTERN = Pattern.compile("http[s]*://.+");

    public AttributeList attributes = null;
    public ElementType kind;

    public Element() {
        super(NodeType.TAG);
    }

    public Element(String name) {
        super(NodeType.TAG, name);
        resolveKind();
    }

    public Element(String name, String prefix, String namespace) {
        super(NodeType.TAG, name, prefix, namespace);
        resolveKind();
    }

    public Element(ElementType type) {
        super(NodeType.TAG, type.toString());
        kind = type;
    }

    /**
     * valueOf needs the exact constant name, so "bottom_nav" becomes BOTTOM_NAV, while a name with
     * no matching constant throws and falls back to UNKNOWN.
     */
    private void resolveKind() {
        try {
            kind = ElementType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException eae) {
            kind = ElementType.UNKNOWN;
        }
    }

    public final Element findChild(ElementType type) {
        Node child = getFirstChild();
        // The scan stops at the first child that is not a tag, so a text or comment child ends the
        // search and null is returned.
        while (child != null && child.nodeType == NodeType.TAG) {
            Element element = (Element) child;
            if (element.kind == type)
                return element;
            child = child.nextSibling;
        }
        return null;
    }

    public enum ElementType {
        UNKNOWN,
        APP,
        MD,
        LIST,
        CARDS,
        CARD,
        WEBVIEW,
        TABS,
        IMG,
        MENU,
        DOC,
        DOCS,
        DRAWER,
        ITEM,
        MENUITEM,
        SHARE,
        ADVIEW,
        STYLE,
        ANALYSIS,
        BOTTOM_NAV,
        BOTTOM_NAVS,
        DIALOG,
        BUTTON,
        FILTER,
        OPTION,
        BOOKMARK
    }
}
