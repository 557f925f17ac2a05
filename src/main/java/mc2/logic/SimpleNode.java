/*
 * The one class of node that the ExpressionChecker parser builds. A node's id is one of the
 * ExpressionCheckerTreeConstants, and toString gives its name from jjtNodeName. The parser gives a
 * node the text of its operator or leaf; a node without such text is unused.
 */
package mc2.logic;

/**
 * The SimpleNode class is a node of a parsed formula, holding its kind, its
 * parent, its children and the text of the token it stands for.
 */
public class SimpleNode implements Node {

    protected Node parent;
    protected Node[] children;
    protected int id;

    /**
     * The text of the operator or leaf the node stands for, or null if it
     * stands for none.
     */
    private String token;

    /**
     * @param i The node's kind, one of the ExpressionCheckerTreeConstants.
     */
    public SimpleNode(int i) {
        id = i;
    }

    public void jjtOpen() {
    }

    public void jjtClose() {
    }

    public void jjtSetParent(Node n) {
        parent = n;
    }

    public Node jjtGetParent() {
        return parent;
    }

    public void jjtAddChild(Node n, int i) {
        // JJTree adds the last child first, so its position sizes the array.
        if (children == null) {
            children = new Node[i + 1];
        }
        children[i] = n;
    }

    public Node jjtGetChild(int i) {
        return children[i];
    }

    public int jjtGetNumChildren() {
        return (children == null) ? 0 : children.length;
    }

    public String getToken() {
        return token;
    }

    /**
     * Gives the node the text of the operator or leaf it stands for, which
     * makes it used.
     * @param token The token's text.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public boolean isUsed() {
        return token != null;
    }

    public int getChildNumber(Node node) {
        for (int i = 0; i < jjtGetNumChildren(); i++) {
            if (children[i] == node) {
                return i;
            }
        }
        return -1;
    }

    public void setChild(int i, Node node) {
        children[i] = node;
        node.jjtSetParent(this);
    }

    /**
     * @return String The node's name, such as "UNTIL".
     */
    public String toString() {
        return ExpressionCheckerTreeConstants.jjtNodeName[id];
    }
}
