/*
 * Drives the in-game menus of the running MIDlet through Phone with key presses, starting each
 * test from a fresh two-player game, and checks the player's fields and the alert texts that
 * follow. Menus are entered by row index, so moving a row in the game menu changes what these
 * tests open. alert() expects the canvas in state 400 and paints once before reading the message,
 * so a drawing fault fails the test; backToGameMenu leaves a menu with the right soft key. Key
 * sequences usually begin with SELECT, which dismisses the previous alert.
 */
package renvitia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

import app.evtanex.EvtaNex;

public class GameMenuTest {

	private Object player;

	@Before
	public void newGame() throws Exception {
		Phone.start();
		Phone.newGame();
		player = Phone.player();
	}

	/**
	 * Unboxes an int field of the player captured before the test; a field of any other type fails
	 * the cast.
	 */
	private int value(String field) throws Exception {
		return (Integer) Phone.get(player, field);
	}

	private String alert() throws Exception {
		assertEquals(400, Phone.get(Phone.canvas(), "menuState"));
		Phone.draw();
		return (String) Phone.get(Phone.canvas(), "alertMessage");
	}

	private void backToGameMenu() throws Exception {
		Phone.keys(Phone.RIGHT_SOFT);
		assertSame(Phone.get(Phone.canvas(), "gameMenu"), Phone.overlay());
	}

	@Test
	public void capacityMarketBuysSellsAndPlans() throws Exception {
		Phone.pick(0);
		Object market = Phone.overlay();
		// Prices are read from the game, so the expected budgets follow whatever prices were
		// rolled.
		long buy = (Long) Phone.stat("app.simulation.GameState2", "buyPrice");
		long sell = (Long) Phone.stat("app.simulation.GameState2", "sellPrice");
		String[] typed = (String[]) Phone.get(market, "inputValues");
		// The market opens with 0, 5500 and an empty third input; this same array is checked
		// later, so it shows digits typed after this point.
		assertArrayEquals(new String[] { "0", "5500", "" }, typed);
		Phone.draw();

		Phone.keys('5', '0', '0', Phone.SELECT);
		assertEquals("500 capacity bought.", alert());
		assertEquals(10500, value("capacity"));
		// The cost is 500 times the price less a half, rounded half away from zero, which drops
		// the fraction: e.g. 634.8 becomes 634.3 and rounds to 634.
		int budget = 1000 - (int) EvtaNex.round(500 * buy - EvtaNex.parseFixed("0.5"));
		assertEquals(budget, value("budget"));

		// SELECT dismisses the alert and DOWN moves to the sell field before 200 is typed.
		Phone.keys(Phone.SELECT, Phone.DOWN, '2', '0', '0', Phone.SELECT);
		assertEquals("200 capacity sold.", alert());
		assertEquals(10300, value("capacity"));
		assertEquals(budget + (int) EvtaNex.round(200 * sell - EvtaNex.parseFixed("0.5")), value("budget"));

		// Eight nines exceed any budget, so the purchase is refused and capacity stays at 10300.
		Phone.keys(Phone.SELECT, Phone.UP, '9', '9', '9', '9', '9', '9', '9', '9', Phone.SELECT);
		assertEquals("Not enough budget.", alert());
		assertEquals(10300, value("capacity"));

		// the low plan, remembered for the player, suggests selling down to the low threshold
		Phone.keys(Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.LEFT);
		assertEquals(1, value("unitLimit"));
		assertEquals(String.valueOf(10300 - value("minThreshold")), typed[1]);

		// a number typed and left unsent gives way to a new suggestion, and that to the first digit
		Phone.keys(Phone.UP, '3');
		backToGameMenu();
		Phone.pick(0);
		Phone.keys('7');
		assertEquals("7", typed[1]);

		// a digit that moves the cursor onto a field is not typed into it
		String buying = typed[0];
		Phone.keys(Phone.DOWN, '8');
		assertEquals(0, Phone.get(market, "selected"));
		assertEquals(buying, typed[0]);
		backToGameMenu();
	}

