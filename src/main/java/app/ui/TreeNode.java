package app.ui;

import java.util.Vector;

/**
 * Datastructure to store one elment in a TreeView object. Note that most methods of this class are
 * not exposed to the user because adding children at random may have odd results in the TreeView.
 */
public class TreeNode {
    private Object data = null; // User data attached to this element.
    /**
     * Stays null until the first child is added; getChildCount treats null as zero children.
     */
    protected Vector children = null;
    protected boolean expanded = false;
    /**
     * Written by TreeView when it rebuilds, so it is valid only for nodes in the visible list.
     */
    protected int depth = 0;

    /**
     * Creates an element with the given payload
     */
    protected TreeNode(Object data) {
        this.data = data;
    }

    /**
     * Remove all child nodes from this one
     */
    protected void clearChildren() {
        if (children != null)
            children.removeAllElements();
    }

    /**
     * Get the user data for this node
     * @return The data you put in for it
     */
    public Object getData() { return data; }

    /**
     * Get the nesting depth of the current element
     * @return Nodes below the topmost level have a depth greater than zero
     */
    public int getDepth() { return depth; }

    /**
     * @return True if the node is expanded (to show its children)
     */
    public boolean isExpanded() { return expanded; }

    /**
     * @return Number of child nodes. Leaf nodes have none
     */
    public int getChildCount() { return children == null ? 0 : children.size(); }

    /**
     * Get the Nth child
     * @param ix Index of the child to get
     * @return Desired child
     */
    public TreeNode getChild(int ix) { return (TreeNode)children.elementAt(ix); }

    /**
     * Add a child node after the existing ones.
     * @param in New node that is to be added. Should not be already part of this tree!
     * @return The input argument
     */
    protected TreeNode addChild(TreeNode in)
    {
        if (children == null)
            children = new Vector();

        children.addElement(in); // Add as the last one
        return in;
    }

    /**
     * Insert a new node at a given position
     * @param in Node to insert
     * @param ix Index at which in is added, existing elements are pushed down
     */
    protected void insertChild(TreeNode in, int ix)
    {
        if (children == null)
            children = new Vector();
        children.insertElementAt(in, ix);
    }

    /**
     * Unlink a given element  from the list
     */
    protected void removeChild(int ix)
    {
        // Needs an existing child list and a valid index; Vector throws otherwise.
        children.removeElementAt(ix);
    }

    /**
     * Get the index of a child node if it is attached.
     * @param n Node that the caller is lookin for
     * @return Index of the node at its parent, or -1 if it is not a child of the current one
     */
    protected int indexOfChild(TreeNode n)
    {
        if (children == null)
            return -1;

        for (int i=0, nn=getChildCount(); i<nn; i++)
            if (getChild(i) == n)
                return i;

        return -1;
    }

    /**
     * Find the index where child should be inserted into a sorted list of children
     * @param children Collection of children that are already in
     * @param child Child that we want to test which index is should get
     * @param cmp Item comparator that tests for these children
     * @return Index at which child is to be inserted
     */
    private static int binarySearchPos(Vector children, TreeNode child, ItemComparator cmp)
    {
        int lo = 0, n = children.size(), lowerCmp, hi = n-1, higherCmp;
        if (n == 0) // Easy if list was empty: just add the element
            return 0;

        // Only the ends are compared first, so values before the first or after the last element
        // are placed without the loop.
        lowerCmp = cmp.compare(child, (TreeNode)children.elementAt(lo));
        higherCmp = cmp.compare(child, (TreeNode)children.elementAt(hi));
        if (lowerCmp < 0)
            return 0;

        if (higherCmp > 0)
            return n;

        while (true) {
            int mid = (lo+hi)/2;
            TreeNode midNode = (TreeNode)children.elementAt(mid);
            int midCmp = cmp.compare(child, midNode);

            // Narrow the range to the half whose upper end compares on the other side of child
            if (midCmp <= 0 && higherCmp >= 0 || midCmp >= 0 && higherCmp <= 0) {
                lo = mid;
                lowerCmp = midCmp;
            }
            else {
                hi = mid;
                higherCmp=midCmp;
            }

            if (hi-lo <= 1)
                return lowerCmp < 0 ? lo : hi;
        }
    }

    /**
     * Sort the children of this node by inserting each of them into a new list at its sorted position
     */
    protected void sortChildren(ItemComparator cmp) {
        // Each node is inserted into a new ordered list at its searched position.
        Vector outputList = new Vector();
        if (children == null) // Those leaf nodes who have no children
            return;

        for (int i=0, n=children.size(); i<n; i++)
        {
            TreeNode child = (TreeNode)children.elementAt(i);
            int pos = binarySearchPos(outputList, child, cmp);
            outputList.insertElementAt(child, pos);
        }

        // Replaces the old Vector; any earlier reference to children sees the unsorted order.
        children = outputList;
    }

}
