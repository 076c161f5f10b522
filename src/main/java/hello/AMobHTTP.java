/*
 * Sends form-encoded POST requests to a server script over a MIDP HttpConnection and parses the
 * reply kept in the shared static string data. cio_req sends an encrypted IRequest header and an
 * encrypted payload, both as base64 text; cio_is_req sends only the stored record. After either
 * request, hinput finds the "_AKEY0" marker, then decodes and decrypts the fixed-size header into
 * the shared ir, and returns where the payload starts. All state here is static and shared (data,
 * ir, in_pos, flag_empty and the scratch buffers), so requests must not overlap, and a caller must
 * read data before the next request overwrites it.
 */
package hello;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;


public class AMobHTTP
{
  public static       String             data="";
  public static IRequest       ir=new IRequest();
  public static       int  in_pos=-1;
  public static       boolean        flag_empty=false;


  public static  int cio_is_req(IRequest ro)
  {
    flag_empty=false;
    int r=httpreques(HelloMIDlet.work_record.PHPServerURL+"/work.php",
                     "_AC=45"+HelloMIDlet.work_record.PHPServerRecord,
                     ro.sW*ro.sH);
    // httpreques returns the count of bytes read, or -1 when the exchange failed. A reply shorter
    // than 30 bytes cannot hold the marker and header, so it is treated as a failure.
    if (r<30) return -1;
    in_pos=hinput();
    return in_pos;
  }

  public static  int cio_req(IRequest ro,byte[] km)
  {
    flag_empty=false;
    // Resets the header count and payload offset first, so a failed request leaves no stale values
    // from the previous reply.
    ir.cnt=-1;
    in_pos=-1;
    // dsize must be set before the header is encrypted, because the header is what tells the
    // server how long the payload is.
    ro.dsize=km.length;
    String post="_AC=15"
      +HelloMIDlet.work_record.PHPServerRecord
      +"&_DA=_AKEY0"
      +Compression64.base64_to_char(CryptoIRequestOut(ro))
      +Compression64.base64_to_char(ACrypto.ac(HelloMIDlet.work_record.PasswordEndToEnd,
                                    km, 1, true));

    int r=httpreques(HelloMIDlet.work_record.PHPServerURL+"/work.php",
                     post,
                     ro.sW*ro.sH);
    if (r<30) return -1;
    in_pos=hinput();
    return  in_pos;
  }

  public static  int test_account(int a)
  {
    String post="_AC=50"+
      (a==0 ? "00000000_0":HelloMIDlet.work_record.PHPServerRecord);
    int r=httpreques(HelloMIDlet.work_record.PHPServerURL+"/work.php",
                     post,
                     256);
    // Result codes are: a negative value from the transport, -2 when no "<html" is found, -3 when
    // no "<body" is found, -100 when the marker is missing, and 0 on success.
    if (r<0) return r;
    r=get_body_pos(data);
    // Subtracting 1 moves get_body_pos's -1 and -2 to -2 and -3, so they stay apart from the
    // transport's -1.
    if (r<0) return r-1;
    // Ищем _AKEY0_SERVERPHP_TEST_OK
    r=data.indexOf("_AKEY0_SERVERPHP_TEST_OK",r);
    if (r<0) return -100;
    return 0;
  }

  /**
   * Returns the index of the first "<body" at or after "<html"; the search for the body tag starts
   * at the html tag's index.
   */
  protected static int get_body_pos(String ss) {
    int r=ss.indexOf("<html");
    if (r<0) return -1;
    r=ss.indexOf("<body",r);
    if (r<0) return -2;
    return r;
  }

  protected static int hinput()
  {
    // lr is the number of base64 characters that encode one header of C_SIZE_STRUCT bytes.
    int lr = Compression64.base64_length_char(IRequest.C_SIZE_STRUCT);
    int r=data.indexOf("_AKEY0");
    if (r<0) return -1;
    // Skips the six characters of "_AKEY0" so that r points at the encoded header.
    r=r+6;
    // "not_data" anywhere after the marker means the server had nothing to send; flag_empty lets
    // callers tell this case apart from an error, since both return -1.
    if (data.indexOf("not_data",r)>=0) {
      flag_empty=true;
      return -1;
    }
    if (data.length()-r<lr) return -1;
    CryptoIRequestIn(data.substring(r,r+lr),ir);
    ADebugSocket.write_a(ir.toString()+"\n");
    if (! ir.test()) return -1;
    // The reply must also hold dsize characters of payload after the header, or it is rejected.
    if (data.length()-r-lr<ir.dsize) return -1;
    // The returned value is the offset in data where the payload starts.
    return r+lr;
  }

