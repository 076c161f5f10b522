/*
 * Drives the client's host list as a user would, through Phone's helpers, and checks what each
 * screen and each stored record shows afterwards. Every test begins from a fresh start of the
 * MIDlet in @Before, so the list opens on its four sample hosts. Each step waits for the screen or
 * command it expects before acting, which is what screen, hosts and choose do. Password tests set
 * a password, then call restart so that startApp shows the password form instead of the list.
 */
package hello;

import static hello.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host list and its commands, each run from the MIDlet's start. */
public class HostListTest {
  /**
   * Already in sorted order, because names() sorts before it returns, so the list's own order does
   * not matter.
   */
  static final String[] SAMPLES = {"PChome", "PCwork", "localhost", "other"};
  HelloMIDlet midlet;

  @Before
  public void start() throws Exception {
    midlet = Phone.start();
  }

  @Test
  public void startShowsSamplesThenPasswordFormAndExitEnds() throws Exception {
    assertArrayEquals(SAMPLES, names());
    // Once a password is set, the next startApp asks for it; with none, the list opens directly.
    changePassword("", "pw");
    restart();
    screen("Enter passwd");
    choose("Exit");
    // Exit has ended the MIDlet once the bridge no longer reports this instance as the current
    // one.
    waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
  }

  @Test
  public void unlockRefusesWrongPasswordAndOpensWithRightOne() throws Exception {
    newHost("box", "http://box.example", "rec_1", "e2e");
    changePassword("", "pw");
    restart();
    screen("Enter passwd");
    type("nope");
    choose("Ok");
    // A wrong password shows an alert, then the same form again for another try.
    screen("alert Password Error");
    screen("Enter passwd");
    type("pw");
    choose("Ok");
    onHost("box", "EditHost");
    screen("Edit");
    // Reading the fields back shows that the host record decrypts under the key the right password
    // gives.
    assertArrayEquals(new String[] {"box", "http://box.example", "rec_1", "e2e"}, fields(4));
  }

  @Test
  public void deleteAfterThreeWrongTriesResetsEverything() throws Exception {
    newHost("box", "http://box.example", "", "");
    changePassword("", "pw");
    restart();
    // Three misses each bring the error alert; only after them does typing "delete" ask to reset.
    for (int i = 0; i < 3; i++) {
      screen("Enter passwd");
      type("x");
      choose("Ok");
      screen("alert Password Error");
    }
    screen("Enter passwd");
    type("delete");
    choose("Ok");
    screen("alert Delete Settings?");
    choose("Yes");
    // The reset brings back the samples and an empty password.
    assertArrayEquals(SAMPLES, names());
    assertTrue(midlet.apassword.TestPassword(""));
  }

  @Test
  public void changePasswordKeepsHostsAndLines() {
    newHost("box", "http://box.example", "rec_1", "e2e");
    choose("ThreeLineEdit");
    screen("ThreeLineEdit");
    type("one", "two", "three");
    choose("Ok");
    // The first change starts from no password, the second from the one just set; each returns to
    // the host list before the next.
    changePassword("", "first");
    changePassword("first", "second");
    assertFalse(midlet.apassword.TestPassword("first"));
    assertTrue(midlet.apassword.TestPassword("second"));
    onHost("box", "EditHost");
    screen("Edit");
    // Host and three-line records still read back after two password changes.
    assertArrayEquals(new String[] {"box", "http://box.example", "rec_1", "e2e"}, fields(4));
    choose("Exit");
    choose("ThreeLineEdit");
    screen("ThreeLineEdit");
    assertArrayEquals(new String[] {"one", "two", "three"}, fields(3));
  }

  @Test
  public void newHostIsListedWithItsFields() {
    newHost("box", "http://box.example", "rec_1", "e2e");
    // Four samples plus the new host.
    assertEquals(5, names().length);
    onHost("box", "EditHost");
    screen("Edit");
    assertArrayEquals(new String[] {"box", "http://box.example", "rec_1", "e2e"}, fields(4));
  }

