/*
 * Password prompt: mode 0 only checks the entered password, while any other mode also sets the new
 * one and re-keys stored data from the old key to the new. Failed attempts are counted and lead
 * either to exit or, if "delete" is typed, to a confirmed wipe back to default settings.
 */
package hello;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public
class AFormPasswd
    extends Form
    implements CommandListener
{

    private
    TextField
    pfield = new TextField("Passwd","",16,TextField.PASSWORD);

    private
    TextField
    nfield = new TextField("New Passwd","",16,TextField.PASSWORD);

    private
    TextField
    hpage = new TextField("Home Page",FormAbout.site,128,TextField.UNEDITABLE);

    private Command exitCommand;
    private Command okCommand;
    private HelloMIDlet hmp;
    private int mode;
    private int cnt_error = 0;

    AFormPasswd(String title, HelloMIDlet h, int m) {
	super(title);
	hmp = h;
	// The password holder is cleared each time the form is built, before any check.
	hmp.apassword.clr();
	mode = m;
	append(pfield);
	if (m != 0)
	    append(nfield);
	append(hpage);

	try {
	    exitCommand = new Command("Exit",Command.EXIT,0);
	    okCommand = new Command("Ok", Command.OK, 0);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	addCommand(exitCommand);
	addCommand(okCommand); 
	setCommandListener(this);
    }

    public
    void
    commandAction(Command c, Displayable s) {
	if (c == exitCommand) {
	    hmp.aexit();
	}
	if (c == okCommand) {
	    if (hmp.apassword.TestPassword(pfield.getString())) {
		cnt_error = 0;
		if (mode != 0) {
		    hmp.apassword.SetPassword(nfield.getString());
		    hmp.SetNewPassword(hmp.apassword.get_new_key(),
				       hmp.apassword.get_old_key());
		}
		hmp.show(null);
	    } else {
		// cnt_error holds the failures before this one, so the sixth consecutive failure exits,
		// and from the fourth on typing "delete" offers the wipe.
		if (cnt_error >= 5) hmp.aexit();
		if ((cnt_error >= 3) && (pfield.getString().equalsIgnoreCase("delete"))) {
			AFormConfirm.Confirm(hmp, this, new AFormConfirm.AConfirm() {
				public
				void 
				actionConfirm(boolean result) {
				    if (result) {
					hmp.apassword.SetPassword("");
					hmp.SetNewPassword(hmp.apassword.get_new_key(),
							   hmp.apassword.get_old_key());
					hmp.delete_settings();
					hmp.default_settings();
					hmp.show(null);
				    }
				}
			    },
				"Delete Settings", "Delete Settings?");		    
		} else {
		    Alert alert = new Alert("Passwd", "Password Error", null, AlertType.ERROR);
		    // With no next screen given, the alert returns to the current screen, this form, after
		    // its 2000 ms timeout.
		    alert.setTimeout(2000);
		    Display.getDisplay(hmp).setCurrent(alert);
		}
		// Both fields are cleared after any failure so the next attempt starts empty.
		pfield.setString("");
		nfield.setString("");
		cnt_error++;
	    }
	}
    }
}