	@Test
	public void reserveMarketBuysAndSellsAndReportsLostUnits() throws Exception {
		// A large budget leaves the reserve rules as the only limit.
		Phone.set(player, "budget", 50000);
		Phone.pick(1);
		// One RIGHT step sets the amount that is then bought as 2000.
		Phone.keys(Phone.RIGHT);
		Phone.draw();
		Phone.keys(Phone.SELECT);
		assertEquals("2000 reserve bought.", alert());
		assertEquals(4000, value("reserve"));

		// Selling down to 1000 reserve drops one unit of type 0, so the canvas goes to state 30 to
		// report it instead of the alert state.
		Phone.keys(Phone.SELECT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
		assertEquals(30, Phone.get(Phone.canvas(), "menuState"));
		Phone.draw();
		assertEquals(1000, value("reserve"));
		assertArrayEquals(new int[] { 1, 1, 0, 0 }, (int[]) Phone.get(player, "unitCounts"));

		Phone.set(player, "reserve", 30000);
		// Four RIGHT steps on the buy row would take 30000 past 35000, so nothing is bought.
		Phone.keys(Phone.SELECT, Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
		assertEquals("The reserve cannot exceed 35000.", alert());
		assertEquals(30000, value("reserve"));
		Phone.keys(Phone.SELECT);
		backToGameMenu();
	}

	@Test
	public void unitsAreBoughtAndSoldByType() throws Exception {
		Phone.set(player, "budget", 10000);
		Phone.pick(2);
		// RIGHT moves to the castle, index 1 of unitCounts.
		Phone.keys(Phone.RIGHT);
		Phone.draw();
		Phone.keys(Phone.SELECT);
		assertEquals("A castle was bought.", alert());
		assertArrayEquals(new int[] { 2, 2, 0, 0 }, (int[]) Phone.get(player, "unitCounts"));
		// A castle costs 2000.
		assertEquals(8000, value("budget"));

		// A second castle needs more reserve than 2000 can sustain.
		Phone.keys(Phone.SELECT, Phone.SELECT);
		assertEquals("Not enough reserve.", alert());

		Phone.keys(Phone.SELECT, Phone.DOWN, Phone.SELECT);
		assertEquals("A castle was sold.", alert());
		// Selling the castle refunds the full 2000.
		assertEquals(10000, value("budget"));

		// level 1000 allows 1 + 1000 / 500 cities
		Phone.set(player, "reserve", 10000);
		// With the reserve raised, the first purchase brings cities to 3 and, after the alert is
		// dismissed, the next one is refused.
		Phone.keys(Phone.SELECT, Phone.LEFT, Phone.UP, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		assertEquals("Level too low: each unit needs 500 level.", alert());
		assertEquals(3, ((int[]) Phone.get(player, "unitCounts"))[0]);

		// Two types to the right the player holds none, so the sale is refused.
		Phone.keys(Phone.SELECT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.SELECT);
		assertEquals("You have no such unit to sell.", alert());
		Phone.keys(Phone.SELECT);
		backToGameMenu();
	}

	@Test
	public void ratesSlidersSetGrowthAndDecayInWholePercents() throws Exception {
		Phone.pick(4);
		Object rates = Phone.overlay();
		// Both sliders start at 15 percent.
		assertArrayEquals(new int[] { 15, 15 }, (int[]) Phone.get(rates, "sliderValues"));
		// Two steps up on growth and one down on decay give 17 and 14.
		Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.LEFT);
		Phone.draw();
		// Rates are stored as fixed-point fractions, so 17 percent is toFixed(17) divided by 100.
		assertEquals(EvtaNex.toFixed(17) / 100, Phone.get(player, "growthRate"));
		assertEquals(EvtaNex.toFixed(14) / 100, Phone.get(player, "decayRate"));
		backToGameMenu();
	}

	@Test
	public void attackAndDefenceUpgradesSetsTheKindAndChoosesOneTarget() throws Exception {
		Object[] units = (Object[]) Phone.stat("app.simulation.GameState2", "units");
		// a '%' in the target's name is shown as it is
		Phone.set(units[1], "name", "Player2%");
		Phone.pick(5);
		Phone.draw();
		// The upgrade costs 700 of the 1000 budget and widens the roll to 2..4.
		Phone.keys(Phone.SELECT);
		assertEquals("Attack upgraded.", alert());
		assertEquals(300, value("budget"));
		assertEquals(2, value("attackMin"));
		assertEquals(4, value("attackMax"));

		// A second upgrade is refused with only 300 left.
		Phone.keys(Phone.SELECT, Phone.SELECT);
		assertEquals("Not enough budget.", alert());

		// RIGHT on the strategy row sets strategy 1, and the level stays at 1000.
		Phone.keys(Phone.SELECT, Phone.DOWN, Phone.RIGHT);
		assertEquals(1, value("strategy"));
		assertEquals(1000, value("level"));

		// The target row names the second player with a title and a home, and stores that unit as
		// the partner.
		Phone.keys(Phone.DOWN, Phone.SELECT);
		assertEquals("You will attack Squire Player2% of Northmark.", alert());
		assertSame(units[1], Phone.get(player, "partner"));

		// Once a partner is set, choosing another target is refused and the partner stays.
		Phone.keys(Phone.SELECT, Phone.RIGHT, Phone.SELECT);
		assertEquals("A target is already chosen.", alert());
		assertSame(units[1], Phone.get(player, "partner"));
		Phone.keys(Phone.SELECT);
		backToGameMenu();
	}
}
