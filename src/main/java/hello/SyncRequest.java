package hello;

public class SyncRequest {
	public void write(IRequest x) {
		lock(0,x);
	}
	
	public IRequest read() {
		return lock(1,null);	
	}
	
	public void set_fullpaint() {
		lock(2,null);
	}
	// ------------------------------------------------------
	//  с копированием
	protected synchronized  IRequest lock(int dir,IRequest r) {
		switch(dir) {
			case 0: // AMobHTTP
				{
					// A full-paint flag not yet taken by read survives the overwrite, so a pending
					// repaint is not lost.
					boolean f=in_r.is_fullpaint();
					in_r.mycopy(r);
					if (f) {
						// если предыдущий был запрос на всеперерисовку, то ее разрешаем
						in_r.Color|=0x20;
					}
				}
				return null;
			case 2: // MyCanvas  пришел рекрест - будет FullPaint
				in_r.Color|=0x20;
				return null;
			// Returns a copy and clears the flag, so each full-paint request is seen once.
			case 1: // MyCanvas
				{
					IRequest t=new IRequest();
					t.mycopy(in_r);
					if (in_r.is_fullpaint()) in_r.Color&=~0x20;
					return t;
				}
		}
		return null;
	}
	protected IRequest  in_r=new IRequest();
}
