/*
 * A node of the tree that the ExpressionChecker parser builds from a formula. The jjt members are
 * the ones JJTree's generated code calls while it builds the tree; the others are those Traverse
 * calls while it prunes and evaluates it.
 */
package mc2.logic;

/**
 * The Node interface gives the parent and child relationships between the
 * nodes of a parsed formula, and the operator or leaf that each node stands
 * for.
 */
public interface Node {

    /**
     * Called when the node has been made current, before its children are
     * added.
     */
    public void jjtOpen();

    /**
     * Called when all of the node's children have been added.
     */
    public void jjtClose();

    /**
     * Sets the node's parent.
     * @param n The parent node.
     */
    public void jjtSetParent(Node n);

    /**
     * @return Node The parent node, or null for the root.
     */
    public Node jjtGetParent();

    /**
     * Adds the child n at position i, counted from zero, left to right.
     * @param n The child node.
     * @param i Its position.
     */
    public void jjtAddChild(Node n, int i);

    /**
     * @param i The position of the child, counted from zero.
     * @return Node The child at position i.
     */
    public Node jjtGetChild(int i);

    /**
     * @return int The number of children the node has.
     */
    public int jjtGetNumChildren();

    /**
     * @return String The text of the operator or leaf the node stands for,
     *   such as "[A]" or "5", or null if it stands for none.
     */
    public String getToken();

    /**
     * @return boolean True if the node's operator or leaf stands in the text;
     *   false if the node only hands on its one child.
     */
    public boolean isUsed();

    /**
     * @param node One of the node's children.
     * @return int The position of that child, or -1 if it is not a child.
     */
    public int getChildNumber(Node node);

    /**
     * Replaces the child at position i with node, and makes this node its
     * parent.
     * @param i The position of the child to replace.
     * @param node The new child.
     */
    public void setChild(int i, Node node);
}
