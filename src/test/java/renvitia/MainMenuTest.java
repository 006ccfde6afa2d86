/*
 * Tests the main menu of the running MIDlet through Phone: the start sequence, naming players for
 * a new game, continuing and saving across a restart of the emulator, how the save behaves when it
 * fails or is cut short, and the story, help, tips and credits screens. Each test returns to the
 * main menu with home() on the phone already started, so statics such as GameState2's players
 * carry over from earlier tests unless a test replaces them.
 */
package renvitia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;

public class MainMenuTest {

	/**
	 * Class whose static save, load and deleteSave methods are called by name.
	 */
	private static final String TURN = "app.simulation.GameState2";

	@Before
	public void toMainMenu() throws Exception {
		Phone.start();
		Phone.home();
	}

	@Test
	public void startLeavesSplashAndStartScreenForTheMainMenu() throws Exception {
		assertArrayEquals(new String[] { "New game", "Continue", "Story", "Help", "Tips", "Credits", "Exit" },
				(String[]) Phone.get(Phone.overlay(), "items"));
		Phone.draw();
		// the start timer is done: an open menu stays open past its next tick
		Phone.set(Phone.canvas(), "menuState", 0);
		Phone.pick(0);
		// Waits past the start timer so that a late tick has had the chance to change the open
		// menu.
		Thread.sleep(4500);
		assertSame(Phone.get(Phone.canvas(), "numberMenu"), Phone.overlay());
	}

	@Test
	public void newGameNamesEachPlayerByMultitapThenAddsTheRivals() throws Exception {
		Phone.pick(0);
		// RIGHT changes the count on the number menu before confirming it.
		Phone.keys(Phone.RIGHT, Phone.SELECT);
		assertEquals("Player 1", Phone.get(Phone.overlay(), "titleText"));
		// A, shift on, N, shift off (N becomes n), n
		Phone.keys('2', '*', '6', '6', '*', '6', '6', Phone.SELECT);
		// b, o, b, then the right soft key deletes the last letter
		Phone.keys('2', '2', '6', '6', '6', '2', '2', Phone.RIGHT_SOFT, Phone.DOWN, Phone.RIGHT);
		Phone.draw();
		Phone.keys(Phone.SELECT);

		Object[] units = (Object[]) Phone.stat("app.simulation.GameState2", "units");
		String[] names = new String[units.length];
		for (int i = 0; i < units.length; i++) {
			names[i] = (String) Phone.get(units[i], "name");
			// The first two units are human; from index 2 on each plays in autoMode.
			assertEquals(i >= 2, Phone.get(units[i], "autoMode"));
		}
		// Multitap gives Ann and bo, and three named rivals follow.
		assertArrayEquals(new String[] { "Ann", "bo", "Baron Grim", "Count Vex", "Lady Mora" }, names);
		assertEquals("Eastvale", Phone.get(units[1], "secondaryName"));
		assertSame(Phone.get(Phone.canvas(), "gameMenu"), Phone.overlay());
		assertEquals("Ann", Phone.get(Phone.overlay(), "titleText"));
	}

	@Test
	public void continueReturnsToTheGameAndExitSavesItForTheNextStart() throws Exception {
		Phone.newGame();
		// The right soft key leaves the game for the main menu, where Continue is row 1.
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.pick(1);
		Object gameMenu = Phone.get(Phone.canvas(), "gameMenu");
		assertSame(gameMenu, Phone.overlay());
		// A marker budget shows later whether the reloaded game is this one.
		Phone.set(Phone.player(), "budget", 4321);

		Phone.keys(Phone.RIGHT_SOFT);
		Phone.moveTo(6);
		// Exit is pressed directly rather than through keys(), which would wait on the event queue
		// of a MIDlet that is ending.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.SELECT);
		// The old MIDlet is gone once the current one comes from another class loader than the
		// canvas; the wait gives up after 100 tries of 100 ms.
		for (int wait = 0; MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() == Phone.canvas().getClass().getClassLoader(); wait++) {
			assertTrue("the game did not end", wait < 100);
			Thread.sleep(100);
		}

		// The new phone has empty storage, so Continue finds no save and the main menu stays.
		RecordStoreManager storage = Phone.restart();
		Phone.pick(1);
		assertSame(Phone.get(Phone.canvas(), "mainMenu"), Phone.overlay());
		// Putting the old storage back lets Continue load the saved game.
		Phone.useStorage(storage);
		Phone.keys(Phone.SELECT);
		assertSame(Phone.get(Phone.canvas(), "gameMenu"), Phone.overlay());
		// The default name and the marker budget come back from the save.
		assertEquals("Player1", Phone.get(Phone.overlay(), "titleText"));
		assertEquals(4321, Phone.get(Phone.player(), "budget"));
	}

