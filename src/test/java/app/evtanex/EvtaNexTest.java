/*
 * Checks that EvtaNex.round, fed fixed-point values from parseFixed, takes halves away from zero
 * and other fractions to the nearest whole number on both signs.
 */
package app.evtanex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EvtaNexTest {

	@Test
	public void roundGoesHalfAwayFromZeroOnBothSides() {
		assertEquals(2, EvtaNex.round(EvtaNex.parseFixed("1.5")));
		assertEquals(1, EvtaNex.round(EvtaNex.parseFixed("1.2")));
		assertEquals(0, EvtaNex.round(EvtaNex.parseFixed("-0.2")));
		assertEquals(-1, EvtaNex.round(EvtaNex.parseFixed("-1.2")));
		assertEquals(-2, EvtaNex.round(EvtaNex.parseFixed("-1.5")));
	}
}
