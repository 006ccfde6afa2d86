/*
 * Plays whole turns of a fresh two-player game through the running MIDlet and checks the canvas's
 * menuState and the players' fields after each step. A turn is ended from row 9 of the game menu;
 * the tests then press SELECT through the screens that follow, seen as states such as 4, 5, 6, 7,
 * 21, 40 and 400, and check whether control passes to the next player, to a winner or back to the
 * main menu. Fields are set by reflection before a turn to force a branch: short capacity, a debt,
 * a low or high level, or a fixed attack roll.
 */
package renvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.evtanex.EvtaNex;
import app.simulation.GameConstants;

public class TurnTest {

	private static final String TURN = "app.simulation.GameState2";

	/**
	 * The shared GameState2.units array of the game just started; indexes 0 and 1 are the two
	 * named players.
	 */
	private Object[] units;

	@Before
	public void newGame() throws Exception {
		Phone.start();
		Phone.newGame();
		units = (Object[]) Phone.stat(TURN, "units");
	}

	private int state() throws Exception {
		return (Integer) Phone.get(Phone.canvas(), "menuState");
	}

	private int value(Object unit, String field) throws Exception {
		return (Integer) Phone.get(unit, field);
	}

	private void assertInGameMenuOf(Object unit) throws Exception {
		assertSame(Phone.get(Phone.canvas(), "gameMenu"), Phone.overlay());
		assertSame(unit, Phone.player());
	}

	@Test
	public void endTurnAllocatesByThePlanAdvancesAndReports() throws Exception {
		// Capacity 100 is below the 4500 the plan allocates, so ending the turn only warns and the
		// level stays at 1000.
		Phone.set(units[0], "capacity", 100);
		Phone.pick(9);
		assertEquals(400, state());
		assertEquals("You plan to allocate 4500, more than the capacity you hold.", Phone.get(Phone.canvas(), "alertMessage"));
		Phone.keys(Phone.SELECT);
		assertEquals(1000, value(units[0], "level"));

		Phone.set(units[0], "capacity", 10000);
		// With enough capacity the turn runs and state 4 shows its report.
		Phone.pick(9);
		assertEquals(4, state());
		Phone.draw();
		// The deltas are measured from the starting budget 1000, level 1000 and capacity 10000.
		assertEquals(value(units[0], "budget") - 1000, value(units[0], "budgetChange"));
		assertEquals(value(units[0], "level") - 1000, value(units[0], "levelDelta"));
		assertEquals(value(units[0], "capacity") - 10000, value(units[0], "capacityDelta"));
		// Dismissing the report hands the game menu to the second player.
		Phone.keys(Phone.SELECT);
		assertInGameMenuOf(units[1]);
		assertEquals("Player2", Phone.get(Phone.overlay(), "titleText"));
	}

	@Test
	public void aRandomEventIsShownThenAppliedWithTheTurn() throws Exception {
		// Ends turns until state 40 appears, at most ten, setting the static cycle to 50 before
		// each.
		for (int turn = 0; state() != 40; turn++) {
			assertTrue("no event in ten turns", turn < 10);
			Phone.setStatic(TURN, "cycle", 50);
			Phone.pick(9);
			// A turn without an event shows its report in state 4, dismissed before the next try.
			if (state() == 4)
				Phone.keys(Phone.SELECT);
		}
		Phone.draw();
		// Dismissing the event leads to the report in state 4, with itemID reset to -1.
		Phone.keys(Phone.SELECT);
		assertEquals(4, state());
		assertEquals(-1, Phone.get(Phone.canvas(), "itemID"));
		Phone.draw();
	}

	/** The current player, rolling the attack given, targets the first other player and ends the turn. */
	private void attackTheFirstOtherAndEndTurn(int attack) throws Exception {
		Phone.set(Phone.player(), "attackMin", attack);
		Phone.set(Phone.player(), "attackMax", attack);
		// Row 5 opens the attack menu and its row 2 the targets; SELECT takes the first other
		// player and the right soft key backs out before the turn ends.
		Phone.pick(5);
		Phone.pick(2);
		Phone.keys(Phone.SELECT, Phone.RIGHT_SOFT);
		Phone.pick(9);
	}

	@Test
	public void aRoundEndsWithTheAttacksReportedOneByOne() throws Exception {
		// The first player attacks with a roll of 10; the second then attacks with 0, which fails.
		attackTheFirstOtherAndEndTurn(10);
		Phone.keys(Phone.SELECT);
		attackTheFirstOtherAndEndTurn(0);
		int before = value(units[1], "budget");
		// Ending the second player's turn closes the round: state 21, with the static cycle
		// reading 1.
		Phone.keys(Phone.SELECT);

		assertEquals(21, state());
		assertEquals(1, Phone.stat(TURN, "cycle"));
		assertTrue((Boolean) Phone.get(units[0], "succeeded"));
		// The successful attack takes mediumRate of the defender's budget, rounded half away from
		// zero.
		int taken = (int) EvtaNex.round(before * GameConstants.mediumRate);
		assertEquals(taken, value(units[0], "transferred"));
		assertEquals(before - taken, value(units[1], "budget"));
		assertFalse((Boolean) Phone.get(units[1], "succeeded"));
		// Each attack report is drawn and dismissed while state 21 shows no menu; then the round
		// returns to the first player with both partners cleared.
		while (state() == 21 && Phone.overlay() == null) {
			Phone.draw();
			Phone.keys(Phone.SELECT);
		}
		assertInGameMenuOf(units[0]);
		assertNull(Phone.get(units[0], "partner"));
		assertNull(Phone.get(units[1], "partner"));
	}

