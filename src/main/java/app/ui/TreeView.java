package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * This class draws trees on the screen. The tree is organized as a collection of TreeNode that have zero or
 * more children. To build the tree, call addChild() once per node to build the hierarchy. Items are accessed
 * by TreeNode and not by index. The children of a node can be put in order by calling sortChildren().
 */
public class TreeView extends ListCanvas {

    /**
     * Parent of every top-level node; it is never added to visibleNodes, so it is never drawn and
     * has depth -1 in effect.
     */
    protected final TreeNode root = new TreeNode(null);
    /**
     * Null until the first rebuild, so code that reads it without ensureNodes() first can meet
     * null.
     */
    private Vector visibleNodes; // The nodes that are currently shown, in display order
    private boolean dirty = false;
    private int indent = 6; // indentation in pixels
    private boolean showMarkers = true;
    private boolean expandable = true;
    /**
     * Must be set before any cell is painted, filled or selected; onSelect, loadCell and
     * paintCellContent call it without a null check.
     */
    private NodeListener nodeListener;
    /** This is needed to restore the tree focus when the node positions have changed */
    TreeNode savedSelection;

    /**
     * Constructor: Call this from your MIDlet to create the tree object.
     * @param title Title of the list
     * @param expandable Can the user expand and collapse nodes by selecting them?
     */
    public TreeView(String title, boolean expandable)
    {
        super(title);
        // rebuildNodes only walks the root's children, so the root must count as expanded for
        // top-level nodes to be reachable through setSelectedNode's path expansion.
        root.expanded = true; // The root node is always expanded
        savedSelection = null;
        this.expandable = expandable;
    }

    /**
     * Constructor: Call this from your MIDlet to create the list with given colours and font size
     * @param title
     * @param textColor
     * @param backgroundColor
     * @param fontSize
     * @param expandable Can the user expand and collapse nodes by selecting them?
     */
    public TreeView(String title, int textColor, int backgroundColor, int fontSize, boolean expandable)
    {
        // Same setup as the other constructor, in scroll mode.
        super(title, textColor, backgroundColor, fontSize, MODE_SCROLL);
        root.expanded = true; // The root node is always expanded
        savedSelection = null;
        this.expandable = expandable;
    }

    /**
     * Set the object that fills in the drawing information of nodes and is told about activated nodes
     * @param listener
     */
    public void setListener(NodeListener listener)
    {
        this.nodeListener = listener;
    }

    /**
     * Trigger a rebuild of the list after a change in its contents or indentation
     */
    protected void markDirty()
    {
        dirty = true;
    }

    /**
     * The index is into visibleNodes, which must be current; callers run ensureNodes() first.
     */
    private TreeNode nodeAt(int ix)
    { return (TreeNode)visibleNodes.elementAt(ix); }

    /**
     * Rebuilding is lazy: changes only set dirty, and the list is recomputed the next time an
     * index is needed.
     */
    private void ensureNodes()
    {
        if (dirty || visibleNodes == null)
            rebuildNodes();
    }

    /**
     * Set the indent of children
     * @param ind Indent in pixels
     */
    public void setIndent(int ind)
    {
        indent = ind;
        requestRepaint();
    }

    /**
     * Set wether you want expand and collapse markers to be drawn by the list
     * @param show
     */
    public void setShowMarkers(boolean show)
    {
        if (show == showMarkers)
            return;

        showMarkers = show;
        requestRepaint();
    }

    /**
     * Are expand and collapse markers being drawn by the list?
     */
    public boolean isShowMarkers() { return showMarkers; }

    /**
     * Get the selected node
     * @return The selected node, or null if none is selected
     */
    public TreeNode getSelectedNode()
    {
        // Reads visibleNodes directly, so this needs a prior rebuild; a focus index outside the
        // visible list gives null rather than an exception.
        return getFocusIndex() >= 0 && getFocusIndex() < visibleNodes.size() ? nodeAt(getFocusIndex()) : null;
    }

    /**
     * Set the selected node. If the node is not visible, expands the minimum number of branches needed.
     * @param node The node to select
     */
    public void setSelectedNode(TreeNode node)
    {
        // While suspended the selection is only remembered; onResume applies it through
        // restoreSelection.
        if (isSuspended())
        {
            savedSelection = node;
            return;
        }

        ensureNodes();
        // Also returns when node is null and nothing is focused, so restoreSelection with no saved
        // node does nothing.
        if (getSelectedNode() == node)
            return;

        int numNodes = visibleNodes.size();
        for (int n=0; n<numNodes; n++)
            if (nodeAt(n) == node)
            {
                setFocusIndex(n);
                return;
            }

        // Holds the ancestors of node, innermost first, not including node itself or the root.
        Vector path = new Vector();
        collectPath(path, getRoot(), node);
        // An empty path also occurs for a top-level node that is not visible, which cannot happen
        // because the root is always expanded.
        if (path.size() == 0) // If not found
            return;

        // Expand all ancestors of the node
        for (int n=0, nn=path.size(); n<nn; n++)
            ((TreeNode) path.elementAt(n)).expanded = true;

        // Rebuilt now so the recursive call finds node among the visible ones and stops after one
        // level.
        rebuildNodes();
        setSelectedNode(node);
        markDirty();
        requestRepaint();
    }

