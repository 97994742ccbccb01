/*
 * Fixed set of node kinds as singleton instances, each registered with TypeBase when the class
 * initialises, so they are compared by reference and toString yields the given name.
 */
package nu.bi.coreapp.xml;

public class NodeType extends TypeBase {
	public static NodeType ATTRIBUTE = new NodeType("ATTRIBUTE"); // Attribute
	public static NodeType COMMENT = new NodeType("COMMENT"); // <!-- ... -->
	public static NodeType END_TAG = new NodeType("END_TAG"); // </flop>
	public static NodeType TAG = new NodeType("TAG"); // <flop>
	public static NodeType TEXT = new NodeType("TEXT"); // Plain text
	public static NodeType CDSECT = new NodeType("CDSECT"); // <![CDATA[ ... ]]>
	public static NodeType ENTITY_REF = new NodeType("ENTITY_REF"); // &amp;

	private NodeType(String name) {
		super(name, NodeType.class);
	}

}
