/*
 * Uses TreeView, WrappedTextView and ImageStrip as a caller would, on the display of the MIDlet
 * that Phone starts. The tree test shows its screen and presses keys, the text tests count rows or
 * paint into off-screen images and compare pixels, and the strip test loads tiles from resources.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import app.ui.ImageStrip;
import app.ui.ItemComparator;
import app.ui.ListItem;
import app.ui.NodeListener;
import app.ui.TreeNode;
import app.ui.TreeView;
import app.ui.WrappedTextView;

/**
 * app.ui as a caller uses it, on the phone that the MIDlet runs on.
 */
public class UiLibraryTest {

	private KisahTeladanMIDlet midlet;

	@Before
	public void start() throws Exception {
		midlet = Phone.midlet();
	}

	private static String name(TreeNode node) {
		// Every node in these tests holds a String as its data.
		return (String) node.getData();
	}

	@Test
	public void treeViewExpandsCollapsesSortsMovesAndRemoves() throws Exception {
		final Vector activated = new Vector();
		final TreeView tree = new TreeView("Pohon", true);
		// The listener records each activated node and fills its row with the node's name and an
		// image index of -1.
		tree.setListener(new NodeListener() {
			public void onNodeActivated(TreeNode node) {
				activated.addElement(node);
			}

			public void fillItem(TreeNode node, ListItem item) {
				item.text = name(node);
				item.imageIndex = -1;
			}
		});
		// A null parent adds the node at the top level, under the root.
		TreeNode fruit = tree.addChild(null, "buah");
		TreeNode mango = tree.addChild(fruit, "mangga");
		TreeNode apple = tree.addChild(fruit, "apel");
		TreeNode rice = tree.addChild(null, "beras");
		tree.addChild(null, "air");
		tree.addChild(null, "cabai");

		// Selecting a nested node expands its parent, which the next check confirms.
		tree.setSelectedNode(apple);
		assertTrue(fruit.isExpanded());
		assertSame(apple, tree.getSelectedNode());

		tree.setSelectedNode(fruit);
		midlet.showScreen(tree);
		Phone.waitForScreen(tree);
		// FIRE on the expanded node both calls the listener and collapses the node.
		Phone.key(tree.getKeyCode(Canvas.FIRE));
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return activated.size() == 1;
			}
		});
		assertSame(fruit, activated.elementAt(0));
		assertFalse(fruit.isExpanded());

		// Sorting moves the nodes, but the selection stays on the same node and not on the same
		// position.
		tree.sortChildren(null, new ItemComparator() {
			public int compare(TreeNode lhs, TreeNode rhs) {
				return name(lhs).compareTo(name(rhs));
			}
		});
		String[] sorted = {"air", "beras", "buah", "cabai"};
		for (int i = 0; i < sorted.length; i++) {
			assertEquals(sorted[i], name(tree.getRoot().getChild(i)));
		}
		assertSame(fruit, tree.getSelectedNode());

		// Moving rice under fruit leaves three top-level nodes, and rice is added after mango and
		// apple as the third child.
		assertTrue(tree.moveNode(rice, fruit));
		assertEquals(3, tree.getRoot().getChildCount());
		assertSame(rice, fruit.getChild(2));

		assertTrue(tree.removeNode(mango));
		// The second removal returns false because the node is no longer in the tree.
		assertFalse(tree.removeNode(mango));
		assertEquals(2, fruit.getChildCount());
		assertSame(apple, fruit.getChild(0));
	}

	@Test
	public void wrappedTextViewWrapsLinesAndImages() {
		WrappedTextView view = new WrappedTextView("Teks");
		String line = "satu dua tiga empat lima enam tujuh delapan sembilan sepuluh sebelas dua belas";
		// Every row wrapped from this line carries key 7, so the last row still has key 7 and
		// getTextAt(0) gives back the whole line.
		view.addWrapped(line, 0, Font.STYLE_PLAIN, 7);
		int rows = view.getItemCount();
		assertTrue(rows > 1);
		view.setFocusIndex(rows - 1);
		assertEquals(7, view.getSelectedRowKey());
		assertEquals(line, view.getTextAt(0));

		// Two images of a third of the width fit on a row; the third starts a new row.
		WrappedTextView images = new WrappedTextView("Gambar");
		Image image = Image.createImage(4, 4);
		// One third of the width plus 1: two images take two thirds plus 2, and a third image
		// would pass the width. For a width of 240: 81 each, 162 for two, 243 for three.
		int third = images.getWidth() / 3 + 1;
		images.addImage(image, "a", third, 4, 0).addImage(image, "b", third, 4, 0);
		assertEquals(1, images.getItemCount());
		images.addImage(image, "c", third, 4, 0);
		assertEquals(2, images.getItemCount());

		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		String words = "aaa bbb ccc";
		// A width one pixel wider than the whole string fits it on one row; a width just over "aaa
		// bbb" pushes "ccc" to a second row.
		assertEquals(1, WrappedTextView.countRows(words, font.stringWidth(words) + 1,
				Font.SIZE_SMALL, Font.STYLE_PLAIN, 0));
		assertEquals(2, WrappedTextView.countRows(words, font.stringWidth("aaa bbb") + 1,
				Font.SIZE_SMALL, Font.STYLE_PLAIN, 0));
	}

	/** A view in cell mode, as the story screen uses it, that paints into an image. */
	static class CellView extends WrappedTextView {
		CellView() {
			// A null title and MODE_SELECT, as the story screen is set up.
			super(null);
			setMode(MODE_SELECT);
		}

		Image paintImage() {
			// Paints into an image of the view's size so pixels can be read without using the
			// display.
			Image image = Image.createImage(getWidth(), getHeight());
			paint(image.getGraphics());
			return image;
		}
	}

	@Test
	public void indentedTextIsTheSameTextFurtherRight() {
		CellView view = new CellView();
		view.addText("Dua", 0, -1);
		// The same text is added again, indented by 20 pixels, and both rows must be the same
		// height.
		view.addTextIndented("Dua", 0, -1, 20);
		int height = view.getItemHeight(0);
		assertEquals(height, view.getItemHeight(1));
		Image image = view.paintImage();
		int[] plain = new int[60], indented = new int[60];
		for (int y = 0; y < height; y++) {
			image.getRGB(plain, 0, 60, 0, y, 60, 1);
			// A 60-pixel strip of the first row from x 0 is compared with the second row from x
			// 20, so the indent may only shift the pixels and change nothing else; this needs the
			// view to be at least 80 pixels wide.
			image.getRGB(indented, 0, 60, 20, y + height, 60, 1);
			for (int x = 0; x < 60; x++) {
				assertEquals("x " + x + ", y " + y, plain[x], indented[x]);
			}
		}
	}

	@Test
	public void imageStripCutsTilesAndLoadsSequences() throws Exception {
		ImageStrip strip = new ImageStrip();
		// The strip image gives two tiles 16 pixels wide; the pixel at (8, 8) is red in the first
		// tile and blue in the second.
		strip.loadTiles("/strip.png", -1, -1, 0);
		assertEquals(2, strip.size());
		assertEquals(16, strip.getTileWidth());
		int[] pixel = new int[1];
		strip.getImage(0).getRGB(pixel, 0, 1, 8, 8, 1, 1);
		assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
		strip.getImage(1).getRGB(pixel, 0, 1, 8, 8, 1, 1);
		assertEquals(0x0000FF, pixel[0] & 0xFFFFFF);

		ImageStrip sequence = new ImageStrip();
		// Loads the numbered images 0 and 1 with that prefix and extension as two tiles, whose
		// size is 6 by 3.
		sequence.loadSequence("/tile_", "png", 0, 1);
		assertEquals(2, sequence.size());
		assertEquals(6, sequence.getTileWidth());
		assertEquals(3, sequence.getTileHeight());
	}
}
