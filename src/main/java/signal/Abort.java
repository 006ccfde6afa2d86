/*
 * A checked Throwable with no data; only its type distinguishes it.
 */
package signal;

public class Abort extends Throwable {
	public Abort() {
		super();
	}
}
