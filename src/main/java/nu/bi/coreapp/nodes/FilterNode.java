/*
 * Builds a selection filter from an XML element. The id, prompt and hide attributes are read
 * case-insensitively, and each direct OPTION child becomes a ValueNode in options unless an equal
 * one is already present. getSelectedIndex then reports which option starts selected.
 */
package nu.bi.coreapp.nodes;

import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;

import java.util.ArrayList;
import java.util.Iterator;

public final class FilterNode extends Element {
    private boolean locked = false;
    public String id;
    public String prompt;
    public ArrayList<ValueNode> options = new ArrayList<>();
    private boolean hidden = false;

    public FilterNode(Element source) {
        super(source.name);

        AttributeList attributes = source.attributes;
        if (attributes != null) {
            Iterator iterator = attributes.iterator();
            while (iterator.hasNext()) {
                Attribute a = (Attribute) iterator.next();
                switch (a.name.toLowerCase()) {
                    case "id":
                        id = a.value;
                        break;

                    case "prompt":
                        prompt = a.value;
                        break;

                    case "hide":
                        // Only the value true, in any case, hides the filter; any other value
                        // clears the flag.
                        hidden = a.value.equalsIgnoreCase("true");
                        break;
                }
            }
        }

        for (Node n = source.getFirstChild(); n != null; n = n.nextSibling) {
            if (n.nodeType != NodeType.TAG) continue;
            final Element element = (Element) n;
            if ((element.kind == ElementType.OPTION)) {
                ValueNode v = new ValueNode(element);
                if (!options.contains(v)) options.add(v);
            }
        }
    }

    public final int getSelectedIndex() {
        // Returns -1 when there are no options and the index of the first option marked default
        // when there is one. When options exist but none is default it returns 0, so the first
        // option is picked.
        if ((options == null) || options.isEmpty())  return -1;
        for (ValueNode m : options)
            if (m.isDefault) return options.indexOf(m);
        return 0;
    }
}
