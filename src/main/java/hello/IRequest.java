/*
 * Holds a fixed 30-byte request header: a size and struct-type tag, six short values, a Color byte
 * that also carries flags, a map-type byte, a payload length and a counter. FromAByte reads and
 * toAByte writes the fields in the same order, so a header written by one is restored by the
 * other. atoStr and afromStr carry that byte form through Conversion's string encoding, and test
 * recognises a valid header by its two leading fields.
 */
package hello;

public class IRequest {
	/**
	 * C_SIZE_STRUCT is the serialised length, 4+4+6×2+1+1+4+4 = 30 bytes; test expects it in size
	 * and TYPE_STRUCT in type_struct.
	 */
	final public static int TYPE_STRUCT=1;
	final public static int C_SIZE_STRUCT=30;
	
	protected int size=C_SIZE_STRUCT;
	protected int type_struct=TYPE_STRUCT;
	public short 	X,Y, W,H, sW,sH;
	public byte 	Color;
	public byte		type_map=65;
	public int   	dsize;
	public int   	cnt;
	
	/**
	 * Copies all twelve fields, size and type_struct included, so the copy passes test exactly
	 * when the source does.
	 */
	public void mycopy(IRequest x) {
		size=x.size;
		type_struct=x.type_struct;
		X=x.X;
		Y=x.Y;
		W=x.W;
		H=x.H;
		sW=x.sW;
		sH=x.sH;
		Color=x.Color;
		type_map=x.type_map;
		dsize=x.dsize;
		cnt=x.cnt;
	}
	
	public boolean test() {
		if (size==C_SIZE_STRUCT && type_struct==TYPE_STRUCT) return true;
		return false;
	}
	
	/**
	 * Returns the offset just past the fields, i+30, so parsing can continue from there. Color and
	 * type_map fall back to 0 if the array ends before them; the int and short reads get no such
	 * check here.
	 */
	public int FromAByte(byte[] b,int i) {
		size=Conversion.IntegerFromAByte(b, i);i+=4;
		type_struct=Conversion.IntegerFromAByte(b, i);i+=4;
		X=Conversion.ShortFromAByte(b, i);i+=2;
		Y=Conversion.ShortFromAByte(b, i);i+=2;
		W=Conversion.ShortFromAByte(b, i);i+=2;
		H=Conversion.ShortFromAByte(b, i);i+=2;
		sW=Conversion.ShortFromAByte(b, i);i+=2;
		sH=Conversion.ShortFromAByte(b, i);i+=2;
		if (i+1>b.length) Color=0; else Color=b[i]; i++;
		if (i+1>b.length) type_map=0; else type_map=b[i];i++;
		dsize=Conversion.IntegerFromAByte(b, i);i+=4;
		cnt=	Conversion.IntegerFromAByte(b, i);i+=4;
		return i;
	}
	
	public byte[] toAByte() {
		byte[] b =new byte[C_SIZE_STRUCT];
		int i=0;
		Conversion.IntegerToAByte(size,b, i); i+=4;
		Conversion.IntegerToAByte(type_struct,b, i); i+=4;
		Conversion.ShortToAByte(X, b, i);i+=2;
		Conversion.ShortToAByte(Y, b, i);i+=2;
		Conversion.ShortToAByte(W, b, i);i+=2;
		Conversion.ShortToAByte(H, b, i);i+=2;
		Conversion.ShortToAByte(sW, b, i);i+=2;
		Conversion.ShortToAByte(sH, b, i);i+=2;
		b[i]=Color; i++;
		b[i]=type_map; i++;
		Conversion.IntegerToAByte(dsize, b, i);i+=4;
		Conversion.IntegerToAByte(cnt, b, i);i+=4;
		
		return b;
	}
	
	public String toString() {
		return super.toString()+"[size="+java.lang.Integer.toString(size)+"; type_struct="+java.lang.Integer.toString(type_struct)+"; "+
				"X="+java.lang.Integer.toString(X)+"; "+
				"Y="+java.lang.Integer.toString(Y)+"; "+
				"W="+java.lang.Integer.toString(W)+"; "+
				"H="+java.lang.Integer.toString(H)+"; "+
				"sW="+java.lang.Integer.toString(sW)+"; "+
				"sH="+java.lang.Integer.toString(sH)+"; "+
				"Color="+java.lang.Integer.toString(Color)+"; "+
				"type_map="+java.lang.Integer.toString(type_map)+"; "+
				"dsize="+java.lang.Integer.toString(dsize)+"; "+
				"cnt="+java.lang.Integer.toString(cnt)+
			"]";
	}
	
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		IRequest x = (IRequest) o;
	
		if (size	!=x.size) return false;
		if (type_struct	!=x.type_struct) return false;
		if (X	!=x.X) return false;
		if (Y	!=x.Y) return false;
		if (W	!=x.W) return false;
		if (H	!=x.H) return false;
		if (sW	!=x.sW) return false;
		if (sH	!=x.sH) return false;
		if (Color	!=x.Color) return false;
		if (type_map	!=x.type_map) return false;
		if (dsize	!=x.dsize) return false;
		if (cnt	!=x.cnt) return false;
		
		return true;
	}
	
	
	public String atoStr() {
		return Conversion.BinToString(toAByte());
	}
	/**
	 * The buffer is always 30 bytes whatever the length of s, and it is parsed from offset 0.
	 */
	public void afromStr(String s) {
		byte[] b=new byte[C_SIZE_STRUCT];
		Conversion.xStringToBin(s, 0, b, 0, b.length);
		FromAByte(b, 0);
	}
	
	/**
	 * Bits 0x10 and 0x20 of Color are flags; SyncRequest sets and clears 0x20 to carry a
	 * full-repaint request.
	 */
	public boolean is_inscribed() {
		return ((Color & 0x10)!=0);
	}
	public boolean is_fullpaint() {
		return ((Color & 0x20)!=0);
	}
}