	@Test
	public void aFailedSaveKeepsTheLastOneAndASaveCutShortIsReplacedByTheNext() throws Exception {
		Phone.newGame();
		// A good save holding the starting budget of 1000.
		Phone.call(TURN, "save");
		Phone.set(Phone.player(), "budget", 4321);
		// a save that fails on the way keeps the last one
		Phone.set(Phone.player(), "name", null);
		Phone.call(TURN, "save");
		assertEquals(true, Phone.call(TURN, "load"));
		// Loading returns the earlier save, with 1000 rather than 4321.
		assertEquals(1000, Phone.get(Phone.player(), "budget"));

		// a save cut short does not load, and the next save takes its place
		Phone.call(TURN, "deleteSave");
		// A record of two bytes is too short to be a whole save, so load returns false.
		RecordStore store = RecordStore.openRecordStore("kaiserSaveGame", true);
		store.addRecord(new byte[2], 0, 2);
		store.closeRecordStore();
		assertEquals(false, Phone.call(TURN, "load"));
		// The next save replaces the short record and loads again.
		Phone.call(TURN, "save");
		assertEquals(true, Phone.call(TURN, "load"));
	}

	@Test
	public void storyPagesStepAndWrapBothWays() throws Exception {
		Phone.pick(2);
		// The page count is read from the story text, so the test follows its length.
		String[][] pages = (String[][]) Phone.stat("renvitia.MainMenuCanvas", "fullText");
		int last = pages.length;
		assertEquals("Page (1/" + last + ")", Phone.get(Phone.canvas(), "header"));
		Phone.draw();
		Phone.keys(Phone.RIGHT);
		assertEquals("Page (2/" + last + ")", Phone.get(Phone.canvas(), "header"));
		// From page 2, two LEFT presses pass page 1 and wrap to the last page.
		Phone.keys(Phone.LEFT, Phone.LEFT);
		assertEquals("Page (" + last + "/" + last + ")", Phone.get(Phone.canvas(), "header"));
		Phone.draw();
		// RIGHT from the last page wraps to page 1.
		Phone.keys(Phone.RIGHT);
		assertEquals("Page (1/" + last + ")", Phone.get(Phone.canvas(), "header"));
		Phone.keys(Phone.RIGHT_SOFT);
		assertSame(Phone.get(Phone.canvas(), "mainMenu"), Phone.overlay());
	}

	@Test
	public void helpShowsItsFourPages() throws Exception {
		Phone.pick(3);
		// Four RIGHT presses walk every page and wrap back to the first.
		for (int page = 1; page <= 4; page++) {
			assertEquals("Page (" + page + "/4)", Phone.get(Phone.canvas(), "header"));
			Phone.draw();
			Phone.keys(Phone.RIGHT);
		}
		assertEquals("Page (1/4)", Phone.get(Phone.canvas(), "header"));
	}

	@Test
	public void tipsShowTheUnitTable() throws Exception {
		Phone.pick(4);
		assertEquals(202, Phone.get(Phone.canvas(), "menuState"));
		assertEquals("Tips", Phone.get(Phone.canvas(), "header"));
		Phone.draw();
	}

	@Test
	public void creditsReturnOnAnyKey() throws Exception {
		Phone.pick(5);
		assertEquals(500, Phone.get(Phone.canvas(), "menuState"));
		Phone.draw();
		// A digit is enough to leave the credits.
		Phone.keys('5');
		assertSame(Phone.get(Phone.canvas(), "mainMenu"), Phone.overlay());
	}
}
