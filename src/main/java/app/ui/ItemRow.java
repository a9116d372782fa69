package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * This class defines contents of a row in a WrappedTextView.
 */
class ItemRow {
    final Vector items = new Vector();
    // Cached height of the row in pixels, -1 if not measured yet
    int cachedHeight;
    /**
     * Rows with the same key form one logical line for focus and text retrieval.
     */
    int lineKey; // Key of the logical line that this row belongs to

    ItemRow()
    {
        cachedHeight = -1;
        lineKey = -1;
    }

    ListItem getItem(int ix) { return (ListItem)items.elementAt(ix); }

    /**
     * Obtain the largest height of this line in pixels
     * @param fontSize Size that the line is displayed in
     * @return At least fontSize, often larger
     */
    int getHeight(int fontSize) {
        if (cachedHeight == -1) {
            // A row is never shorter than the font size, even when empty.
            cachedHeight = fontSize;
            for (int i = items.size() - 1; i >= 0; --i) {
                int xh = getItem(i).getHeight(fontSize);
                if (xh > cachedHeight)
                    cachedHeight = xh; // Find max required height because larger images are possible
            }
        }
        return cachedHeight;
    }

    /**
     * Obtain the width required to paint this line
     * @return Sum of the widths of every item
     */
    int getWidth(int fontSize) {
        int total = 0;

        // Not cached, because items can still be added to the row.
        for (int i = items.size()-1; i >= 0; --i)
            total += getItem(i).getWidth(fontSize);
        return total;
    }

    /**
     * Give the items that have no colour of their own (0 or 0xFFFFFF) the list's text colour
     * @param color Foreground colour to be used for the list's text
     */
    void applyColor(int color) {
        for (int i = items.size() - 1; i >= 0; --i) {
            ListItem item = getItem(i);
            // Black and white count as no colour of their own, so those items switch to the list's
            // text colour.
            if (item.color == 0 || item.color == 0x00FFFFFF)
                item.color = color;
        }
    }

    /**
     * Paint this entire row of items side by side
     * @param x Start draws here, and then moves ahead as pixels are used
     * @param y Top line used for the whole line, no matter how large or small the indivual items' heights are
     * @param g Graphics object that paints
     * @param fontSize Size of the text font, necessary because Font.getHeight() may be different
     * @param list Parent list that supplies the fonts
     */
    void paintItems(int x, int y, Graphics g, int fontSize, ListCanvas list) {
        int limit = items.size();
        int totalHeight = getHeight(fontSize);

        for (int i = 0; i < limit; i++) {
            ListItem item = getItem(i);
            // The tallest item fills the row; shorter ones are pushed down so all bottoms line up.
            int ytop = y+totalHeight-item.getHeight(fontSize); // Align bottom with current row's bottom

            if (item.image != null)
                g.drawImage(item.image, x, ytop, Graphics.LEFT|Graphics.TOP);
            else if (item.text != null) {
                g.setColor(item.color);
                g.setFont(list.getFont(item.fontStyle));
                g.drawString(item.text, x, ytop, Graphics.LEFT|Graphics.TOP);
            }
            // Advances by the cached width, which for images is the given width, not the image's
            // real width.
            x += item.getWidth(fontSize);
        }
    }
}
