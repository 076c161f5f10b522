/*
 * Keeps a pointer position in a larger server coordinate space and maps it onto a smaller client
 * screen, either by scaling (mode non-zero) or through a client-sized window at ZX,ZY that follows
 * the pointer (mode 0). Position and size changes go through set_zoom, which first clamps the
 * pointer and then keeps the window inside the server area. mpaint converts the pointer to client
 * pixels, draws the optional menu squares and then the arrow, and records where the squares were
 * drawn so that test_menu0 and test_menu1 can hit-test them afterwards. A timer and a change
 * counter decide when the menu squares stop being drawn.
 */
package hello;

import javax.microedition.lcdui.Graphics;

//-----------------Обработчик мышки ----------------------------------------------
public class CMouse {
	// ----Конструктор------------------------------------------------------
	public CMouse(int l) {
		// A negative arrow size becomes 0. The server size is set before the client size, then the
		// pointer is centred: with 240x320 and 128x128 it lands at 120,160 and the window at
		// 56,96.
		if(l >= 0) L=l; else L=0;
		int mode = 1;
		set_server_screen_size( 240, 320, mode);
		set_client_screen_size( 128, 128, mode, 0);
		set_xy(serverW/2, serverH/2, mode);
		set_ftmenu();
	}

	// ----Методы------------------------------------------------------------
	public void set_paint_menu(boolean fm0, boolean fm1) {
		fmenu0 = fm0;
		fmenu1 = fm1;
	}
	public AMouseEvent setEvent(int k, int e) {
		return new AMouseEvent(X, Y, k, e);
	}
	/**
	 * Converts a client-screen position to server coordinates: in a non-zero mode it is scaled
	 * (x=64 with 240/128 gives 120), in mode 0 the window corner is added.
	 */
	public void gset_xy(int x, int y, int mode) {
		if(mode != 0) {
			set_xy(x*serverW/clientW, y*serverH/clientH, mode);
		} else {
			set_xy(ZX+x, ZY+y, mode);
		}
	}
	public void set_xy(int x, int y, int mode) {
		X = x;
		Y = y;
		if(mode != 0) {
			set_zoom(mode);
		} else {
			// In mode 0 the window stays put while the pointer is inside it; once the pointer
			// leaves, set_zoom(1) recentres the window on it.
			if( (X >= ZX) && (X < ZX+clientW) &&
				(Y >= ZY) && (Y < ZY+clientH)   ) {
				set_zoom(mode);
			} else {
				set_zoom(1);
			}
		}
	}
	public void add_x(int dx, int mode) {
		set_xy(X+dx, Y, mode);
	}
	public void add_y(int dy, int mode) {
		set_xy(X, Y+dy, mode);
	}
	public int get_x() {
		return X;	
	}
	public int get_y() {
		return Y;	
	}
	public int get_zx() {
		return ZX;	
	}
	public int get_zy() {
		return ZY;	
	}
	public int get_sw() {
		return serverW;
	}
	public int get_sh() {
		return serverH;
	}
	public int get_cw() {
		return clientW;
	}
	public int get_ch() {
		return clientH;
	}

	/**
	 * Window corner and size rescaled into client pixels; with the defaults ZX=56 gives 29, and
	 * the width 128*128/240 gives 68.
	 */
	public int get_ZoomX() {
		return ZX*clientW/serverW;
	}
	public int get_ZoomY() {
		return ZY*clientH/serverH;
	}
	public int get_ZoomW() {
		return clientW*clientW/serverW;
	}
	public int get_ZoomH() {
		return clientH*clientH/serverH;
	}
	
	/**
	 * Integer ratio, truncated, so 240/128 gives 1; 1 is also returned in mode 0 or when either
	 * width is not positive.
	 */
	public int get_screen_factor_x(int mode) {
		if((serverW > 0) && (clientW > 0) && (mode != 0)) {
			return (serverW/clientW);
		}
		return 1;
	}
	
	public int get_screen_factor_y(int mode) {
		if((serverH > 0) && (clientH > 0) && (mode != 0)) {
			return (serverH/clientH);
		}
		return 1;
	}
	
	public void set_server_screen_size(int w, int h, int mode) {
		serverW = w;
		serverH = h;
		set_zoom(mode);
	}

