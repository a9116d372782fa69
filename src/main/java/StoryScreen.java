/*
 * Shows either a waiting message or a story's title and text in a wrapped text view. state records
 * which back command is attached: Cancel while loading and Close while viewing, and showLoading
 * and showStory swap them so only one is present. Both commands return to returnScreen, which
 * openStory points at the story list. showLoading is called before the loader thread starts, and
 * showStory is called from that thread once the first page is decoded.
 */
import app.ui.ListCanvas;
import app.ui.TreeListener;
import app.ui.WrappedTextView;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

public class StoryScreen extends WrappedTextView implements TreeListener,
														  CommandListener {

	private Command closeCommand = new Command("Tutup", Command.BACK, 1);
	private Command cancelCommand = new Command("Batal", Command.BACK, 1);
	private KisahTeladanMIDlet midlet;
	public Displayable returnScreen;

	/**
	 * Next row to write; reset to zero whenever the view is cleared.
	 */
	private int lineIndex = 0;
	private final static char STATE_LOADING = 1;
	private final static char STATE_VIEWING = 2;
	private char state = 0;

	/**
	 * Starts in the loading state with only Cancel attached, matching state.
	 */
	StoryScreen(KisahTeladanMIDlet midlet, Displayable returnScreen) {
		super(null);
		setMode(MODE_SELECT);
		setFontSize(Font.SIZE_SMALL);
		setListener(this);
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		setCommandListener(this);
		state = STATE_LOADING;
		addCommand(cancelCommand);
	}

	public void onItemActivated(ListCanvas list) {
	}

	public void onItemChanged(ListCanvas list) {
	}

	public void onItemSelected(ListCanvas list, int command) {
	}

	/**
	 * The command swap runs only when coming from viewing, so repeated calls do not add Cancel
	 * twice.
	 */
	public void showLoading() {
		clear();
		lineIndex = 0;
		if (state == STATE_VIEWING) {
			removeCommand(closeCommand);
			state = STATE_LOADING;
			addCommand(cancelCommand);
		}
		suspend();
		int row = getItemCount();
		addWrapped("Tunggu sebentar...", 0x000000FF, 0, lineIndex);
		newRow(lineIndex);
		setTopIndex(row);
		resume();
		lineIndex++;
	}

	public void showStory(String title, String story) {
		clear();
		lineIndex = 0;
		appendStory("Judul: ", title);
		appendStory("Isi: ", story);
		removeCommand(cancelCommand);
		state = STATE_VIEWING;
		addCommand(closeCommand);
	}

	/**
	 * Writes a label row and a text row, advancing lineIndex by two, then calls newRow at the new
	 * index and scrolls back to the top.
	 */
	void appendStory(String label, String text) {
		suspend();
		addWrapped(label, 0x00FF0080, 1, lineIndex);
		newRow(lineIndex);
		lineIndex++;
		addWrapped(text, 0x000000FF, 0, lineIndex);
		newRow(lineIndex);
		lineIndex++;
		newRow(lineIndex);
		setTopIndex(0);
		resume();
	}


/*
 * Event Handing
 */
	public void commandAction(Command cmd, Displayable disp) {
		// Close and Cancel both return to the same screen.
		if (cmd == closeCommand) {
			midlet.showScreen(returnScreen);
		} else if (cmd == cancelCommand) {
			midlet.showScreen(returnScreen);
		}
	}
}
