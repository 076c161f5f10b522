/*
 * Full-screen prompt that captures one key: it shows a title and a line of text and stores the
 * code of the last key pressed. On release it hands that code to the IGetCode callback, then
 * switches back to the Displayable the caller passed in.
 */
package hello;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Запрос клавиатуры
public class FormKeyCode extends Canvas {
	private int code;
	private IGetCode confirm;
	private MIDlet  midlet;
	private Displayable display;
	private String text0, text1;
	/**
	 * Builds the prompt and makes it current in one call.
	 */
	public static void IGetCode(MIDlet mid, Displayable disp, IGetCode conf, String title, String text) {
		FormKeyCode prompt = new FormKeyCode(mid, disp, conf, title, text);
		prompt.show();
	}

	public FormKeyCode(MIDlet mid, Displayable disp, IGetCode conf, String title, String text) {
		confirm = conf;
		midlet  = mid;
		display = disp;
		code = 0;
		text0 = title;
		text1 = text;
		setFullScreenMode(true);
	}

	public void show() {
		Display.getDisplay(midlet).setCurrent(this);
	}

	public int getCode() {
		return code;
	}

	protected void keyPressed(int keyCode) {
		code = keyCode;
	}

	protected void keyReleased(int keyCode) {
		// The callback runs before the previous screen is restored; a release with no earlier
		// press reports 0.
		confirm.actionGetCode(code);
		Display.getDisplay(midlet).setCurrent(display);
	}
	
	public void paint(Graphics g) {
		g.setColor(0, 0, 127);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			
		g.setColor( 255, 0, 0);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		// The second line is placed one font height below the first.
		g.drawString(text0, 0, 0, g.TOP|g.LEFT);
		g.drawString(text1, 0, g.getFont().getHeight(), g.TOP|g.LEFT);
	}

	// Интерфейс    ---------------------------------------------------------------
	public interface IGetCode {

		/**
		 * Receives the code stored by keyPressed, called from keyReleased.
		 */
		public void actionGetCode(int code);
	}
}
