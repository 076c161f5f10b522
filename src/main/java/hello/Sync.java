/*
 * Passes one decrypted payload from AMobHTTP's shared buffer to a reader through a latch. write
 * validates the payload, base64-decodes it into cdata, decrypts it into data, snapshots the header
 * into ir and sets the latch to 1. read copies ir and data into the public r and d and resets the
 * latch to 0. Every operation runs inside the synchronized lock.
 */
package hello;

public class Sync {
	// Данные
	public byte 	  d[]=new byte[128];
	public IRequest   r=new IRequest();
	// буфер
	protected byte	  data[]=new byte[128];
	protected byte	  cdata[]=new byte[128];
	protected IRequest ir =new IRequest();
	// счетчик защелка amob=1(разрешить запись-заблокировать чтение)
	protected ASyncInteger sint=new ASyncInteger(0);
	
	public Sync(int s) {
		set_size(s);
		ir.cnt=-1;
		r.cnt=-1;
	}
	
	/**
	 * Grows data, cdata and d together to s+1 bytes when any of them is smaller than s; the
	 * buffers never shrink.
	 */
	public void set_size(int s) {
		lock(2,s);
	}
	
	public void write() {
		lock(0,0);
	}
	
	public void read() {
		lock(1,0);	
	}
	// если данные еще не читаны
	public boolean wait_read(long t) {
		return sint.wait_state(0, t)==0; 
	}

	
	// ------------------------------------------------------
	// 0->1, 0<-1, 2-init
	protected synchronized  void lock(int dir,int cnt) {
		switch(dir) {
			case 2:
				if (cnt>data.length || cnt>d.length || cnt>cdata.length ) {
					data=new byte[cnt+1];
					cdata=new byte[cnt+1];
					d=new byte[cnt+1];
				}
				break;
			case 0:
				{
					// A rejected payload returns without touching the latch, which leaves ir and
					// data as the last accepted write set them.
					if (AMobHTTP.in_pos<0 ) return;// ошибка данных
					final int ld=Compression64.base64_length_char(AMobHTTP.ir.dsize);
					if (AMobHTTP.ir.dsize>data.length) return;
					if (AMobHTTP.data.length()-AMobHTTP.in_pos< ld) return; // ошибка данных
					ir.mycopy(AMobHTTP.ir);
					Compression64.base64_to_bin(AMobHTTP.data,AMobHTTP.in_pos, cdata, 0, AMobHTTP.ir.dsize);
					ACrypto.acrypto(HelloMIDlet.work_record.PasswordEndToEnd, cdata, data,AMobHTTP.ir.dsize , 3,false);
					sint.set_state(1);
				}
				break;
			case 1: // Если данные готовы!
				//---------------------------------
				r.mycopy(ir);
				//---------------------------------
				System.arraycopy(data, 0, d, 0, ir.dsize);
				sint.set_state(0);
				break;
		}
	}
}
