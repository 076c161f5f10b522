/*
 * Shows a read-only about form with system, program, version and home-page fields and Exit and Ok
 * commands. The form is its own command listener, and both commands hand control back through
 * hmp.show(null).
 */
package hello;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class FormAbout
   extends Form implements CommandListener {
	public static String site="http://homepage.example";

	/**
	 * UNEDITABLE fields show their values without letting the user change them; each takes up to
	 * 128 characters.
	 */
	private TextField nsystem = new TextField("System",   "ServerSR",    128, TextField.UNEDITABLE);
	private TextField nprogram = new TextField("Program", "JMClientSR", 128, TextField.UNEDITABLE);
	private TextField nversion = new TextField("Version", "1.04",  128, TextField.UNEDITABLE);
	private TextField hpage = new TextField("Home Page",  site, 128, TextField.UNEDITABLE);
	private Command exitCommand, okCommand;
	private HelloMIDlet hmp;

	FormAbout(String title, HelloMIDlet h) {
		super(title);
		hmp = h;

		this.append(nsystem);
		this.append(nprogram);
		this.append(nversion);
		this.append(hpage);

		try {
			exitCommand = new Command("Exit",
					Command.EXIT, 0);
			okCommand = new Command("Ok",
					Command.OK, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		addCommand(exitCommand);
		addCommand(okCommand);
		setCommandListener(this);

	}

	public void commandAction(Command c, Displayable s) {
		if (c == exitCommand) {
			hmp.show(null);
		}
		if (c == okCommand) {
			hmp.show(null);
		}
	}
}