	public void set_client_screen_size(int w, int h, int smode, int rmode) {
		// A non-zero rmode swaps width and height, for a rotated client screen.
		if(rmode == 0) {
			clientW = w;
			clientH = h;
		} else {
			clientW = h;
			clientH = w;
		}
		set_zoom(smode);
	}
	
	public void mpaint(Graphics g, int mode) {
		int x=0, y=0;
		if(mode == 0) {
			x = X - ZX;
			y = Y - ZY;
		} else {
			x = X*clientW/serverW;
			y = Y*clientH/serverH;
		}
		// Menu squares are drawn first so the cursor arrow is painted over their connecting lines.
		if( fmenu0 || fmenu1 )
			_paint_2menu(g, x, y);

		// Two white copies, shifted by one and two pixels and slightly shorter, lie under the
		// black arrow and form its outline.
		g.setColor(255, 255, 255);
		_paint(g, x+1, y+1, L-2);
		_paint(g, x+2, y+2, L-3);
		g.setColor(0, 0, 0);
		_paint(g, x, y, L);
	}
	
	// ----Таймер---------------------------------------------------------
	protected void set_ftmenu() {
		tm_menu.clock();
		iocnt = 0;
		ftmenu = true;		
	}
	protected void clr_ftmenu() {
		ftmenu = false;
	}
	/**
	 * iocnt counts only changes of c; the menu flag is cleared once more than two changes have
	 * been seen and tm_menu.mstime() exceeds 10000 since set_ftmenu.
	 */
	protected void inc_ftmenu(int c) {
		if( c != __cnt ) {
			iocnt ++;
			__cnt = c;
		}
		if( (iocnt > 2) && (tm_menu.mstime() > 10000) ) {
			clr_ftmenu();
		}
	}

	// ----Внутренние методы------------------------------------------------	
	protected void _paint_2menu(Graphics g, int x, int y) {
		// Any pointer movement restarts the timer and shows the menus again, so they can vanish
		// only while the pointer stays still.
		if((x != __x) || (y != __y)) set_ftmenu();
		if( !ftmenu) return;
		__x = x;
		__y = y;
		
		// Square size is one sixteenth of the smaller client side, e.g. 128 gives sm=8 and
		// half-size dsm=4; SM keeps it for the hit tests.
		int sm = (clientW > clientH)? clientH : clientW;
		sm >>= 4;
		int dsm = sm>>1;
		SM = sm;
		
		int cx, cy;
		int z0, z1;
		// The squares go on the side toward the screen centre: a pointer right of or below the
		// middle gets an offset sign of -1.
		z0 = (((x-(clientW>>1)) > 0)? -1 : 1);
		z1 = (((y-(clientH>>1)) > 0)? -1 : 1);

		if(fmenu0) {
			// Square 0 sits 3*sm across and sm down from the pointer, square 1 uses the transposed
			// offsets, so the two squares never overlap.
			cx = x + z0*3*sm;
			cy = y + z1*sm;
			M0X = cx;
			M0Y = cy;

			g.setColor(0, 0, 0);
			MyGraphics.myLine(g, x, y, cx, cy);
			MyGraphics.myFillRect(g, cx-dsm, cy-dsm, sm, sm);
			g.setColor(255, 255, 255);
			MyGraphics.myLine(g, cx-dsm, cy-dsm, cx+dsm, cy+dsm);
			MyGraphics.myLine(g, cx+dsm, cy-dsm, cx-dsm, cy+dsm);
			MyGraphics.myRect(g, cx-dsm, cy-dsm, sm, sm);
		}
		
		if(fmenu1) {
			cx = x + z0*sm;
			cy = y + z1*3*sm;
			M1X = cx;
			M1Y = cy;

			g.setColor(0, 0, 0);
			MyGraphics.myLine(g, x, y, cx, cy);
			MyGraphics.myFillRect(g, cx-dsm, cy-dsm, sm, sm);
			g.setColor(255, 255, 255);
			MyGraphics.myRect(g, cx-dsm/2, cy-dsm/2, dsm, dsm);
			MyGraphics.myRect(g, cx-dsm, cy-dsm, sm, sm);
		}	
	}
	
