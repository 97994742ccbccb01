/*
 * Holds a block of markdown text with its display options and an optional share action. The
 * element constructor sends attributes prefixed share_ into a separate list for the share node and
 * reads the rest as its own options. It then builds the text by joining its leaf text and entity
 * children in document order. getStyle supplies a default markdown style when none was set.
 */
package nu.bi.coreapp.nodes;

import nu.bi.binuproxy.StringUtil;
import nu.bi.coreapp.style.MarkdownStyle;
import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.EntityRef;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;
import nu.bi.coreapp.xml.Text;

import java.util.Iterator;

public final class MarkdownNode extends Element {
    private final boolean enabled;
    private String title;
    public String text;
    private boolean scrollable;
    private String linkify;
    public int weight;
    private MarkdownStyle style;
    private String context;
    private String action;
    private String clickUrl;
    private ShareNode shareNode;

    public MarkdownNode(String text, String context) {
        super(ElementType.MD.toString());
        enabled = false;
        title = "";
        this.text = "";
        scrollable = true;
        linkify = "0";
        weight = -1;

        this.text = text;
        // A null or empty context leaves style unset, so getStyle falls back to the default.
        if ((context != null) && !context.isEmpty()) {
            this.style = (MarkdownStyle)StyleSheet.createStyle("md", context);
        }
    }

    public MarkdownNode(Element source, String baseUrl) {
        super(source.name);
        enabled = false;
        title = "";
        this.text = "";
        scrollable = true;
        linkify = "0";
        weight = -1;

        AttributeList shareAttrs = new AttributeList();

        AttributeList attributes = source.attributes;
        if (attributes != null) {
            Iterator iterator = attributes.iterator();
            while (iterator.hasNext()) {
                Attribute a = (Attribute) iterator.next();
                String key = a.name.toLowerCase();
                if (key.startsWith("share_")) {
                    // The prefix is removed before the attribute is stored, so share_title reaches
                    // the share node as title.
                    key = key.replace("share_", "");
                    Attribute attr = new Attribute(key);
                    attr.value = a.value;
                    shareAttrs.add(attr);
                    continue;
                }

                switch (key.toLowerCase()) {
                    case "title":
                        title = a.value;
                        break;

                    case "style":
                        this.style = (MarkdownStyle) StyleSheet.createStyle("md", a.value);
                        break;

                    case "scrollable":
                        scrollable = a.value.equalsIgnoreCase("true");
                        break;

                    case "linkify":
                        linkify = a.value;
                        break;

                    case "binucontext":
                        context = a.value;
                        break;

                    case "clickurl":
                        String url = a.value;
                        // A relative click URL is prefixed with baseUrl; one matching URL_PATTERN
                        // is kept as given.
                        if (!URL_PATTERN.matcher(url).matches()) url = baseUrl + url;
                        clickUrl = url;
                        break;

                    case "weight":
                        // A weight that cannot be parsed gets the -1 fallback passed here.
                        weight = StringUtil.parseIntOrDefault(a.value, -1);
                        break;

                    case "action":
                        action = a.value;
                        break;
                }

            }
        }

        // A child SHARE tag takes precedence. The share_ attributes are used only when no such tag
        // exists and at least one was collected.
        final Element shareTag = source.findChild(ElementType.SHARE);
        if (shareTag != null) {
            this.shareNode = new ShareNode(shareTag);
        } else {
            if (shareAttrs.first != null) {
                shareNode = new ShareNode(shareAttrs, "Share");
            }
        }

        Node n = source.getFirstChild();
        while (n != null) {
            // Only nodes with no children are read, so text inside nested tags is not added. Text
            // and entity parts are appended in document order.
            if (n.hasNoChildren()) {
                if (n.nodeType == NodeType.TEXT) {
                    this.text += ((Text) n).text;
                } else if (n.nodeType == NodeType.ENTITY_REF) {
                    this.text += ((EntityRef) n).text;  // "entity", XML entity like &#38; or &#x26;
                }
            }

            n = n.nextSibling;
        }
    }

    public final MarkdownStyle getStyle() {
        // Created on the first call and kept, so the default is looked up at most once per node.
        if (this.style == null) this.style = (MarkdownStyle)StyleSheet.createStyle("md", "default");
        return this.style;
    }
}
