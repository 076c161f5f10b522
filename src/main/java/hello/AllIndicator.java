/*
 * Draws four labeled indicators left to right in a small monospace font, moving each one right by
 * the width the previous draw returns.
 */
package hello;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AllIndicator
{
  public OneIndicator Icap=new OneIndicator("Cap");  // nShift[0]
  public OneIndicator Scap=new OneIndicator("*");    // nShift[1]
  public OneIndicator Pcap=new OneIndicator("#");    // nShift[2]

  public OneIndicator Lmouse=new OneIndicator("LM");

  public int draw(Graphics g,int x,int y)
  {
    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));// Шрифт с фиксир шириной
    int i=x;
    i+=Icap.draw(g,i,y);
    i+=Scap.draw(g,i,y);
    i+=Pcap.draw(g,i,y);

    i+=Lmouse.draw(g,i,y);
    return 0;
  }

}
