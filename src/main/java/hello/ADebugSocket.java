/*
 * Debug output helpers: each static write_a overload turns its argument into a byte range and
 * passes it to a new ADebugSocket built on default_address.
 */
package hello;

public class ADebugSocket {

    public static final String default_address = "socket://127.0.0.1:3000";

    private
    String
    addr;

    public
    ADebugSocket(String _addr) {
	addr = _addr;
    }

    public
    void
    write(byte [] message,int i, int cnt) {
    }

    public static
    void
    write_a(byte [] message,int i, int cnt) {
	ADebugSocket dsoc = new ADebugSocket(default_address);
	dsoc.write(message,i,cnt);
    }

    public static
    void
    write_a(byte [] message) {
	write_a(message,0,message.length);
    }

    public static
    void
    write_a(String message) {
	write_a(message.getBytes(),0,message.getBytes().length);
    }

    public static
    void
    write_a(byte message) {
	byte [] buffer = new byte[1];
	buffer[0] = message;
	write_a(buffer,0,1);
    }

    public static
    void
    write_a(Throwable e) {
	// String.valueOf turns a null message into the text "null" rather than failing.
	write_a(String.valueOf(e.getMessage()));
    }

    public static final int SDEBUG = 0;

}
