/*
 * A form showing one titled block of text, with a Close command that returns to the previous
 * screen; setContent replaces whatever the form held before.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class TextForm extends Form implements CommandListener {

	private Command closeCommand = new Command("Tutup", Command.BACK, 0);
	private KisahTeladanMIDlet midlet;
	public Displayable previous;

	TextForm(KisahTeladanMIDlet midlet, Displayable previous) {
		super("");
		this.midlet = midlet;
		this.previous = previous;
		setCommandListener(this);
		addCommand(closeCommand);
	}

	public void setContent(String title, String text) {
		// Deletes from the last item down so that each index stays valid while the form shrinks.
		for (int i = size() - 1; i >= 0; i--) {
			delete(i);
		}
		setTitle(title);
		append(text);
	}

	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == closeCommand) {
			midlet.showScreen(previous);
		}
	}
}
