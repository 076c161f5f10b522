/*
 * Launches the client in MicroEmulator's headless runner and plays a user on its screens. Tests
 * read what is shown through the display access and act by invoking commands and key events
 * directly on it. Each action that expects a screen or command first polls for it through waitFor,
 * because a screen may not be shown yet when the previous call returns. Tests can therefore chain
 * choose, screen and type without sleeps of their own.
 */
package hello;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Starts the client in its headless host, records in memory, and acts on its screens as a user. */
class Phone {
  static HelloMIDlet start() throws Exception {
    Headless.main(new String[] {"--appclassloader", "system", "hello.HelloMIDlet"});
    // Now and then the host drops the first screen shown while it starts; startApp shows it again.
    for (int i = 0; i < 100 && current() == null; i++) ATime.msleep(50);
    // After about five seconds of polling with no screen, startApp is called directly.
    if (current() == null) MIDletBridge.getMIDletAccess().startApp();
    waitFor("a first screen", () -> current() != null);
    return (HelloMIDlet) MIDletBridge.getCurrentMIDlet();
  }

  /** startApp again, as after a pause. */
  static void restart() throws Exception {
    MIDletBridge.getMIDletAccess().startApp();
  }

  static DisplayAccess da() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current() {
    return da().getCurrent();
  }

  /**
   * Polls up to 300 times, 50 ms apart, about 15 seconds in all, then fails naming the screen
   * shown at that moment, so a stuck test tells where it stopped.
   */
  static void waitFor(String what, BooleanSupplier c) {
    for (int i = 0; i < 300; i++) {
      if (c.getAsBoolean()) return;
      ATime.msleep(50);
    }
    fail("no " + what + "; the screen is " + title(current()));
  }

  static String title(Displayable d) {
    // An alert is named by its text behind "alert ", the form tests pass to screen(); null when
    // nothing is shown.
    return d == null ? null : d instanceof Alert ? "alert " + ((Alert) d).getString() : d.getTitle();
  }

  static Displayable screen(String t) {
    waitFor("screen " + t, () -> t.equals(title(current())));
    return current();
  }

  /**
   * Looks up the command by its label among those the current screen's UI offers; null when no
   * screen is shown or no label matches.
   */
  static Command command(String label) {
    Displayable d = current();
    if (d != null)
      for (Object o : da().getCurrentUI().getCommandsUI())
        if (((CommandUI) o).getCommand().getLabel().equals(label)) return ((CommandUI) o).getCommand();
    return null;
  }

  static void choose(String label) {
    waitFor("command " + label, () -> command(label) != null);
    // The command runs through the display access on the current screen, as if picked from the
    // menu.
    da().commandAction(command(label), current());
  }

  static List hosts() {
    return (List) screen("List Host");
  }

  static String[] names() {
    List l = hosts();
    String[] n = new String[l.size()];
    for (int i = 0; i < n.length; i++) n[i] = l.getString(i);
    // Sorted so tests can compare against fixed arrays whatever order the list keeps.
    java.util.Arrays.sort(n);
    return n;
  }

  static void select(String name) {
    List l = hosts();
    for (int i = 0; i < l.size(); i++)
      if (l.getString(i).equals(name)) l.setSelectedIndex(i, true);
  }

  static void onHost(String name, String label) {
    select(name);
    choose(label);
  }

  static void type(String... s) {
    Form f = (Form) current();
    // The i-th string goes to the form's i-th item, which must be a TextField; fields past the
    // last string are left unchanged.
    for (int i = 0; i < s.length; i++) ((TextField) f.get(i)).setString(s[i]);
  }

  static String[] fields(int n) {
    Form f = (Form) current();
    String[] s = new String[n];
    for (int i = 0; i < n; i++) s[i] = ((TextField) f.get(i)).getString();
    return s;
  }

  static void key(int code) {
    // A press followed by a release makes one key stroke.
    da().keyPressed(code);
    da().keyReleased(code);
  }

  /** Changes the password through the ChangePassword form, from the host list. */
  static void changePassword(String old, String now) {
    // Starts and ends on the host list, so a change that does not return there fails here.
    hosts();
    choose("ChangePassword");
    screen("Enter passwd");
    type(old, now);
    choose("Ok");
    hosts();
  }

  /** Enters a host through NewHost. */
  static void newHost(String... f) {
    choose("NewHost");
    screen("New");
    type(f);
    // No wait follows; the caller checks the screen the entry leads to.
    choose("Ok");
  }
}
