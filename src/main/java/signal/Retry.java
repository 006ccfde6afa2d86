/*
 * A checked Throwable with no payload; its type alone identifies it.
 */
package signal;

public class Retry extends Throwable {
	public Retry() {
		super();
	}
}
