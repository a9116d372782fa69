package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class implements a list that wraps lines of text and images before they overflow the screen width.
 */
public class WrappedTextView extends ListCanvas
{
    /** One ItemRow contains all items that appear in one row on the screen */
    private Vector rows = new Vector();

    /**
     * Empty the text box
     */
    public void clear() {
        rows.removeAllElements();

        setFocusIndex(0);
        requestRepaint();
    }

    /**
     * Remove a row from the table and repaint the screen
     * @param ix
     */
    public void removeRow(int ix) {
        rows.removeElementAt(ix);

        setFocusIndex(0);
        requestRepaint();
    }

    /**
     * Constructor: Call this from your MIDlet to create the list.
     * @param title Title of the list
     */
    public WrappedTextView(String title)
    {
        super(title);
    }

    /**
     * Constructor: create the list with given colours, font size and mode
     * @param title Title of the list
     * @param textColor
     * @param backgroundColor
     * @param fontSize
     * @param mode
     */
    public WrappedTextView(String title, int textColor, int backgroundColor, int fontSize, int mode)
    {
        super(title, textColor, backgroundColor, fontSize, mode);
    }

    /**
     * Get number rows in the table
     * @return number of items currently in the table
     */
    public int getItemCount() {
        if (rows.isEmpty())
            return 0;

        // A trailing row with no items is the open row left by newRow and is not counted.
        return rowAt(rows.size()-1).items.isEmpty() ? rows.size()-1 : rows.size();
    }

    private ItemRow rowAt(int ix) {
        return (ItemRow)rows.elementAt(ix);
    }

    /*
     * (non-Javadoc)
     * @see app.ui.ListCanvas#isFocused(int)
     */
    protected boolean isFocused(int ix) {
        int selected = getFocusIndex();
        // All rows with the key of the focused row's logical line show as focused together.
        int focusedKey = selected >= rows.size() ? -1 : rowAt(selected).lineKey;

        return focusedKey == -1 ? false : rowAt(ix).lineKey == focusedKey;
    }

    /*
     * A row is described by its first item
     * (non-Javadoc)
     * @see app.ui.ListCanvas#loadCell(int, app.ui.ListItem)
     */
    protected void loadCell(int ix, ListItem item) {
        ItemRow row = rowAt(ix);

        if (row.items.isEmpty())
            item.clear();
        else
            row.getItem(0).copyTo(item);
    }

    /**
     * Add a line to the object
     */
    public void addText(String text, int col, int imageIndex) {
        appendText(text, col, imageIndex, 0, -1, true);
        requestRepaint();
    }

    /**
     * Add a line to the object
     */
    public void addTextIndented(String text, int col, int imageIndex, int indent) {
        // An empty item as wide as the indent goes before the text in the row
        addImage(null, "", indent, 0, -1);
        appendText(text, col, imageIndex, 0, -1, true);
        requestRepaint();
    }

    /**
     * Add a cell to the current row
     * @param text
     * @param col
     */
    private void appendText(String text, int col, int imageIndex, int fontStyle, int lineKey, boolean createNew) {
        ListItem item = new ListItem(text, col, imageIndex, fontStyle);

        // Appending needs an open row; the first call creates one.
        if (rows.isEmpty())
            rows.addElement(new ItemRow());

        ItemRow last = (ItemRow)rows.lastElement();
        last.items.addElement(item);
        // The row takes the key of its last item, and createNew opens a fresh row with the same
        // key.
        last.lineKey = lineKey;
        if (createNew)
            newRow(lineKey);
    }

    /**
     * Add a line to the object
     */
    public void addLine(String line)
    {
        addText(line, 0, -1);
    }

    /**
     * Overrides ListCanvas's function: in cell mode the height of a row is that of its highest item.
     */
    public int getItemHeight(int row) {

        // Select mode is the cell mode, in which rows have their own heights and paint their own
        // items.
        if (getMode() != MODE_SELECT)
            return super.getItemHeight(row);
        else
            return row >= rows.size() ? 1 : rowAt(row).getHeight(getFontSize());
    }

