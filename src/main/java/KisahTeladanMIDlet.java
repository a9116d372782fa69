/*
 * Runs the story-reader application. The constructor shows the splash canvas, which later calls
 * initScreens to decode the title list, open the settings record and build the list, menu and
 * story screens. Screens are switched through showScreen. openStory starts a background thread
 * whose run method decodes one LZW-packed story resource into pages and hands the first page to
 * the story screen. storyFile and storyTitle are written before that thread starts and are read by
 * it. Static helpers load PNG images and draw text or clipped images, and alerts stay up until the
 * user dismisses them.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class KisahTeladanMIDlet extends MIDlet implements Runnable {

	public SplashCanvas splashCanvas;
	public StoryListScreen storyList;
	public MainMenu mainMenu;
	public SettingsStore settings;
	public StoryScreen storyScreen;

	private Displayable savedScreen;
	private boolean screenSaved = false;

	private boolean started = false;

// the titles of each story
	public Vector titles;

// the pages of the story are placed here for processing 
	public Vector pages;

	private static String helpText = "Software ini berisi 101 kisah teladan yang sangat menarik untuk dibaca, terutama bagi anda yang beragama islam.\n\nKisah-kisah ini bersumber dari PC EBook 1001 Kisah Teladan by Dimas Arya (email: kisah@pustaka.example atau website http://pustaka.example/).\n\nSemoga kisah-kisah tersebut dapat menambah ilmu sekaligus meningkatkan keimanan dan ketaatan kita kepada Allah SWT dan rasulnya Muhammad SAW. Amin.\n\nBagi anda yang berminat secara sukarela mau menterjemahkan semua kisah-kisah ini kedalam bahasa Inggris untuk disebarkan secara gratis kepada saudara-saudara kita sesama muslim diluar Indonesia, silahkan email: penerjemah@mail.example";

	/**
	 * Only the splash exists at this point; the other screens are built later by initScreens, so
	 * nothing here may use them.
	 */
	public KisahTeladanMIDlet() {
	// Display the splash screen
		splashCanvas = new SplashCanvas(this);
		showScreen(splashCanvas);
	}

	/**
	 * Called from the splash paint path once more than 500 ms have passed. titles must be filled
	 * before the list screen is populated, and storyList must exist before MainMenu.populate reads
	 * its icon. Titles are separated by character code 10, a newline.
	 */
	public void initScreens() {
		pages = new Vector();
		titles = new Vector();
		loadStory("titles.dat", titles, 10);
		settings = new SettingsStore();
		storyList = new StoryListScreen(this, null);
		mainMenu = new MainMenu(this, null);
		storyScreen = new StoryScreen(this, storyList);
	}

	protected void startApp() throws MIDletStateChangeException {

		// After a pause, restores the screen that suspendScreen recorded.
		if (this.screenSaved) {
			showScreen(savedScreen);
		}

		// startApp runs again on every resume; the started flag keeps the splash thread from being
		// launched more than once.
		if (!started) {
			try {
				// Kick off the Splash Screen Animation
				splashCanvas.startAnimation();
				this.started = true;
			} catch (SecurityException e) {
				e.printStackTrace();
				System.out.println("Exception during startApp()");
				throw new MIDletStateChangeException("Failed to startup!");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Exception during startApp()");
				throw new MIDletStateChangeException("Failed to startup!");
			}
		}

	}

	public void showScreen(Displayable disp) {
		Display.getDisplay(this).setCurrent(disp);
	}

	public Displayable currentScreen() {
		return Display.getDisplay(this).getCurrent();
	}

	public void pauseApp() {
		suspendScreen();
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Records the current screen so the next startApp call can show it again.
	 */
	public void suspendScreen() {
		savedScreen = currentScreen();
		showScreen(null);
		screenSaved = true;
	}

	public void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void showHelp() {
		showAlert("Bantuan", AlertType.INFO, helpText);
	}

	public void showAbout() {
		showAlert("Tentang", AlertType.INFO,
				"101 Kisah Teladan\nVersi 1.1\nDiprogram Oleh Budi Santoso");
	}

	public void showMainMenu() {
		mainMenu.populate();
		showScreen(mainMenu);
	}

	public void showStoryList() {
		storyList.populate();
		showScreen(storyList);
	}

	private String storyTitle;
	private String storyFile;

	/**
	 * The loading text is displayed first, and the decode runs on a new thread. A null
	 * returnScreen keeps the earlier return target. The list position maps to a 1-based resource
	 * name: index 0 opens story1.dat and index 9 opens story10.dat.
	 */
	public void openStory(String title, int index, Displayable returnScreen) {
	// display the loading 
		storyScreen.showLoading();
		if (returnScreen != null) {
			storyScreen.returnScreen = returnScreen;
		}
		showScreen(storyScreen);
		this.storyTitle = title;
		storyFile = "story" + (index + 1) + ".dat";
		new Thread(this).start();
	}

	/**
	 * Pages in a story are separated by character code 124 ('|'), and only the first page is
	 * shown. Any failure is swallowed and leaves the loading text on screen, including an empty
	 * pages vector that makes elementAt(0) throw.
	 */
	public void run() {
	// load the story source text from a file
	// and display it
		try {
			loadStory(storyFile, pages, 124);
			String page1 = (String) pages.elementAt(0);
			storyScreen.showStory(storyTitle, page1);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads raw bytes one at a time, each cast to a char, and splits on delimiter. At each
	 * delimiter the last character of the gathered text is dropped, so "abc" followed by the
	 * delimiter adds "ab". An empty segment adds nothing, and text after the last delimiter is not
	 * added.
	 */
	public void readLines(String res, Vector out, int delimiter) {
		InputStream in = getClass().getResourceAsStream(res);
		try {
			// The vector is cleared first, so earlier contents are replaced rather than appended
			// to.
			out.removeAllElements();
			int c;
			String buffer = "";
			while ((c = in.read()) > -1) {
				if (c == delimiter) {
					if (buffer.length() > 0) {
						out.addElement(buffer.substring(0, buffer.length() - 1));
						buffer = "";
					}
				} else {
					buffer += (char) c;
				}
			}
		} catch (Exception e) {
			System.out.println("Cannot read file: " + e);
		}
		close(in);
	}

	/**
	 * Uses the same splitting rule as readLines, but the resource is LZW-compressed and is decoded
	 * by LzwDecoder, which clears out before filling it.
	 */
	public void loadStory(String res, Vector out, int delimiter) {
		InputStream in = getClass().getResourceAsStream(res);
		LzwDecoder decoder = new LzwDecoder();
		decoder.begin(in, out, delimiter);
		decoder.decode();
		close(in);
	}

	/**
	 * A missing resource gives no stream, and there is nothing to close.
	 */
	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Loads name_0.png through name_(count-1).png. The first failure stops the loop, leaving that
	 * slot and all later ones null while earlier images are kept.
	 */
	public static Image[] loadImages(String name, int count) {
		Image[] images = new Image[count];
		try {
			for (int i = 0; i < count; i++) {
				images[i] = Image.createImage("/" + name + "_" + i + ".png");
			}
		} catch (IOException e) {
			System.out.println("Image " + name + " could not be loaded.");
		}
		return images;
	}

	/**
	 * Returns null when the image cannot be loaded, so callers receive a null image rather than an
	 * exception.
	 */
	public static Image loadImage(String name) {
		Image image = null;
		try {
			image = Image.createImage("/" + name + ".png");
		} catch (IOException e) {
			System.out.println("Image " + name + " could not be loaded.");
		}
		return image;
	}

	public static void drawText(Graphics g, String text, Font font, int x,
								int y, int red, int green, int blue) {
		g.setFont(font);
		g.setColor(red, green, blue);
		g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * x is the right edge: the text width is subtracted so that the string ends at x.
	 */
	public static void drawTextRight(Graphics g, String text, Font font, int x,
									 int y, int red, int green, int blue) {
		x -= font.stringWidth(text);
		g.setFont(font);
		g.setColor(red, green, blue);
		g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Centres the text on (x, y) by subtracting half its width and half its height, each halved
	 * with a shift. A 60-pixel-wide, 14-pixel-high string at (100, 50) is drawn from (70, 43).
	 */
	public static void drawTextCenter(Graphics g, String text, Font font,
									  int x, int y, int red, int green, int blue) {
		int h, w;
		w = font.stringWidth(text) >> 1;
		h = font.getHeight() >> 1;
		x -= w;
		y -= h;
		g.setFont(font);
		g.setColor(red, green, blue);
		g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Shows a width-by-height window of img at (x, y), taken from the image starting at offset
	 * (dx, dy), by shifting the image up and left and clipping. The clip is then reset to the
	 * whole canvas so later drawing is not cut off.
	 */
	public static void drawClippedImage(Canvas c, Graphics g, int x, int y,
										int width, int height, Image img, int dx, int dy) {
		g.setClip(x, y, width, height);
		g.drawImage(img, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, c.getWidth(), c.getHeight());
	}

	/**
	 * Alert.FOREVER keeps the alert up until the user dismisses it.
	 */
	public void showAlert(String title, AlertType type, String message) {
		Alert alert = new Alert(title, message, null, type);
		alert.setTimeout(Alert.FOREVER);
		showScreen(alert);
	}

	public void showAlertWithListener(String title, AlertType type,
									  String message, CommandListener listener) {
		Alert alert = new Alert(title, message, null, type);
		alert.setTimeout(Alert.FOREVER);
		alert.setCommandListener(listener);
		showScreen(alert);
	}
}
