/*
 * Holds the running game as static state shared by every caller: the unit array, the active unit
 * index, the turn counter and the current market prices. init or load must fill units before most
 * methods run, since only shouldAdvance checks it for null. advanceTurn moves to the next cycle
 * only while shouldAdvance finds a human still playing and no winner, then rerolls prices and
 * applies periodic upgrades to automatic units. findNext and selectNext rotate the active unit by
 * autoMode, runPendingActions delivers each unit's queued partner attack, and save and load copy
 * the whole state to and from one record store record.
 */
package app.simulation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import app.evtanex.EvtaNex;
import app.milalia.RandomSource;

public class GameState2 {

	/**
	 * Fixed-point prices combined through EvtaNex.multiply. rollPrices derives them all from
	 * priceSeed and fresh random draws, and save writes them so that load restores them without
	 * rerolling.
	 */
	public static long priceSeed = 0, buyPrice, marketRate, sellPrice, bonusRate;

	/**
	 * Null until init or load, and null again after reset. The order of entries fixes the rotation
	 * order used by findNext and findFirst.
	 */
	public static GameState[] units = null;

	/**
	 * Index into units; findNext starts scanning at the entry after it.
	 */
	public static int activeUnit = 0;

	public static boolean engineReady = false;

	/**
	 * Counts the turns advanced since init and is set back to 0 by reset; applyPeriodicRewards
	 * tests it against the upgrade periods.
	 */
	public static int cycle = 0;

	/**
	 * Order matters: reset clears the previous game before the new units are installed and the
	 * prices are rolled.
	 */
	public static final void init(GameState[] states) {
		reset();
		units = states;
		rollPriceSeed();
		rollPrices();
		engineReady = true;
	}

	/**
	 * Compares names exactly, so when names repeat the earliest unit in the array wins; no match
	 * returns null.
	 */
	public static final GameState findUnit(String tag) {
		for (int i = 0; i < units.length; i++) {
			if (units[i].name.compareTo(tag) == 0)
				return units[i];
		}
		return null;
	}

	public static final GameState currentUnit() {
		return units[activeUnit];
	}

	public static final void advanceTurn() {
		if (!shouldAdvance())
			return;

		// Incrementing before applyPeriodicRewards means cycle 0 is never tested. Since 0 modulo
		// any period is 0, testing it would grant every upgrade on the first turn.
		cycle++;

		rollPriceSeed();
		rollPrices();
		applyPeriodicRewards();
	}

	public static final void rollPriceSeed() {
		priceSeed = RandomSource.shared.nextBits();
	}

	/**
	 * Derived from priceSeed, so rollPriceSeed must run first; a seed of one fixed-point unit
	 * yields exactly minBuyPrice.
	 */
	public static final void rollPrices() {
		buyPrice = GameConstants.minBuyPrice
				+ EvtaNex.multiply((EvtaNex.toFixed(1) - priceSeed),
						(GameConstants.maxBuyPrice - GameConstants.minBuyPrice));

		// The sell price is the new buy price scaled by a random share, so it moves with buyPrice;
		// bonusRate likewise scales marketRate by a random share.
		long sellShare = RandomSource.shared.nextLongBetween(GameConstants.minSellShare,
				GameConstants.maxSellShare);
		sellPrice = EvtaNex.multiply(buyPrice, sellShare);

		marketRate = RandomSource.shared.nextLongBetween(GameConstants.minMarketRate, GameConstants.maxMarketRate);

		bonusRate = EvtaNex.multiply(marketRate, RandomSource.shared.nextLongBetween(
				GameConstants.minBonusShare, GameConstants.maxBonusShare));
	}

	/**
	 * Prices are left as they are; init rerolls them and load overwrites them.
	 */
	public static final void reset() {
		units = null;
		priceSeed = 0;
		activeUnit = 0;
		engineReady = false;
		cycle = 0;
	}

	public static final void selectNext(boolean wantAi, boolean includeOver) {
		activeUnit = findNext(wantAi, includeOver);
	}

	/**
	 * Walks forward from the entry after activeUnit, wrapping to 0, for at most units.length
	 * steps, so activeUnit itself is checked last. With 3 units and activeUnit 1 the order is 2,
	 * 0, 1. When nothing matches, the loop ends with pick back at activeUnit, so the result is the
	 * current index either way; an empty array also returns activeUnit.
	 */
	public static final int findNext(boolean wantAi, boolean includeOver) {
		int pivot = activeUnit;
		int trial = 0;
		int pick;
		for (pick = pivot; trial != units.length;) {
			trial++;
			pick++;
			if (pick >= units.length)
				pick = 0;

			// Matches units whose autoMode equals wantAi; units with isGameOver are skipped unless
			// includeOver is set.
			if ((((wantAi) && (units[pick].autoMode)) || ((!wantAi) && (!units[pick].autoMode)))
					&& ((includeOver) || (!units[pick].isGameOver()))) {
				break;
			}
		}
		return pick;
	}

