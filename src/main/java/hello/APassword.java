/*
 * Keeps a password check in an RMS record store. The check is a random key of password_test_length
 * bytes followed by that key encrypted under the password, and the whole pair is encrypted again
 * by ac2 and saved as text. TestPassword reverses these steps and loads the key into new_key when
 * the password matches. SetPassword moves the current password and key into the old fields, then
 * writes a fresh key.
 */
package hello;

import java.security.SecureRandom;
import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class APassword
{
  public final static int min_password_test_length=16;
  public final static int max_password_test_length=1024;

  APassword(String rp,int test_len)
  {

    record_password=rp;
    // Clamps the length to 16..1024; for example, 8 becomes 16 and 2000 becomes 1024.
    if (test_len<min_password_test_length)
    {
      password_test_length=min_password_test_length;
    }
    else if (test_len>max_password_test_length)
    {
      password_test_length=max_password_test_length;
    }
    else 
    {
      password_test_length=test_len;
    }
    new_key = new byte[password_test_length];
    old_key = new byte[password_test_length];
    clr();
    String skey=read_passwd();
    // A missing or short record is replaced by one for the empty password; clr() afterwards wipes
    // the passwords and keys that this step left in memory.
    if (skey.length()<2*password_test_length)
      SetPassword("");
    clr();
  }

  public void     clr()
  {
    oldPassword="";
    newPassword="";
    for (int i=0;i<password_test_length;i++)
    { 
      new_key[i]=0;
      old_key[i]=0;
    }
  }

  public  String  get_RecordName() 
  {
    return record_password;
  }

  public String   getoldPassword() { return oldPassword; };
  public String   getnewPassword() { return newPassword; };
  public final byte[]    get_new_key() { return new_key; };
  public final byte[]    get_old_key() { return old_key; };

  public boolean TestPassword(String pass)
  {
    String skey=read_passwd();
    if (skey.length()<2*password_test_length) return false;
    // The round count is 1.5 times the password length, with a minimum of 3: a 6-character
    // password gives 9 rounds, and a 1-character one gives 1, raised to 3. SetPassword uses the
    // same formula, and the two must match.
    int round=pass.length()+pass.length()/2;
    if (round<3) round=3;
    byte rr[]=ACrypto.ac2(pass,Conversion.xStringToBin(skey),round,false);
    byte kk[]=new byte[password_test_length];
    byte cc[]=new byte[password_test_length];
    byte _cc[]=new byte[password_test_length];
    System.arraycopy(rr,0,kk,0,password_test_length);       // Код шифровки
    System.arraycopy(rr,password_test_length,_cc,0,password_test_length);  // Код проверки
    // Decrypts the check half with the password and compares it byte by byte with the key half;
    // only the right password makes them equal.
    ACrypto.acrypto(pass,_cc,cc,password_test_length,0,false);
    boolean res=true;
    for(int i=0;i<password_test_length;i++) if (cc[i]!=kk[i]) res=false;
    if (res)
    { // 1 Пароль сохраняется в newPassword
      // 2 Ключ кодирования new_key. 
      newPassword=pass;
      // On success the recovered key becomes new_key. This is why SetNewPassword's old-password
      // test leaves that password's key ready for SetPassword to move into old_key.
      System.arraycopy(kk,0,new_key,0,password_test_length);
    }
    return res;
  }

  public boolean SetNewPassword(String newpass,String oldpass)
  {
    if (TestPassword(oldpass)) 
    {
      return SetPassword(newpass);
    }
    return false;
  }

  public boolean    SetPassword(String pass)
  {
    // 1. Переносим данные в oldPassword/newPassword
    // 1.1 oldPassword=newPassword
    oldPassword=newPassword;
    // 1.2 newPassword=pass
    newPassword=pass;
    // 1.3 old_key=new_key
    System.arraycopy(new_key,0,old_key,0,password_test_length);  
    // 2 Получаем случайный ключ.
    Random rdm=new SecureRandom();
    int l=pass.length();
    int ss=0;
    for(int i=0;i<password_test_length;i++) 
    {
      // Adds the password's characters, cycling through them, to the random bytes; an empty
      // password adds 0.
      if (l>0) ss=pass.charAt(i%l);
      else     ss=0;
      new_key[i]=(byte)((rdm.nextInt()+ss)&0xff);
    }
    // 3. Кодируем new_key в cc
    byte cc[]=new byte[password_test_length];
    ACrypto.acrypto(pass,new_key,cc,password_test_length,0,true);
    byte rr[]=new byte[2*password_test_length];
    System.arraycopy(new_key,0,rr,0,password_test_length); // в начале идет код шифровки
    System.arraycopy(cc,0,rr,password_test_length,password_test_length); // потом проверки         
    int round=pass.length()+pass.length()/2;
    if (round<3) round=3;
    write_passwd(Conversion.BinToString(ACrypto.ac2(pass,rr,round,true)));
    return true;
  }

  protected String oldPassword="";
  protected String newPassword="";
  protected byte[] new_key    =null;   // Ключ кодирования пароля
  protected byte[] old_key    =null;   // Старый ключ кодирования пароля
  protected String record_password="";
  protected int    password_test_length=16;
  protected String read_passwd()
  {
    String ret="";
    RecordStore recordStore=null;
    try
    {
      recordStore= RecordStore.openRecordStore( record_password, false );
      // Reads only record id 1. Any store error returns "", which the callers treat as no usable
      // password record.
      ret=new String(recordStore.getRecord(1));
    }
    catch (RecordStoreException e)
    {
      System.out.println(e.getMessage());
    }
    try { if (recordStore!=null) recordStore.closeRecordStore(); } catch (RecordStoreException e) {}
    return ret;
  }
  protected void write_passwd(String p)
  {
    // An empty string is never written, which keeps the existing record.
    if (p.length()==0) return;
    try
    {
      // Deletes the whole store first so that the recreated store's single record gets id 1, the
      // id read_passwd reads.
      RecordStore.deleteRecordStore( record_password );
    }
    catch (RecordStoreException e)
    {
      System.out.println(e.getMessage());
    }
    RecordStore  rs=null;
    try
    {
      rs = RecordStore.openRecordStore( record_password, true );
      rs.addRecord(p.getBytes(),0,p.length());
    }
    catch (RecordStoreException e)
    {
      System.out.println(e.getMessage());
    }
    try { if (rs!=null) rs.closeRecordStore(); } catch (RecordStoreException e) {}
  }

}