    /**
     * Depth-first search that fills path with the ancestors of child on the way back out of the
     * recursion; returns true once child is found.
     */
    private boolean collectPath(Vector path, TreeNode parent, TreeNode child)
    {
        int numChildren = parent.getChildCount();
        for (int i=0; i<numChildren; i++)
        {
            TreeNode n = parent.getChild(i);
            if (n == child)
                return true;
            else
                if (collectPath(path, n, child))
                {
                    path.addElement(n);
                    return true;
                }
        }
        return false;
    }

    /**
     * Get the topmost node. In a tree with more than one top-level item, these should be under this node.
     * @return
     */
    public TreeNode getRoot()
    {
        return root;
    }

    /*
     * When the user presses the select key, toggle the opening of the item and alert the listener
     */
    protected void onSelect()
    {
        TreeNode node = getSelectedNode();
        if (node == null) // No node is selected
            return;

        // A leaf never toggles, so activating it leaves the visible list unchanged; the listener
        // is told in both cases.
        if (expandable && node.getChildCount() != 0)
        {   // Toggle the expanded state of the item and force a rebuild
            node.expanded = !node.expanded;
            rebuildNodes();
            requestRepaint();
        }

        nodeListener.onNodeActivated(node);
    }


    /*
     * Get the number of visible nodes
     * @see app.ui.ListCanvas#getItemCount()
     */
    protected int getItemCount()
    {
        ensureNodes();
        return visibleNodes.size();
    }

    /**
     * Scan the tree and construct a vector of children that have to be drawn
     */
    private void rebuildNodes()
    {
        // Cleared first so the work below counts as the current rebuild.
        dirty = false;
        if (visibleNodes == null)
            visibleNodes = new Vector();
        visibleNodes.removeAllElements();

        for (int i=0, n=root.getChildCount(); i<n; i++)
            addVisible(root.getChild(i), 0);

        // Collapsing or removing nodes can shrink the list below the old focus index.
        clampFocus();
    }

    /**
     * Add a node and all of its descendants that are currently visible to the list of shown nodes
     * @param node
     * @param depth
     */
    private void addVisible(TreeNode node, int depth)
    {
        visibleNodes.addElement(node);
        // Depth is stored on the node on every rebuild; top-level nodes get 0 and it is used for
        // indenting.
        node.depth = depth;

        // Children of a collapsed node are skipped together with all their descendants, whatever
        // their own expanded state.
        if (node.isExpanded())
            for (int i=0, n=node.getChildCount(); i<n; i++)
                addVisible(node.getChild(i), depth+1);
    }

    /*
     * (non-Javadoc)
     * @see app.ui.ListCanvas#loadCell(int, app.ui.ListItem)
     */
    protected void loadCell(int index, ListItem item)
    {
        ensureNodes();
        nodeListener.fillItem(nodeAt(index), item);
    }

