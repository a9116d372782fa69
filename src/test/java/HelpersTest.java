/*
 * Checks the MIDlet's resource reading, image loading and right-aligned text drawing, and the
 * TextForm screen, on the single MIDlet that Phone starts in this JVM. Each test takes that shared
 * MIDlet in start, so the current screen may be whatever an earlier test left.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

/**
 * The MIDlet's resource and drawing helpers, and TextForm.
 */
public class HelpersTest {

	private KisahTeladanMIDlet midlet;

	@Before
	public void start() throws Exception {
		midlet = Phone.midlet();
	}

	@Test
	public void readLinesSplitsAPlainResource() {
		Vector lines = new Vector();
		// The stale entry shows that readLines empties the vector first: the size check below
		// finds only the two lines from the resource.
		lines.addElement("lama");
		midlet.readLines("lines.txt", lines, '\n');
		assertEquals(2, lines.size());
		assertEquals("satu", lines.elementAt(0));
		assertEquals("dua", lines.elementAt(1));
	}

	private static int openFiles() {
		// Counts this process's open file descriptors by listing the procfs directory, so the
		// check depends on a system that provides /proc.
		return new File("/proc/self/fd").list().length;
	}

	@Test
	public void resourceStreamsAreClosed() {
		Vector lines = new Vector();
		int open = openFiles();
		for (int i = 0; i < 20; i++) {
			midlet.readLines("lines.txt", lines, '\n');
		}
		// With 20 calls, a stream left open each time would add about 20 descriptors; the margin
		// of 10 allows for unrelated ones and still catches such a leak.
		assertTrue("readLines", openFiles() < open + 10);
		for (int i = 0; i < 20; i++) {
			midlet.loadStory("titles.dat", lines, 10);
		}
		assertTrue("loadStory", openFiles() < open + 10);
	}

	@Test
	public void loadImagesStopsAtTheFirstMissingImage() {
		// Four slots are asked for and the array keeps that length; the two slots after the first
		// absent image stay null.
		Image[] images = KisahTeladanMIDlet.loadImages("tile", 4);
		assertEquals(4, images[0].getWidth());
		assertEquals(6, images[1].getWidth());
		assertNull(images[2]);
		assertNull(images[3]);
	}

	@Test
	public void drawTextRightEndsAtX() {
		Image image = Image.createImage(120, 30);
		Graphics g = image.getGraphics();
		Font font = Font.getDefaultFont();
		// A new mutable MIDP image starts white, so any pixel that is not white afterwards is ink
		// from the text anchored at x 80.
		KisahTeladanMIDlet.drawTextRight(g, "WWW", font, 80, 0, 0, 0, 0);
		int[] row = new int[120];
		int first = -1, last = -1;
		for (int y = 0; y < 30; y++) {
			image.getRGB(row, 0, 120, 0, y, 120, 1);
			for (int x = 0; x < 120; x++) {
				// Masks off alpha so only the colour decides whether a pixel is ink.
				if ((row[x] & 0x00FFFFFF) != 0x00FFFFFF) {
					first = first == -1 || x < first ? x : first;
					last = x > last ? x : last;
				}
			}
		}
		// The ink must start no further left than one text width before 80 and end between 71 and
		// 79, just short of the anchor.
		assertTrue("drawn from " + first, first >= 80 - font.stringWidth("WWW"));
		assertTrue("drawn to " + last, last < 80 && last > 70);
	}

	@Test
	public void textFormShowsTextAndTutupReturns() throws Exception {
		TextForm form = new TextForm(midlet, midlet.mainMenu);
		// Content is set twice so the single item checked below shows the second call replaced the
		// first instead of adding to it.
		form.setContent("Lama", "teks lama");
		form.setContent("Judul", "Isi teks");
		midlet.showScreen(form);
		Phone.waitForScreen(form);
		assertEquals("Judul", form.getTitle());
		assertEquals(1, form.size());
		assertEquals("Isi teks", ((StringItem) form.get(0)).getText());
		Phone.press("Tutup");
		Phone.waitForScreen(midlet.mainMenu);
	}
}
