package hello;

import static hello.Phone.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

import stubs.WorkServer;

/** Connect: frames from the work.php stand-in, a click and typed text back to it. */
public class ConnectTest {
  WorkServer server;
  /** Whether each frame request asked for a full paint; the request after a lost reply is at retry. */
  final List<Boolean> full = Collections.synchronizedList(new ArrayList<Boolean>());
  volatile boolean lose;
  volatile int retry = -1;

  @After
  public void stop() {
    server.stop();
  }

  /** RGB of a 6-bit colour: two bits a channel, red lowest. */
  static int rgb(byte c) {
    return (c & 3) * 85 << 16 | (c >> 2 & 3) * 85 << 8 | (c >> 4 & 3) * 85;
  }

  /** The canvas's colour at the server's point, in the fitted view of a rotated portrait screen. */
  static int shown(MIDPCanvas c, int x, int y) {
    int fx = x * c.cmouse.get_cw() / c.cmouse.get_sw(), fy = y * c.cmouse.get_ch() / c.cmouse.get_sh();
    int[] p = new int[1];
    c.image.getRGB(p, 0, 1, c.image.getWidth() - 1 - fy, fx, 1, 1);
    return p[0] & 0xffffff;
  }

  @Test
  public void framesShowTheDesktopAndClickAndTextReachIt() throws Exception {
    server = new WorkServer(0, 320, 240, Collections.singletonMap("acc_1", "end to end")) {
      protected String frame(String pass, String s) {
        full.add(header(pass, s).is_fullpaint());
        if (!lose) return super.frame(pass, s);
        lose = false;
        retry = full.size();
        return "_AKEY0not_data";
      }
    };
    Phone.start();
    newHost("desk", "http://localhost:" + server.port(), "acc_1", "end to end");
    select("desk");
    key(-5); // Connect, the list's select command
    waitFor("the remote screen", () -> current() instanceof MIDPCanvas);
    MIDPCanvas c = (MIDPCanvas) current();
    waitFor("a first frame", () -> !c.flag_start);
    assertEquals(1, MyGraphics.rotation_mode);
    waitFor("the desktop's quadrants", () -> {
      for (int[] p : new int[][] {{80, 60}, {240, 60}, {80, 180}, {240, 180}})
        if (rgb(server.pixel(p[0], p[1])) != shown(c, p[0], p[1])) return false;
      return true;
    });

    key(-5);
    waitFor("the click", () -> server.events.contains("mouse click button 1 at 160,120"));
    waitFor("the mark on the phone", () -> shown(c, 160, 120) == rgb(WorkServer.MARK));

    key('8');
    waitFor("the text box", () -> current() instanceof TextBox);
    ((TextBox) current()).setString("hi");
    choose("AOK");
    waitFor("the text", () -> server.events.contains("char 'h'") && server.events.contains("char 'i'"));

    lose = true;
    waitFor("the retry", () -> retry >= 0 && full.size() > retry);
    assertTrue("the retry after a lost reply asks for a full paint", full.get(retry));
  }
}