    /*
     * In cell mode every row paints its own items; otherwise ListCanvas does the drawing.
     */
    protected void paintCellContent(Graphics g, boolean selected, int index, int leftOffset, int upperOffset,
            int rightOffset, int lowerOffset, int fontHeight) {
        if (getMode() != MODE_SELECT) {
            super.paintCellContent(g, selected, index, leftOffset, upperOffset, rightOffset, lowerOffset, fontHeight);
            return;
        }

        // Paints from x=1 whatever leftOffset is, so the list's indent does not apply in this mode.
        rowAt(index).paintItems(1, upperOffset, g, getFontSize(), this);
    }

    /*
     * Paging moves the focus by up to half a screen, but stays within the current and the next logical line
     * @see app.ui.ListCanvas#moveFocus(int, boolean)
     */
    protected void moveFocus(int dir, boolean top) {
        int halfScreen = getVisibleCount()/2, key, newLines = 0;

        switch (dir) {
            case -1:
            case 1:
                {
                    int old = getSelectedRowKey();

                    // Includes the trailing empty row, so focus can land on it.
                    int limit = rows.size();
                    if (old == -1) { // No row is focused: use the default movement
                        super.moveFocus(dir, true);
                        return;
                    }

                    // Saved before focusIndex is changed so notifyIfChanged can compare with it.
                    saveState();

                    // How many lines to jump?
                    int i = 0;
                    while (i < halfScreen) {
                        focusIndex += dir;

                        if (focusIndex < 0 || focusIndex >= limit)
                            break;

                        key = rowAt(focusIndex).lineKey;
                        if (old != key) {
                            old = key;
                            // The jump stops when it would enter a second new logical line, or
                            // when it reaches an off-screen row of a new line after already
                            // moving.
                            if (++newLines == 2 || !isVisible(focusIndex) && i > 0) {
                                focusIndex -= dir; // Step back to the last good line and stop jumping
                                break;
                            }
                        }
                        // Visible rows of the starting line are passed over for free, so a jump
                        // always gets past what is already shown.
                        if (!isVisible(focusIndex) || newLines != 0)
                            i++;
                    }

                    // Adjust top offset of list accordingly
                    clampFocus();
                    updateTop();
                    notifyIfChanged();
                }
                break;
            default:
                super.moveFocus(dir, top);
        }
    }

    /**
     * Get the text of the focused logical line, starting at its row with the given index
     * @param index Index of the row within the focused logical line
     * @return The text, or null if there is none
     */
    public String getTextAt(int index) {
        int seen = 0;
        StringBuffer res = new StringBuffer();
        int key = getSelectedRowKey();
        int limit = rows.size();

        for (int i = 0; i < limit; i++) {
            ItemRow row = rowAt(i);
            // Only rows with the focused line's key count; index picks among them.
            if (row.lineKey != key)
                continue; // Ignore rows of other logical lines

            // Only the row at that position is collected; rows before it are counted and skipped.
            if (index != seen) {
                seen++;
                continue; // Go to next line
            }

            int itemCount = row.items.size();
            for (int j = 0; j < itemCount; j++)
                res.append(row.getItem(j).text);
            // A row is joined without spaces between its items; the space at the end is removed by
            // trim.
            res.append(' '); // Separate the rows by a space

        }
        // An empty row also ends up as null.
        return res.length() == 0 ? null : res.toString().trim();
    }

    /**
     * Get the key of the logical line that the focused row belongs to
     * @return The key of the focused row, or -1 if no row is focused
     */
    public int getSelectedRowKey() {
        int ix = getFocusIndex();

        return ix < 0 || ix >= rows.size() ? -1 : rowAt(ix).lineKey;
    }

