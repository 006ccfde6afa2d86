/*
 * A checked Throwable whose only payload is the public int code.
 */
package signal;

public class CodedSignal extends Throwable {
	public int code;

	public CodedSignal(int i) {
		code = i;
	}
}
