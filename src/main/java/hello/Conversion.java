/*
 * Converts bytes to and from upper-case hex text, packs int and short values into byte arrays low
 * byte first, and splits chars into two bytes in the same order. Where a requested span runs past
 * the array, the methods shorten it or return 0, an empty string or nothing.
 */
package hello;

//-----------------Преобразование данных----------------------------------------
public class Conversion {
	public	static	final	byte[]	bth = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

	public	static 	String 	BinToString(byte[] b) {
		return	BinToString(b, 0, b.length);
	}
	public	static 	String 	BinToString(byte[] b, int i, int cnt) {
		// The count is cut to the bytes left after i; each byte becomes two hex digits, e.g. 0x3A
		// gives "3A".
		if((b.length-i) < cnt) cnt=b.length-i;
		if(cnt <= 0) return "";
		
		String	result = "";
		for( int n=0; n<cnt; n++)
			result = result+(new String(Bit4ToHex(b[i+n])));

		return	result;
	}
	public	static	byte[]	xStringToBin(String s) {
		// An odd trailing character is ignored, and non-hex characters count as 0.
		byte[]	b = new byte[s.length()/2];
		char[]	ss = s.toCharArray();
		for(int n=0; n<b.length; n++) {
			b[n] = (byte)((HexToBit4((byte)ss[n*2])<<4) | HexToBit4((byte)ss[n*2+1]));
		}
		return b;
	}
	public	static	int	xStringToBin(String s, int is, byte[]	b, int i, int cnt) {
		// cnt is limited by the hex pairs left after is and by the room left after i; the return
		// value is the number of bytes written.
		if((s.length()-is)/2 < cnt) cnt =(s.length()-is)/2;
		if(b.length-i < cnt) cnt=b.length-i;
		if(cnt <= 0) return 0;
		byte[]	ss = s.getBytes();
		for(int n=0; n<cnt; n++) {
			b[n+i] = (byte)((HexToBit4(ss[n*2+is])<<4) | HexToBit4(ss[n*2+1+is]));
		}
		return cnt;
	}
	
	public	static	byte[] Bit4ToHex(byte b) {
		// Masking with 0x0f after the shift stops a negative byte from producing a negative index.
		byte[]	r = {bth[(b>>4)&0x0f], bth[b&0x0f]};
		return r;
	}
	public	static		byte	HexToBit4(byte b) {
		if( (b >= '0') && (b <= '9') ) return (byte)(b-0x30);
		if( (b >= 'a') && (b <= 'f') ) return (byte)(b+0x0a-0x61);
		if( (b >= 'A') && (b <= 'F') ) return (byte)(b+0x0a-0x41);
		return 0;
	}

	//Преобразование двоичных данных в число Integer
	public	static	int		IntegerFromAByte(byte[] b, int i) {
		// Little-endian: {1,0,0,0} gives 1 and {0,1,0,0} gives 256; a span past the end gives 0.
		if(i+4 > b.length) return 0;
		int	r;
		r  = (b[i+0]&255) <<  0;
		r |= (b[i+1]&255) <<  8;
		r |= (b[i+2]&255) << 16;
		r |= (b[i+3]&255) << 24;
		return r;
	}
	
	public	static	void	IntegerToAByte(int x, byte[]	b, int i) {
		if(i+4 > b.length) return;
		b[i+0] = (byte)(x);
		b[i+1] = (byte)(x >> 8);
		b[i+2] = (byte)(x >> 16);
		b[i+3] = (byte)(x >> 24);	
	}
	
	public	static	short	ShortFromAByte(byte[] b, int i) {
		if(i+2 > b.length) return 0;
		int	r;
		r  = (b[i+0]&255) <<  0;
		r |= (b[i+1]&255) <<  8;
		return (short)r;
	}

	public	static	void	ShortToAByte(short x, byte[] b, int i) {
		if(i+2 > b.length) return;
		b[i+0] = (byte)(x);
		b[i+1] = (byte)(x >> 8);
	}

	public	static	byte[] CharArraytoBytes(char[] c) {
		byte[] b = new byte[c.length*2];
		for( int i=0; i<c.length; i++) {
			// Each char becomes its low byte followed by its high byte.
			b[2*i]   = (byte)(c[i]);
			b[2*i+1] = (byte)(c[i]>>8);
		}
		return b;
	}

	public	static	char[] BytestoCharArray(byte[] b) {
		char[] c = new char[b.length/2];
		for( int i=0; i<c.length; i++) {
			// The 65280 mask drops the sign extension of the high byte, so bytes -1,-1 give char
			// 0xFFFF.
			c[i] = (char)((b[2*i] & 255) + (b[2*i+1]<<8 & 65280));
		}
		return c;
	}
}