	/**
	 * Tests a point in the same client coordinates mpaint used, against the centre stored at the
	 * last paint, with inclusive bounds of plus or minus SM/2; false while the menu is off.
	 */
	public boolean test_menu0(int x, int y) {
		if(!fmenu0) return false;
		int dsm = SM>>1;
		if( (x >= M0X-dsm) && (x <= M0X+dsm) &&
			(y >= M0Y-dsm) && (y <= M0Y+dsm)   ) return true;
		return false;
	}

	public boolean test_menu1(int x, int y) {
		if(!fmenu1) return false;
		int dsm = SM>>1;
		if( (x >= M1X-dsm) && (x <= M1X+dsm) &&
			(y >= M1Y-dsm) && (y <= M1Y+dsm)   ) return true;
		return false;
	}
	
	/**
	 * Draws an arrow with its tip at x,y and its body extending down and right; H=l/2 and h=l/4
	 * shape the notch and tail, so l=8 puts the outer corners at x+12,y+4 and x+4,y+12.
	 */
	protected void _paint(Graphics g, int x, int y, int l) {
		int H=l>>1;
		int h=H>>1;
		int x0,x1,y0,y1;

		x0 = x+l+H; y0 = y+l-H;
		MyGraphics.myLine(g, x, y, x0, y0);
		x1 = x+l+h; y1 = y+l-h;
		MyGraphics.myLine(g, x0, y0, x1, y1);
		int xe,ye;
		xe = x1+H; ye = y1+H;
		MyGraphics.myLine(g, xe, ye, x1, y1);

		x0 = x+l-H; y0 = y+l+H;
		MyGraphics.myLine(g, x, y, x0, y0);
		x1 = x+l-h; y1 = y+l+h;
		MyGraphics.myLine(g, x0, y0, x1, y1);
		x0 = x1+H; y0 = y1+H;
		MyGraphics.myLine(g, x0, y0, x1, y1);
		MyGraphics.myLine(g, x0, y0, xe, ye);
	}

	protected void set_zoom(int mode) {
		// The pointer is clamped first because the centring below is computed from it.
		test_xy();
		if(mode != 0) {
			// Центровать зум по указателю
			if(clientW < serverW) {
				ZX = X - clientW/2;
			} else {
				ZX = 0;				
			}
			if(clientH < serverH) {
				ZY = Y - clientH/2;
			} else {
				ZY = 0;
			}
		}
		// Проверка
		if(ZX < 0) ZX = 0;
		if(ZY < 0) ZY = 0;
		// Keeps the window inside the server area, pinning it to 0 when the client is at least as
		// large as the server; e.g. X=230 centres ZX at 166, and 166+128>240 pulls it back to 112.
		if(clientW < serverW) {
			if((ZX+clientW) > serverW) ZX = serverW - clientW; 
		} else {
			ZX = 0;
		}
		if(clientH < serverH) {
			if((ZY+clientH) > serverH) ZY = serverH - clientH; 
		} else {
			ZY = 0;
		}
	}

	protected void test_xy() {
		if(X >= serverW) X = serverW-1;
		if(X < 0) X = 0;
		if(Y >= serverH) Y = serverH-1;
		if(Y < 0) Y = 0;
	}

	// ------- переменные --------------------------------------------------
	protected int X = 0;
	/**
	 * Y, like X, is in server coordinates and is kept within 0..serverH-1 by test_xy.
	 */
	protected int Y = 0;
	protected int L = 0;
	protected int serverW = 0;
	protected int serverH = 0;
	protected int clientW = 0;
	protected int clientH = 0;

	/**
	 * Top-left corner of the client-sized window, in server coordinates.
	 */
	protected int ZX = 0;
	protected int ZY = 0;

	protected boolean fmenu0 = false;
	protected boolean fmenu1 = false;
	protected int SM = 0;
	/**
	 * Centres of the menu squares in client coordinates, written by _paint_2menu.
	 */
	protected int M0X = 0;
	protected int M0Y = 0;
	protected int M1X = 0;
	protected int M1Y = 0;
	
	protected ATime	tm_menu = new ATime();
	/**
	 * Pointer position at the last menu paint, used to detect movement.
	 */
	protected	int	__x = 0;
	protected	int	__y = 0;
	protected boolean ftmenu = false;
	/**
	 * Changes of the value passed to inc_ftmenu since the timer was restarted; __cnt holds the
	 * last value seen.
	 */
	protected	int	iocnt = 0;
	protected	int	__cnt = 0;
}
