/*
 * Keeps only the source element's name; attributes and children are not copied.
 */
package nu.bi.coreapp.nodes;

import nu.bi.coreapp.xml.Element;

public final class PlaceholderNode extends Element {

    private boolean enabled = false;

    public PlaceholderNode(Element srcElement) {
        super(srcElement.name);
    }

}
