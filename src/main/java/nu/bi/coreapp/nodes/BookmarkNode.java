/*
 * Holds a bookmark's key, title, thumbnail URL and day count. It is built either from stored
 * "name=value" strings or from a markup element. The element path reads attributes and prefixes
 * relative thumbnail URLs with baseUrl. It builds an id from the id attribute (or "f") plus
 * AppUtil.nextId(), and joins the direct leaf text and entity children into text.
 */
package nu.bi.coreapp.nodes;

import java.util.Iterator;
import java.util.Set;

import nu.bi.binuproxy.StringUtil;
import nu.bi.coreapp.AppUtil;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.EntityRef;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;
import nu.bi.coreapp.xml.Text;

public final class BookmarkNode extends Element {

    public String key;
    public String title;
    public String thumbUrl;

    /**
     * Default used when no days value is given and when the given value does not parse as an int.
     */
    public int days = 2;

    private String id;

    private boolean used = false;
    private String text = "";

    /**
     * Builds a bookmark from stored "name=value" strings; each entry is split at its first '=', so
     * a value may be empty or contain '=', and an entry without '=' throws on pair[1].
     */
    public BookmarkNode(String key, Set<String> data) {
        super(ElementType.BOOKMARK);

        this.key = key;

        for (String value : data) {
            String[] pair = value.split("=", 2);

            // Keys here are case-sensitive ("thumbUrl"), unlike the element path, which
            // lower-cases attribute names; unknown keys are ignored.
            switch (pair[0]) {
                case "title":
                    title = pair[1];
                    break;
                case "thumbUrl":
                    thumbUrl = pair[1];
                    break;
                case "days":
                    // For example "days=abc" leaves 2 and "days=7" gives 7.
                    days = StringUtil.parseIntOrDefault(pair[1], 2);
                    break;
            }
        }
    }

    public BookmarkNode(Element srcElement, String key, String baseUrl) {
        super(srcElement.name);

        this.key = key;

        String value = null;

        AttributeList attributes = srcElement.attributes;

        if (attributes != null) {
            Iterator iterator = attributes.iterator();

            while (iterator.hasNext()) {
                Attribute attribute = (Attribute) iterator.next();

                switch (attribute.name.toLowerCase()) {
                    case "title":
                        title = attribute.value;
                        break;
                    case "thumburl":
                        String url = attribute.value;

                        // An empty thumburl leaves thumbUrl as it was; otherwise a relative value
                        // gets the baseUrl prefix.
                        if (!url.isEmpty()) {
                            if (!URL_PATTERN.matcher(url).matches()) {
                                url = baseUrl + url;
                            }
                            this.thumbUrl = url;
                        }
                        break;
                    case "id":
                        value = attribute.value;
                        break;
                    case "days":
                        this.days = StringUtil.parseIntOrDefault(attribute.value, 2);
                        break;
                }
            }
        }

        // For example an id attribute "news" yields "news" followed by the nextId value, and a
        // missing one yields "f" followed by it.
        this.id = (value == null ? "f" : value) + AppUtil.nextId();

        Node node = srcElement.getFirstChild();

        for (; node != null; node = node.nextSibling) {
            // Only leaf text and entity nodes are collected; nested markup is skipped.
            if (node.hasNoChildren()) {
                if (node.nodeType == NodeType.TEXT) {
                    // Pieces are appended in document order, starting from "", so text is never
                    // null even with no children.
                    this.text += ((Text) node).text;
                } else if (node.nodeType == NodeType.ENTITY_REF) {
                    this.text += ((EntityRef) node).text;
                }
            }
        }
    }

}
