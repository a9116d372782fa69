import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator, headless, and drives it as
 * the host does.
 */
public class Phone {

	public interface Condition {
		boolean holds();
	}

	private static KisahTeladanMIDlet midlet;

	/** Starts the MIDlet on first use and waits until the splash has handed over to the main menu. */
	public static synchronized KisahTeladanMIDlet midlet() throws Exception {
		// The MIDlet starts once per JVM; every later call returns the same instance, so tests
		// share its state.
		if (midlet == null) {
			// With the system class loader, the emulator and the tests see one KisahTeladanMIDlet
			// class, so the cast below can succeed.
			Headless.main(new String[] {"--usesystemclassloader", "KisahTeladanMIDlet"});
			midlet = (KisahTeladanMIDlet) MIDletBridge.getCurrentMIDlet();
			waitFor(new Condition() {
				public boolean holds() {
					// mainMenu stays null until the MIDlet builds it, so it is checked before the
					// comparison.
					return midlet.mainMenu != null && current() == midlet.mainMenu;
				}
			});
		}
		return midlet;
	}

	/** Polls until the condition holds, failing after five seconds. */
	public static void waitFor(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// With 20 ms between polls, five seconds gives roughly 250 checks.
			Thread.sleep(20);
		}
	}

	public static void waitForScreen(final Displayable screen) throws InterruptedException {
		waitFor(new Condition() {
			public boolean holds() {
				return current() == screen;
			}
		});
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	public static void command(Command cmd) {
		// Delivers the command as coming from the current screen, as the host does for a soft key.
		display().commandAction(cmd, current());
	}

	/** The command with this label on the screen, or null. */
	public static Command findCommand(Displayable screen, String label) {
		try {
			// getCommands is reached by reflection and made accessible before it is called.
			Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
			getCommands.setAccessible(true);
			Vector commands = (Vector) getCommands.invoke(screen);
			for (int i = 0; i < commands.size(); i++) {
				Command cmd = (Command) commands.elementAt(i);
				if (cmd.getLabel().equals(label)) {
					return cmd;
				}
			}
			return null;
		} catch (Exception e) {
			// Reflection failures become unchecked, so callers need not declare them.
			throw new RuntimeException(e);
		}
	}

	/** Fires the command with this label on the current screen, as its soft key does. */
	public static void press(String label) {
		Command cmd = findCommand(current(), label);
		if (cmd == null) {
			throw new AssertionError("no command " + label + " on " + current());
		}
		command(cmd);
	}

	public static void key(int code) {
		display().keyPressed(code);
	}
}
