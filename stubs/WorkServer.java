/*
 * Stand-in for the server at <host URL>/work.php. The real one relays the phone to a desktop and is
 * not part of this project; this one keeps a desktop picture of its own in memory, applies the
 * phone's input events to it (a press or click marks it) and prints each event on its console. It
 * reads and answers the protocol with the client's own classes, as AMobHTTP, Sync and
 * MIDPCanvas.mypaint read it.
 *
 * java -cp target/classes:target/test-classes stubs.WorkServer [port] [WxH] [record=password ...]
 * Port 80 and a 320x240 picture by default; the record 00000000_0 with the empty password is
 * always served.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import hello.ACrypto;
import hello.AMouseEvent;
import hello.Compression64;
import hello.Conversion;
import hello.IRequest;

public class WorkServer {
  public static final byte MARK = 0x3f;
  public final int width, height;
  /** 6-bit colours as MyGraphics reads them, row by row. */
  protected final byte[] picture;
  protected final Map<String, String> accounts = new HashMap<String, String>();
  /** The last frame of each record, until it is fetched. */
  protected final Map<String, String> pending = new HashMap<String, String>();
  /** Every decoded event, as printed. */
  public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
  protected final HttpServer server;

  public WorkServer(int port, int w, int h, Map<String, String> acc) throws IOException {
    width = w;
    height = h;
    picture = new byte[w * h];
    // Four quadrants: red, green, blue, yellow.
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        picture[y * w + x] = new byte[] {0x03, 0x0c, 0x30, 0x0f}[(y < h / 2 ? 0 : 2) + (x < w / 2 ? 0 : 1)];
    accounts.put("00000000_0", "");
    accounts.putAll(acc);
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/work.php", ex -> answer(ex));
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public byte pixel(int x, int y) {
    return picture[y * width + x];
  }

  public static void main(String[] args) throws IOException {
    int port = 80, w = 320, h = 240;
    Map<String, String> acc = new HashMap<String, String>();
    for (String a : args) {
      if (a.contains("=")) acc.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
      else if (a.contains("x")) {
        w = Integer.parseInt(a.substring(0, a.indexOf('x')));
        h = Integer.parseInt(a.substring(a.indexOf('x') + 1));
      } else port = Integer.parseInt(a);
    }
    WorkServer s = new WorkServer(port, w, h, acc);
    System.out.println("work.php stand-in on port " + s.port() + ", picture " + w + "x" + h + ", records " + s.accounts.keySet());
  }

  /** Body: _AC=NN, the record, then for action 15 "&_DA=_AKEY0", the header and the events. */
  protected void answer(HttpExchange ex) throws IOException {
    String body = new String(readAll(ex.getRequestBody()), "ISO-8859-1");
    String ac = body.length() >= 6 && body.startsWith("_AC=") ? body.substring(4, 6) : "";
    String rest = body.length() >= 6 ? body.substring(6) : "";
    int da = rest.indexOf("&_DA=_AKEY0");
    String record = da < 0 ? rest : rest.substring(0, da);
    String pass = accounts.get(record);
    String page = "_AKEY0not_data";
    if (ac.equals("50") && pass != null) page = "_AKEY0_SERVERPHP_TEST_OK";
    if (ac.equals("15") && pass != null && da >= 0) {
      page = frame(pass, rest.substring(da + 11));
      synchronized (pending) { pending.put(record, page); }
    }
    if (ac.equals("45")) {
      synchronized (pending) { if (pending.containsKey(record)) page = pending.remove(record); }
    }
    byte[] out = ("<html><body>" + page + "</body></html>").getBytes("ISO-8859-1");
    ex.getResponseHeaders().set("Content-Type", "text/html");
    ex.sendResponseHeaders(200, out.length);
    OutputStream os = ex.getResponseBody();
    os.write(out);
    os.close();
    if (ac.equals("15")) synchronized (pending) { pending.remove(record, page); }
  }

  /** The request header that starts s, decrypted with pass. */
  protected static IRequest header(String pass, String s) {
    IRequest rq = new IRequest();
    rq.FromAByte(ACrypto.ac(pass, Compression64.base64_to_bin(s.substring(0, Compression64.base64_length_char(IRequest.C_SIZE_STRUCT))), 0, false), 0);
    return rq;
  }

  protected String frame(String pass, String s) {
    int lh = Compression64.base64_length_char(IRequest.C_SIZE_STRUCT);
    if (s.length() < lh) return "_AKEY0not_data";
    IRequest rq = header(pass, s);
    if (!rq.test() || rq.dsize < 0) return "_AKEY0not_data";
    byte[] ev = new byte[rq.dsize];
    Compression64.base64_to_bin(s, lh, ev, 0, rq.dsize);
    apply(ACrypto.ac(pass, ev, 1, false));

    IRequest re = new IRequest();
    int x = 0, y = 0, w = rq.sW, hh = rq.sH;
    if (!rq.is_inscribed()) {
      x = Math.max(0, Math.min(rq.X, width));
      y = Math.max(0, Math.min(rq.Y, height));
      w = Math.min(rq.W, width - x);
      hh = Math.min(rq.H, height - y);
    }
    if (w <= 0 || hh <= 0) w = hh = 0;
    byte[] px = new byte[w * hh];
    for (int j = 0; j < hh; j++)
      for (int i = 0; i < w; i++)
        px[j * w + i] = rq.is_inscribed() ? pixel(i * width / w, j * height / hh) : pixel(x + i, y + j);
    byte[] packed = pack(px);
    re.X = (short) x;
    re.Y = (short) y;
    re.W = (short) w;
    re.H = (short) hh;
    re.sW = (short) width;
    re.sH = (short) height;
    re.Color = rq.Color;
    re.cnt = rq.cnt;
    re.dsize = packed.length;
    return "_AKEY0" + Compression64.base64_to_char(ACrypto.ac(pass, re.toAByte(), 2, true))
      + Compression64.base64_to_char(ACrypto.ac(pass, packed, 3, true));
  }

  /** Runs of one colour (opcode 1) and plain pixels (opcode 0), as MIDPCanvas.mypaint decodes them. */
  protected static byte[] pack(byte[] px) {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    for (int i = 0, j; i < px.length; i = j) {
      for (j = i + 1; j < px.length && j - i < 4095 && px[j] == px[i]; j++);
      if (j - i > 1) {
        command(o, 1, j - i);
        o.write(px[i]);
      } else {
        for (; j < px.length && j - i < 4095 && px[j] != px[j - 1]; j++);
        command(o, 0, j - i);
        o.write(px, i, j - i);
      }
    }
    return o.toByteArray();
  }

  protected static void command(ByteArrayOutputStream o, int op, int cnt) {
    if (cnt < 64) o.write(op << 6 | cnt);
    else {
      o.write(0xc0 | op << 4 | cnt >> 8);
      o.write(cnt & 0xff);
    }
  }

  /** BufferKeyEvent's records: the top byte tags each int, a mouse event takes three more. */
  protected void apply(byte[] ev) {
    for (int i = 0; i + 4 <= ev.length; i += 4) {
      int v = Conversion.IntegerFromAByte(ev, i);
      int tag = v >>> 24;
      String line;
      if (tag == 0) line = "char '" + (char) (v & 0xffff) + "'";
      else if (tag == 1) line = "keys " + (v & 0xff) + "+" + (v >> 8 & 0xff) + "+" + (v >> 16 & 0xff);
      else if (tag == 2) line = "char '" + (char) (v & 0xffff) + "' shift " + (v >> 16 & 0xff);
      else if (tag == 3) line = "control " + (v & 0xffffff);
      else if (tag >= 100 && i + 16 <= ev.length) {
        int e = tag - 101, key = Conversion.IntegerFromAByte(ev, i + 4);
        int x = Conversion.IntegerFromAByte(ev, i + 8), y = Conversion.IntegerFromAByte(ev, i + 12);
        i += 12;
        String[] names = {"click", "", "press", "double", "move", "release"};
        line = "mouse " + names[e + 1] + " button " + key + " at " + x + "," + y;
        if (e == AMouseEvent.Event_Click || e == AMouseEvent.Event_Press || e == AMouseEvent.Event_Double) mark(x, y);
      } else line = "unknown " + Integer.toHexString(v);
      events.add(line);
      System.out.println(line);
    }
  }

  protected void mark(int x, int y) {
    for (int j = Math.max(0, y - 2); j <= Math.min(height - 1, y + 2); j++)
      for (int i = Math.max(0, x - 2); i <= Math.min(width - 1, x + 2); i++)
        picture[j * width + i] = MARK;
  }

  protected static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    for (int n; (n = in.read(b)) > 0;) o.write(b, 0, n);
    return o.toByteArray();
  }
}
