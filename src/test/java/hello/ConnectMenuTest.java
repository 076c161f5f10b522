package hello;

import static hello.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The remote screen's menu key, in a JVM of its own: the canvas's thread runs on. */
public class ConnectMenuTest {
  @Test
  public void menuKeyOffersAExitWhichEndsTheProgram() throws Exception {
    HelloMIDlet midlet = Phone.start();
    hosts();
    key(-5);
    waitFor("the remote screen", () -> current() instanceof MIDPCanvas);
    assertNull(command("AExit"));
    key(-7);
    choose("AExit");
    waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
  }
}
