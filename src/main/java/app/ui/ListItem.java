package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * This class defines a single item inside a ListCanvas. The class exists to store drawing information
 * for each column and can thus be used in subclasses to provide additional information.
 */
public class ListItem {
    /**
     * Text to be drawn, or null for none
     */
    public String text;
    /** Colour to be used for this item (0x00RRGGBB)
     */
    public int color;
    /** Image to be drawn for this item
     * -1  = No image to be drawn
     * >-1 = Index in list's ImageStrip to draw this image
     */
    public int imageIndex;
    /**
     * When set, the item is an image and text is only its alternate text.
     */
    Image image;
    /**
     * Last known cached size. -1 = not yet measured
     */
    private int cachedWidth, cachedHeight;
    /**
     * Font style of the text
     */
    public int fontStyle;

    ListItem()
    {
        // The no-argument item starts at image 0 and with the cached sizes at 0 rather than -1, so
        // it never measures its text.
        imageIndex = 0;
        color = 0;
        fontStyle = 0;
    }

    /**
     * Constructor that initializes this cell's content.
     * @param text
     * @param color
     * @param imageIndex
     * @param fontStyle
     */
    ListItem(String text, int color, int imageIndex, int fontStyle) {
        this.text = text;
        this.color = color;
        this.imageIndex = imageIndex;
        this.fontStyle = fontStyle;

        // Font size is variable: calculate these the first time they are needed
        cachedWidth = cachedHeight = -1;
    }

    /**
     * Constructor that initializes this cell's content to an image
     * @param image
     * @param alt
     * @param w
     * @param h
     */
    ListItem(Image image, String alt, int w, int h) {
        this.image = image;
        text = alt;
        // For images the given size is used as the width and height and is never measured.
        cachedWidth = w;
        cachedHeight = h;
    }

    /**
     * Reset this object so that it does not draw anything
     */
    public void clear()
    {
        // Cleared text is an empty string, not null, so it is still measured and painted.
        text = "";
        image = null;
        color = 0;
        imageIndex = -1;
        fontStyle = 0;
        cachedWidth = cachedHeight = -1;
    }

    /**
     * Copy the current content to another cell. This is more efficient than creating temp cells
     * @param item
     */
    public void copyTo(ListItem item)
    {
        item.image = image;
        item.text = text;
        item.color = color;
        item.imageIndex = imageIndex;
        item.fontStyle = fontStyle;
        item.cachedWidth = cachedWidth;
        item.cachedHeight = cachedHeight;
    }

    /*
     * Obtain the height of this cell's content. Images have exactly the cached height
     */
    int getHeight(int fontSize)
    {
        // The height is cached for the first font size asked for; later calls with another size
        // return the same value.
        return image != null ? cachedHeight : text == null ? 0 : cachedHeight == -1
                ? (cachedHeight = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize).getHeight()) : cachedHeight;
    }

    /*
     * Obtain the width of this cell's content. Images have exactly the cached width
     */
    int getWidth(int fontSize)
    {
        return image != null ? cachedWidth : text == null ? 0
                : cachedWidth == -1 ? (cachedWidth = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize).stringWidth(text))
                        : cachedWidth;
    }
}
