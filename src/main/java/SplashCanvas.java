/*
 * Shows a centred 128-by-128 logo on white while a background thread repaints it about every 20
 * ms. Each paint adds the time since the last frame to a running total. Past 500 ms the
 * application's screens are built once, and past 3000 ms, or on a key or pointer press after
 * loading, the loop stops. When the loop ends the thread reference is cleared and the main menu is
 * shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {

	private KisahTeladanMIDlet midlet;

	private Image logo = null;

	private Thread anim;
	private final byte frameDelay = 50;

	/** The time when the last frame was rendered */
	private long lastFrameTime;

	/** The number of milliseconds between frames */
	private long frameTime;

	/** Milliseconds elapsed since the animation started */
	private long elapsedTotal;

	private boolean loaded;
	private boolean stopped;

	public SplashCanvas(KisahTeladanMIDlet midlet) {
		this.midlet = midlet;
		loaded = false;
		stopped = false;
		elapsedTotal = 0;
		anim = null;
		logo = KisahTeladanMIDlet.loadImage("app_logo");
	}

	/**
	 * Start the animation
	 */
	public synchronized void startAnimation() {
		// A second call while the thread is running does nothing.
		if (anim == null) {
			elapsedTotal = 0;
			loaded = false;
			stopped = false;
			anim = new Thread(this);
			anim.start();
		}
	}

	/**
	 * Stop the Animation
	 */
	public synchronized void stopAnimation() {
		anim = null;
	}

	protected void paint(Graphics g) {
		drawSplash(g);
	}

	/**
	 * Because run calls serviceRepaints after each repaint, the loading step happens while the
	 * logo is on screen. The else-if means the frame that triggers loading does not also check the
	 * 3000 ms limit.
	 */
	private void drawSplash(Graphics g) {
		elapsedTotal += frameTime;
		if (elapsedTotal > 500 && !loaded) {
			midlet.initScreens();
			loaded = true;
		} else if (elapsedTotal > 3000) {
			skipSplash();
		}
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		KisahTeladanMIDlet.drawClippedImage(this, g,
											(getWidth() - 128) / 2,
											(getHeight() - 128) / 2,
											128, 128, logo,
											0, 0);
	}

	/**
	 * The main animation loop.
	 */
	public void run() {
		try {
			long waitTime = 20; // how long to wait between frames
			lastFrameTime = System.currentTimeMillis();
			// A zero frameTime means no time has passed, so the loop retries at once without
			// painting.
			while (!stopped) {
				long now = System.currentTimeMillis();
				frameTime = now - lastFrameTime;
				if (frameTime == 0) {
					continue;
				}
				lastFrameTime = now;
				repaint(0, 0, getWidth(), getHeight());
				serviceRepaints();
				// Waits out the rest of the 20 ms, so a 5 ms frame waits 15 ms; slower frames only
				// yield.
				if (frameTime < waitTime) {
					synchronized (this) {
						this.wait(waitTime - frameTime);
					}
				} else {
					if (anim != null) {
						Thread.yield();
					}
				}
			}
		} catch (InterruptedException e) {
		}
		// Reached when stopped is set or the wait is interrupted; the main menu is then shown.
		stopAnimation();
		finishSplash();
	}

	/**
	 * Process a key press
	 */
	protected void keyPressed(int key) {
		skipSplash();
	}

	/**
	 * Process a pointer press
	 */
	protected void pointerPressed(int x, int y) {
		skipSplash();
	}

	/**
	 * Input before loading is ignored, so a key press cannot end the splash before initScreens has
	 * built the screens.
	 */
	private void skipSplash() {
		if (loaded) {
			stopped = true;
		}
	}

	private void finishSplash() {
		midlet.showMainMenu();
	}
}
