/*
 * Runs a full-screen MIDP remote-screen client. A background thread started on run() sends the
 * current screen request and the queued input events through AMobHTTP.cio_req. It retries until
 * the reply counter matches its own frame counter, then hands the reply over through the shared
 * Sync object and repaints. paint() decodes the reply into an off-screen image and draws it,
 * adding a zoom rectangle, cursor, indicators and optional debug text. Key and pointer handlers
 * move the cursor held in CMouse, switch screen_mode and queue events in bufferkeyevent.
 * set_request() writes a fresh request into sync_request on each paint, and run() reads it on its
 * next cycle.
 */
package hello;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public class MIDPCanvas extends Canvas implements Runnable,CommandListener {

	private Command exitCommand;
	private Command txt_ok;
	private Command txt_cancel;
	/**
	 * Set by the constructor so the static TDebug can reach the live canvas; until one exists,
	 * TDebug returns without doing anything.
	 */
	public static MIDPCanvas midpc=null;

	/**
	 * Always appends s to the rolling debug text through lockd. Only when fdebug is nonzero does
	 * it also repaint and call ATime.msleep(1000), pausing the calling thread after each message.
	 */
	static public void TDebug(String s){
		if(midpc==null)return;
		int f=midpc.fdebug.get_state();
		midpc.lockd(0,s);
		if(f==0)return;
		midpc.repaint();
		ATime.msleep(1000);
	}

	HelloMIDlet parent;		
  protected TextBox txtbox;
  /**
   * midpc is assigned first so TDebug works from here on. The field initializers (cmouse,
   * sync_request, temp_request) have already run, so set_request can publish the first request
   * before any paint. set_paint_menu is told whether the centre and menu buttons are mapped to
   * code 0.
   */
  public MIDPCanvas(HelloMIDlet p) {
		parent = p;
		midpc=this;
		// 49 is 0x31, so the 0x10 and 0x20 bits start set. set_request clears 0x20 right after its
		// first write, leaving 0x11.
		temp_request.Color = 49;
		dbl_key_cnt=0;

    txtbox = new TextBox("Input text","",128, javax.microedition.lcdui.TextField.ANY);
		
	  try {
			exitCommand = new Command("AExit", javax.microedition.lcdui.Command.EXIT, 0);
			txt_ok = new Command("AOK", javax.microedition.lcdui.Command.OK, 0);
			txt_cancel = new Command("ACANCEL", javax.microedition.lcdui.Command.CANCEL, 0);
    } catch (Exception e) {
			e.printStackTrace();
    }

    txtbox.addCommand(txt_cancel);
    txtbox.addCommand(txt_ok);
	  txtbox.setCommandListener(this);

    setFullScreenMode(true);
	  set_request();
		cmouse.set_paint_menu(get_code(FormKeyCodeSet.bt_centre)==0,get_code(FormKeyCodeSet.bt_menu)==0);

	}


  /**
   * Shared by run(), which writes a finished reply and waits, and mypaint(), which reads it. gb
   * decodes from the same Sync.
   */
  Sync sync = new Sync(1);
  GBuffer gb=new GBuffer(sync);

	/**
	 * 0 hides debug output, and any nonzero value makes TDebug repaint and pause. 2 also blanks
	 * the screen image in paint(). key_pound_state steps it with add_mode(3).
	 */
	ASyncInteger fdebug=new ASyncInteger(0);
  /**
   * 0 requests the zoomed region at client size and 2 requests the whole server screen. In 1,
   * paint covers the frame with the fimage snapshot, and run() does not start a cycle while the
   * state is 1.
   */
  ASyncInteger screen_mode=new ASyncInteger(2);
  /**
   * Rolling debug text, capped at the last 2048 characters by lockd and shown by DebugOut.
   */
  String temp_debug="-";
  int debug_cnt=0;

  protected IRequest temp_request=new IRequest();

  protected SyncRequest sync_request= new SyncRequest();

  protected ATime tm_key=new ATime();
  /**
   * tm_key and old_keyCode remember the last press for dbl_click. MIN_VALUE means the first press
   * cannot match unless a key reports that very code.
   */
  protected int old_keyCode=Integer.MIN_VALUE;
  protected boolean dbl_key;
  /**
   * Number of consecutive quick repeats of one key. get_mouse_dx and get_mouse_dy square it to
   * speed up the cursor.
   */
  protected int dbl_key_cnt=0; 

  /**
   * image is redrawn on every paint; fimage holds the snapshot made by copy_fscreen. paint()
   * recreates both at the canvas size whenever the size differs from 128x128 or the last size.
   */
  protected Image image = Image.createImage(128,128);
  protected Image fimage= Image.createImage(128,128);
	
  /**
   * True until the first reply with cnt >= 0 and a positive server size. While true, mypaint draws
   * the start screen and myzoom draws nothing.
   */
  protected boolean flag_start=true;

  /**
   * Copy of the last reply's cnt; myRect2 uses it to rotate the mode 2 rectangle colours frame by
   * frame.
   */
  protected int rect_color_cnt=0;

	protected CMouse cmouse = new CMouse(6);
  protected BufferKeyEvent bufferkeyevent=new BufferKeyEvent();

  protected AllIndicator allindicator=new AllIndicator();

  /**
   * RCNT counts completed frames. Each request carries it, and a reply counts only when
   * AMobHTTP.ir.cnt equals it.
   */
  public void run(){
	  ATime tm=new ATime();
    tm.min_sleep(1000);
    IRequest ir=new IRequest();
    int r=0;
    int RCNT=0;

	  // The first request after start asks for a full paint.
	  sync_request.set_fullpaint();
    while(true){
	    // Keeps calling wait_notstate(1,-1) until it returns something other than 1, so no request
	    // is sent while screen_mode is 1.
	    for(r=1;r==1;r=screen_mode.wait_notstate(1,-1));
      // The latest request is taken into the loop's own ir, so later UI-side writes to
      // sync_request do not alter the one being sent.
      ir.mycopy(sync_request.read());
			ir.cnt=RCNT;
			TDebug("\nNEW cycle"+(ir.is_fullpaint()?" F ":""));
      ADebugSocket.write_a("\nNEW cycle"+"\n");
      r=-1;
      // Retry until cio_req succeeds and the reply counter matches RCNT. After the first failed
      // pass a full paint is requested and the request is taken again with it, so the retried
      // frame is complete.
      for(int ecnt=0;r<0||AMobHTTP.ir.cnt!=RCNT;ecnt++){
	      if(ecnt>0){
					sync_request.set_fullpaint();
					ir.mycopy(sync_request.read());
					ir.cnt=RCNT;
	      }
			TDebug(" SC_req "+Integer.toString(RCNT)+" ");
        ADebugSocket.write_a(" \nSC_req "+Integer.toString(RCNT)+" ");
        // Sends the request with the queued events as bytes; a negative result is treated as a
        // failure.
        r=AMobHTTP.cio_req(ir,bufferkeyevent.toAByte());
			TDebug(" cio_req="+Integer.toString(r));
        tm.min_sleep(1000);
	      // After a failed send, polls cio_is_req at most twice, one second apart, and stops early
	      // when AMobHTTP.flag_empty is set. The outer loop then resends if r is still negative or
	      // the counter differs.
	      for(int c=2;r<0&&c>0;c--){
		      if(AMobHTTP.flag_empty){
TDebug("\n*** flag_empty ***\n");
			      break;
		      }
TDebug(" cio_is_req ");
		      r=AMobHTTP.cio_is_req(ir);
TDebug(" cio_is_req="+Integer.toString(r));
		      tm.min_sleep(1000);
	      }
      }
    ADebugSocket.write_a("\n"+"new data ");
TDebug(" new data ");
      // sync.write() publishes the reply for mypaint. If wait_read(5000) returns false, the loop
      // repaints again, so a lost repaint cannot leave the thread waiting forever.
      sync.write(); 
      repaint();
      for(;!sync.wait_read(5000);) repaint();
      // The counter advances only after the frame has been handed over, so the next request asks
      // for RCNT+1.
      RCNT++;
			debug_cnt=RCNT;
    }
  }
	
  /**
   * Everything is drawn into image first and blitted at the end; set_request runs on every paint
   * so the next request follows the current cursor and mode.
   */
  public void paint(Graphics g) {
		int client_width=this.getWidth();
		int client_height=this.getHeight();
		if(
			image.getWidth()!=client_width||image.getHeight()!=client_height
		){
			// flag_rotation_start limits the automatic switch to the first portrait size seen. A
			// later toggle through key_pound_state is therefore not undone by a resize.
			if(MyGraphics.flag_rotation_start==0&&client_height>client_width){
				MyGraphics.rotation_mode=1;
				MyGraphics.flag_rotation_start=1;
			}
			cmouse.set_client_screen_size(client_width,client_height,screen_mode.get_state_no_sync(),MyGraphics.rotation_mode);
      image=Image.createImage(client_width,client_height);
      Graphics gi = image.getGraphics();
			gi.setColor(0,0,0);
			gi.fillRect(0,0,client_width,client_height);
      fimage=Image.createImage(client_width,client_height);
      gi = fimage.getGraphics();
			gi.setColor(0,0,0);
			gi.fillRect(0,0,client_width,client_height);
		  // Buffers are sized one cell per client pixel; for example a 240x320 canvas gives 76800.
		  sync.set_size(client_width*client_height);
		  gb.set_size(client_width*client_height);
		}
	  set_request();
    Graphics gi = image.getGraphics();

		mypaint(gi);
		copy_fscreen();
	  // In mode 1 the snapshot covers whatever mypaint just drew.
	  if(screen_mode.get_state()==1){
      gi.drawImage(fimage,0,0,javax.microedition.lcdui.Graphics.LEFT|javax.microedition.lcdui.Graphics.TOP);
    }


		int f=fdebug.get_state();
		if(f!=2){
	    g.drawImage(image,0,0,javax.microedition.lcdui.Graphics.LEFT|javax.microedition.lcdui.Graphics.TOP);
	    myzoom(g);
		}
		else{
	    g.setColor(0,0,0);
	    g.fillRect(0,0,client_width,client_height);
		}
	  // Indicators are drawn after the blit, so they show even when fdebug is 2.
	  allindicator.draw(g,client_width/2,0);
		if(f!=0){
			DebugOut(g);
		}
  }

  /**
   * dbl_click compares against the previous press, and mykeyPressed uses it too. save_old_key must
   * therefore run last, or every press would look like a double press.
   */
  protected void keyPressed(int keyCode) {
		dbl_key=dbl_click(keyCode);
		if(dbl_key){
			dbl_key_cnt++;
		}
		else{
			dbl_key_cnt=0;
		}
	  mykeyPressed(keyCode);
		save_old_key(keyCode);
  }
  protected void save_old_key(int keyCode){
		old_keyCode=keyCode;
		tm_key.clock();
	}
  protected void keyReleased(int keyCode){
  }

  /**
   * Only moves the cursor. old_keyCode changes but tm_key does not restart, so the 500 window
   * still counts from the last real press.
   */
  protected void keyRepeated(int keyCode) {
	  mykeycursor(keyCode);
		old_keyCode=keyCode;
  }

  /**
   * True when less than 500, as measured by tm_key.mstime, has passed since save_old_key and the
   * code is the same. For example, pressing centre twice within 300 gives true on the second
   * press.
   */
  protected boolean dbl_click(int keyCode){
		return (tm_key.mstime()<500&&old_keyCode==keyCode);
	}

  protected void pointerDragged(int x, int y) {
	  mykeypointer(x,y);
  }

  protected void pointerPressed(int x, int y) {
	  mykeypointer(x,y);
  }
    
  protected void pointerReleased(int x, int y) {
  } 

  /**
   * Cancel and OK both empty the text box and return to this canvas. OK queues the typed text as
   * one event only when it is not empty.
   */
  public void commandAction(javax.microedition.lcdui.Command command, javax.microedition.lcdui.Displayable displayable) {
    if(command == exitCommand){
      parent.aexit();
    }
		if(command==txt_cancel){
			if(txtbox.size()>0) txtbox.delete(0,txtbox.size());
	    parent.show(this);
		}
		if(command==txt_ok){
			if(txtbox.size()>0) {
				bufferkeyevent.addEvent(txtbox.getString());
				txtbox.delete(0,txtbox.size());
			}
	    parent.show(this);
		}
  }

	/**
	 * sync.read() is the painting side's counterpart of run()'s sync.write(); the fields of sync.r
	 * describe the region being drawn.
	 */
	public void mypaint(Graphics g){
		sync.read();
    ADebugSocket.write_a("paint "+sync.r.toString()+Integer.toString(sync.d.length)+"\n");
    ADebugSocket.write_a("\n"+"mode="+Integer.toString(screen_mode.get_state())+"\n");

	  // The start screen stays until a reply has cnt >= 0 and positive sW and sH. Then the cursor
	  // is centred on the server screen; for example sW=1024 and sH=768 give set_xy(512,384).
	  if(flag_start){
	    g.setColor(0,0,127);
	    g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());

			g.setColor(255,0,0);
	    g.setFont(javax.microedition.lcdui.Font.getFont(
	    	javax.microedition.lcdui.Font.FACE_MONOSPACE,
	  	  javax.microedition.lcdui.Font.STYLE_PLAIN,
	    	javax.microedition.lcdui.Font.SIZE_MEDIUM
	    ));
			int ypos=16;
	    g.drawString("JMClientSR",0,ypos,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT); ypos+=16;
	    g.drawString(HelloMIDlet.work_record.PHPServerURL,0,ypos,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT); ypos+=16;
	    g.drawString("Width="+Integer.toString(cmouse.get_cw()),0,ypos,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT); ypos+=16;
	    g.drawString("Height="+Integer.toString(cmouse.get_ch()),0,ypos,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT); ypos+=16;
	    g.drawString("SDEBUG="+Integer.toString(ADebugSocket.SDEBUG),0,ypos,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT); ypos+=16;
	    g.drawString("wait connect...",0,ypos,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
      if(sync.r.cnt<0) return;
      if(sync.r.sW<=0||sync.r.sH<=0)return;
      flag_start=false;

			cmouse.set_server_screen_size(sync.r.sW,sync.r.sH,screen_mode.get_state_no_sync());
			cmouse.set_xy(sync.r.sW/2,sync.r.sH/2,screen_mode.get_state_no_sync());
	  }
	  // A negative cnt means no frame has arrived yet, so nothing is drawn.
	  if(sync.r.cnt<0) return;
		cmouse.set_server_screen_size(sync.r.sW,sync.r.sH,screen_mode.get_state_no_sync());
		rect_color_cnt=sync.r.cnt;
		cmouse.inc_ftmenu(sync.r.cnt);
		int bx=sync.r.X;
		int by=sync.r.Y;
		// With 0x10 clear the region is relative to the zoom origin, so the zoom offset is
		// subtracted to get canvas coordinates. With it set (mode 2) the region is drawn as sent.
		if((sync.r.Color&0x10)==0){
			bx-=cmouse.get_zx();
			by-=cmouse.get_zy();
		}
		// A type_map of 65 means a command stream, and gb.pf walks the region row by row. A byte
		// whose high nibble is not F and whose top bits are not 11 carries a 6-bit count with the
		// opcode in its top bits; for example 0x45 gives opcode 1, count 5. Top bits 11 give a
		// 12-bit count, with the low nibble high and the next byte low, and the opcode in bits
		// 4-5; for example 0xC1 0x20 gives opcode 0, count 288. 0xF1 is opcode 3, and other 0xFx
		// bytes match no case.
		if(sync.r.type_map==65){
			gb.bwclr();
			int comm=0;
			int cnt=0;
			byte c=0;
			for(
				;
				!gb.eob();
				
			){
				comm=gb.getb()&0xff;
				if((comm&0xf0)!=0xf0/* 11110000 */){
					if((comm&0xc0)==0xc0/* 11000000 */){
						cnt=0xff&gb.getb();cnt|=(comm&0xf)<<8;
						comm=(comm>>4)&3;
					}
					else{
						cnt=comm&0x3f;
						comm=(comm>>6)&3;
					}
				}
				else{
					switch(comm){
					case 0xf1:
						comm=3;
						cnt=0;
						break;
					}
				}
				// Decoding stops as soon as wait_bwbuf_z returns false.
				if(!gb.wait_bwbuf_z()) break;
				switch(comm){
				// Opcode 0 reads one colour byte per pixel for cnt pixels. A byte of -1 is not
				// drawn but its cell is still marked.
				case 0:
					for(int n=0;n<cnt&&gb.wait_bwbuf_z();n++,gb.pf++){
						c=gb.getb();
						if(c!=-1) MyGraphics.myPixelc(g,c,bx+gb.pf%sync.r.W,by+gb.pf/sync.r.W);
						gb.setbw();
					}
					continue;
				// Opcode 1 repeats one colour byte over cnt consecutive pixels.
				case 1:
					c=gb.getb();
					for(int n=0;n<cnt&&gb.wait_bwbuf_z();n++,gb.pf++){
						if(c!=-1) MyGraphics.myPixelc(g,c,bx+gb.pf%sync.r.W,by+gb.pf/sync.r.W);
						gb.setbw();
					}
					continue;
				// Opcode 2 draws a vertical line of cnt pixels down from pf and marks each of
				// those cells in bwbuf. pf itself moves on by only one.
				case 2:
					c=gb.getb();
					if(c!=-1){
						int __x=gb.pf%sync.r.W;
						int __y=gb.pf/sync.r.W;
						MyGraphics.myLinec(g,c,bx+__x,by+__y,bx+__x,by+__y+cnt-1);
					}
					for(int n=0;n<cnt;n++) gb.bwbuf[gb.pf+n*sync.r.W]=1;
					gb.pf++;
					continue;
				// Opcode 3 reads a colour, then width and height bytes (0 to 255 each), fills that
				// rectangle and marks its qh rows of qw cells. pf then skips the qw cells of the
				// current row.
				case 3:{
						c=gb.getb();
						int qw=gb.getb()&0xff;
						int qh=gb.getb()&0xff;
						int __x=gb.pf%sync.r.W;
						int __y=gb.pf/sync.r.W;
						if(c!=-1) MyGraphics.myFillRectc(g,c,bx+__x,by+__y,qw,qh);
						for(int i=0;i<qh;i++) gb.bw_set((__y+i)*sync.r.W+__x,qw,1);
						gb.pf+=qw;
					}
					break;
				}
			}
			return;
		}
		// Any other type_map is raw: W*H colour bytes in row-major order, so pixel (j,i) is
		// d[i*W+j].
		int rx=sync.r.W;
		int ry=sync.r.H;
    for(int i=0;i<ry;i++)
      for(int j=0;j<rx;j++) {
				MyGraphics.myPixelc(g,sync.d[i*rx+j],bx+j,by+i);
			}
	}

	/**
	 * Synchronized because TDebug calls it from both threads. dir 0 appends and keeps only the
	 * last 2048 characters; for example 2000 plus 100 becomes 2100, trimmed to the last 2048. A
	 * single string of 2048 or more replaces the buffer with its own tail. Any other dir returns
	 * the buffer.
	 */
	protected synchronized String lockd(int dir,String s){
		if(dir==0){
			int ls=s.length();
			if(ls>=2048) {
				temp_debug=s.substring(ls-2048,ls);
				return "";
			}
			temp_debug=temp_debug+s;
			int lb=temp_debug.length();
			if(lb>=2048) temp_debug=temp_debug.substring(lb-2048,lb);
			return "";
		}
		return temp_debug;
	}
  
  /**
   * The text is split into a ring of SV lines, SV being how many font lines fit the height. '\r'
   * is dropped, and '\n' or a line reaching the width moves to the next slot, wrapping to 0.
   * Drawing starts from the last slot at the bottom and walks backwards upward in 16-pixel steps;
   * for a height of 320 the first line lands at y=296.
   */
  public void DebugOut(Graphics g){
		g.setFont(javax.microedition.lcdui.Font.getFont(
    	javax.microedition.lcdui.Font.FACE_MONOSPACE,
  	  javax.microedition.lcdui.Font.STYLE_PLAIN,
    	javax.microedition.lcdui.Font.SIZE_MEDIUM
    ));
    String d=lockd(1,null);
		int w=getWidth();
		int _h=getHeight();
		int SV=_h/g.getFont().getHeight();

		g.setColor(250,0,0);

		String scnt="c="+Integer.toString(debug_cnt);
    g.drawString(scnt,0,0,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
		String [] bufs=new String[SV];
		String temp="";
    int ps=0;
		int i=0;
		for(i=0;i<SV;i++) bufs[i]="";
		i=0;
		while(ps<d.length()){
			temp=d.substring(ps,ps+1);
			if(temp.compareTo("\r")==0){
				ps++;
				continue;
			}
			if(temp.compareTo("\n")==0){
				if(++i>=SV) i=0;
				bufs[i]="";
				ps++;
				continue;
			}
			if(g.getFont().stringWidth(bufs[i]+temp)>=w){
				if(++i>=SV) i=0; // new line
				bufs[i]="";
				continue;
			}
			ps++;
			bufs[i]+=temp;
		}
		for(ps=1;_h-ps*16>16&&ps<SV;ps++){
			int y=_h-ps*16-8;
			g.drawString(bufs[i],0,y,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
			if(--i<0) i=SV-1;
		}
	}

  /**
   * Mode 1 uses white and black. In mode 2 the pair follows rect_color_cnt%3: 0 gives red/blue, 1
   * green/red, 2 blue/green, so the frame changes colour with each reply counter. Mode 0 draws
   * nothing.
   */
  protected void myRect2(Graphics g,int mode,int x, int y, int w, int h){
		byte c0=0,c1=0;
		if(mode==1){
			c0=MyGraphics.mygetColor(255,255,255);
			c1=MyGraphics.mygetColor(0,0,0);
		}
		if(mode==2){
			int rc=rect_color_cnt%3;
			c0=MyGraphics.mygetColor(
				rc==0?255:0,
				rc==1?255:0,
				rc==2?255:0
			);
			c1=MyGraphics.mygetColor(
				rc==1?255:0,
				rc==2?255:0,
				rc==0?255:0
			);
		}

		if(mode!=0){
      MyGraphics.myRect2(g,c0,c1,x,y,w,h);
		}
  }

  /**
   * Skipped until the first frame; in modes 1 and 2 it frames the zoom area, then the cursor is
   * drawn in every mode.
   */
  protected void myzoom(Graphics g){

		if(flag_start) return;

		int s=screen_mode.get_state_no_sync();
	  if(s!=0) myRect2(g,s,cmouse.get_ZoomX(),cmouse.get_ZoomY(),cmouse.get_ZoomW(),cmouse.get_ZoomH());
		cmouse.mpaint(g,s);

  }

  /**
   * Mode 0 asks for the area at the zoom origin sized like the client and clears 0x10. Mode 2 asks
   * for everything from 0,0 at 32767x32767 and sets 0x10. Mode 1 keeps the previous W, H and
   * Color. Nothing in this class sets 0x20 again, so only the first written request carries it.
   */
  protected void set_request(){
		int m=screen_mode.get_state();

    temp_request.sW=(short)cmouse.get_cw();
    temp_request.sH=(short)cmouse.get_ch();
    temp_request.X=(short)cmouse.get_zx();
    temp_request.Y=(short)cmouse.get_zy();

    if(m==0){
      temp_request.W=(short)cmouse.get_cw();
      temp_request.H=(short)cmouse.get_ch();
      temp_request.Color&=0xef;
    }
    if(m==2){
      temp_request.X=0;
      temp_request.Y=0;
      temp_request.W=32767;
      temp_request.H=32767;
      temp_request.Color|=0x10;
    }
		sync_request.write(temp_request);
    temp_request.Color&=0xdf;
  }

	/**
	 * Step is (1+4n²) times the screen factor, n being dbl_key_cnt; n=0,1,2 give 1, 5 and 17 times
	 * the factor.
	 */
	protected int get_mouse_dx(){
    return (1+4*dbl_key_cnt*dbl_key_cnt)*cmouse.get_screen_factor_x(screen_mode.get_state_no_sync());
	}
	/**
	 * Maps a logical FormKeyCodeSet button to the device key code configured in the parent.
	 */
	protected int get_code(int c){
		return parent.keycodeset.button(c);
	}
	protected int get_mouse_dy(){
    return (1+4*dbl_key_cnt*dbl_key_cnt)*cmouse.get_screen_factor_y(screen_mode.get_state_no_sync());
	}
	/**
	 * In rotated mode the touch point becomes (y, ch-1-x); with ch=240 a touch at (10,50) becomes
	 * (50,229). Touches on the two menu zones act as buttons; anywhere else moves the cursor there
	 * and queues a move event.
	 */
	protected void mykeypointer(int x,int y){
		int _x=x;
		int _y=y;
		if(MyGraphics.rotation_mode!=0){
			_x=y;
			_y=cmouse.get_ch()-1-x;
		}
		if(cmouse.test_menu0(_x,_y)){
			tclick_mouse();
		}
		else{
			if(cmouse.test_menu1(_x,_y)){
				tclick_menu();
			}
			else{
    		cmouse.gset_xy(_x,_y,screen_mode.get_state_no_sync());
				bufferkeyevent.addEvent(
					cmouse.setEvent(0,AMouseEvent.Event_Move)
				);
			}
		}
		repaint();
	}
  /**
   * -10000 serves as the key code of the on-screen click zone, so its double clicks use the same
   * dbl_click and save_old_key pair as real keys.
   */
  public void tclick_mouse(){
    int keyCode=-10000;
		if(dbl_click(keyCode)){
		  bufferkeyevent.addEvent(cmouse.setEvent(1,AMouseEvent.Event_Double));
		}
		else{
			bufferkeyevent.addEvent(cmouse.setEvent(1,AMouseEvent.Event_Click));
		}
		save_old_key(keyCode);
		cmouse.set_ftmenu();
	}
  /**
   * While Pcap or Scap is active, a tap only clears them. Otherwise it switches mode 2 to 0 and
   * any other mode to 2.
   */
  public void tclick_menu(){
    if(allindicator.Pcap.get_state()!=0||allindicator.Scap.get_state()!=0){
      allindicator.Pcap.set_state(0);
      allindicator.Scap.set_state(0);
		}
	  else{
			cmouse.set_ftmenu();
	    if(screen_mode.get_state()==2) screen_mode.set_state(0);
	    else{
				screen_mode.set_state(2);
	    }
		}
	}
	/**
	 * Each direction key moves the cursor, queues a move event and repaints. When rotated, up and
	 * down move along x and left and right along y, with signs matching the turned screen.
	 */
	protected void mykeycursor(int keyCode){
		if(keyCode==get_code(FormKeyCodeSet.bt_top)){
  		if(MyGraphics.rotation_mode==0) {
    		cmouse.add_y(-get_mouse_dy(),screen_mode.get_state_no_sync());
			}
			else{
    		cmouse.add_x(-get_mouse_dx(),screen_mode.get_state_no_sync());
			}
    	bufferkeyevent.addEvent(cmouse.setEvent(0,AMouseEvent.Event_Move));

			repaint();
		}
		if(keyCode==get_code(FormKeyCodeSet.bt_bottom)){
  		if(MyGraphics.rotation_mode==0) {
    		cmouse.add_y(get_mouse_dy(),screen_mode.get_state_no_sync());
			}
			else{
    		cmouse.add_x(get_mouse_dx(),screen_mode.get_state_no_sync());
			}
    	bufferkeyevent.addEvent(cmouse.setEvent(0,AMouseEvent.Event_Move));

			repaint();
		}
		if(keyCode==get_code(FormKeyCodeSet.bt_left)){
  		if(MyGraphics.rotation_mode==0) {
    		cmouse.add_x(-get_mouse_dx(),screen_mode.get_state_no_sync());
  		}
			else{
    		cmouse.add_y(get_mouse_dy(),screen_mode.get_state_no_sync());
			}
    	bufferkeyevent.addEvent(cmouse.setEvent(0,AMouseEvent.Event_Move));

			repaint();
		}
		if(keyCode==get_code(FormKeyCodeSet.bt_right)){
  		if(MyGraphics.rotation_mode==0) {
    		cmouse.add_x(get_mouse_dx(),screen_mode.get_state_no_sync());
  		}
			else{
    		cmouse.add_y(-get_mouse_dy(),screen_mode.get_state_no_sync());
			}
    	bufferkeyevent.addEvent(cmouse.setEvent(0,AMouseEvent.Event_Move));

			repaint();
		}
	}
  /**
   * Zoom returns early, while menu falls through to the cursor and centre checks. The &&
   * short-circuits, so is_estate runs only for the matching digit. Because is_estate may act on
   * the key itself, a digit does its normal action only when neither Pcap nor Scap is active.
   */
  protected void mykeyPressed(int keyCode) {

		// A double press of zoom goes straight to mode 2. Otherwise, in mode 1, a request is
		// written before the mode changes.
		if(keyCode==get_code(FormKeyCodeSet.bt_zoom)){
			if(dbl_click(keyCode)){
	   		screen_mode.set_state(2);
      	repaint();
      	return;
			}
		 	if(screen_mode.get_state()==1){
		   	set_request();
		  }
   		screen_mode.add_mode(2);
      repaint();
			return;
		}
		
		if(keyCode==get_code(FormKeyCodeSet.bt_menu)){
			if(allindicator.Pcap.get_state()!=0||allindicator.Scap.get_state()!=0){
		  	allindicator.Pcap.set_state(0);
		  	allindicator.Scap.set_state(0);
		  	repaint();
			}
	  	else{
	    	run_menu();
	 		}
		}
		
		mykeycursor(keyCode);

		if(keyCode==get_code(FormKeyCodeSet.bt_centre)){
			if(dbl_click(keyCode)){
		  	bufferkeyevent.addEvent(cmouse.setEvent(1,AMouseEvent.Event_Double));
			}
			else{
				bufferkeyevent.addEvent(cmouse.setEvent(1,AMouseEvent.Event_Click));
			}
		 	return;
		}

    // Button 1 alternates a left press and a release, with Lmouse showing the held state.
    if(keyCode==get_code(FormKeyCodeSet.bt_1)&&!is_estate(keyCode)) {
      if(allindicator.Lmouse.get_state()==0){
        bufferkeyevent.addEvent(cmouse.setEvent(1,AMouseEvent.Event_Press));
          allindicator.Lmouse.set_state(-1);
      }
      else{
        bufferkeyevent.addEvent(cmouse.setEvent(1,AMouseEvent.Event_Release));
        allindicator.Lmouse.set_state(0);
      }
      repaint();
    }
    if(keyCode==get_code(FormKeyCodeSet.bt_2)&&!is_estate(keyCode)) {
    }
    if(keyCode==get_code(FormKeyCodeSet.bt_3)&&!is_estate(keyCode)) {
      bufferkeyevent.addEvent(cmouse.setEvent(2,AMouseEvent.Event_Click));
    }
    if(keyCode==get_code(FormKeyCodeSet.bt_4)&&!is_estate(keyCode)) {
      bufferkeyevent.addVk(27);
    }
    if(keyCode==get_code(FormKeyCodeSet.bt_5)&&!is_estate(keyCode)) {
      bufferkeyevent.addVk(9);
    }
    if(keyCode==get_code(FormKeyCodeSet.bt_6)&&!is_estate(keyCode)) {
      bufferkeyevent.addVk(8);
    }

    if(keyCode==get_code(FormKeyCodeSet.bt_7)&&!is_estate(keyCode)) {
    }
    if(keyCode==get_code(FormKeyCodeSet.bt_8)&&!is_estate(keyCode)) {
			Display.getDisplay(parent).setCurrent(txtbox);
    }
    if(keyCode==get_code(FormKeyCodeSet.bt_9)&&!is_estate(keyCode)) {
  	  bufferkeyevent.addVk(13);
    }
		
    if(keyCode==get_code(FormKeyCodeSet.bt_0)&&!is_estate(keyCode)) {
  	  bufferkeyevent.addVk(32);
    }
		// bt_star advances Scap unless Pcap is active; '#' advances Pcap unless Scap is
		// active.
		if(
			keyCode==get_code(FormKeyCodeSet.bt_star)
		){
			if(allindicator.Pcap.get_state()!=0) {
				key_pound_state(keyCode);
			}
			else{
	      allindicator.Scap.inc_state(4);
      	repaint();
			}
    }
    // '#' is compared as a literal character rather than through get_code.
    if(keyCode==('#')) {
			if(allindicator.Scap.get_state()!=0) {
				key_star_state(keyCode);
			}
			else{
	      allindicator.Pcap.inc_state(3);
				repaint();
			}
    }
  }
	/**
	 * Only a whole-screen reply (0x10 set) seen in mode 2 is copied, so fimage always holds a
	 * full-screen frame for mode 1 to show.
	 */
	protected void copy_fscreen(){
  	if(screen_mode.get_state()!=2){
			return;
		}
		if((sync.r.Color&0x10)==0) return;
		Graphics gi = fimage.getGraphics();
    gi.drawImage(image,0,0,javax.microedition.lcdui.Graphics.LEFT|javax.microedition.lcdui.Graphics.TOP);
	}
  /**
   * Returns true when Pcap or Scap is active, after passing the key to that state's handler.
   */
  protected boolean is_estate(int keyCode){
		if(allindicator.Pcap.get_state()!=0){
			key_pound_state(keyCode);
			return true;
		}
		if(allindicator.Scap.get_state()!=0){
			key_star_state(keyCode);
			return true;
		}
		return false;
	}
	/**
	 * Pcap state 1 sends key combinations and state 2 runs local actions such as rotation, a
	 * full-paint request and the fdebug step. Each action resets Pcap to 0, so it works once per
	 * '#' press. A key with no action in the current state returns and leaves Pcap as it is.
	 */
	protected void key_pound_state(int keyCode){
		int ps=allindicator.Pcap.get_state();
    if(keyCode==get_code(FormKeyCodeSet.bt_1)) {
			switch(ps){
			case 1:
        bufferkeyevent.addVk(17,65,0);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			case 2:
		  	bufferkeyevent.addEvent(FormThreeLineEdit.get_string(0,parent.apassword.get_new_key()));
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			}
		 	return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_2)) {
			switch(ps){
			case 1:
        bufferkeyevent.addVk(17,83,0);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			case 2:
		  	bufferkeyevent.addEvent(FormThreeLineEdit.get_string(1,parent.apassword.get_new_key()));
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			}
		 	return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_3)) {
			switch(ps){
			case 1:
        bufferkeyevent.addCtrl(2);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			case 2:
		  	bufferkeyevent.addEvent(FormThreeLineEdit.get_string(2,parent.apassword.get_new_key()));
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			}
		 	return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_4)) {
			switch(ps){
			case 1:
        bufferkeyevent.addVk(17,88,0);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			case 2:
        bufferkeyevent.addCtrl(0);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			}
		 	return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_5)) {
			switch(ps){
			case 1:
        bufferkeyevent.addVk(17,67,0);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			case 2:
        bufferkeyevent.addCtrl(1);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			}
		 	return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_6)) {
			switch(ps){
			case 1:
        bufferkeyevent.addVk(17,86,0);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			case 2:
				MyGraphics.rotation_mode^=1;
				cmouse.set_client_screen_size(
					getWidth(),
					getHeight(),
					screen_mode.get_state_no_sync(),
					MyGraphics.rotation_mode
				);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			}
		 	return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_7)) {
			switch(ps){
			case 1:
        bufferkeyevent.addVk(18,16,0);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			}
		 	return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_8)) {
			switch(ps){
			case 1:
        bufferkeyevent.addVk(17,16,0);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			case 2:
				sync_request.set_fullpaint();
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			}
		 	return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_9)) {
			switch(ps){
			case 1:
				bufferkeyevent.addVk(20);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			}
		 	return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_0)) {
			switch(ps){
			case 1:
        bufferkeyevent.addVk(18,115,0);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			case 2:
				fdebug.add_mode(3);
	  		allindicator.Pcap.set_state(0);
      	repaint();
				break;
			}
		 	return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_star)) {
			return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_pound)) {
			return;
		}
	}
  /**
   * Scap is never reset here; it stays active until the menu key or the menu tap clears it.
   */
  protected void key_star_state(int keyCode){
		// State 1 sends codes 112 to 121 for keys 1 to 0, and state 2 sends 48 to 57. old_keyCode
		// still holds the previous key here, so in state 2, keys 6, 9 and 0 right after '#' send
		// code 8, "," and "." instead.
		int ps=allindicator.Scap.get_state();
    if(keyCode==get_code(FormKeyCodeSet.bt_1)) {
			switch(ps){
			case 1:
		    bufferkeyevent.addVk(112);
				break;
			case 2:
		    bufferkeyevent.addVk(49);
				break;
			}
  		return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_2)) {
			switch(ps){
			case 1:
		    bufferkeyevent.addVk(113);
				break;
			case 2:
		    bufferkeyevent.addVk(50);
				break;
			}
  		return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_3)) {
			switch(ps){
			case 1:
		    bufferkeyevent.addVk(114);
				break;
			case 2:
		    bufferkeyevent.addVk(51);
				break;
			}
  		return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_4)) {
			switch(ps){
			case 1:
		    bufferkeyevent.addVk(115);
				break;
			case 2:
		    bufferkeyevent.addVk(52);
				break;
			}
  		return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_5)) {
			switch(ps){
			case 1:
		    bufferkeyevent.addVk(116);
				break;
			case 2:
		    bufferkeyevent.addVk(53);
				break;
			}
  		return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_6)) {
			switch(ps){
			case 1:
		    bufferkeyevent.addVk(117);
				break;
			case 2:
        if(old_keyCode!='#'){
		      bufferkeyevent.addVk(54);
				}
				else{
          bufferkeyevent.addVk(8);
				}
				break;
			}
  		return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_7)) {
			switch(ps){
			case 1:
		    bufferkeyevent.addVk(118);
				break;
			case 2:
		    bufferkeyevent.addVk(55);
				break;
			}
  		return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_8)) {
			switch(ps){
			case 1:
		    bufferkeyevent.addVk(119);
				break;
			case 2:
		    bufferkeyevent.addVk(56);
				break;
			}
  		return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_9)) {
			switch(ps){
			case 1:
		    bufferkeyevent.addVk(120);
				break;
			case 2:
        if(old_keyCode!='#'){
		      bufferkeyevent.addVk(57);
				}
				else{
		      bufferkeyevent.addEvent(",");
				}
				break;
			}
  		return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_0)) {
			switch(ps){
			case 1:
		    bufferkeyevent.addVk(121);
				break;
			case 2:
        if(old_keyCode!='#'){
		      bufferkeyevent.addVk(48);
				}
				else{
		      bufferkeyevent.addEvent(".");
				}
				break;
			}
  		return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_star)) {
			switch(ps){
			case 1:
		    bufferkeyevent.addVk(27);
				break;
			}
  		return;
		}
    if(keyCode==get_code(FormKeyCodeSet.bt_pound)) {
			return;
		}
	}
  /**
   * Reached from the menu key only when neither Pcap nor Scap is active.
   */
  public void run_menu(){
    // A full-screen canvas shows no commands, so the menu leaves full screen to offer AExit.
    addCommand(exitCommand);
    setCommandListener(this);
    setFullScreenMode(false);
  }
}
