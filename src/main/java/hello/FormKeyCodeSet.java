/*
 * Shows nineteen key bindings as an editable list whose entries are the text "name code", and
 * keeps the parsed codes in tab_code so other code can look one up by index through button(). On
 * construction, load_set fills the list from the KeyCodeList record store, or from the defaults in
 * str_list when nothing usable is stored. Edit and clear change only the list text, and SetDefault
 * rewrites both the list and the store. Ok parses the list back into tab_code and saves it, while
 * Exit reloads the stored set; both return to the host list through the MIDlet's show(null).
 */
package hello;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//-- list of the keys

public class FormKeyCodeSet extends List implements CommandListener {
  /**
   * Index constants into str_list and tab_code, in the same order: bt_left 0 is "left -3" and
   * bt_pound 18 is "# 35".
   */
  public static final int bt_left=0;
  public static final int bt_top=1;
  public static final int bt_right=2;
  public static final int bt_bottom=3;
  public static final int bt_centre=4;
  public static final int bt_zoom=5;
  public static final int bt_menu=6;
  public static final int bt_0=7;
  public static final int bt_1=8;
  public static final int bt_2=9;
  public static final int bt_3=10;
  public static final int bt_4=11;
  public static final int bt_5=12;
  public static final int bt_6=13;
  public static final int bt_7=14;
  public static final int bt_8=15;
  public static final int bt_9=16;
  public static final int bt_star=17;
  public static final int bt_pound=18;


  private Command exitCommand;
  private Command okCommand;
  private Command editcode;
  private Command setdefault;
  private Command cleankey;
  private HelloMIDlet hmp;
  private final String KeyCodeListRecordName = "KeyCodeList";
  /**
   * Default entries: the text before the first space is the name, and the text after it is parsed
   * as the integer code.
   */
  private final String str_list[] =
  {"left -3","top -1","right -4","bottom -2","centre -5","zoom -6","menu -7","0 48","1 49","2 50","3 51","4 52","5 53","6 54","7 55","8 56","9 57","* 42","# 35"};
  /**
   * Parsed codes read by button(). Only load_set and Ok reassign this, so list edits take effect
   * after Ok.
   */
  private int [] tab_code;

  /**
   * A negative index or one past the table returns 0 instead of throwing.
   */
  public int button(int c) {
    if (c<tab_code.length && c>=0)
      return tab_code[c];
    return 0;
  }

  FormKeyCodeSet(String title,HelloMIDlet h) {
    super(title,List.IMPLICIT);
    hmp=h;
    try {
      exitCommand = new Command("Exit", Command.EXIT, 0);
      okCommand = new Command("Ok", Command.OK, 0);
      editcode = new Command("EditCode", Command.BACK, 0);
      setdefault = new Command("SetDefault", Command.BACK, 0);
      cleankey = new Command("CleanCodeKey", Command.BACK, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    setSelectCommand(okCommand);
    addCommand(exitCommand);
    addCommand(editcode);
    addCommand(setdefault);
    addCommand(cleankey);
    setCommandListener(this);
    load_set();
  }

  public void commandAction(Command c, Displayable s) {
    if (c == exitCommand) {
      // Rebuilds the list from the stored set, which drops entries changed since the last save.
      load_set();
      hmp.show(null);
    }
    if (c == okCommand) {
      tab_code=get_code();
      write_set(tab_code);
      hmp.show(null);
    }
    if (c == editcode) {
      // The callback runs later, so it reads the selection at that moment and rewrites that entry
      // as its name, a space and the received code.
      FormKeyCode.IGetCode(hmp, this,
      new FormKeyCode.IGetCode() {
        public void actionGetCode(int result) {
          set( getSelectedIndex(), get_name_record( getString( getSelectedIndex() ) ) + " " + Integer.toString(result), null );
        }
      },
      "Press",get_name_record( getString( getSelectedIndex() ) ) );
    }
    if (c == setdefault)
      set_default();
    if (c == cleankey)
      set( getSelectedIndex(), get_name_record( getString( getSelectedIndex() ) ) + " " + Integer.toString(0), null );
  }

  private void set_default() {
    deleteAll();
    for (int i=0;i<str_list.length;i++)
      insert(i,str_list[i],null);
    // Saves the defaults at once, but tab_code keeps its old values until the next load_set or Ok.
    write_set( get_code() );
  }

  /**
   * Pairs each code with the name at the same index of str_list, so c must not be longer than
   * str_list.
   */
  private void set_code(int[] c) {
    deleteAll();
    for (int i=0;i<c.length;i++)
      insert(i,get_name_record( str_list[i] ) + " " + Integer.toString(c[i]),null);
  }

  private int[] get_code() {
    int[] c = new int[size()];
    for (int i=0;i<size();i++)
      c[i]=get_code_record(getString(i));
    return c;
  }

  private void load_set() {
    int[] c=read_set();
    // A missing or unreadable store gives null here and falls back to set_default, which also
    // writes the defaults back.
    if (c==null)
      set_default();
    else if (c.length!=str_list.length)
      set_default();
    else
      set_code(c);
    tab_code = get_code();
  }

  private void write_set(int[] c) {
    // The whole store is deleted first, so the new record is the only one and gets record ID 1,
    // the ID that read_set fetches.
    delete_set();
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream( os );
    try {
      for (int i=0;i<c.length;i++)
        dos.writeInt(c[i]);
      dos.flush();
    } catch (IOException e) {
      System.out.println(e.getMessage());
    }
    RecordStore  recordStore=null;
    try {
      recordStore=RecordStore.openRecordStore(KeyCodeListRecordName, true);
      recordStore.addRecord( os.toByteArray(), 0, os.toByteArray().length );
    } catch (RecordStoreException e) {
      System.out.println(e.getMessage());
    }
    try { if (recordStore!=null) recordStore.closeRecordStore(); } catch (RecordStoreException e) {}
  }

  private int[] read_set() {
    byte data[]=null;
    int[] c=null;
    RecordStore  recordStore=null;
    try {
      recordStore=RecordStore.openRecordStore(KeyCodeListRecordName, false);
      data = recordStore.getRecord(1);
    } catch (RecordStoreException e) {
      System.out.println(e.getMessage());
      data = null;
    }
    try { if (recordStore!=null) recordStore.closeRecordStore(); } catch (RecordStoreException e) {}
    if (data!=null) {
      ByteArrayInputStream  is = new ByteArrayInputStream( data );
      DataInputStream dis = new DataInputStream( is );
      c = new int[str_list.length];
      try {
        // Reads one int per entry. If the record is shorter, the exception ends the loop and the
        // remaining codes stay 0.
        for (int i=0;i<c.length;i++)
          c[i] = dis.readInt();
      } catch (IOException e) {
        System.out.println(e.getMessage());
      }
    }
    return c;
  }

  public void delete_set() {
    try {
      RecordStore.deleteRecordStore(KeyCodeListRecordName);
    } catch (RecordStoreException e) {
      System.out.println(e.getMessage());
    }
  }

  private String get_name_record(String x) {
    String t=x;
    t.trim();
    // Example: "left -3" gives "left" here and -3 from get_code_record.
    int i=t.indexOf(' ');
    return t.substring(0,i);
  }

  private int get_code_record(String x) {
    String t=x;
    t.trim();
    int i=t.indexOf(' ');
    return Integer.parseInt( t.substring(i+1) );
  }

}
