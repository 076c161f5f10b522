/*
 * Runs the host test forms against a local WorkServer and against a port with nothing listening,
 * and checks the message each form leaves in its first field.
 */
package hello;

import static hello.Phone.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import stubs.WorkServer;

/** TestAccount and TestServerPHP against the work.php stand-in on this machine. */
public class TestAccountTest {
  WorkServer server;

  @After
  public void stop() {
    server.stop();
  }

  /**
   * Opens the form for the host, runs Test, keeps the result text and returns to the list.
   */
  String test(String host, String label) {
    onHost(host, label);
    waitFor("the test form", () -> current() instanceof FormTestAccount);
    choose("Test");
    String r = fields(1)[0];
    choose("Exit");
    return r;
  }

  @Test
  public void testsTellOkFormatErrorAndConnectError() throws Exception {
    server = new WorkServer(0, 320, 240, Collections.singletonMap("acc_1", "pw"));
    int closed;
    // Binding port 0 gets a free port; closing the socket leaves it with no listener.
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    Phone.start();
    newHost("served", "http://localhost:" + server.port(), "acc_1", "pw");
    newHost("unknown", "http://localhost:" + server.port(), "nobody", "");
    newHost("closed", "http://localhost:" + closed, "acc_1", "pw");
    assertEquals("Ok!", test("served", "TestAccount"));
    assertEquals("Error format -100", test("unknown", "TestAccount"));
    // TestServerPHP reports Ok! for a record the server lacks, while TestAccount reports a format
    // error for it.
    assertEquals("Ok!", test("unknown", "TestServerPHP"));
    assertEquals("Error connect", test("closed", "TestServerPHP"));
  }
}
