/*
 * Holds a table of items and curses and the code that uses it: a weighted random pick limited to
 * entries whose stage the current cycle has reached, a preview of an entry's effects on a
 * GameState, and the step that applies them. The preview and apply paths test the effect bits in
 * the same order (1, 2, 4, 8, 0x20, 0x10) with a shared column counter, so each set bit takes the
 * next value after the description id. Table rows must list their values in that bit order.
 * equipIntoFreeSlot separately gives a unit to a random character whose partner slot is empty.
 */
package renvitia;

import app.evtanex.EvtaNex;
import app.milalia.RandomSource;
import app.simulation.GameState;
import app.simulation.GameState2;

public class ItemStats {
	

	//different stages and probabilities
	//effect bits: 1 budget, 2 capacity, 4 ratio, 8 level, 0x20 capacity (percentage of another base), 0x10 two unit counts
	public static final int[][] ITEM_TABLE = {
		//{stage, probability} - this is a special entry for the probabilities; picking it means no item
		{	0, 200}, 
		
		//{stage, probability, effect, descriptionString, effect_value}
		{ 1, 50, 1, 1000, 5}, 
		{ 3, 30, 3, 1002, 10, 10}, 
		{ 1, 50, 1, 1003, 3}, 
		{ 1, 30, 2, 1004, 4}, 
		{ 1, 30, 3, 1005, 8, 8}, 
		{ 5, 30, 1, 1006, 2}, 
		{ 4, 20, 4, 1007, 20}, 
		{ 10, 20, 32, 1008, 100}, 
		{ 1, 60, 4, 1009, 10}, 
		{ 1, 40, 1, 1010, 4}, 
		{ 12, 50, 1, 1011, 15}, 
		{ 12, 20, 2, 1012, 13},  
		{ 10, 40, 1, 1013, 20}, 
		{ 5, 30, 1, 1014, 10}, 
		{ 25, 40, 4, 1015, 30}, 
		{ 1, 30, 4, 1016, 15}, 
		{ 1, 30, 8, 1017, 10}, 
		{ 10, 20, 4, 1018, 5}, 
		{ 1, 20, 1, 1019, 5}, 
		{ 1, 20, 2, 1020, 7}, 
		
		/* ###############  curses. */
		{ 1, 20, 1, 2001, -13}, 
		{ 15, 30, 8, 2002, -5}, 
		{ 5, 20, 8, 2003, -5}, 
		{ 12, 40, 3, 2004, -10, -10}, 
		{ 6, 30, 1, 2005, -5}, 
		{ 12, 20, 24, 2006, -5, -10, -10}, 
		{ 12, 20, 24, 2007, -15, -10, -10}, 
		{ 15, 30, 3, 2008, -6, -6}, 
		{ 20, 20, 1, 2009, -30}, 
		{ 10, 60, 1, 2010, -20}, 
		{ 15, 20, 1, 2011, -14}, 
		{ 1, 20, 1, 2012, -10}, 
		{ 1, 10, 1, 2013, -4}, 
		{ 15, 30, 1, 2014, -12}, 
		{ 1, 30, 1, 2015, -4}, 
		{ 20, 60, 1, 2016, -35}, 
		{ 20, 40, 3, 2017, -30, -30}, 
		{ 20, 20, 1, 2018, -40}, 
		{ 20, 30, 8, 2019, -7}, 
		{ 50, 30, 1, 2020, -50}, 
	};

	
	/**
	 * picks the table index of a random item whose stage has been reached by the cycle.
	 * @return the item index, or -1 for no item
	 */
	public static final int pickItemIndex() {
		
		//check all items that can be choosen and sum up their value, then pick
		//a random index and check in subregions if that is the item in the random range
		int allProb = 0;
		// Lower bound of the current entry's range within 0..allProb.
		int sum = 0;
		
		// Entry 0 has stage 0, so it counts once the cycle is at least 0; with stages 1, 3 and 5
		// reached at turn 5, entry 0 alone adds 200.
		for (int i = 0; i < ITEM_TABLE.length; i++) {
			// Only entries whose stage the cycle has reached add their weight to the total.
			if (GameState2.cycle >= ITEM_TABLE[i][0])
				allProb += ITEM_TABLE[i][1];
		}
				
		// The eligible weights lie end to end over this range, so each entry's chance is its
		// weight divided by allProb.
		int rand = RandomSource.shared.nextIntBetween(0, allProb);

		// This pass must use the same stage filter and order as the first, or the ranges would not
		// line up with allProb; e.g. at any cycle of 1 or more, rand 0..199 lands on entry 0 and
		// 200..249 on entry 1.
		for (int i = 0; i < ITEM_TABLE.length; i++) {
			if (GameState2.cycle >= ITEM_TABLE[i][0]) {
				if (rand >= sum && rand < sum + ITEM_TABLE[i][1]) {
					// Entry 0 is the no-item slot, so its range maps to -1.
					if (i == 0)
						return -1;
					else
						return i;
				}
				sum += ITEM_TABLE[i][1];
			}
		}
		
		// Reached only if rand falls at or past allProb.
		return -1;
	}
	
