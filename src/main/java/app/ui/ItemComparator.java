package app.ui;

/**
 * Orders tree nodes; a result of 0 means both take the same position.
 */
public interface ItemComparator {
	/**
	 * 
	 * @param lhs	left hand object
	 * @param rhs	right hand object
	 * @return	order of lhs relative to rhs, <code>0</code> if equal positions
	 */
	int compare(TreeNode lhs, TreeNode rhs);
}
