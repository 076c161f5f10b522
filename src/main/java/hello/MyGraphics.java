/*
 * Static drawing helpers over MIDP Graphics that take a packed 6-bit colour byte and turn the
 * picture a quarter turn while rotation_mode is non-zero. The variants ending in c set the colour
 * through mysetColor and then call the plain primitive. Rectangles and dashed lines are built from
 * myLine, so rotation is applied in myPixel, myLine and myFillRect alone. The myLine2 family draws
 * dashes that alternate between c0 and c1.
 */
package hello;

import javax.microedition.lcdui.Graphics;

public class MyGraphics {
	public static int rotation_mode=0;
	public static int flag_rotation_start=0;
	
	public static void myPixelc(Graphics g, byte c,int x,int y) {
		mysetColor(g, c);
		myPixel(g, x, y);
	}
	/**
	 * With rotation on, (x,y) maps to (clipWidth-y-1, x); for clip width 240, (10,20) lands at
	 * (219,10).
	 */
	public static void myPixel(Graphics g, int x,int y) {
		if (rotation_mode==0) g.drawLine(x, y,x, y);
		else g.drawLine(g.getClipWidth()-y-1, x,g.getClipWidth()-y-1, x);
	}
	
	public static void myLinec(Graphics g, byte c,int x0,int y0	,int x1,int y1) {
		mysetColor(g, c);
		myLine(g, x0,y0,x1,y1);
	}
	public static void myLine(Graphics g, int x0,int y0	,int x1,int y1) {
		if (rotation_mode==0) g.drawLine(x0, y0, x1, y1);
		else g.drawLine(g.getClipWidth()-y0-1, x0, g.getClipWidth()-y1-1, x1);
	}
	
	public static void myFillRectc(Graphics g, byte c,int x,int y	,int w,int h) {
		mysetColor(g, c);
		myFillRect(g, x,y,w,h);
	}
	/**
	 * Rotation swaps width and height: with clip width 240, (10,20,30,40) becomes x 180, y 10,
	 * width 40, height 30.
	 */
	public static void myFillRect(Graphics g, int x,int y	,int w,int h) {
		if (rotation_mode==0) g.fillRect(x, y, w, h);
		else g.fillRect(g.getClipWidth()-y-h, x, h, w);
	}

	/**
	 * Endpoints are inclusive, so the outline spans w+1 by h+1 pixels.
	 */
	public static void myRect(Graphics g,int x,int y,int w,int h) {
		myLine(g, x,y,x+w,y);
		myLine(g, x+w,y,x+w,y+h);
		myLine(g, x+w,y+h,x,y+h);
		myLine(g, x,y+h,x,y);
	}

	/**
	 * Bit pairs 0-1, 2-3 and 4-5 of c give red, green and blue. Each pair moves to the top two
	 * bits (0, 64, 128 or 192) and is scaled by 1.33, giving levels 0, 85, 170 and 255.
	 */
	public static void mysetColor(Graphics gr, byte c) {
		final float K=1.33f;
		int b=c<<2 & 0xC0;
		int g=c<<4 & 0xC0;
		int r=c<<6 & 0xC0;
		r=(int) (r*K); if (r>255) r=255;
		g=(int) (g*K); if (g>255) g=255;
		b=(int) (b*K); if (b>255) b=255;
		
		gr.setColor(r,g,b);
	}
	
	public static void myLine2(Graphics g,byte c0, byte c1,int x0,int y0,int x1,int y1) {
		final int dc=3;
		int cx=x0;
		int cy=y0;
		int cnt_color=0;
		while(true) {
			// Each step aims at (x1,y1) from where the last one ended, so the truncated steps
			// cannot drift off the line.
			float B=x1-cx;
			float A=y1-cy;
			float C=(float) Math.sqrt(A*A+B*B);
			mysetColor(g, (cnt_color & 0x01)==0? c0:c1);
			if (C<=dc) {
				MyGraphics.myLine(g, cx, cy, x1, y1);
				break;
			} else {
				// From (0,0) to (10,0) the dashes run 0-3, 3-6 and 6-9 in c0, c1 and c0, then the
				// last 9-10 in c1.
				int a=(int) (A*dc/C);
				int b=(int) (B*dc/C);
				MyGraphics.myLine(g, cx, cy, cx+b,cy+a);
				cx+=b;
				cy+=a;
				cnt_color++;
			}
		}
	}
	/**
	 * dx is a signed length from x0 and dashes are 4 px: dx=10 gives 0-4 in c0, 4-8 in c1 and the
	 * remaining 8-10 in c0.
	 */
	public static void myLine2h(Graphics g,byte c0, byte c1,int x0,int y0,int dx) {
		final int dc=4;
		int cx=0;
		int cnt_color=0;
		while(true) {
			mysetColor(g, (cnt_color & 0x01)==0? c0:c1);
			if (Math.abs(dx-cx)<=dc) {
				MyGraphics.myLine(g, x0+cx, y0, x0+dx, y0);
				break;
			} else {
				int a=dx>=0? dc:-dc;
				MyGraphics.myLine(g, x0+cx, y0, x0+cx+a, y0);
				cx+=a;
				cnt_color++;
			}
		}
	}
	public static void myLine2v(Graphics g,byte c0, byte c1,int x0,int y0,int dy) {
		final int dc=4;
		int cy=0;
		int cnt_color=0;
		while(true) {
			mysetColor(g, (cnt_color & 0x01)==0? c0:c1);
			if (Math.abs(dy-cy)<=dc) {
				MyGraphics.myLine(g, x0, y0+cy, x0, y0+dy);
				break;
			} else {
				int a=dy>=0? dc:-dc;
				MyGraphics.myLine(g, x0, y0+cy, x0, y0+cy+a);
				cy+=a;
				cnt_color++;
			}
		}
	}
	public static void myRect2(Graphics g,byte c0, byte c1,int x,int y,int w,int h) {
		myLine2h(g, c0,c1, x, y, w);
		myLine2h(g, c0, c1, x, y+h, w);
		
		myLine2v(g, c0, c1, x, y, h);
		myLine2v(g, c0, c1, x+w, y, h);
	}
	/**
	 * Packs back the way mysetColor unpacks, keeping the top two bits of each component:
	 * (255,0,170) gives 0x23, which mysetColor turns back into (255,0,170).
	 */
	public static byte mygetColor(int r,int g, int b) {
		return (byte) ( r>>6 &0x03 | ((g>>6) &0x03)<<2 | ((b >>6) &0x03)<<4);
	}
}
