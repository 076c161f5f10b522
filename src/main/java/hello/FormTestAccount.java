/*
 * Shows one read-only field. Test runs AMobHTTP.test_account with the mode given at construction
 * and reports 0 as success, -1 as a connection error, and any other value as a format error that
 * includes the number.
 */
package hello;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class FormTestAccount extends Form implements CommandListener {

  private TextField test_result;
  private Command exitCommand;
  private Command okCommand;
  private HelloMIDlet hmp;
  private int mode;

  FormTestAccount(String title,HelloMIDlet h,int m) {
    super(title);
    test_result=new TextField( "test result", "", 128, TextField.UNEDITABLE );
    hmp = h;
    mode = m;
    append(test_result);
    try {
      exitCommand = new Command("Exit", Command.EXIT, 0);
      okCommand = new Command("Test", Command.OK, 0);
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
      // HelloMIDlet passes mode 1 for TestAccount and 0 for TestServerPHP.
      int r=AMobHTTP.test_account(mode);
      if (r==0)
        test_result.setString("Ok!");
      else if (r==-1)
        test_result.setString("Error connect");
      else
        test_result.setString("Error format "+Integer.toString(r) );
    }
  }
}
