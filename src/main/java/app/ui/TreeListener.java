package app.ui;

/**
 * This interface informs the program that the user has done something on a list.
 * See the methods for a description of which events have occurred.
 */
public interface TreeListener {
    /**
     * This function informs the program that a new line has been selected
     * @param index zero-based row of the newly selected line
     */
    public void onItemSelected(ListCanvas list, int index);

    /**
     * The user has pressed the selection key(s) to open an item.
     */
    public void onItemActivated(ListCanvas list);

    /**
     * The user has changed text at a text line
     */
    public void onItemChanged(ListCanvas list);

}
