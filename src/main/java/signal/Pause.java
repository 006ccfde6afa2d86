/*
 * A checked Throwable carrying nothing; catchers distinguish it by type alone.
 */
package signal;

public class Pause extends Throwable {
	public Pause() {
		super();
	}
}
