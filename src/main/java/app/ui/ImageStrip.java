package app.ui;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class is used to manage collections of images such as icons or animation frames.
 */
public class ImageStrip {
    private Vector images;
    private int tileWidth, tileHeight;

    public Image getImage(int i)
    {
        return (Image)images.elementAt(i);
    }

    public void setImage(Image img, int ix)
    {
        // Stores an immutable copy made from img; the index must already exist, because
        // setElementAt does not grow the vector.
        images.setElementAt(Image.createImage(img), ix);
    }

    /**
     * Number of images
     * @return Number of images, or 0 for none loaded
     */
    public int size()
    {
        return images.size();
    }

    /**
     * Width of the final image
     * @return the final width
     */
    public int getTileWidth()  { return tileWidth; }

    /**
     * Height of the final image
     * @return the final height
     */
    public int getTileHeight() { return tileHeight; }

    public ImageStrip()
    {
        images = new Vector();
        tileHeight = tileWidth = 0;
    }

    /**
     * Flush all images from memory
     */
    public void clear()
    {
        images.removeAllElements();
    }

    /**
     * Create a set of tiles from a larger image, row by row
     * @param fileName	Name of the file that contains all tiles
     * @param newTileWidth	Width of each tile in the file, -1 for the height of the file
     * @param newTileHeight Height of each tile in the file, -1 for the height of the file
     * @param margin Not used
     */
    public void loadTiles(String fileName, int newTileWidth, int newTileHeight, int margin) throws IOException
    {
        // The file name is resolved by Image.createImage; a missing resource throws IOException.
        Image bigImage = Image.createImage(fileName);

        int wi,hi, w = bigImage.getWidth(), h = bigImage.getHeight();
        // A width of -1 takes the file's height, giving square tiles on a horizontal strip; a
        // 16x64 file makes 16x16 tiles.
        if (newTileWidth == -1) newTileWidth = h;
        if (newTileHeight == -1) newTileHeight = h;

        tileWidth = newTileWidth;
        tileHeight = newTileHeight;

        // Tiles are cut row by row, left to right, so index 0 is the top-left tile. A width or
        // height that is not a multiple of the tile size gives partly empty tiles at the edges.
        for (hi = 0; hi < h; hi += newTileHeight)
            for (wi = 0; wi < w; wi += newTileWidth) {
                Image cur = Image.createImage(newTileWidth, newTileHeight); // Create a tile
                Graphics g = cur.getGraphics(); // First cut out the part of the original that contains the tile
                // Drawing the large image shifted by the tile's offset leaves exactly that tile
                // inside the small mutable image.
                g.drawImage(bigImage,  -wi, -hi, Graphics.TOP|Graphics.LEFT);

                // Converts the mutable tile into an immutable image.
                Image img = Image.createImage(cur); // Second, write out a new image and we are done

                images.addElement(img);
            }
    }

    /**
     * Load an animation sequence
     * @param base Base name of all images that make the sequence
     * @param ext Extention of all images
     * @param lo Lowest suffix that is used in their names
     * @param hi Hightest suffix that is used in their names
     */
    public void loadSequence(String base, String ext, int lo, int hi) throws IOException
    {
        Image anim = null;
        // Both ends are included: lo=1, hi=3 loads base1.ext, base2.ext and base3.ext. If lo is
        // greater than hi, nothing is loaded and the tile size is reset to 0.
        for (int i=lo; i<=hi; i++)
        {
            anim = Image.createImage(base + Integer.toString(i) + "." + ext);
            images.addElement(anim);
        }

        // Last image decides draw size
        if (anim != null) {
            tileHeight = anim.getHeight();
            tileWidth = anim.getWidth();
        }
        else
            tileHeight = tileWidth = 0;
    }
}
