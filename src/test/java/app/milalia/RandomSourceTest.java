/*
 * Checks that nextIntBetween(1, 6) still lands in 1..6 when next(bits) is overridden to return
 * Integer.MIN_VALUE, the most negative raw value.
 */
package app.milalia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomSourceTest {

	@Test
	public void theLowestIntTheGeneratorYieldsStillGivesAValueInRange() {
		RandomSource source = new RandomSource() {
			@Override
			protected int next(int bits) {
				return Integer.MIN_VALUE;
			}
		};
		int roll = source.nextIntBetween(1, 6);
		assertTrue(roll + " outside 1..6", roll >= 1 && roll <= 6);
	}
}
