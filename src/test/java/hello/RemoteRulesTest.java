package hello;

import static hello.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules the remote screen rests on: the frame decoder and the '#' and '*' key states. */
public class RemoteRulesTest {
  HelloMIDlet midlet;
  MIDPCanvas canvas;

  @Before
  public void start() throws Exception {
    midlet = Phone.start();
    hosts();
    canvas = new MIDPCanvas(midlet);
  }

  static final byte A = 0x03, B = 0x0c, C = 0x30, D = 0x0f, E = 0x3c, F = 0x33;

  @Test
  public void decoderDrawsEachOpcodeAndSkipsCoveredCells() {
    byte[] s = {
      0x02, A, B,               // opcode 0: two plain pixels
      (byte) 0x82, C,           // opcode 2: a vertical run of two, one column on
      0x43, D,                  // opcode 1: a run of three
      (byte) 0xf5,              // no opcode: skipped
      (byte) 0xd0, 0x04, E,     // opcode 1, long form: a run of four, over the row's end
      0x41, (byte) 0xff,        // opcode 1 over the covered cell (2,1): colour 0xff is not drawn
      (byte) 0xf1, F, 2, 2,     // opcode 3: a 2x2 rectangle
      0x41, A};                 // goes on after the rectangle's width
    Sync sync = canvas.sync;
    sync.ir.sW = sync.ir.W = 8;
    sync.ir.sH = sync.ir.H = 3;
    sync.ir.Color = 0x10;
    sync.ir.cnt = 0;
    sync.ir.dsize = s.length;
    System.arraycopy(s, 0, sync.data, 0, s.length);
    Image img = Image.createImage(8, 3);
    Graphics g = img.getGraphics();
    g.setColor(0x808080);
    g.fillRect(0, 0, 8, 3);
    canvas.flag_start = false;
    canvas.mypaint(g);
    int[] p = new int[24];
    img.getRGB(p, 0, 8, 0, 0, 8, 3);
    int o = -1;
    int[] want = {
      A, B, C, D, D, D, E, E,
      E, E, C, o, F, F, A, o,
      o, o, o, o, F, F, o, o};
    for (int i = 0; i < 24; i++)
      assertEquals("cell " + i % 8 + "," + i / 8, want[i] == o ? 0x808080 : ConnectTest.rgb((byte) want[i]), p[i] & 0xffffff);
  }

  int[] sent() {
    byte[] b = canvas.bufferkeyevent.toAByte();
    int[] e = new int[b.length / 4];
    for (int i = 0; i < e.length; i++) e[i] = Conversion.IntegerFromAByte(b, i * 4);
    return e;
  }

  void keys(int... k) {
    for (int c : k) canvas.keyPressed(c);
  }

  @Test
  public void poundAppliesToOneKeyAndStarStays() {
    choose("ThreeLineEdit");
    screen("ThreeLineEdit");
    type("first line", "", "");
    choose("Ok");
    hosts();
    keys('#', '1');
    assertArrayEquals(new int[] {0x01000000 | 17 | 65 << 8}, sent());
    keys('1');
    assertEquals(101 + AMouseEvent.Event_Press, sent()[0] >>> 24);
    keys('#', '#', '1');
    assertEquals("first line", text(sent()));
    keys('*', '1', '2');
    assertArrayEquals(new int[] {0x01000000 | 112, 0x01000000 | 113}, sent());
    keys('*', '1');
    assertArrayEquals(new int[] {0x01000000 | '1'}, sent());
  }

  static String text(int[] e) {
    StringBuilder b = new StringBuilder();
    for (int c : e) b.append((char) c);
    return b.toString();
  }
}
