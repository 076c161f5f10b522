/*
 * Integer state shared between threads, guarded by the object's monitor. Every operation goes
 * through the synchronized change_state, which picks its action from the dir code. Setting or
 * adding notifies all waiters. wait_state and wait_notstate loop on timed waits until the state
 * matches, or stops matching, the given value. close sets a flag that wakes the waiters and ends
 * their loops.
 */
package hello;

public class ASyncInteger
{
  public ASyncInteger(int s) { state=s; }
  public void set_state(int s) { change_state(s,0,0); }
  public int  get_state()    { return change_state(0,1,0); }
  public int  get_state_no_sync()    { return state; }
  public int  xor_state()    { return add_mode(2); }
  /**
   * Increments the state and wraps it to 0 when it reaches m; for example, xor_state with m=2
   * toggles between 0 and 1.
   */
  public int  add_mode(int m) { return change_state(m,2,0); }
  
  public int  wait_notstate(int s,long t)
  {
    // t<0 - ждать без ограничения времени
    // t==0 - не ждать ничего
    int st=s;
    long nt;
    long dt=0;
    ATime tm=new ATime();
    while (st==s && (!isclose()) && (t<0 || dt<=t) ) 
    {
      nt=t;
      if (t>=0)
      {
        // The timeout left shrinks by the elapsed time, so a waiter woken early waits only for the
        // remainder and the total stays near t.
        nt=t-dt;
        if (nt<0) nt=0;
      }
      st=change_state(s,6,nt); // Ждать изменения отличного от s
      dt=tm.mstime();
    };
    return st;
  }

  public int  wait_state(int s,long t)
  {
    // t<0 - ждать без ограничения времени
    // t==0 - не ждать ничего
    int st=~s;
    long nt;
    long dt=0;
    ATime tm=new ATime();
    while (st!=s && (!isclose()) && (t<0 || dt<=t) ) 
    {
      nt=t;
      if (t>=0)
      {
        nt=t-dt;
        if (nt<0) nt=0;
      }
      st=change_state(s,3,nt); // Ждать изменения на s
      dt=tm.mstime();
    };
    return st;
  }

  public int  close() { return change_state(0,4,0); }
  public boolean isclose() { return change_state(0,5,0)!=0; }

  protected synchronized int change_state(int s,int dir,long t) // dir 0 - set | 1 - get | 2-add | 3-wait s | 4- fclose | 5-isclose | 6-wait not s
  {
    switch (dir)
    {
    case 0: state=s;notifyAll();return state;
    case 1: return state;
    case 2: state++;if (state>=s) state=0;notifyAll();return state;
    case 3: 
      try
      {
        // No wait happens once the store is closed or the state already matches. Wakeups for other
        // changes, and spurious ones, return here, and the caller's loop checks again.
        if (fclose==0 && s!=state)
        {
          if (t>0)
          {
            wait(t);
          }
          else if (t<0)
          {
            wait();
          }
        }
      }
      catch (InterruptedException e) {};
      return state;
    case 4: fclose=-1;notifyAll();return state;
    case 5: return fclose;
    case 6: 
      try
      {
        if (fclose==0 && s==state)
        {
          if (t>0)
          {
            wait(t);
          }
          else if (t<0)
          {
            wait();
          }
        }
      }
      catch (InterruptedException e) {};
      return state;
    }
    // An unknown dir code returns 0 without touching the state.
    return 0;
  }



  protected int state  = 0;
  protected int fclose = 0;
}
