/*
 * Runs the application around a List of host names, which every other screen returns to through
 * show(null). Host names are stored one per record in the HostList record store. Each host's
 * details are kept by AHostRecord under its name, with a key from apassword. List operations
 * therefore change both stores and then rebuild the list with load_list_host. Connect loads the
 * selected host into the static work_record and runs a MIDPCanvas on its own thread; the other
 * commands open forms for editing, testing, passwords, key bindings and the about text.
 */
package hello;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HelloMIDlet extends MIDlet implements CommandListener {
    /**
     * Store holding one record per host: the raw bytes of its name, which is also the name its
     * AHostRecord details are filed under.
     */
    public static String HostListRecordName = "HostList";
    private Command exitCommand; // The exit command
    private Command okCommand; // The ok command
    private Command NewHostCommand;
    private Command EditHostCommand;
    private Command DeleteHostCommand;
    private Command ChangePasswdCommand;
    private Command ThreeLineEditCommand;
    private Command TestAccountCommand;
    private Command TestServerPHPCommand;
    private Command AboutCommand;
    private Command KeyCodeSetCommand;
    private MIDPCanvas mid=null; 
    /**
     * Set from the selected host just before the canvas or a test form is opened.
     */
    public static AHostRecord work_record = null;
    private AFormPasswd afpasswd;
    private AFormHostRecord afhostrecord;
    private List list;
    /**
     * get_new_key() supplies the key for every AHostRecord read and write in this class.
     */
    public APassword apassword=new APassword("apassword",64);
    protected FormThreeLineEdit form_three_line;
    protected FormTestAccount form_test_account;
    protected FormAbout form_about;
    /**
     * Built with the MIDlet, so its bindings are loaded once and the same list is shown each time.
     */
    protected FormKeyCodeSet keycodeset=new FormKeyCodeSet("KeyCodeSet",this);

    /** 
     * The HelloMIDlet constructor. 
     */
    public HelloMIDlet() {
      exitCommand = new Command("Exit", Command.EXIT, 0);
      okCommand = new Command("Connect", Command.OK, 0);
      NewHostCommand = new Command("NewHost", Command.BACK, 0);
      EditHostCommand = new Command("EditHost", Command.BACK, 0);
      DeleteHostCommand = new Command("DeleteHost", Command.BACK, 0);
      ChangePasswdCommand = new Command("ChangePassword", Command.BACK, 0);
      ThreeLineEditCommand = new Command("ThreeLineEdit", Command.BACK, 0);
      TestAccountCommand = new Command("TestAccount", Command.BACK, 0);
      TestServerPHPCommand = new Command("TestServerPHP", Command.BACK, 0);
      AboutCommand = new Command("About", Command.BACK, 0);
      KeyCodeSetCommand = new Command("KeyCodeSet", Command.BACK, 0);
    }
 
    /** 
     * Starts the midlet. This will be called after
     * returning from pauseApp() also.
     */ 
    public void startApp(){
      // This runs again after a pause, so the forms and the list are rebuilt and reloaded from the
      // store each time.
      afpasswd = new AFormPasswd("Enter passwd",this,0);
      afhostrecord = new AFormHostRecord(this);
      list = new List("List Host",List.IMPLICIT);
      list.setSelectCommand(okCommand);
      list.addCommand(exitCommand);
      list.addCommand(ThreeLineEditCommand);
      list.addCommand(NewHostCommand);
      list.addCommand(EditHostCommand);
      list.addCommand(DeleteHostCommand);
      list.addCommand(ChangePasswdCommand);
      list.addCommand(TestAccountCommand);
      list.addCommand(TestServerPHPCommand);
      list.addCommand(AboutCommand);
      list.addCommand(KeyCodeSetCommand);
      list.setCommandListener(this);
      load_list_host();
      // Unless TestPassword("") returns true, the password form comes up before the host list.
      if (apassword.TestPassword("")!=true) show(afpasswd); 
      else show(null);
      // An empty host store is seeded with four sample hosts. add_list reloads the list after each
      // one.
      if (list.size()==0) default_settings();
    }
    /** 
     * Called when the MIDlet is paused.
     */
    public void pauseApp(){
    }
    /**
     * Called before the MIDlet is terminated. 
     */
    public void destroyApp(boolean unconditional){
    }

    public void commandAction(Command c, Displayable s) {
      if (c == exitCommand) {
        destroyApp(false);
        notifyDestroyed();
      }
      // getSelectedIndex is -1 on an empty list, so every host command that checks it does nothing
      // until a host exists.
      if (c == okCommand && list.getSelectedIndex()>=0) {
         // The details are looked up by the name text shown in the list.
         work_record=AHostRecord.read_record(list.getString(list.getSelectedIndex()),apassword.get_new_key());
         System.out.print("start_work ");
         work_record.SystemPrint();
         start_work();
      }
      if (c == TestAccountCommand && list.getSelectedIndex()>=0) {
         work_record=AHostRecord.read_record(list.getString(list.getSelectedIndex()),apassword.get_new_key());
         System.out.print("TestAccountCommand ");
         work_record.SystemPrint();
         form_test_account = new FormTestAccount("Test Account "+work_record.RecordName,this,1);
         show(form_test_account);
      }
      if (c == TestServerPHPCommand && list.getSelectedIndex()>=0) {
         work_record=AHostRecord.read_record(list.getString(list.getSelectedIndex()),apassword.get_new_key());
         System.out.print("TestServerPHPCommand ");
         work_record.SystemPrint();
         form_test_account = new FormTestAccount("Test ServerPHP "+work_record.RecordName,this,0);
         show(form_test_account);
      }
      if (c == NewHostCommand) {
        afhostrecord.set_field("New",new AHostRecord(),-1);
        show(afhostrecord);
      }
      if (c == EditHostCommand && list.getSelectedIndex()>=0) {
        // set_field gets -1 for a new host and the selected position plus one for an edit.
        // edit_host_record only checks whether that value is negative.
        afhostrecord.set_field("Edit",AHostRecord.read_record(list.getString(list.getSelectedIndex()),apassword.get_new_key()),list.getSelectedIndex()+1);
        show(afhostrecord);
      }
      if (c == DeleteHostCommand && list.getSelectedIndex()>=0) {
        
        // The callback reads the selection again when the answer arrives, and it deletes only on a
        // true result.
        AFormConfirm.Confirm(this,list,new AFormConfirm.AConfirm() {
          public void actionConfirm(boolean result) {
            if (result) {
              System.out.println("Delete Host: "+ list.getString(list.getSelectedIndex()) );
              delete_list(list.getString(list.getSelectedIndex()) );
            }
          }
        },"Delete Host","Delete Host: "+list.getString(list.getSelectedIndex()) + " ?" );
      }
      if (c == ChangePasswdCommand) {
        // Mode 1 here, against 0 at startup, marks a password change rather than the first entry.
        afpasswd = new AFormPasswd("Enter passwd",this,1);
        show(afpasswd);
      }
      if (c == ThreeLineEditCommand) {
        form_three_line = new FormThreeLineEdit("ThreeLineEdit",this);
        show(form_three_line);
      }
      if (c == AboutCommand) {
        form_about = new FormAbout("About",this);
        show(form_about);
      }
      if (c == KeyCodeSetCommand) {
        show(keycodeset);
      }
    }
   
    public void aexit() {
      destroyApp(false);
      notifyDestroyed();
    }


    /**
     * Each connect builds a new canvas. Running it on its own thread lets this command callback
     * return while the canvas's run loop goes on.
     */
    public void start_work() {
      mid=new MIDPCanvas(this);
      show(mid);
      Thread moveThread = new Thread(mid);
      moveThread.start();
    }
 
    public void stop_work() {
    }

    /**
     * Removes every host's details and the name list, then the ThreeLineEdit record.
     */
    public void delete_settings() {
      delete_all_list();
      AHostRecord.delete_record(FormThreeLineEdit.RecordNameThreeLineEdit);
    }

    public void default_settings() {
      add_list(new AHostRecord("localhost","http://localhost","00000000_0",""));
      add_list(new AHostRecord("PCwork","http://hostone.example","",""));
      add_list(new AHostRecord("PChome","http://hostone.example","",""));
      add_list(new AHostRecord("other","http://hosttwo.example","",""));
    }
    
    /**
     * The enumeration has no filter or comparator, so list order follows the enumeration. The loop
     * calls nextRecordId once per record counted by getNumRecords.
     */
    public void load_list_host() {
      list.deleteAll();
      try {
        RecordStore recordStore=RecordStore.openRecordStore(HostListRecordName, true);
        RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
        for(int i = 1; i <= recordStore.getNumRecords(); i++) {
          list.insert(i-1,new String( recordStore.getRecord( re.nextRecordId() ) ),null );
        }
        re.destroy();
        recordStore.closeRecordStore();
      } catch (RecordStoreException e) {
        System.out.println(e.getMessage());
      }
    }

    /**
     * A null argument means the host list.
     */
    public void show(Displayable nextDisplayable) {
        if (nextDisplayable!=null)
          Display.getDisplay(this).setCurrent(nextDisplayable);
        else
          Display.getDisplay(this).setCurrent(list);
    }

    /**
     * A new host is rejected if its name already exists. An edit that keeps the selected name
     * rewrites the details in place. An edit with a different name is added as a new host when
     * that name is free, and the old entry stays in the list.
     */
    public void edit_host_record(AHostRecord hr,int m) {
      if (m<0) { //new record
        if (test_list(hr.RecordName)==true) {
          MessageError("list host","record exist");
        } else
        add_list(hr);
      } else { //edit record
        if ( list.getString(list.getSelectedIndex()).equals(hr.RecordName) ) {
          AHostRecord.write_record(hr,apassword.get_new_key());
        } else {
          if (test_list(hr.RecordName)==true) {
            MessageError("list host","record exist");
          } else
          add_list(hr);
        }
      }
    }

    /**
     * The name record is written before the details. An exception from either step skips the rest,
     * but the list is reloaded in every case.
     */
    public void add_list(AHostRecord hr) {
      RecordStore recordStore=null;
      try {
        recordStore=RecordStore.openRecordStore(HostListRecordName, true);
        byte[] name = hr.RecordName.getBytes();
        recordStore.addRecord( name, 0, name.length );
        AHostRecord.write_record(hr,apassword.get_new_key());
      } catch (RecordStoreException e) {
        System.out.println(e.getMessage());
      }
      try { if (recordStore!=null) recordStore.closeRecordStore(); } catch (RecordStoreException e) {}
      load_list_host();
    }


    /**
     * Removes only the first record whose name matches, together with that host's details, then
     * stops scanning.
     */
    public void delete_list(String s) {
      try {
        RecordStore recordStore=RecordStore.openRecordStore(HostListRecordName, true);
        RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
        for(int i = 1; i <= recordStore.getNumRecords(); i++) {
          int ind=re.nextRecordId();
          if (s.equals( new String( recordStore.getRecord( ind ) ) )) {
            recordStore.deleteRecord(ind);
            AHostRecord.delete_record(s);
            break;
          }
        }
        re.destroy();
        recordStore.closeRecordStore();
      } catch (RecordStoreException e) {
        System.out.println(e.getMessage());
      }
      load_list_host();
    }

    /**
     * Deletes each host's details by the names in the store, then passes the store's own name to
     * AHostRecord.delete_record and reloads the list.
     */
    public void delete_all_list() {
      try {
        RecordStore recordStore=RecordStore.openRecordStore(HostListRecordName, true);
        RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
        for(int i = 1; i <= recordStore.getNumRecords(); i++) {
          int ind=re.nextRecordId();
          AHostRecord.delete_record( new String( recordStore.getRecord( ind ) ) );
        }
        re.destroy();
        recordStore.closeRecordStore();
      } catch (RecordStoreException e) {
        System.out.println(e.getMessage());
      }
      AHostRecord.delete_record(HostListRecordName);
      load_list_host();
    }

    /**
     * Scans every name without stopping early. The result stays false if the store cannot be
     * opened.
     */
    public boolean test_list(String t) {
      boolean ret = false;
      try {
        RecordStore recordStore=RecordStore.openRecordStore(HostListRecordName, true);
        RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
        for(int i = 1; i <= recordStore.getNumRecords(); i++) {
          if (t.equals( new String( recordStore.getRecord( re.nextRecordId() ) ) ))
            ret = true;
        }
        re.destroy();
        recordStore.closeRecordStore();
      } catch (RecordStoreException e) {
        System.out.println(e.getMessage());
      }
      return ret;
    }

    /**
     * Re-keys each host's details and the ThreeLineEdit record from the old key opass to the new
     * key npass through AHostRecord.rewrite_record.
     */
    public void SetNewPassword(byte[] npass,byte[] opass) {
      try {
        RecordStore recordStore=RecordStore.openRecordStore(HostListRecordName, true);
        RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
        for(int i = 1; i <= recordStore.getNumRecords(); i++) {
          int ind=re.nextRecordId();
          String name=new String( recordStore.getRecord( ind ) );
          AHostRecord.rewrite_record(name,npass,opass);
        }
        re.destroy();
        recordStore.closeRecordStore();
      } catch (RecordStoreException e) {
        System.out.println(e.getMessage());
      }
      AHostRecord.rewrite_record(FormThreeLineEdit.RecordNameThreeLineEdit,npass,opass);
    }

    /**
     * The alert closes after two seconds and returns to the screen that was showing, since show
     * sets it as the current displayable.
     */
    public void MessageError(String t,String m) {
      Alert alert=new Alert(t,m,null,AlertType.ERROR);
      alert.setTimeout(2000);
      show(alert);
    }

}