    /*
     * (non-Javadoc)
     * @see app.ui.ListCanvas#setColors(int, int, int, int)
     */
    public void setColors(int textColor, int backgroundColor, int focusLineColor, int highlightColor)
    {
        Enumeration row = rows.elements();
        while (row.hasMoreElements())
            ((ItemRow)row.nextElement()).applyColor(highlightColor);
        super.setColors(textColor, backgroundColor, focusLineColor, highlightColor);
    }

    /**
     * Indicate the start of a new logical line.
     * @param lineKey Key of the new row
     * @return A reference to this object to allow for chaining
     */
    public WrappedTextView newRow(int lineKey) {
        ItemRow newRow = new ItemRow();
        newRow.lineKey = lineKey;
        rows.addElement(newRow);
        return this;
    }

    /**
     * Include a stand-alone image in the text box. If the image plus the current width of the line is too long
     * to fit in the text box, the image is written to a new row.
     * @param img Picture to draw
     * @param alt Alternate text of the image
     * @param xw Image dimensions that it should take up in the line
     * @param xh ...
     * @param lineKey Key of the row that the image is added to
     * @return A reference to this object to allow for chaining
     */
    public WrappedTextView addImage(Image img, String alt, int xw, int xh, int lineKey) {
        if (rows.isEmpty())
            rows.addElement(new ItemRow());

        ItemRow last = (ItemRow)rows.lastElement();
        last.lineKey = lineKey;
        // Width is measured with the list's font size, so it must match the size at paint time.
        if (last.getWidth(getFontSize())+xw > getMaxRowWidth()) {
            newRow(lineKey);
            last = (ItemRow)rows.lastElement();
        }

        last.items.addElement(new ListItem(img, alt, xw, xh));
        return this;
    }

    /*
     * Return the width available for a row: the list width less the scrollbar and a small margin
     */
    private int getMaxRowWidth() {
        // The 3-pixel margin keeps text off the scrollbar.
        return getWidth()-scrollBarWidth-3;
    }

    /**
     * Split a line into rows that fit the given width, breaking at spaces where possible and at '\n' or '\r'
     * @param line String to split at space boundaries for word wrap
     * @param color Text colour
     * @param fontStyle Font style of the text
     * @param lineKey Key of the added rows
     * @param screenWidth Maximum width to be used for a line
     */
    private void wrapText(String line, int color, int fontStyle, int lineKey, int screenWidth) {
        int stringWidth=0;
        String segment=null;
        Font font = getFont(fontStyle);
        // Width that is still free on the current row
        int widthLeft=rows.isEmpty() ? screenWidth : screenWidth-((ItemRow)rows.lastElement()).getWidth(getFontSize());
        int writeFrom=0;
        int lastWhiteSpace=-1; // Index of last space that String can be broken at

        int limit = line.length(); // How many characters at the line?
        int strPtr=0;
        while (strPtr < limit) {
            char c = line.charAt(strPtr);
            boolean lastCharIsWhiteSpace = c==' ';
            // Each of '\n' and '\r' ends a row, so "\r\n" also adds an empty row.
            boolean endedWithBreak = c=='\n' || c=='\r';
            boolean atEnd = strPtr==limit-1;
            boolean wrapAtSpace = false;

            // The last character belongs to the segment unless it is a break
            if (atEnd && !endedWithBreak)
                strPtr++;

            // Measure the segment if anything occurred that makes a word complete
            if (endedWithBreak || atEnd || lastCharIsWhiteSpace) {
                segment = line.substring(writeFrom, strPtr);
                stringWidth = font.stringWidth(segment);
            }

            // Continue scanning unless the text is finished or the segment overflows the free
            // width.
            if (!endedWithBreak && !atEnd || stringWidth > widthLeft) {
                if ((endedWithBreak || atEnd || lastCharIsWhiteSpace) && stringWidth > widthLeft) {
                    // Breaking at an earlier space only helps if the segment would fit on an empty
                    // row.
                    if (stringWidth < screenWidth && lastWhiteSpace != -1)
                        wrapAtSpace = true;
                    else if (screenWidth != widthLeft) {
                        // The segment does not fit in the rest of the row: try again on a new row
                        newRow(lineKey);
                        strPtr = writeFrom;
                        widthLeft = screenWidth;
                        lastWhiteSpace = -1;
                        continue;
                    }
                }

                if ((endedWithBreak || atEnd || lastCharIsWhiteSpace) && stringWidth > screenWidth && !wrapAtSpace) {
                    if (lastWhiteSpace == -1) {
                        // When the word is too long, chop it; the rest continues on the next row
                        for (; strPtr >= 1; strPtr--) {
                            segment = line.substring(writeFrom, strPtr);
                            if (font.stringWidth(segment) <= widthLeft)
                                break;
                        }
                        appendText(segment, color, -1, fontStyle, lineKey, true);
                        widthLeft = screenWidth;
                        writeFrom = strPtr;
                        lastWhiteSpace = -1;
                        continue;
                    }
                    wrapAtSpace = true;
                }

                if (wrapAtSpace) {
                    // Break the row at the last space and continue after it
                    appendText(line.substring(writeFrom, lastWhiteSpace), color, -1, fontStyle, lineKey, true);
                    strPtr = lastWhiteSpace + 1;
                    writeFrom = strPtr;
                    widthLeft = screenWidth;
                    lastWhiteSpace = -1;
                    continue;
                }

                // Try to mark for a word wrap
                if (lastCharIsWhiteSpace)
                    lastWhiteSpace = strPtr;
                strPtr++;
                continue;
            }

            // The segment fits: add it and start a new row after a break
            appendText(segment, color, -1, fontStyle, lineKey, endedWithBreak);
            widthLeft = screenWidth;
            strPtr++;
            writeFrom = strPtr;
            lastWhiteSpace = -1;
        } // endwhile all characters in the String
    }

