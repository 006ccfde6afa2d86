package app.simulation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.evtanex.EvtaNex;
import app.milalia.RandomSource;

public class GameStateTest {

	@Test
	public void advanceMovesBudgetLevelAndCapacityByTheTurnRules() throws Throwable {
		GameState2.recordIntroBounds();
		GameState2.recordIntroCounters();
		GameState played = new GameState("A", false, "o");
		GameState expected = new GameState("A", false, "o");

		RandomSource.shared.setSeed(7);
		played.advance(-1);

		expected.computeRates();
		expected.computeWeights();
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
		assertEquals(played.budget - 1000, played.budgetChange);
		assertEquals(played.level - 1000, played.levelDelta);
		assertEquals(played.capacity - 10000, played.capacityDelta);
	}
}
