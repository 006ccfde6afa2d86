package renvitia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.simulation.GameState;

public class ItemStatsTest {

	/**
	 * Looks an item up by the id in column 3, skipping rows with fewer than four entries.
	 */
	private static int item(int description) {
		for (int i = 0; i < ItemStats.ITEM_TABLE.length; i++)
			if (ItemStats.ITEM_TABLE[i].length > 3 && ItemStats.ITEM_TABLE[i][3] == description)
				return i;
		throw new AssertionError("no item " + description);
	}

	@Test
	public void cursesTakeTheirShareOfBudgetLevelAndUnits() {
		GameState player = new GameState("A", false, "o");
		ItemStats.applyItemBonus(player, item(2001));
		// Item 2001 takes 130 of the 1000 budget, item 2007 150 of the 1000 level.
		assertEquals(870, player.budget);
		ItemStats.applyItemBonus(player, item(2007));
		assertEquals(850, player.level);
		// a tenth of two cities and of one castle rounds to none
		assertArrayEquals(new int[] { 2, 1, 0, 0 }, player.unitCounts);
	}

	@Test
	public void unitsArePlacedOnFreeCellsEvenly() {
		int firstCell = 0;
		for (int map = 0; map < 200; map++) {
			TileMap layer = new TileMap(null, 24, 6);
			// Only cells 72 to 143 are cleared to 0 and count as free.
			for (int cell = 72; cell < 144; cell++)
				layer.tiles[cell] = 0;
			layer.replaceTiles(1, -1, new int[] { 5 });
			if (layer.tiles[0] == 5)
				firstCell++;
		}
		// each of the 72 free cells is as likely as another: about 3 of 200 on the first
		assertTrue(firstCell + " of 200 on the first cell", firstCell < 20);
	}
}