    /**
     * Add a text that is wrapped to the width of the list
     */
    public WrappedTextView addWrapped(String text, int color, int fontStyle, int lineKey)
    {
        wrapText(text, color, fontStyle, lineKey, getMaxRowWidth());
        requestRepaint();
        return this;
    }

    /**
     * Count the rows needed to draw a string that is wrapped to a given width.
     * @param text String to be measured
     * @param width Width of the available space for the line
     * @param fontSize Size of the font to be used
     * @param fontStyle Style of the font
     * @param color Text colour
     * @return Number of rows that the text needs
     */
    public static int countRows(String text, int width, int fontSize, int fontStyle, int color) {
        // Naive implementation: just repeat the above with a newly allocated table
        WrappedTextView lst = new WrappedTextView(null);
        lst.setFontSize(fontSize);
        // Key -1 is used because only the row count is needed.
        lst.wrapText(text, color, fontStyle, -1, width);
        return lst.getItemCount();
    }

    /**
     * Draw a string that is potentially multiple lines long. The drawing is centered vertically.
     * @param g
     * @param text
     * @param x Left position on the screen
     * @param y Top position on the screen
     * @param width Maximum width of the lines
     * @param height Height of the area that the text is centered in
     */
    public static void drawWrapped(Graphics g, String text, int x, int y, int width, int height, int fontSize, int fontStyle, int color) {
        // Naive implementation: just repeat the above with a newly allocated table
        WrappedTextView lst = new WrappedTextView(null);
        lst.setFontSize(fontSize);
        lst.wrapText(text, color, fontStyle, -1, width);
        int allLines = 0;

        int limit = lst.getItemCount();
        for (int i = 0; i < limit; i++)
            allLines += lst.rowAt(i).getHeight(fontSize);

        // A block taller than height starts above y.
        int top = y + (height - allLines) / 2;
        for (int i = 0; i < limit; top += lst.rowAt(i).getHeight(fontSize), i++)
            lst.rowAt(i).paintItems(x, top, g, fontSize, lst);
    }
}