	/**
	 * Pretends the last unit is active so the forward scan starts at index 0, then restores
	 * activeUnit, so this finds the first match in array order.
	 */
	public static final int findFirst(boolean wantAi, boolean includeOver) {
		int pivot = activeUnit;
		activeUnit = units.length - 1;
		int first = findNext(wantAi, includeOver);
		activeUnit = pivot;
		return first;
	}

	/**
	 * Delivers each queued attack in array order and reports whether any existed. Partners stay
	 * set, so clearPendingActions must follow, or a second call delivers the same attacks again.
	 */
	public static final boolean runPendingActions() {
		boolean anyAttack = false;
		int i = 0;
		while (i < units.length) {
			if (units[i].partner != null) {
				anyAttack = true;
				units[i].partner.attackedBy(units[i]);
			}
			i++;
		}
		return anyAttack;
	}

	public static final void clearPendingActions() {
		for (int i = 0; i < units.length; i++) {
			units[i].partner = null;
		}
	}

	/**
	 * Only automatic units are upgraded. upgradePeriods[0] drives attack and upgradePeriods[1]
	 * drives defence, and raising min and max together keeps the width of each range.
	 */
	public static final void applyPeriodicRewards() {
		int i = 0;
		while (i < units.length) {
			if (units[i].autoMode) {
				// With upgradePeriods[0] of 7, automatic units gain attack on cycles 7, 14, 21 and
				// so on. A zero period would throw ArithmeticException.
				if (cycle % GameConstants.upgradePeriods[0] == 0) {
					units[i].attackMin = units[i].attackMin + 1;
					units[i].attackMax = units[i].attackMax + 1;
				}
				if (cycle % GameConstants.upgradePeriods[1] == 0) {
					units[i].defenceMin = units[i].defenceMin + 1;
					units[i].defenceMax = units[i].defenceMax + 1;
				}
			}
			i++;
		}
	}

	/**
	 * Only human units (autoMode false) count, so an array with no humans, or an empty one,
	 * reports true.
	 */
	public static final boolean allFinished() {
		int op = 0;
		while (op < units.length) {
			if (!units[op].autoMode && !units[op].isGameOver())
				return false;
			op++;
		}
		return true;
	}

	/**
	 * A human at the max stage wins at once, the earliest in array order. Otherwise, with two or
	 * more humans, once all but one are over the one still playing is returned: 3 humans with 2
	 * over gives the third. If every human is over, last is still null, and a single human never
	 * wins this way.
	 */
	public static final GameState findWinner() {
		int humans = 0;
		int done = 0;
		GameState last = null;
		int op = 0;
		while (op < units.length) {
			if (!units[op].autoMode) {
				if (units[op].isMaxStage())
					return units[op];
				++humans;
				if (units[op].isGameOver())
					done++;
				else
					last = units[op];
			}
			op++;
		}
		if (humans > 1) {
			if (done >= humans - 1)
				return last;
		}
		return null;
	}

	/**
	 * allFinished and findWinner index units without guards, so any exception they raise is
	 * printed and treated as "do not advance".
	 */
	public static final boolean shouldAdvance() {
		if (units == null)
			return false;
		try {
			return ((!allFinished()) && (findWinner() == null));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Counts first so the result is sized exactly, then copies in array order. Both passes print
	 * to standard output.
	 */
	public static final GameState[] computerUnits() {
		int count = 0;
		int op = 0;
		while (op < units.length) {
			if (units[op].autoMode)
				count++;
			op++;
		}
		System.out.println(count);
		GameState[] arr = new GameState[count];
		int dst = 0;
		int op2 = 0;
		while (op2 < units.length) {
			if (units[op2].autoMode) {
				arr[dst] = units[op2];
				System.out.println(arr[dst]);
				dst++;
			}
			op2++;
		}
		return arr;
	}

	/**
	 * The existing store is deleted once the new record is ready, so the one record written is
	 * always record 1, which load reads, and a failed write keeps the last save. Field order here
	 * must match load exactly.
	 */
	public static final void save() {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(cycle);
			dos.writeLong(priceSeed);
			dos.writeLong(buyPrice);
			dos.writeLong(sellPrice);
			dos.writeLong(marketRate);
			dos.writeLong(bonusRate);
			dos.writeInt(activeUnit);
			dos.writeInt(units.length);

			// Each unit block follows a header of cycle, five prices, activeUnit and the unit
			// count. The inner loop writes four ints per index of unitCounts, and load reads as
			// many as a fresh GameState's unitCounts holds, so those array lengths must not change
			// between saving and loading.
			for (int u = 0; u < units.length; u++) {
				dos.writeBoolean(units[u].autoMode);
				dos.writeUTF(units[u].name);
				dos.writeUTF(units[u].secondaryName);

				for (int i = 0; i < units[u].unitCounts.length; i++) {
					dos.writeInt(units[u].unitCounts[i]);
					dos.writeInt(units[u].incomes[i]);
					dos.writeInt(units[u].maintenance[i]);
					dos.writeInt(units[u].deficits[i]);
				}
				dos.writeInt(units[u].extras[0]);
				dos.writeInt(units[u].extras[1]);

				dos.writeInt(units[u].budget);
				dos.writeInt(units[u].capacity);
				dos.writeInt(units[u].reserve);
				dos.writeInt(units[u].level);
				dos.writeInt(units[u].allocation);
				dos.writeInt(units[u].upkeep);
				dos.writeInt(units[u].bonus);
				dos.writeInt(units[u].minThreshold);
				dos.writeInt(units[u].midThreshold);
				dos.writeInt(units[u].maxThreshold);
				dos.writeLong(units[u].growthRate);
				dos.writeLong(units[u].decayRate);
				dos.writeLong(units[u].ratio);
				dos.writeLong(units[u].weightA);
				dos.writeLong(units[u].weightB);
				dos.writeLong(units[u].weightC);
				dos.writeLong(units[u].weightD);

				dos.writeInt(units[u].baseIncome);
				dos.writeInt(units[u].extraIncome);
				dos.writeInt(units[u].turnIncome);
				dos.writeInt(units[u].totalCost);
				dos.writeInt(units[u].baseCost);

				dos.writeInt(units[u].stage);
				dos.writeInt(units[u].budgetChange);
				dos.writeInt(units[u].levelDelta);
				dos.writeBoolean(units[u].stageAdvanced);
				dos.writeByte(units[u].stopReason);

				dos.writeInt(units[u].attackMin);
				dos.writeInt(units[u].attackMax);
				dos.writeInt(units[u].defenceMin);
				dos.writeInt(units[u].defenceMax);

				dos.writeInt(units[u].unitLimit);
				dos.writeByte(units[u].strategy);
			}

			// deleteSave prints and swallows its own errors, so a first save with no store yet
			// still goes on to create one.
			deleteSave();
			rs = RecordStore.openRecordStore("kaiserSaveGame", true);
			rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);

			dos.close();

			rs.closeRecordStore();

		} catch (Throwable t) {
			t.printStackTrace();
			close(rs);
		}
	}