    /**
     * Paint one cell. This method handles the indenting of nodes according to their depths
     * (non-Javadoc)
     * @see app.ui.ListCanvas#paintCellContent(javax.microedition.lcdui.Graphics, boolean, int, int, int, int, int, int)
     */
    protected void paintCellContent(Graphics g, boolean selected, int index, int leftOffset, int upperOffset,
            int rightOffset, int lowerOffset, int fontHeight)
    {
        ensureNodes();
        TreeNode node = (TreeNode)visibleNodes.elementAt(index);
        // scratchCell is shared and refilled for each painted cell, so its fields are valid only
        // until the next cell is painted.
        nodeListener.fillItem(node, scratchCell); // Let the listener describe the node
        g.setFont(getFont(scratchCell.fontStyle));

        g.setColor(scratchCell.color);

        TreeNode ti = nodeAt(index);

        // For example depth 2 with the default indent of 6 moves the cell 12 pixels right of
        // leftOffset.
        int xd = leftOffset + ti.depth*indent; // Indent of current item in pixels

        // Draw the expand/collapse marker (empty space if none)
        int markSize = showMarkers ? drawMarker(g, ti, xd, upperOffset, lowerOffset, fontHeight) : 0;

        // Draw cell image if any and make space for the text
        int xt=0;
        ImageStrip images = getItemSource();
        // An imageIndex out of the strip's range draws no image and reserves no space.
        if (images != null && scratchCell.imageIndex >= 0 && scratchCell.imageIndex < images.size())
        {
            // The 3 pixels separate the image from the text.
            xt = images.getTileWidth() + 3;
            g.drawImage(
                    images.getImage(scratchCell.imageIndex), xd+markSize+1,
                    (upperOffset+lowerOffset-images.getTileHeight())/2, Graphics.LEFT | Graphics.TOP);
        }

        // Finally, draw the text
        if (scratchCell.text != null)
            g.drawString(scratchCell.text, xd+markSize+xt, (upperOffset+lowerOffset-fontHeight)/2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Helper function to draw expand/collapse markers (- or + in a box)
     * @param g
     * @param ti Node who's marker is being drawn
     * @param xd X-position for the node's depth
     * @param ys Top Y-position for the list's cell
     * @param yb Bottom Y-position for the list's cell
     * @param hi Height of the list's font
     * @return The amount of horizontal space reserved for the marker
     */
    private static int drawMarker(Graphics g, TreeNode ti, int xd, int ys, int yb, int hi)
    {
        // The box is two thirds of hi, at least 7 and always odd so the lines of the + and - sit
        // on its center pixel; hi=15 gives 10, made 9.
        int msiz = 2*hi/3; if (msiz < 7) msiz = 7; if (msiz%2 == 0) msiz--;
        if (ti.getChildCount() != 0)
        {   // Only nodes with children get a marker
            // Centers the box vertically between the two y-values passed in.
            int yd = (ys+yb-msiz)/2;
            int cmark = g.getColor(); g.setColor(0x808080);
            g.drawRect(xd, yd, msiz-1, msiz-1);
            g.drawLine(xd+2, yd+msiz/2, xd+msiz-3, yd+msiz/2); // The horizontal line makes the -
            if (!ti.isExpanded()) // A collapsed node gets a vertical line as well, making the marker a +
                g.drawLine(xd+msiz/2, yd+2, xd+msiz/2, yd+msiz-3);
            g.setColor(cmark);
        }

        // Space is reserved even for leaves, so siblings with and without children keep their text
        // aligned; the extra pixel is a gap after the box.
        return msiz+1;
    }

    /**
     * Convenience function to add a new node under a given parent node. The new node gets no children, and
     * is thus not expanded by default.
     * @param parent Parent of the new node. If null, the new node is added as a top-level leaf
     * @param data User data of the new node
     * @return The new node
     */
    public TreeNode addChild(TreeNode parent, Object data) {
        if (parent == null)
            parent = root;
        TreeNode n = new TreeNode(data);

        // Add the new node at the end of the parent's children
        parent.addChild(n);
        markDirty();
        requestRepaint();

        return n; // Returned in case the caller wants to add children to this
    }

    /**
     * Find the parent of a node by exhausively searching from the root for it
     * @param parent Parent where we start looking
     * @param child Child that we are looking for
     * @return The parent or null if it is not in the view
     */
    private TreeNode findParent(TreeNode parent, TreeNode child)
    {
        // The search starts at the root itself, so a top-level node is found with the root as
        // parent.
        if (parent.indexOfChild(child) != -1)
            return parent;

        for (int i=0, n=parent.getChildCount(); i<n; i++)
        {
            TreeNode ti = findParent(parent.getChild(i), child);
            if (ti != null)
                return ti;
        }
        return null;
    }
    /**
     * Remove a node and all its children from the view. The position of the selection indicator
     * is maintained as much as possible
     * NOTE: This is slow because it scans through the entire tree
     * @param node The node to remove
     * @return True if the node was removed, False if not (e.g. it was not in the tree)
     */
    public boolean removeNode(TreeNode node)
    {
        // Saved before the removal so the selection can be searched again by node afterwards; if
        // the removed node was selected, restoreSelection finds nothing and the focus stays where
        // clampFocus left it.
        saveSelection();
        TreeNode parent = findParent(root, node);
        if (parent == null)
            return false;

        int i = parent.indexOfChild(node);
        if (i == -1)
            return false;

        parent.removeChild(i);

        // Runs against the old visible list, which is only rebuilt after markDirty.
        clampFocus(); // To prevent currentItem from going beyond getItemCount()

        markDirty();
        requestRepaint();

        restoreSelection();
        return true;
    }

    /**
     * Move a node from its current parent to a new one. The whole tree is scanned to find the current parent.
     * @param node Node to move
     * @param newParent Node which will contain the moved node in its children. If null, the root is used
     * @return True if the node could be moved, False if not (e.g. it was not in the tree)
     */
    public boolean moveNode(TreeNode node, TreeNode newParent)
    {
        // Only a direct self-move is refused; moving a node under one of its own descendants is
        // not checked here.
        if (node == newParent) // Trying to move a node into itself
            return false;

        // removeNode does not clear the node's children, so the whole subtree moves with it.
        if (!removeNode(node))
            return false;

        // Checked after the removal, so a null newParent never reaches removeNode.
        if (newParent == null)
            newParent = root;

        // Add the node at the end of the new parent's children
        newParent.addChild(node);

        clampFocus(); // To prevent currentItem from going beyond getItemCount()
        markDirty();
        requestRepaint();
        return true;
    }

    /**
     * Function that compares two siblings and decides which should appear first on the screen. The default
     * treats all nodes as equal.
     *
     * @param a First TreeNode to compare
     * @param b Second TreeNode to compare
     * @return Always 0
     */
    protected int compareNodes(TreeNode a, TreeNode b)
    {
        return 0;
    }

    /**
     * Sort a node's children with the given comparator. Only the direct children are sorted.
     * @param parent Parent of the child nodes to sort. If null, the root is used
     * @param cmp Comparator that decides the order of the children
     */
    public void sortChildren(TreeNode parent, ItemComparator cmp)
    {
        saveSelection();
        if (parent == null) parent = getRoot();
        parent.sortChildren(cmp);

        // A collapsed parent's children are not in the visible list, so nothing needs rebuilding.
        if (parent.isExpanded()) // Force update of the node list
        {
            markDirty();
            requestRepaint();
        }
        restoreSelection();
    }

    /**
     * Convenience function to insert a node under a given parent node at a given index.
     * @param parent Parent of the new node. If null, the new node is added as a top-level node
     * @param add Node to add
     * @param ins Index at which the node is inserted
     */
    public void insertNode(TreeNode parent, TreeNode add, int ins)
    {
        if (parent == null) parent = getRoot();
        saveSelection();
        // ins must lie between 0 and the child count; otherwise Vector throws.
        parent.insertChild(add, ins);

        if (parent.isExpanded())
        {   // The added nodes show only if the parent is expanded
            markDirty();
            requestRepaint();
        }
        restoreSelection();
    }

    /**
     * Call to remove an entire line from a parent's children
     * @param parent Parent of the child. If null, the root is used
     * @param indexOfChild
     */
    public void removeChildAt(TreeNode parent, int indexOfChild)
    {
        if (parent == null) parent = getRoot();
        saveSelection();
        // Unlike removeNode, this needs the parent's children list to exist and the index to be in
        // range.
        parent.children.removeElementAt(indexOfChild);

        if (parent.isExpanded())
        {   // The removed node was shown only if the parent is expanded
            markDirty();
            requestRepaint();
        }
        restoreSelection();
    }

    /**
     * Find the index of a given child
     * @param parent Parent of the node to find
     * @param childToFind Child to find
     * @return Index of the child, or -1 if it is not a child of parent
     */
    public int indexOfChild(TreeNode parent, TreeNode childToFind)
    {
        return parent.children == null ? -1 : parent.children.indexOf(childToFind);
    }

    /**
     * Expand or collapse a node
     * @param tree Node to expand
     * @param toExpand True to expand, false to collapse
     */
    public void setExpanded(TreeNode tree, boolean toExpand)
    {
        tree.expanded = toExpand;
        // Runs before the rebuild, so it clamps against the old visible list.
        clampFocus(); // To prevent currentItem from going beyond getItemCount()
        markDirty();
        requestRepaint();
    }

    /**
     * Convenience function to clear the entire tree (i.e. all children)
     */
    public void clearAll()
    {
        root.clearChildren();
        // Rebuilt immediately rather than through markDirty so clampFocus and updateTop see the
        // empty list.
        rebuildNodes();
        clampFocus();
        updateTop();
        requestRepaint();
    }

    /**
     * Save the current focus of the list. This is necessary as the item indexes might change
     */
    private void saveSelection()
    {
        savedSelection = getSelectedNode();
    }

    protected void onResume() {
        restoreSelection();
    }

    /**
     * Restore the saved focus in case the positions of the nodes have changed
     */
    private void restoreSelection()
    {
        if (isSuspended())
            return;
        // setSelectedNode returns early when the saved node is not found in the tree, so a removed
        // node leaves the focus unchanged.
        setSelectedNode(savedSelection);
        savedSelection = null;
    }
}
