/*
 * Edits three free-text strings kept as one AHostRecord named "_record3", using its PHPServerURL,
 * PHPServerRecord and PasswordEndToEnd fields as slots 0, 1 and 2. The constructor fills the
 * fields from the stored record, read with the key from the MIDlet's APassword. Ok writes all
 * three back under the same name and key and returns to the host list; Exit returns without
 * saving. get_string lets other code read one slot by index with a key it supplies.
 */
package hello;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class FormThreeLineEdit extends Form implements CommandListener {
  /**
   * HelloMIDlet uses this same name to delete the record and to re-key it when the password
   * changes.
   */
  public static final String RecordNameThreeLineEdit = "_record3";

  private TextField pf1;
  private TextField pf2;
  private TextField pf3;
  private Command exitCommand;
  private Command okCommand;
  private HelloMIDlet hmp;

  FormThreeLineEdit(String title,HelloMIDlet h) {
    super(title);
    pf1=new TextField( "#2+1", "", 64, TextField.ANY );
    pf2=new TextField( "#2+2", "", 64, TextField.ANY );
    pf3=new TextField( "#2+3", "", 64, TextField.ANY );
    hmp = h;
    append(pf1);
    append(pf2);
    append(pf3);
    AHostRecord hr=AHostRecord.read_record(RecordNameThreeLineEdit,hmp.apassword.get_new_key());
    pf1.setString( hr.PHPServerURL );
    pf2.setString( hr.PHPServerRecord );
    pf3.setString( hr.PasswordEndToEnd );
    try {
      exitCommand = new Command("Exit", Command.EXIT, 0);
      okCommand = new Command("Ok", Command.OK, 0);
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
      AHostRecord hr=new AHostRecord();
      hr.RecordName = RecordNameThreeLineEdit;
      hr.PHPServerURL = pf1.getString(  );
      hr.PHPServerRecord = pf2.getString(  );
      hr.PasswordEndToEnd = pf3.getString(  );
      AHostRecord.write_record(hr,hmp.apassword.get_new_key());
      hmp.show(null);
    }
  }

  public static String get_string(int i,byte[] pass) {
    AHostRecord hr=AHostRecord.read_record(RecordNameThreeLineEdit,pass);
    if (i==0)
      return hr.PHPServerURL;
    if (i==1) 
      return hr.PHPServerRecord;
    if (i==2)
      return hr.PasswordEndToEnd;
    // Any index other than 0, 1 or 2 yields an empty string.
    return "";
  }

}
