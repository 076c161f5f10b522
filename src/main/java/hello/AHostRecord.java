/*
 * A host entry of four strings, stored as its own record store named after RecordName. Record 1
 * holds the name as plain bytes; records 2 to 4 hold the URL, the server record and the end-to-end
 * password, each encrypted with acs_b under the caller's key using rounds 0, 1 and 2 and prefixed
 * with "-". read_record reverses this, write_record replaces the whole store, and rewrite_record
 * chains the two to move a store from one key to another.
 */
package hello;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public
class AHostRecord {
    public
    String
    RecordName = "";
    public
    String
    PHPServerURL = "";
    public
    String
    PHPServerRecord = "";
    public
    String
    PasswordEndToEnd = "";

    AHostRecord(String rn, String url, String pr, String ete) {
	RecordName = rn;
	PHPServerURL = url;
	PHPServerRecord = pr;
	PasswordEndToEnd = ete;
    }

    AHostRecord() {
	RecordName = "";
	PHPServerURL = "";
	PHPServerRecord = "";
	PasswordEndToEnd = "";
    }

  public
  void
  mycopy(AHostRecord x) {
    RecordName = x.RecordName;
    PHPServerURL = x.PHPServerURL;
    PHPServerRecord = x.PHPServerRecord;
    PasswordEndToEnd = x.PasswordEndToEnd;
  }

  public
  static
  AHostRecord
  read_record(String name,byte [] pass) {
    AHostRecord t = new AHostRecord();
    // An empty name yields an all-empty record; so does a missing store, because opening with
    // createIfNecessary false throws RecordStoreNotFoundException, which is caught below.
    if (name.length() == 0) return t;
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(name, false);
      t.RecordName = new String(recordStore.getRecord(1));
      // substring(1) drops the "-" that write_record puts before each encrypted field.
      t.PHPServerURL = (new String(recordStore.getRecord(2))).substring(1);
      t.PHPServerRecord = (new String(recordStore.getRecord(3))).substring(1);
      t.PasswordEndToEnd = (new String(recordStore.getRecord(4))).substring(1);
      t.PHPServerURL = ACrypto.acs_b(pass,t.PHPServerURL,0,false);
      t.PHPServerRecord = ACrypto.acs_b(pass,t.PHPServerRecord,1,false);
      t.PasswordEndToEnd = ACrypto.acs_b(pass,t.PasswordEndToEnd,2,false);
    } catch(RecordStoreException e) {
      System.out.println(e.getMessage());
      // A record read only in part comes back empty, never with fields left encrypted.
      t = new AHostRecord();
    }
    try { if (recordStore != null) recordStore.closeRecordStore(); } catch(RecordStoreException e) {}
    return t;
  }

  public
  static
  void
  write_record(AHostRecord r,byte [] pass) {
    if (r.RecordName.length() == 0) return;
    // Deleting first makes the new store start empty, so the four addRecord calls get record IDs 1
    // to 4, matching the IDs read_record reads.
    delete_record(r.RecordName);
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(r.RecordName, true);
      byte[] name = r.RecordName.getBytes();
      recordStore.addRecord(name, 0, name.length);
      String ss;
      ss = "-"+ACrypto.acs_b(pass,r.PHPServerURL,0,true);
      recordStore.addRecord(ss.getBytes(), 0, ss.length());
      ss = "-"+ACrypto.acs_b(pass,r.PHPServerRecord,1,true);
      recordStore.addRecord(ss.getBytes(), 0, ss.length());
      ss = "-"+ACrypto.acs_b(pass,r.PasswordEndToEnd,2,true);
      recordStore.addRecord(ss.getBytes(), 0, ss.length());
    } catch(RecordStoreException e) {
      System.out.println(e.getMessage());
    }
    try { if (recordStore != null) recordStore.closeRecordStore(); } catch(RecordStoreException e) {}
  }

  public
  static
  void
  rewrite_record(String name,byte [] npass, byte [] opass) {
    // Decrypts with the old key and writes back under the new one; if the read fails, the empty
    // record it returns makes write_record return without changing anything.
    write_record(read_record(name,opass),npass);
  }

  public
  static
  void
  delete_record(String name) {
    if (name.length() == 0) return;
    try {
      RecordStore.deleteRecordStore(name);
    } catch(RecordStoreException e) {
      System.out.println(e.getMessage());
    }
  }

  public
  void
  SystemPrint() {
    System.out.print("AHostRecord.SystemPrint(): ");
    System.out.print(RecordName);
    System.out.print(" ");
    System.out.print(PHPServerURL);
    System.out.print(" ");
    System.out.print(PHPServerRecord);
    System.out.print(" ");
    System.out.print(PasswordEndToEnd);
    System.out.println(";");
  }

}
