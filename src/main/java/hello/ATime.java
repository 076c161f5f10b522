/*
 * Stopwatch on the system millisecond clock: clock() restarts it and returns the elapsed time,
 * mstime() reads it without restarting, and min_sleep pads a loop to a minimum period.
 */
package hello;

public class ATime
{
  public ATime() { clock(); }
  public static long time() { return System.currentTimeMillis(); }

  public static void msleep(long t) 
  { 
    try
    {
      Thread.sleep(t);
    }
    catch (InterruptedException e) {};
  };

  public void  min_sleep(long t) 
  { 
    long m=mstime();
    if (t>m) msleep(t-m);
    clock();
  };
  public long clock()   { long t=time();long result=t-intime;intime=t;return result; }
  public long mstime() { return time()-intime; }

  protected long intime=0;
}
