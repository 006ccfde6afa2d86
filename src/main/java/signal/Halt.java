/*
 * A checked Throwable with no data; only its type matters to catchers.
 */
package signal;

public class Halt extends Throwable {
	public Halt() {
		super();
	}
}
