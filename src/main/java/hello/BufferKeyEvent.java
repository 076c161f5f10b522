/*
 * Synchronized queue of input events packed as ints, at most SIZE_BUFFER of them; toAByte drains
 * the queue into 4 bytes per int and empties it. The top byte tags the kind: 0 for a character, 1
 * for virtual keys, 2 for a character with shift, 3 for control, and 101 plus the event code for a
 * mouse record, which is followed by key, x and y.
 */
package hello;

public    class BufferKeyEvent
{
  public BufferKeyEvent() { cnt=0; };

  public final static int SIZE_BUFFER=1024;

  public void addEvent(int e)           { _work(0,e & 0x0000FFFF,null); }
  public void addEvent(String e)        { for(int i=0;i<e.length();i++) _work(0,e.toCharArray()[i]& 0x0000FFFF,null); }
  public void addEvent(AMouseEvent e)   { _work(2,0,e); }
  public void addVk(int e)              { _work(0,e& 0x000000FF |0x01000000,null); }
  /**
   * Packs three virtual key codes, one per byte, in the low 24 bits.
   */
  public void addVk(int e0,int e1,int e2) { _work(0,e0 & 0x000000FF | ((e1 &0x000000FF)<<8) | ((e2 & 0x000000FF)<<16) |0x01000000,null); }
  public void addCharAndShift(int c,int shift) { _work(0,c & 0x0000FFFF | ((shift & 0x000000FF)<<16) |0x02000000,null); }
  public void addCtrl(int e)            { _work(0,e& 0x00FFFFFF|0x03000000,null); }
  public byte[] toAByte()               {  return  _work(1,0,null); }

  protected synchronized byte[] _work(int c,int ke,AMouseEvent me)  
  {
    int mc;
    byte[] b;
    switch (c)
    {
      // When the buffer is full, key events are dropped without notice.
      case 0:if (cnt<SIZE_BUFFER)
             {
                 mbuffer[cnt]=ke;
                 cnt++;
             }
             last_e=0;
             break;
      case 1:
             b=new byte[cnt*4];
             for(int i=0;i<cnt;i++)
             {
               Conversion.IntegerToAByte(mbuffer[i],b,i*4);
             }
             cnt=0;
             last_e=1;
             return b;
      case 2:
             mc=(me.ev+101)<<24;
             // Повторное перемещение заменяет предыдущее
             if (cnt>=4 && me.ev==AMouseEvent.Event_Move && mbuffer[cnt-4]==mc && last_e==2 ) cnt-=4;
             if (cnt<=SIZE_BUFFER-4)
             {
               mbuffer[cnt]  =mc;
               mbuffer[cnt+1]=me.key;
               mbuffer[cnt+2]=me.x;
               mbuffer[cnt+3]=me.y;
               cnt+=4;
               last_e=2;
             }
             break;
    }
    return null;
  }

  protected int cnt=0;
  protected int last_e=1;
  protected int [] mbuffer=new int[SIZE_BUFFER];
  
}