	/**
	 * Opening with create set to false throws when the store is absent, and the catch turns that
	 * into false.
	 */
	public static final boolean hasSave() {
		try {
			RecordStore.openRecordStore("kaiserSaveGame", false).closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Expects the store to hold record 1, laid out exactly as save writes it.
	 */
	public static final boolean load() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("kaiserSaveGame", false);

			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			cycle = dis.readInt();
			priceSeed = dis.readLong();
			buyPrice = dis.readLong();
			sellPrice = dis.readLong();
			marketRate = dis.readLong();
			bonusRate = dis.readLong();
			activeUnit = dis.readInt();

			// The array is replaced before any unit is read, so a failure partway leaves units
			// with null entries and the fields above already changed, while false is returned.
			units = new GameState[dis.readInt()];

			for (int u = 0; u < units.length; u++) {
				units[u] = new GameState();
				units[u].autoMode = dis.readBoolean();
				units[u].name = dis.readUTF();
				units[u].secondaryName = dis.readUTF();

				for (int i = 0; i < units[u].unitCounts.length; i++) {
					units[u].unitCounts[i] = dis.readInt();
					units[u].incomes[i] = dis.readInt();
					units[u].maintenance[i] = dis.readInt();
					units[u].deficits[i] = dis.readInt();
				}
				units[u].extras[0] = dis.readInt();
				units[u].extras[1] = dis.readInt();

				units[u].budget = dis.readInt();
				units[u].capacity = dis.readInt();
				units[u].reserve = dis.readInt();
				units[u].level = dis.readInt();
				units[u].allocation = dis.readInt();
				units[u].upkeep = dis.readInt();
				units[u].bonus = dis.readInt();
				units[u].minThreshold = dis.readInt();
				units[u].midThreshold = dis.readInt();
				units[u].maxThreshold = dis.readInt();
				units[u].growthRate = dis.readLong();
				units[u].decayRate = dis.readLong();
				units[u].ratio = dis.readLong();
				units[u].weightA = dis.readLong();
				units[u].weightB = dis.readLong();
				units[u].weightC = dis.readLong();
				units[u].weightD = dis.readLong();

				units[u].baseIncome = dis.readInt();
				units[u].extraIncome = dis.readInt();
				units[u].turnIncome = dis.readInt();
				units[u].totalCost = dis.readInt();
				units[u].baseCost = dis.readInt();

				units[u].stage = dis.readInt();
				units[u].budgetChange = dis.readInt();
				units[u].levelDelta = dis.readInt();
				units[u].stageAdvanced = dis.readBoolean();
				units[u].stopReason = dis.readByte();

				units[u].attackMin = dis.readInt();
				units[u].attackMax = dis.readInt();
				units[u].defenceMin = dis.readInt();
				units[u].defenceMax = dis.readInt();

				units[u].unitLimit = dis.readInt();
				units[u].strategy = dis.readByte();
			}

			// Set only after every unit has been read.
			engineReady = true;

			dis.close();
			rs.closeRecordStore();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			close(rs);
			return false;
		}
	}

	/** An open store cannot be deleted, so a failed save or load closes the store it opened. */
	private static void close(RecordStore rs) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors, including a store that does not exist, are printed and ignored.
	 */
	public static final void deleteSave() {
		try {
			RecordStore.deleteRecordStore("kaiserSaveGame");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
