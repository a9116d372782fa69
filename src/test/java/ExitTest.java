import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Keluar ends the MIDlet, so it runs in a test JVM of its own.
 */
public class ExitTest {

	@Test
	public void keluarEndsTheMidlet() throws Exception {
		final KisahTeladanMIDlet midlet = Phone.midlet();
		midlet.mainMenu.setSelectedIndex(3, true);
		Phone.command(List.SELECT_COMMAND);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// A null MIDlet context means the emulator has destroyed the MIDlet, so choosing
				// Keluar ended it.
				return MIDletBridge.getMIDletContext(midlet) == null;
			}
		});
	}
}
