/*
 * Shows a yes/no alert over a MIDlet and reports the answer: Confirm builds and shows one, and
 * when either command fires, commandAction restores the screen passed in and calls the AConfirm
 * callback with the result.
 */
package hello;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public
class AFormConfirm
    implements CommandListener
{

    private Alert yesNoAlert;
 
    private boolean status;

    private
    AConfirm
    confirm;

    private
    MIDlet
    midlet;

    private
    Displayable
    display;

    public
    static
    void
    Confirm(MIDlet mid, Displayable disp,AConfirm conf, String title, String text) {
	AFormConfirm prompt =
	    new AFormConfirm(mid, disp, conf, title, text);
	prompt.show();
    }

    public
    AFormConfirm(MIDlet mid, Displayable disp,AConfirm conf, String title, String text) {
	confirm = conf;
	midlet = mid;
	display = disp;
	yesNoAlert =
	    new Alert(title, text, null, AlertType.CONFIRMATION);
    
	yesNoAlert.addCommand
	    (new Command("No", Command.BACK, 1));
	yesNoAlert.addCommand
	    (new Command("Yes", Command.OK, 1));

	yesNoAlert.setCommandListener(this);
	status = false;
    }

    public
    void
    show() {
	Display.getDisplay(midlet).setCurrent(yesNoAlert);
    }

    public
    Displayable
    getDisplayable() {
        return yesNoAlert;
    }

    public
    boolean
    getStatus() {
	return status;
    }
 
    public void commandAction(Command c, Displayable d) {
        // Only the Yes command, of type OK, counts as true; No arrives as BACK.
        status = c.getCommandType() == Command.OK;
	// The earlier screen is restored before the callback runs, so any screen the callback sets
	// stays current.
	Display.getDisplay(midlet).setCurrent(display);
	confirm.actionConfirm(status);
    }

    public
    interface 
    AConfirm {
	abstract void actionConfirm(boolean status);
    }

}
