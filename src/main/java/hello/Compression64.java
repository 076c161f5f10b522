/*
 * Packs bytes into text over a 64-symbol alphabet, six bits per symbol, and unpacks such text back
 * into bytes. Bits are taken from the low end of each byte first, so the output does not follow
 * standard Base64 bit ordering; the two length helpers size the buffers for each direction.
 */
package hello;

public class Compression64
{
	protected	static	final String base64="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,";
	
	public	final	static	char[]		get_base64() {
		return	base64.toCharArray();
	}

	/**
	 * Maps a symbol back to its index in base64; any character outside the alphabet decodes as 0.
	 */
	public	static	byte	char_to_6bit(char x) {
		if( (x >= 'A') && (x <= 'Z') ) return (byte)(x-'A');
		if( (x >= 'a') && (x <= 'z') ) return (byte)(x-'a'+26);
		if( (x >= '0') && (x <= '9') ) return (byte)(x-'0'+26+26);
		if( x == base64.getBytes()[62] ) return 62;
		if( x == base64.getBytes()[63] ) return 63;
		return 0;
	}
	
	public static int	base64_length_char(int x) {
		// Rounds up: 1 byte needs 2 symbols, 3 bytes need 4.
		x *=8; return x/6 + (((x%6) != 0)?1:0);
	}
	
	public	static	int	base64_length_bin(int x) {
		// Rounds down, so 2 symbols yield 1 byte and the leftover bits are dropped.
		return ((x*6)/8);
	}
	
	public static String	base64_to_char(byte[] src) {
		return	base64_to_char(src, 0, src.length);
	}
	
	public static String	base64_to_char(byte[] src, int ii, int bcnt) {
		if(src==null) return "";
		if((src.length-ii) < bcnt)
			bcnt=src.length-ii;
		if(bcnt<=0) return "";
		int	l = base64_length_char(bcnt);	// пакуем в строку (бинарный в символьный)
		char[] d = new char[l];
		char[] c = base64.toCharArray();
		int		b6,p6,c8;
		b6 = p6 = c8 = 0;
		for( int i=0; i<l; i++) {
			// b6 holds p6 unconsumed bits; a new byte is shifted in above them whenever fewer than
			// 6 remain, and after the last byte the remaining bits come out zero-padded.
			if(p6 < 6) {
				if(c8 < bcnt) {
					b6 |= (src[c8+ii] & 255) << p6;
					c8++;
					p6 +=  8;
				}
			}
			d[i] = c[b6 & 63];
			b6 >>=  6;
			p6   -=  6;
		}
		return String.valueOf(d);	
	}
	
	public static byte[] base64_to_bin(String s) {
		byte[] b = new byte[base64_length_bin(s.length())];
		base64_to_bin(s,0,b,0,b.length);
		return b;
	}
	
	public static	int	base64_to_bin(String s, int is, byte[] dst, int ii, int bcnt) {
		if( (dst==null) || (s == null) ) return 0;	// Ошибка
		// bcnt is cut to the room left in dst and to what the remaining text can yield; the return
		// value is the number of bytes written.
		if((dst.length-ii) < bcnt)		bcnt=(dst.length-ii);
		int	l = base64_length_bin(s.length() - is);
		if( l < bcnt ) bcnt = l;
		if(bcnt<=0) return 0;						// Ошибка
		
		int	b8,p8,c8;
		b8 = p8 = c8 = 0;
		char[] d = s.toCharArray();					// распаковываем из строки (символьный в бинарный)
		for( int i=0; i<base64_length_char(bcnt); i++) {
			b8 |= (char_to_6bit(d[i+is]) & 63) << p8;
			p8 +=  6;

			if(p8 >= 8) {							// завершение бинарного слова
				dst[c8+ii] = (byte)b8;
				c8++;
				p8   -=  8;
				b8 >>=  8;
			}
		}
		return bcnt;
	}
	
}
