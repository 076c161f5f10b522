/*
 * Plain holder for one pointer event: position, key and an event kind taken from the Event_
 * constants.
 */
package hello;

public class AMouseEvent
{
  public static final int Event_Press=1;
  public static final int Event_Release=4;
  public static final int Event_Double=2;
  public static final int Event_Click=-1;
  public static final int Event_Move=3;

  public AMouseEvent() { };
  public AMouseEvent(int _x,int _y,int _k,int _e)
  { x=_x; y=_y; key=_k; ev=_e; };
  public int x=0;
  public int y=0;
  public int key=0;
  public int ev=0;
}
