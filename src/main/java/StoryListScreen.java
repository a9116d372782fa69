/*
 * Lists the story titles decoded at startup and opens the chosen story. Selecting an entry saves
 * its index through the settings store before the story opens, so populate can reselect it next
 * time. The Menu command goes back to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class StoryListScreen extends List implements CommandListener {

	private Command menuCommand = new Command("Menu", Command.BACK, 0);
	private KisahTeladanMIDlet midlet;
	private Displayable previous;
	public Image icon;

	public StoryListScreen(KisahTeladanMIDlet midlet, Displayable previous) {
		super("Daftar Kisah", List.IMPLICIT);
		for (int i = 0; i < size(); i++) {
			delete(i);
		}
		icon = KisahTeladanMIDlet.loadImage("file");
		this.midlet = midlet;
		this.previous = previous;
		setCommandListener(this);
		addCommand(menuCommand);
	}

	/**
	 * Titles are added only on the first call; later calls just restore the saved selection.
	 */
	public void populate() {
		if (size() <= 0) {
			for (int i = 0; i < midlet.titles.size(); i++) {
				String title = (String) midlet.titles.elementAt(i);
				append(title, icon);
			}
		}
// activate last selected item
		setSelectedIndex(midlet.settings.selectedIndex, true);
	}

	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == List.SELECT_COMMAND) {
			int index = this.getSelectedIndex();
			if (index >= 0 && index < this.size()) {
				// The index is saved before the story opens, so it survives a restart.
				midlet.settings.selectedIndex = index;
				midlet.settings.save();
				String title = this.getString(index);
				midlet.openStory(title, index, this);
			}
		} else if (cmd == menuCommand) {
			midlet.showMainMenu();
		}
	}
}
