package app.ui;

/**
 * This interface lets the program describe the nodes of a TreeView and informs it when the user
 * has opened a node.
 */
public interface NodeListener {

    /**
     * The user has pressed the selection key(s) to open a node.
     * @param node The opened node
     */
    public void onNodeActivated(TreeNode node);

    /**
     * Setup the node for the upcoming paint event
     * @param item Item to be filled with the node's drawing information
     * @param node Node being drawn
     */
    public void fillItem(TreeNode node, ListItem item);
}
