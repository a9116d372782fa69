/*
 * Shows the top-level menu as an implicit list and dispatches the chosen entry to the application
 * by its label text: story list, help, about or exit. populate fills the four entries only when
 * the list is empty and reuses the story list's icon, so the story list screen must exist before
 * it is called.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {

	private Displayable previous;
	private KisahTeladanMIDlet midlet;

	private String items[] = {"Daftar Kisah", "Bantuan", "Tentang", "Keluar"};
	private Image helpIcon = null, aboutIcon = null, quitIcon = null;

	public MainMenu(KisahTeladanMIDlet midlet, Displayable previous) {
		super("Menu Utama", List.IMPLICIT);
		for (int i = 0; i < size(); i++) {
			delete(i);
		}
		helpIcon = KisahTeladanMIDlet.loadImage("help");
		aboutIcon = KisahTeladanMIDlet.loadImage("about");
		quitIcon = KisahTeladanMIDlet.loadImage("quit");

		this.midlet = midlet;
		this.previous = previous;
		setCommandListener(this);
	}

	public void populate() {
		if (size() <= 0) {
			append(items[0], midlet.storyList.icon);
			append(items[1], helpIcon);
			append(items[2], aboutIcon);
			append(items[3], quitIcon);
		}
	}

	public void commandAction(Command cmd, Displayable disp) {
		// In an implicit list, choosing an entry arrives as SELECT_COMMAND.
		if (cmd == List.SELECT_COMMAND) {
			int index = this.getSelectedIndex();
			if (index >= 0 && index < this.size()) {
				String text = this.getString(index);
				runItem(text);
			}
		}
	}

	/**
	 * Matches the selected label against items, where compareTo returning 0 means the strings are
	 * equal. Text that matches no entry does nothing.
	 */
	void runItem(String text) {
		if (text.compareTo(items[0]) == 0) {
			midlet.showStoryList();
		} else if (text.compareTo(items[1]) == 0) {
			midlet.showHelp();
		} else if (text.compareTo(items[2]) == 0) {
			midlet.showAbout();
		} else if (text.compareTo(items[3]) == 0) {
			midlet.exitApp();
		}
	}
}
