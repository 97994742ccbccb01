/*
 * Builds a link from an element. The target URL comes from href or clickurl and is prefixed with
 * baseUrl when relative. The link type and borderless flag come from attributes, and the display
 * text is joined from direct leaf text and entity children. The type defaults to NAV, and an
 * unrecognised type becomes UNKNOWN.
 */
package nu.bi.coreapp.nodes;

import java.util.Iterator;

import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.EntityRef;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;
import nu.bi.coreapp.xml.Text;

public final class LinkNode extends Element {

    public enum LinkType {
        NAV,
        REFRESH,
        UNKNOWN
    }

    private boolean hidden = false;

    public LinkType type = LinkType.NAV;
    public String url;
    /**
     * Starts empty so appended pieces never produce the text "null".
     */
    public String text = "";

    private boolean borderless = false;

    public LinkNode(Element srcElement, String baseUrl) {
        super(srcElement.name);

        AttributeList attributes = srcElement.attributes;

        if (attributes != null) {
            Iterator iterator = attributes.iterator();

            while (iterator.hasNext()) {
                Attribute attribute = (Attribute) iterator.next();

                // Names are lower-cased; href and clickurl share one case, so whichever appears
                // later wins.
                switch (attribute.name.toLowerCase()) {
                    case "href":
                    case "clickurl":
                        String value = attribute.value;

                        // An empty value leaves url unchanged, null if no earlier attribute set
                        // it.
                        if (!value.isEmpty()) {
                            if (!URL_PATTERN.matcher(value).matches()) {
                                value = baseUrl + value;
                            }
                            this.url = value;
                        }
                        break;
                    case "type":
                        try {
                            // For example "refresh" gives REFRESH, while "reload" gives UNKNOWN
                            // rather than the NAV default.
                            type = LinkType.valueOf(attribute.value.toUpperCase());
                        } catch (IllegalArgumentException e) {
                            type = LinkType.UNKNOWN;
                        }
                        break;
                    case "borderless":
                        borderless = attribute.value.equalsIgnoreCase("true");
                        break;
                    case "r_icon":
                        // Unused
                    case "l_icon":
                        //Unused
                    default:
                }
            }
        }

        Node node = srcElement.getFirstChild();

        for (; node != null; node = node.nextSibling) {
            // Only childless nodes count, so text wrapped in a nested tag such as a bold child is
            // not included.
            if (node.hasNoChildren()) {
                if (node.nodeType == NodeType.TEXT) {
                    this.text += ((Text) node).text;
                } else if (node.nodeType == NodeType.ENTITY_REF) {
                    this.text += ((EntityRef) node).text;
                }
            }
        }
    }

}
