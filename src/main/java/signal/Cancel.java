/*
 * A checked Throwable carrying no data; callers tell it apart by type.
 */
package signal;

public class Cancel extends Throwable {
	public Cancel() {
		super();
	}
}
