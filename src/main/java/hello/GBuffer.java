/*
 * Tracks a read position p into sync.d and a position pf into the flag array bwbuf, with limits
 * taken from sync.r's sizes. buf0 and buf1 are 4096-byte templates of zeros and ones. bw_set
 * copies them in blocks to fill a run of bwbuf quickly.
 */
package hello;

public class GBuffer {
  int p;
  int pf;
  byte bwbuf[] = new byte[128];
  Sync sync;
  /**
  * 4 KB
  */
  protected static final int IN_SIZE_BUFFER=16*256;

  public GBuffer(Sync s) {
    sync = s;
    for (int i=0;i<IN_SIZE_BUFFER;i++) {
      buf0[i]=0;
      buf1[i]=1;
    }
    set_size(1);
  }

  public void set_size(int s) {
    if (s>bwbuf.length)
      bwbuf = new byte[s+1];
  }

  public void bwclr() {
    p=0;
    pf=0;
    int s = (sync.r.is_inscribed()) ? sync.r.sW*sync.r.sH : sync.r.W*sync.r.H ;
    // Clamping keeps the fill inside bwbuf; set_size only grows the array.
    if (s>bwbuf.length) s=bwbuf.length;
    bw_set(0, s, 0);
  }

  public void bw_set(int pos, int cnt, int b) {
      // Example: cnt 9000 gives n=2 full 4096-byte copies and m=808 remaining bytes.
      int n=cnt/IN_SIZE_BUFFER;
      int m=cnt%IN_SIZE_BUFFER;
      for (int i=0;i<n;i++) {
        if (b==0) System.arraycopy(buf0,0,bwbuf,pos+i*IN_SIZE_BUFFER,IN_SIZE_BUFFER);
        else System.arraycopy(buf1,0,bwbuf,pos+i*IN_SIZE_BUFFER,IN_SIZE_BUFFER);
      }
      if (m>0) {
        if (b==0) System.arraycopy(buf0,0,bwbuf,pos+n*IN_SIZE_BUFFER,m);
        else System.arraycopy(buf1,0,bwbuf,pos+n*IN_SIZE_BUFFER,m);
      }
  }

  public boolean eob() {
    return p>=sync.r.dsize || pf>=sync.r.W*sync.r.H;
  }

  public boolean wait_bwbuf_z() {
    int e = sync.r.W*sync.r.H;
    while( bwbuf[pf]!=0 && pf<e ) pf++;
    return pf<e;
  }

  public byte getb() {
    byte b=sync.d[p]; p++;
    return b;
  }

  public void setbw() {
    bwbuf[pf]=1;
  }


  //**-- contain IN_SIZE_BUFFER bytes
  protected byte buf0[] = new byte[IN_SIZE_BUFFER];
  protected byte buf1[] = new byte[IN_SIZE_BUFFER];

}
