/*
 * Checks, below the user interface, the stores the host list rests on: a host record written under
 * a key, the password block, and the key-code record. Each test first starts the MIDlet, as the
 * other tests do.
 */
package hello;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** What the host list rests on: record encryption, the password block, the key-code record. */
public class RecordRulesTest {
  HelloMIDlet midlet;

  @Before
  public void start() throws Exception {
    midlet = Phone.start();
  }

  @Test
  public void hostRecordIsStoredEncryptedAndReadsBackOnlyUnderItsKey() throws Exception {
    byte[] key = {1, 2, 3, 4, 5, 6, 7, 8};
    AHostRecord.write_record(new AHostRecord("box", "http://box.example", "rec_1", "e2e"), key);
    RecordStore rs = RecordStore.openRecordStore("box", false);
    // The host's data sits in record 2 of a store named after the host; its text must not show the
    // URL in plain form.
    String stored = new String(rs.getRecord(2));
    rs.closeRecordStore();
    assertFalse(stored.contains("box.example"));
    AHostRecord r = AHostRecord.read_record("box", key);
    assertEquals("http://box.example", r.PHPServerURL);
    assertEquals("rec_1", r.PHPServerRecord);
    assertEquals("e2e", r.PasswordEndToEnd);
    // A different, shorter key reads back without error but gives another URL.
    assertNotEquals("http://box.example", AHostRecord.read_record("box", new byte[] {8, 7, 6, 5}).PHPServerURL);
  }

  @Test
  public void passwordBlockAcceptsOnlyItsPasswordAndKeepsTheKeyOnAMiss() {
    APassword p = new APassword("pwtest", 16);
    // A new password block accepts the empty password.
    assertTrue(p.TestPassword(""));
    assertTrue(p.SetNewPassword("secret", ""));
    // SetNewPassword takes the new password, then the old one, and refuses when the old one is
    // wrong.
    assertFalse(p.SetNewPassword("other", "wrong"));
    assertTrue(p.TestPassword("secret"));
    byte[] key = p.get_new_key().clone();
    assertFalse(p.TestPassword("secreT"));
    assertFalse(p.TestPassword(""));
    // A failed test leaves the derived key as it was.
    assertArrayEquals(key, p.get_new_key());
    // A second instance on the same store sees the saved password.
    assertTrue(new APassword("pwtest", 16).TestPassword("secret"));
  }

  @Test
  public void keyCodeRecordMissingGivesSavedDefaultsAndShortGivesZeros() throws Exception {
    RecordStore.deleteRecordStore("KeyCodeList");
    assertEquals(-7, new FormKeyCodeSet("KeyCodeSet", midlet).button(FormKeyCodeSet.bt_menu));
    RecordStore rs = RecordStore.openRecordStore("KeyCodeList", false);
    // Four bytes for each of the 19 buttons.
    assertEquals(19 * 4, rs.getRecord(1).length);
    // These four bytes hold only the first button's code, read as 7; every later button, and an
    // index past the last, reads 0.
    rs.setRecord(1, new byte[] {0, 0, 0, 7}, 0, 4);
    rs.closeRecordStore();
    FormKeyCodeSet set = new FormKeyCodeSet("KeyCodeSet", midlet);
    assertEquals(7, set.button(FormKeyCodeSet.bt_left));
    assertEquals(0, set.button(FormKeyCodeSet.bt_menu));
    assertEquals(0, set.button(19));
  }
}
