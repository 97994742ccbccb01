package nu.bi.coreapp.xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class XmlParser {
	private XmlPullParser parser = null;
	private Node root = null;

	// This method calls itself recursively when the current tag has children.
	private Node parseNode() throws XmlPullParserException, IOException {
		Node node = null;
		boolean done = false;
		Node firstChild, lastChild, prevChild;
		lastChild = prevChild = firstChild = null;
		do {
			int type = parser.nextToken();
			if (type == XmlPullParser.START_TAG) {
				// XML tag:
				String name = parser.getName();
				String prefix = parser.getPrefix();
				String namespace = parser.getNamespace();
				Element element = new Element(name, prefix, namespace);
				AttributeList attributes;
				int count = parser.getAttributeCount();
				if (count <= 0)
					attributes = null;
				else {
					attributes = new AttributeList();
					for (int idx = 0; idx < count; idx++) {
						Attribute a = new Attribute(parser.getAttributeName(idx));
						a.valueType = parser.getAttributeType(idx);
						a.value = parser.getAttributeValue(idx);
						// Appends at the tail so attributes keep source order; AttributeList.add
						// would reverse them.
						if (attributes.first == null) {
							attributes.first = attributes.last = a;
						} else {
							attributes.last.setNextSibling(a);
							attributes.last = a;
						}
					}
				}
				element.attributes = attributes;
				// Depth 1 is the document element, which is kept so its namespace declarations can
				// be attached when it closes.
				if (parser.getDepth() == 1) { // Document Element !
					root = element;
				}
				// Recursion returns one node per call; an EndTag ends this element's child list
				// and is never linked into it.
				while (true) {
					Node child = parseNode();
					prevChild = lastChild;
					lastChild = child;
					if (child instanceof EndTag)
						break;
					else if (firstChild == null)
						firstChild = child;
					else
						prevChild.setNextSibling(child);
				}
				element.setFirstChild(firstChild);
				node = element;
			} else if (type == XmlPullParser.COMMENT) {
				// Comment tag:
				String text = parser.getText();
				node = new Text(NodeType.COMMENT, text);
			} else if (type == XmlPullParser.CDSECT || (type == XmlPullParser.TEXT && !parser.isWhitespace())) {
				String text = parser.getText();
				node = new Text(text);
			} else if (type == XmlPullParser.ENTITY_REF) {
				String text = parser.getText();
				node = new EntityRef(text);
			} else if (type == XmlPullParser.END_TAG) {
				// If this is a closing tag or a self-closing-tag then it
				// won't have any childs, so we return right away!
				String name = parser.getName();
				node = new EndTag(name);
				int depth = parser.getDepth();
				// Only the document element closes at depth 1. Its namespace declarations are
				// added here as attributes named by prefix, with prefix "xmlns"; this assumes root
				// was set at its start tag.
				if (depth == 1)
					// Add the namespace declarations of the root element
					// to its attributes:
					{
						AttributeList attributes = ((Element) root).attributes;
						int min = parser.getNamespaceCount(depth - 1);
						int max = parser.getNamespaceCount(depth);
						// Walks backwards because add() prepends, so the declarations end up in
						// declaration order ahead of the existing attributes.
						for (int i = max - 1; i >= min; i--) {
							String prefix = parser.getNamespacePrefix(i);
							String ns = parser.getNamespaceUri(i);
							Attribute a = new Attribute(prefix, "xmlns", ns);
							a.value = ns;
							attributes.add(a);
						}
					}
			} else if (type == XmlPullParser.END_DOCUMENT) {
				done = true;
				// Marks end of input so callers get a non-null terminator like a normal end tag.
				node = new EndTag("END DOCUMENT");
			} else if (type == XmlPullParser.TEXT)
				continue; // it is whitespace
			else {
				continue;
				// Other tags we do not support!
			}
			// Every handled token yields exactly one node, so one call returns once it has one.
			done = true;
		} while (!done);
		return node;
	}

	public final Node parse(StringReader reader) throws XmlPullParserException, IOException {
		Node output = null;
		XmlPullParserFactory factory;
		factory = XmlPullParserFactory.newInstance();
		// With namespace awareness off, getNamespace and namespace counts come from the pull
		// parser in that mode.
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		parser = factory.newPullParser();
		if (parser != null) {
			parser.setInput(reader);
			// Returns the first node parsed after any leading comments, normally the document
			// element, or null when no parser was created.
			do {
				output = parseNode();
			} while (output.nodeType == NodeType.COMMENT);
		}
		return output;
	}

}
