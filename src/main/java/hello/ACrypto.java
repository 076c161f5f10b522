/*
 * A password-keyed byte cipher: acrypto and acrypto_b move each byte to or from a key-derived
 * permuted position and XOR it with an incrementing byte and a password character. dir chooses
 * encryption or its inverse, and b varies the key from round to round. ac, ac2 and the acs
 * wrappers allocate buffers, stack rounds and add Conversion's text encoding.
 */
package hello;

public class ACrypto {
    public static int
    apow2l(int x) {
	int pn;
	for(pn = 0;  ((1 << pn+1) <= x) && (pn < 31); pn++);
	return pn;
    }

    static
    int
    apow2(int x) {
	int p;
	for(p = 0;  ((1 << p) <= x) && (p < 31); p++);
	return p;
    }

    public
    static
    byte []
    ac(String pass,byte [] src,int b,boolean dir) {
	byte [] buff = new byte[src.length];
	acrypto(pass,src,buff,src.length,b,dir);
	return buff;
    }

    public
    static
    byte []
    ac2(String pass,byte [] src,int b,boolean dir) {
	byte [] buf0 = new byte[src.length];
	byte [] buf1 = new byte[src.length];
	int i;
	System.arraycopy(src,0,buf0,0,src.length);

	// Decryption runs the rounds from b-1 down to 0, so the last encryption round is undone first;
	// a b of zero or less returns an unchanged copy.
	if (dir) {
	    for(i=0; i<b; i++) {
		acrypto(pass,buf0,buf1,src.length,i,dir);
		System.arraycopy(buf1,0,buf0,0,src.length);
	    }
	} else {
	    for(i=b-1; i>=0; i--) {
		acrypto(pass,buf0,buf1,src.length,i,dir);
		System.arraycopy(buf1,0,buf0,0,src.length);
	    }
	}
	return buf0;
    }


  public
  static
  String
  acs(String pass,String src,int b,boolean dir) {
    if (dir)
      return Conversion.BinToString(ac(pass,Conversion.CharArraytoBytes(src.toCharArray()),b,true));
    else
      return new String(Conversion.BytestoCharArray(ac(pass,Conversion.xStringToBin(src),b,false)));
  }

  public
  static
  String
  acs2(String pass,String src,boolean dir,int r) {
    if (dir)
      return Conversion.BinToString(ac2(pass,Conversion.CharArraytoBytes(src.toCharArray()),r,true));
    else
      return new String(Conversion.BytestoCharArray(ac2(pass,Conversion.xStringToBin(src),r,false)));
  }

    protected
    static
     int
    ks_pass(String pass,int cnt, int b,int n) {
	int i,ss;
	int leng_pass = pass.length();
	for(ss=i=0;i<leng_pass;i++)
	    ss += (1+i)*pass.charAt((i+b+cnt+n)%leng_pass);
	return ss;
    }

    public
     static
    void
    acrypto(String pass,byte [] src,byte [] dst,int cnt,int b,boolean dir) {
	int i, ss;
	int p,pn;
	int ADDR_XOR;
	byte CH;
	int GR,MASK,BI;
	int mi;
	if (cnt == 0) return;
	int leng_pass = pass.length();
	if (leng_pass == 0) {
	    System.arraycopy(src,0,dst,0,cnt);
	    return;
	}
	ss = ks_pass(pass,cnt,b,0);
	p = apow2(ss);
	pn = apow2l(cnt);
	// Shifts ss so its bit length matches floor(log2 cnt); for ss=293 and cnt=6, p=9 and pn=2 give
	// 293>>7 = 2.
	ADDR_XOR = p > pn ? ss >> (p-pn) : ss << (pn-p);
	CH = (byte)(ks_pass(pass,cnt,b,leng_pass/2) & 0xff);
	BI = CH+ss;
	GR = 1 << apow2l(cnt);
	MASK = (GR-1) & ADDR_XOR;

	for(i=0;i<cnt;i++) {
	    // XOR with a mask no wider than the current aligned power-of-two block keeps i inside that
	    // block, and adding ADDR_XOR modulo cnt rotates, so mi takes every index once; with
	    // ADDR_XOR 2 and cnt 6, indices 0..5 map to 4,5,2,3,0,1.
	    mi = ((i ^ MASK) + ADDR_XOR) % cnt;
	    // Encryption scatters to dst[mi] and decryption gathers from src[mi], with the same CH and
	    // BI for each i, so the two directions invert each other.
	    dst[dir ? mi : i] = (byte)(src[dir ? i : mi] ^ CH++ ^ pass.charAt(BI++ % leng_pass));
	    
	    // At a block's last index, the next block gets the largest power of two that fits the
	    // remaining bytes and a mask of that width.
	    if (i >= GR-1) {
		int os = apow2l(cnt-i-1);
		MASK = os > 0 ? (((1 << os)-1) & ADDR_XOR) : 0;
		GR +=  1 << os;
	    }
	}
    }


  public
  static
  String
  acs_b(byte [] pass,String src,int b,boolean dir) {
    if (dir)
      return Conversion.BinToString(ac_b(pass,Conversion.CharArraytoBytes(src.toCharArray()),b,true));
    else
      return new String(Conversion.BytestoCharArray(ac_b(pass,Conversion.xStringToBin(src),b,false)));
  }

    public
     static
    byte []
    ac_b(byte [] pass,byte [] src,int b,boolean dir) {
	byte [] buff = new byte[src.length];
	acrypto_b(pass,src,buff,src.length,b,dir);
	return buff;
    }

    protected
    static
     int
    ks_pass_b(byte [] pass,int cnt, int b,int n) {
	int i,ss;
	int leng_pass = pass.length;
	for(ss=i=0;i<leng_pass;i++)
	    ss += Math.abs((1+i)*pass[(i+b+cnt+n)%leng_pass]);
	return ss;
    }

    public
     static
    void
    acrypto_b(byte [] pass,byte [] src,byte [] dst,int cnt,int b,boolean dir) {
	int i, ss;
	int p,pn;
	int ADDR_XOR;
	byte CH;
	int GR,MASK,BI;
	int mi;
	if (cnt == 0) return;
	int leng_pass = pass.length;
	if (leng_pass == 0) {
	    System.arraycopy(src,0,dst,0,cnt);
	    return;
	}
	ss = ks_pass_b(pass,cnt,b,0);
	p = apow2(ss);
	pn = apow2l(cnt);
	ADDR_XOR = p > pn ? ss >> (p-pn) : ss << (pn-p);
	CH = (byte)(ks_pass_b(pass,cnt,b,leng_pass/2) & 0xff);
	BI = Math.abs(CH+ss);
	GR = 1 << apow2l(cnt);
	MASK = (GR-1) & ADDR_XOR;

	for(i=0;i<cnt;i++) {
	    mi = ((i ^ MASK) + ADDR_XOR) % cnt;
	    dst[dir ? mi : i] = (byte)(src[dir ? i : mi] ^ CH++ ^ pass[BI++ % leng_pass]);
	    
	    if (i >= GR-1) {
		int os = apow2l(cnt-i-1);
		MASK = os > 0 ? (((1 << os)-1) & ADDR_XOR) : 0;
		GR +=  1 << os;
	    }
	}
    }
}
