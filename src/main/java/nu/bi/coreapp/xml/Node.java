package nu.bi.coreapp.xml;

/**
 * Base of the parsed XML tree; nodes are linked by first child and sibling references.
 */

public abstract class Node {
	public NodeType nodeType = null;
	private Node parent = null;
	private Node firstChild = null;
	public Node nextSibling = null;
	private Node previousSibling = null;

	public Node (NodeType type) {
		nodeType = type;
	}

	public final boolean hasNoChildren() {
		return (getFirstChild() == null);
	}

	/**
	 * Also sets the child's parent; later siblings are not given a parent here.
	 */
	public void setFirstChild(Node node) {
		firstChild = node;
		if (node != null) node.parent = this;
	}


	public Node getFirstChild() {
		return firstChild;
	}

	/**
	 * Keeps the backward link in step; passing null clears only the forward link.
	 */
	public final void setNextSibling(Node node) {
		nextSibling = node;
		if (node != null) node.previousSibling = this;
	}


	@Override
	public abstract String toString();
}