	@Test
	public void aPlayerInDebtIsOutAndTheLastOneStandingWins() throws Exception {
		// A budget of -5000 puts the first player in debt; after the turn, state 5 reports the
		// stop with stopReason 1.
		Phone.set(units[0], "budget", -5000);
		Phone.pick(9);
		Phone.keys(Phone.SELECT);
		assertEquals(5, state());
		assertEquals((byte) 1, Phone.get(units[0], "stopReason"));
		Phone.draw();
		Phone.keys(Phone.SELECT);
		// With one player left, state 6 names the second player the winner.
		assertEquals(6, state());
		assertSame(units[1], Phone.get(Phone.canvas(), "winner"));
		Phone.draw();
		Phone.keys(Phone.SELECT);
		assertSame(Phone.get(Phone.canvas(), "mainMenu"), Phone.overlay());
	}

	@Test
	public void whenNoHumanPlaysOnTheSaveGoesAndTheMainMenuReturns() throws Exception {
		// A save is made here so the test can check that it is deleted.
		Phone.set(units[1], "level", 10);
		Phone.call(TURN, "save");
		Phone.set(units[0], "level", 10);
		Phone.pick(9);
		Phone.keys(Phone.SELECT);
		// The first player stops with stopReason 0, and with no human left the game ends.
		assertEquals(5, state());
		assertEquals((byte) 0, Phone.get(units[0], "stopReason"));
		Phone.draw();
		Phone.keys(Phone.SELECT);
		assertSame(Phone.get(Phone.canvas(), "mainMenu"), Phone.overlay());
		assertEquals(false, Phone.call(TURN, "hasSave"));
	}

	@Test
	public void aNewStageIsShownAndTheLastStageWins() throws Exception {
		// Level 1600 reaches stage 1, shown in state 7.
		Phone.set(units[0], "level", 1600);
		Phone.pick(9);
		Phone.keys(Phone.SELECT);
		assertEquals(7, state());
		assertEquals(1, value(units[0], "stage"));
		Phone.draw();
		Phone.keys(Phone.SELECT);
		assertInGameMenuOf(units[1]);

		// Stage 9, level 25000 and 12 units of type 3 lead to the last stage, so state 7 is
		// followed by state 6 with this player as winner.
		Phone.set(units[1], "stage", 9);
		Phone.set(units[1], "level", 25000);
		((int[]) Phone.get(units[1], "unitCounts"))[3] = 12;
		Phone.pick(9);
		Phone.keys(Phone.SELECT);
		assertEquals(7, state());
		Phone.keys(Phone.SELECT);
		assertEquals(6, state());
		assertSame(units[1], Phone.get(Phone.canvas(), "winner"));
		Phone.draw();
	}

	@Test
	public void statisticsIncomeAndOverviewPagesShowAndReturn() throws Exception {
		// Rows 3, 6 and 7 open pages shown as states 1, 2 and 3, and a digit key returns to the
		// game menu.
		int[] rows = { 3, 6, 7 };
		for (int page = 1; page <= 3; page++) {
			Phone.pick(rows[page - 1]);
			assertEquals(page, state());
			Phone.draw();
			Phone.keys('1');
			assertInGameMenuOf(units[0]);
		}
	}

	@Test
	public void theMapPlacesThePlayersUnitsAndScrolls() throws Exception {
		Phone.set(units[0], "reserve", 20000);
		int[] counts = (int[]) Phone.get(units[0], "unitCounts");
		counts[0] = 3;
		counts[1] = 2;
		counts[2] = 4;
		counts[3] = 5;
		// Row 8 shows the map as its own Displayable, whose layer is 40 tiles wide.
		Phone.pick(8);
		Object map = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		Object layer = Phone.get(map, "layer");
		assertEquals(40, Phone.get(layer, "width"));
		int[] tiles = new int[24];
		// Tiles are counted by index: 5 for type 0 and 6 for type 1, while type 3 spreads over 7
		// to 12 and type 2 over 13 to 23.
		for (int tile : (int[]) Phone.get(layer, "tiles"))
			tiles[tile]++;
		assertEquals(3, tiles[5]);
		assertEquals(2, tiles[6]);
		int cathedral = 0, palace = 0;
		for (int t = 7; t <= 12; t++)
			cathedral += tiles[t];
		for (int t = 13; t <= 23; t++)
			palace += tiles[t];
		assertEquals(5, cathedral);
		assertEquals(4, palace);
		Phone.draw();

		// Scrolling stops at 0 on the left; each RIGHT moves 16 pixels.
		Phone.keys(Phone.LEFT);
		assertEquals(0, Phone.get(map, "offsetX"));
		Phone.keys(Phone.RIGHT, Phone.RIGHT);
		assertEquals(-32, Phone.get(map, "offsetX"));
		Phone.draw();

		// scrolled to the far right, the last column fills the screen's right edge
		int[] right = new int[30];
		Arrays.fill(right, Phone.RIGHT);
		Phone.keys(right);
		int width = ((Displayable) map).getWidth();
		// The right limit is the screen width less 40 tiles of 16 pixels, e.g. 240 minus 640 is
		// -400 on a 240-pixel screen.
		assertEquals(width - 40 * 16, Phone.get(map, "offsetX"));
		int[] pixel = new int[1];
		// A pixel on the right edge, 60 pixels down, must differ from the white of the blank image
		// draw() paints into.
		Phone.draw().getRGB(pixel, 0, 1, width - 1, 60, 1, 1);
		assertNotEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
		// The right soft key leaves the map for the canvas and the same player's game menu.
		Phone.keys(Phone.RIGHT_SOFT);
		assertSame(Phone.canvas(), MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
		assertInGameMenuOf(units[0]);
	}
}