	/**
	 * itemID is a table index or negative; a negative value draws nothing.
	 */
	public static final void drawItemInfo(Painter p, GameState random, int itemID) {
		
		try 
		{
			if (itemID < 0) return;
		
			String backgroundPath = "/menu/statistics.png";
			
			p.drawImage(MainMenuCanvas.loadCachedImage(backgroundPath), 0, 0, 0);
						
			p.setColor(0x000000);

			MainMenuCanvas.drawSprite(p, MainMenuCanvas.menuBackground, 0, Kaiser.mMenu.getHeight() - 16, MainMenuCanvas.footerRect[0], MainMenuCanvas.footerRect[1], MainMenuCanvas.footerRect[2], MainMenuCanvas.footerRect[3]);
			
			// The footer label string is chosen from the entry's effect field.
			if (ITEM_TABLE[itemID][2] == 1048576 ) 
				p.drawString(MainMenuCanvas.getString(50), Kaiser.mMenu.getWidth()/4, Kaiser.mMenu.getHeight() - 12, 17);
			else
				p.drawString(MainMenuCanvas.getString(20), Kaiser.mMenu.getWidth()/4, Kaiser.mMenu.getHeight() - 12, 17);

			p.setColor(0xffffff);
		
			int yPos = 10;
			// drawWrappedText returns the y below the description, where the effect rows begin.
			yPos = MainMenuCanvas.drawWrappedText(p, MainMenuCanvas.getString(ITEM_TABLE[itemID][3]), Kaiser.mMenu.getWidth() / 2, yPos, 17);
			
			final int[][] imagePos = { {8, yPos}, {8, yPos + 18}, 
					{64, yPos}, {64, yPos + 18} };

			boolean background = true; // true: icon rows, false: labelled text rows
			int column = 0;
			
			// One slot per value after the four fixed fields; e.g. {12, 20, 24, 2006, -5, -10,
			// -10} gives three slots: level, then the two unit counts.
			String[] strings = new String[ITEM_TABLE[itemID].length - 4];
			int[][] imgPos = new int[ITEM_TABLE[itemID].length - 4][];

			int bitVal = ITEM_TABLE[itemID][2];
			int value;
			
			//always begin with 4
			if ((bitVal & 1) != 0) {
				
				// The table value is used as a percentage of the current budget.
				value = (int) EvtaNex.round( ( (EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.budget ) );
				// Positive values get a '+', negatives carry their own sign and zero gets neither;
				// with background true the icon stands in for the label.
				strings[column] = ( background ? "" : MainMenuCanvas.getString(225)+": " ) + (value > 0 ? "+" : "") + value;
				
				imgPos[column] = new int[] {0, 128, 16, 16};
				column++;
			}
			
			if ((bitVal & 2) != 0) {
				value = (int) EvtaNex.round( ( (EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.capacity ) );
				strings[column] = ( background ? "" : MainMenuCanvas.getString(220)+": " ) + (value > 0 ? "+" : "") + value;
				
				imgPos[column] = new int[] {0, 96, 16, 16};
				column++;
			}

			if ((bitVal & 4) != 0) {
				// Ratio shows the raw table points; applyItemBonus adds them as a fraction.
				value = ITEM_TABLE[itemID][4 + column];
				strings[column] = ( background ? "" : MainMenuCanvas.getString(7260)+": " ) + (value > 0 ? "+" : "") + value;
				
				imgPos[column] = new int[] {16, 80, 16, 16};
				column++;
			}
			
			if ((bitVal & 8) != 0) {
				value = (int) EvtaNex.round( ( (EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.level ) );
				strings[column] = ( background ? "" : MainMenuCanvas.getString(251)+": " ) + (value > 0 ? "+" : "") + value;
				
				imgPos[column] = new int[] {0, 144, 16, 16};
				column++;
			} 
			
			if ((bitVal & 0x20) != 0) {
				// The preview and applyItemBonus both scale by maxThreshold.
				value = (int) EvtaNex.round( ( (EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.maxThreshold ) );
				strings[column] = ( background ? "" : MainMenuCanvas.getString(220)+": " ) + (value > 0 ? "+" : "") + value;
				
				imgPos[column] = new int[] {0, 96, 16, 16};
				column++;
			}
			
			if ((bitVal & 0x10) != 0) {
				value = (int) EvtaNex.round( ( (EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.unitCounts[0] ) );
				// A change that rounds to zero leaves its slot null so the drawing loop skips it,
				// but the column still advances so the next value is read from the right index.
				if (value != 0) {
					strings[column] = (value > 0 ? "+" : "") + value + (Math.abs(value) == 1 ? ' ' + MainMenuCanvas.getString(440) : ' ' + MainMenuCanvas.getString(7310));
							
					imgPos[column] = new int[] {16, 16, 16, 16};
				}
				column++;
				
				value = (int) EvtaNex.round( ( (EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.unitCounts[1] ) );
				if (value != 0) {
					strings[column] = (value > 0 ? "+" : "") + value + (Math.abs(value) == 1 ? ' ' + MainMenuCanvas.getString(450) : ' ' + MainMenuCanvas.getString(7320));
					
					imgPos[column] = new int[] {16, 32, 16, 16};
				}
				column++;
			}
			
			if (background == true) {
				
				yPos += 10;
				
				for (int i = 0; i < strings.length; i++) {
					
					if (imgPos[i] != null) {
						MainMenuCanvas.drawSprite(p, MainMenuCanvas.menuIcons, 4, yPos, imgPos[i][0], imgPos[i][1], imgPos[i][2], imgPos[i][3]);
					
						// Centers the text vertically on the 16-pixel icon drawn at yPos.
						p.drawString(strings[i], 22, yPos + 8 - (p.getFontHeight() / 2), 0);
						yPos += 18;
					}
				}
			} else {
				yPos += 6;
				for (int i = 0; i < strings.length; i++) {

					if (strings[i] != null) {
						TextDrawer.drawAligned(p, strings[i], 4, yPos, 0);
						yPos += 8;
					}
				}
			}
			} catch (Exception e) {
				// Any exception, such as an itemID past the table end, is printed and the drawing
				// stops where it failed.
				e.printStackTrace();
			}
	}
	
	/**
	 * Each amount is computed from the field before it is changed, with the same formulas as
	 * drawItemInfo, so the preview matches what is added if the state does not change in between.
	 */
	public static final void applyItemBonus(GameState random, int itemID) {
		
		if (itemID < 0) return;

		int column = 0;
		//always begin with 4
		int bitVal = ITEM_TABLE[itemID][2];
		int val;

		if ((bitVal & 1) != 0) {
			
			val = (int) EvtaNex.round( ( (EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.budget ) );

			random.budget += val;
			
			column++;
		}
		if ((bitVal & 2) != 0) {
			val = (int) EvtaNex.round( ( (EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.capacity ) );

			random.capacity += val;
			
			column++;
		}
		if ((bitVal & 4) != 0) {
			val = ITEM_TABLE[itemID][4 + column];

			random.ratio += EvtaNex.toFixed(val) / 100;
			// Ratio is capped at one fixed-point unit from above only; nothing bounds it from
			// below.
			if (random.ratio > EvtaNex.toFixed(1L)) random.ratio = EvtaNex.toFixed(1L);
			column++;
		}
		if ((bitVal & 8) != 0) {
			val = (int) EvtaNex.round( ( ( EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.level ) );

			random.level += val;
			column++;
		} 
		if ((bitVal & 0x20) != 0) {
			val = (int) EvtaNex.round( ( (EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.maxThreshold ) );

			// Adds to capacity, scaled by maxThreshold rather than the current capacity.
			random.capacity += val;

			column++;
		}
		if ((bitVal & 0x10) != 0) {
			val = (int) EvtaNex.round( ( (EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.unitCounts[0] ) );

			System.out.println(val);

			// The second unit count is scaled by its own current value, not by the first.
			random.unitCounts[0] += val;

			column++;

			val = (int) EvtaNex.round( ( (EvtaNex.toFixed( ITEM_TABLE[itemID][4 + column] ) / 100 ) * random.unitCounts[1] ) );
			System.out.println(val);

			random.unitCounts[1] += val;

			column++;
		}
	}

	/**
	 * Returns true only when the unit was assigned; an empty array returns false.
	 */
	public final static boolean equipIntoFreeSlot(GameState givenUnit, GameState[] characters) {
		
		System.out.println(givenUnit);
		System.out.println(characters);

		boolean anyFree = false;
		
		for (int i = 0; i < characters.length; i++)
			if (characters[i].partner == null) anyFree = true;
		
		// Proven here that a free slot exists, so the retry loop below can end.
		if (anyFree == false) return false;
	
		int ch = RandomSource.shared.nextIntBetween(0, 4);
		
		// Only a roll of 4 equips; any other roll returns false even when a slot is free.
		if (ch == 4) {
			int pos = RandomSource.shared.nextIntBetween(0, characters.length - 1);
			
			while (characters[pos].partner != null) pos = RandomSource.shared.nextIntBetween(0, characters.length - 1);
			
			characters[pos].partner = givenUnit;
			
			return true;
		}

		return false;	
	
	}
}
