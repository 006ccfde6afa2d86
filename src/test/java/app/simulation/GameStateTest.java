/*
 * Unit tests of GameState's turn, market and attack rules, run on plain GameState objects outside
 * the phone. The advance test replays the turn's steps by hand on a twin state, reseeding the
 * shared random source to the same value so both draw identical numbers. The market and unit tests
 * check which signal each refused action throws and that a refusal leaves budget, capacity,
 * reserve and units as they were. Prices live in static GameState2 fields, so tests that depend on
 * them roll or set them first.
 */
package app.simulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.evtanex.EvtaNex;
import app.milalia.RandomSource;
import signal.Abort;
import signal.Cancel;
import signal.Halt;
import signal.Pause;
import signal.Retry;

public class GameStateTest {

	@Test
	public void advanceMovesBudgetLevelAndCapacityByTheTurnRules() throws Throwable {
		// Both states read these static prices, so rolling them once here gives played and
		// expected identical values.
		GameState2.rollPriceSeed();
		GameState2.rollPrices();
		GameState played = new GameState("A", false, "o");
		GameState expected = new GameState("A", false, "o");

		// The twin is reseeded only before computeUpkeep, so the expected values match only if
		// advance draws no random numbers before its upkeep step.
		RandomSource.shared.setSeed(7);
		played.advance(-1);

		expected.computeRates();
		expected.computeWeights();
		// The level changes by itself times the weight balance A minus B plus C minus D, rounded
		// half away from zero; e.g. level 1000 with a net weight of 0.05 gains 50.
		expected.level += EvtaNex.round(expected.level * (expected.weightA - expected.weightB + expected.weightC - expected.weightD));
		expected.computeThresholds();
		RandomSource.shared.setSeed(7);
		expected.computeUpkeep();
		expected.computeIncome();
		expected.computeCost();
		expected.budget += expected.turnIncome - expected.totalCost;

		assertEquals(expected.level, played.level);
		assertEquals(expected.capacity, played.capacity);
		assertEquals(expected.budget, played.budget);
		// The deltas are measured from a new state's budget 1000, level 1000 and capacity 10000.
		assertEquals(played.budget - 1000, played.budgetChange);
		assertEquals(played.level - 1000, played.levelDelta);
		assertEquals(played.capacity - 10000, played.capacityDelta);
	}

	@Test
	public void marketsRefuseWhatBudgetCapacityOrReserveCannotCover() throws Throwable {
		// At a price of exactly 1 the budget of 1000 is the limit, so 1001 capacity costs 1001 and
		// is refused.
		GameState2.buyPrice = EvtaNex.toFixed(1);
		GameState player = new GameState("A", false, "o");
		try {
			player.buyCapacity(1001);
			fail("bought capacity past the budget");
		} catch (Abort expected) {
		}
		try {
			player.sellCapacity(10001);
			fail("sold more capacity than held");
		} catch (Cancel expected) {
		}
		player.budget = 0;
		try {
			// Reserve starts at 2000, so 33001 more would make 35001; the Retry comes even though
			// the budget is zero, so the cap is checked before the cost.
			player.addReserve(33001);
			fail("reserve above 35000");
		} catch (Retry expected) {
		}
		try {
			player.addReserve(1000);
			fail("bought reserve past the budget");
		} catch (Abort expected) {
		}
		try {
			player.withdrawReserve(2001);
			fail("sold more reserve than held");
		} catch (Retry expected) {
		}
		// None of the refused actions changed anything.
		assertEquals(0, player.budget);
		assertEquals(10000, player.capacity);
		assertEquals(2000, player.reserve);
	}

	@Test
	public void unitsCheckTheBudgetBeforeTheReserveAndSellOnlyWhatIsHeld() throws Throwable {
		GameState player = new GameState("A", false, "o");
		try {
			// The starting budget of 1000 cannot cover this, so Abort comes before any reserve
			// check.
			player.buyUnits(1, 2);
			fail("bought units past the budget");
		} catch (Abort expected) {
		}
		player.budget = 10000;
		try {
			// With the budget raised, the reserve of 2000 still cannot sustain another unit of
			// type 0, giving Halt.
			player.buyUnits(0, 1);
			fail("bought a unit the reserve cannot sustain");
		} catch (Halt expected) {
		}
		try {
			// Type 2 has a count of 0, so selling one is refused.
			player.sellUnits(2, 1);
			fail("sold a unit not held");
		} catch (Pause expected) {
		}
		// A new state holds two of type 0 and one of type 1.
		assertArrayEquals(new int[] { 2, 1, 0, 0 }, player.unitCounts);
		assertEquals(10000, player.budget);
	}

	@Test
	public void attackOutcomesFollowTheKindOfAttack() {
		GameState attacker = new GameState("A", false, "o");
		GameState defender = new GameState("B", false, "o");
		// Equal min and max make the attack roll certain.
		attacker.attackMin = attacker.attackMax = 10;
		defender.unitCounts = new int[] { 10, 10, 0, 0 };

		// With strategy 0 the attacker takes 300 of the defender's 1000 budget.
		assertTrue(defender.attackedBy(attacker));
		assertEquals(300, attacker.transferred);
		assertEquals(1300, attacker.budget);
		assertEquals(700, defender.budget);

		attacker.strategy = 1;
		// Strategy 1 takes units: 3 of each of the defender's 10 of types 0 and 1, counted as 6
		// transferred.
		defender.attackedBy(attacker);
		assertEquals(6, attacker.transferred);
		assertArrayEquals(new int[] { 7, 7, 0, 0 }, defender.unitCounts);

		attacker.strategy = 2;
		// Strategy 2 lowers the defender's level by 200 without raising the attacker's.
		defender.attackedBy(attacker);
		assertEquals(800, defender.level);
		assertEquals(1000, attacker.level);

		attacker.strategy = 3;
		// Strategy 3 moves 5 percent of the defender's level of 800, that is 40, to the attacker.
		defender.attackedBy(attacker);
		assertEquals(40, attacker.transferred);
		assertEquals(760, defender.level);
		assertEquals(1040, attacker.level);

		// a roll that does not beat the defence fails
		attacker.attackMin = attacker.attackMax = 1;
		assertFalse(defender.attackedBy(attacker));
		assertFalse(attacker.succeeded);
		assertEquals(760, defender.level);
	}
}