  protected static int httpreques(String url,String post,int cnt_pixel)
  {
    HttpConnection               c=null;
    InputStream         is=null;
    OutputStream        os=null;
    int                       r=0;
    int            result = -1;
    int n=0;
    try {
      ADebugSocket.write_a("open "+url+"\n");
      c = (HttpConnection)Connector.open(url);
      // Set the request method and headers
      c.setRequestMethod(HttpConnection.POST);
      c.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
      c.setRequestProperty("Host", c.getHost());
      os = c.openOutputStream();
      os.write(post.getBytes());
      // Read the response
      ADebugSocket.write_a("getResponseCode()");
      MIDPCanvas.TDebug(" getResponse ");
      if ((r = c.getResponseCode())!=HttpConnection.HTTP_OK) throw
                                                              new IOException("HTTP response code: " + Integer.toString(r));
      MIDPCanvas.TDebug(" getResponse Ok!");
      ADebugSocket.write_a("OK!\n");
      is = c.openInputStream();
      result = 0;
      data   = "";
      byte[]  _d = new byte[16];
      // Caps the bytes read at two per pixel plus 1084 of headroom; for example, 100×100 pixels
      // gives 2*10000+60+1024 = 21084.
      int max_length_data=2*cnt_pixel+60+1024;
      while (result<max_length_data)
      {
        n=0;
        r=0;
        // Reads up to 8 bytes, one at a time, and leaves the loop early when a read reports the
        // end of the stream.
        while (n<8 && r>=0)
        {
          // Чтение только по одному байту
          r = is.read(_d,n,1);
          n++;
        }
        // The read that meets the end adds no byte; the bytes before it are kept.
        boolean end=r<0; // конец входных данных
        r=end? n-1:n;
        // The chunk is decoded with the platform's default encoding while result counts bytes, so
        // multibyte characters make the two differ; this is what the Error1 log below reports.
        data=data+(new String(_d,0,r));
        result+=r;
        if (end) break;
        if (result-r>=7)
        {
          // The search starts 7 characters before the new chunk, so a "</body" tag split across
          // two chunks is still found; reading stops once the tag is seen.
          if ( data.indexOf("</body",result-r-7)>=0 ) break;
        }
      }
    } catch(IOException _io) {
      // A non-200 status lands here with result still -1; a failure while reading keeps the
      // partial count and whatever data was already read.
      ADebugSocket.write_a("IOException result="+Integer.toString(result)+"\n");
    }
    // Clean up
    ADebugSocket.write_a("disconnect " + Integer.toString(result)+"\n");
    // Each stream is closed in its own try so that a failing close does not skip the others.
    try { 
      if (is!=null) is.close(); 
    } catch(IOException _io) {}
    try { 
      if (os!=null) os.close(); 
    } catch(IOException _io) {}
    try { 
      if (c!=null) c.close(); 
    } catch(IOException _io) {}
    if (result>0) ADebugSocket.write_a("***"+data);
    if (result!=data.length() && result>=0)
    {
      ADebugSocket.write_a(" Error1 data.length "+Integer.toString(result)+"!="+Integer.toString(data.length())+"\n");
    }
    ADebugSocket.write_a("return httpreques "+Integer.toString(result)+"\n");
    MIDPCanvas.TDebug(" return="+Integer.toString(result)+" ");
    return result;
  }

  /**
   * One shared output buffer: the array CryptoIRequestOut returns is reused on every call, so it
   * must be consumed before the next call.
   */
  private static byte[] irbuff = new byte[IRequest.C_SIZE_STRUCT];
  protected static byte[] CryptoIRequestOut(IRequest x)
  {
    ACrypto.acrypto(HelloMIDlet.work_record.PasswordEndToEnd,//String pwd,
                    x.toAByte(),           //byte[] source,
                    irbuff,                //byte[] destin,
                    IRequest.C_SIZE_STRUCT, //int len,
                    0,                     //int from_source,
                    true);                 //boolean crypto)

    return irbuff;
  }

  private static byte[] irbuff_in = new byte[IRequest.C_SIZE_STRUCT];
  protected static void CryptoIRequestIn(String x,IRequest i)
  {
    // The base64 text is decoded into irbuff (the same buffer CryptoIRequestOut uses), then
    // decrypted into irbuff_in starting at offset 2 of the decoded bytes.
    Compression64.base64_to_bin(x,//String source,
                                0,//int from_source,
                                irbuff,//byte[] b,
                                0,//int from_b,
                                IRequest.C_SIZE_STRUCT//int len)
      );
    ACrypto.acrypto(HelloMIDlet.work_record.PasswordEndToEnd,//String pwd,
                    irbuff,     //byte[] source,
                    irbuff_in,  //byte[] destin,
                    IRequest.C_SIZE_STRUCT, //int len,
                    2,          //int from_source,
                    false);     //boolean crypto)

    i.FromAByte(irbuff_in,0);
  }


}
