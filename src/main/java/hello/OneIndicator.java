/*
 * A titled counter drawn as a white-framed black label. State 0 hides it, a negative state shows
 * the bare title, and a positive state shows the title plus the number, or value[state-1] when
 * labels are set.
 */
package hello;

import javax.microedition.lcdui.Graphics;

public class OneIndicator {
	public OneIndicator(String t) {
		set_title(t);
		set_state(0);
	}
	
	public void set_state(int s) {
		state=s;
	}
	
	/**
	 * Cycles through 0..m-1: with m=3 the states run 0, 1, 2, 0. Returns the new state.
	 */
	public int inc_state(int m) {
		int s=get_state()+1;
		if (s >=m) s=0;
		set_state(s);
		return get_state();
	}
	
	public void set_title(String t) {
		title=t;
	}
	
	public int get_state() {
		return state;
	}
	
	public String get_title() {
		return title;
	}
	public void set_size_value(int l) {
		if (l>0) value=new String[l]; else value=null;
	}
	/**
	 * Needs a prior set_size_value with a positive length, since value is null otherwise;
	 * out-of-range indexes are ignored.
	 */
	public void set_value(String v,int i) {
		if (i>=value.length || i<0) return;
		value[i]=v;
	}
	
	/**
	 * Returns the width used, w+2, or 0 when hidden.
	 */
	public int draw(Graphics g, int x,int y) {
		int s=get_state();
		if (s ==0) return 0;
		String t;
		
		if (s<0) t=get_title();
		else t=get_title()+Integer.toString(s);
		
		if (value!=null && s>0 && s<=value.length) t=value[s-1];
		
		int h=g.getFont().getHeight();
		int w=g.getFont().stringWidth(t);
		g.setColor(0, 0, 0);
		g.fillRect(x,y, w+2,h+2);
		g.setColor(255, 255, 255);
		g.drawRect(x, y, w+2, h+2);
		g.drawString(t, x, y, Graphics.TOP|Graphics.LEFT);
		return w+2;
	}
	
	protected String title="F";
	protected int state=0;
	protected String[] value=null;
}