  @Test
  public void newHostRefusesListedAndEmptyNames() {
    // PCwork is a sample name, so the entry is refused with an alert and the sample keeps its own
    // URL.
    newHost("PCwork", "http://other.example");
    screen("alert record exist");
    assertArrayEquals(SAMPLES, names());
    onHost("PCwork", "EditHost");
    screen("Edit");
    assertEquals("http://hostone.example", fields(2)[1]);
    choose("Exit");
    // An empty name gets its own error alert.
    newHost("");
    screen("alert Error RecordName");
  }

  @Test
  public void editHostReplacesUnderSameNameAndAddsUnderNew() {
    onHost("PCwork", "EditHost");
    screen("Edit");
    type("PCwork", "http://new.example");
    choose("Ok");
    onHost("PCwork", "EditHost");
    screen("Edit");
    assertEquals("http://new.example", fields(2)[1]);
    // Only the name field changes; a new name saves a copy, and the old host stays listed.
    type("PCwork2");
    choose("Ok");
    assertArrayEquals(new String[] {"PChome", "PCwork", "PCwork2", "localhost", "other"}, names());
    onHost("PCwork2", "EditHost");
    screen("Edit");
    assertEquals("http://new.example", fields(2)[1]);
  }

  @Test
  public void deleteHostAsksFirst() {
    onHost("other", "DeleteHost");
    screen("alert Delete Host: other ?");
    // No leaves all four hosts in place.
    choose("No");
    assertEquals(4, names().length);
    onHost("other", "DeleteHost");
    screen("alert Delete Host: other ?");
    choose("Yes");
    assertArrayEquals(new String[] {"PChome", "PCwork", "localhost"}, names());
    // A read of the deleted name yields a record with an empty name.
    assertEquals("", AHostRecord.read_record("other", midlet.apassword.get_new_key()).RecordName);
  }

  @Test
  public void hostCommandsOnAnEmptyListDoNothing() {
    for (String n : SAMPLES) {
      onHost(n, "DeleteHost");
      screen("alert Delete Host: " + n + " ?");
      choose("Yes");
    }
    // With no host to select, each command must leave the host list showing and still empty, which
    // hosts() waits for.
    for (String c : new String[] {"EditHost", "DeleteHost", "TestAccount", "TestServerPHP"}) {
      choose(c);
      assertEquals(0, hosts().size());
    }
  }

  @Test
  public void threeLinesAreSavedAndShownAgain() {
    choose("ThreeLineEdit");
    screen("ThreeLineEdit");
    type("one", "two", "three");
    choose("Ok");
    choose("ThreeLineEdit");
    screen("ThreeLineEdit");
    assertArrayEquals(new String[] {"one", "two", "three"}, fields(3));
  }

  @Test
  public void keyCodeSetTakesAKeySavesAndRestoresDefaults() {
    choose("KeyCodeSet");
    List rows = (List) screen("KeyCodeSet");
    // One row for each of the 19 button settings.
    assertEquals(19, rows.size());
    rows.setSelectedIndex(FormKeyCodeSet.bt_zoom, true);
    choose("EditCode");
    waitFor("Press", () -> current() instanceof FormKeyCode);
    // Key 99, pressed while FormKeyCode waits, is taken as the new code and returns to the list,
    // whose row shows it.
    key(99);
    screen("KeyCodeSet");
    assertEquals("zoom 99", rows.getString(FormKeyCodeSet.bt_zoom));
    key(-5); // Ok is the list's select command
    hosts();
    // A fresh FormKeyCodeSet reads the stored codes, so 99 here proves that Ok saved it.
    assertEquals(99, new FormKeyCodeSet("KeyCodeSet", midlet).button(FormKeyCodeSet.bt_zoom));
    choose("KeyCodeSet");
    screen("KeyCodeSet");
    choose("SetDefault");
    // Both the row and the stored code return to the default, which is -6 for zoom.
    assertEquals("zoom -6", rows.getString(FormKeyCodeSet.bt_zoom));
    assertEquals(-6, new FormKeyCodeSet("KeyCodeSet", midlet).button(FormKeyCodeSet.bt_zoom));
  }

  @Test
  public void aboutShowsVersionAndReturns() {
    choose("About");
    screen("About");
    // The version is the third field of the About form.
    assertEquals("1.04", fields(3)[2]);
    choose("Ok");
    hosts();
  }
}
