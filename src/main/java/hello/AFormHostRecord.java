/*
 * Form for editing the four fields of an AHostRecord. set_field loads a record and a mode. Ok
 * writes the field texts back into that same record object and checks the name; on success it
 * returns to the main screen and hands record and mode to edit_host_record. Exit returns without
 * saving.
 */
package hello;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public
class AFormHostRecord
    extends Form
    implements CommandListener
{

    private
    TextField
    f_RecordName = new TextField("RecordName","",32,TextField.ANY);
    private
    TextField
    f_PHPServerURL = new TextField("PHPServerURL","",128,TextField.ANY);
    private
    TextField
    f_PHPServerRecord = new TextField("PHPServerRecord","",32,TextField.ANY);
    private
    TextField
    f_PasswordEndToEnd = new TextField("PasswordEndToEnd","",32,TextField.ANY);

    private Command exitCommand = new Command("Exit",Command.EXIT,0);
    private Command okCommand = new Command("Ok", Command.OK, 0);

    private
    HelloMIDlet
    hmp;

    private
    AHostRecord
    hostrecord;

    private
    int
    mode;

    AFormHostRecord(HelloMIDlet h) {
	super("New");
	hmp = h;
	// mode stays -1 until set_field supplies the caller's value.
	mode = -1;
	append(f_RecordName);
	append(f_PHPServerURL);
	append(f_PHPServerRecord);
	append(f_PasswordEndToEnd);
	addCommand(exitCommand);
	addCommand(okCommand); 
	setCommandListener(this);
    }

    public
    void
    set_field(String title,AHostRecord hr,int m) {
	setTitle(title);
	hostrecord = hr;
	mode = m;
	mysetString(f_RecordName,hr.RecordName);
	mysetString(f_PHPServerURL,hr.PHPServerURL);
	mysetString(f_PHPServerRecord,hr.PHPServerRecord);
	mysetString(f_PasswordEndToEnd,hr.PasswordEndToEnd);
    }

    public
    void
    commandAction(Command c, Displayable s) {
	if (c == exitCommand) {
	    hmp.show(null);
	}

	if (c == okCommand)	{
	    // The record is updated in place before validation, so a rejected name still leaves the
	    // edited values in the caller's object.
	    hostrecord.RecordName = f_RecordName.getString();
	    hostrecord.PHPServerURL = f_PHPServerURL.getString();
	    hostrecord.PHPServerRecord = f_PHPServerRecord.getString();
	    hostrecord.PasswordEndToEnd = f_PasswordEndToEnd.getString();
	    if (test_RecordName(hostrecord.RecordName)) {
		hmp.show(null);
		hmp.edit_host_record(hostrecord,mode);
	    }else{
		hmp.MessageError("Error RecordName","Error RecordName");
	    }
	}
    }

    protected
    boolean
    test_RecordName(String rn) {
	// Rejects an empty name and the names reserved by FormThreeLineEdit, apassword and
	// HelloMIDlet's host list, since a host record is stored under its own name and would
	// otherwise share their store.
	if (rn.length() == 0) return false;
	if (rn.equals(FormThreeLineEdit.RecordNameThreeLineEdit)) return false;
	if (rn.equals(hmp.apassword.get_RecordName())) return false;
	if (rn.equals(HelloMIDlet.HostListRecordName)) return false;
	return true;
    }

    private
    void
    mysetString(TextField t,String s) {
	// setString throws IllegalArgumentException when text exceeds the field's maximum size, so
	// longer values are cut to fit.
	if (s.length() > t.getMaxSize())
	    t.setString(s.substring(0,t.getMaxSize()));
	else	
	    t.setString(s);
    }
}
