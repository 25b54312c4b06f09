/*
 * Tests picking up items and drinking from the quick slots on Map08. Setup enters play once.
 * clearBag zeroes all four item tables, and the other test classes reuse it. Pickups are added
 * straight into the map's pickup vector under the hero, then the game collects them on its own.
 */
package cat.platform.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Hero;
import unnamed.Item;
import unnamed.TreasurePickup;

/** Pick-ups and the quick slots, in play on Map08 after the tutorial. */
public class ItemTest {
	static Hero hero;

	/**
	 * Also used by MenuTest. It covers consumables, equipment, quest items and goods.
	 */
	static void clearBag() {
		Item[][] tables = { GameData.consumables, GameData.equipment, GameData.questItems, GameData.goods };
		for (int t = 0; t < tables.length; t++) {
			for (int i = 0; i < tables[t].length; i++) {
				tables[t][i].setAmount(0);
			}
		}
	}

	@BeforeClass
	public static void play() {
		Phone.toPlay();
		hero = GameData.hero;
	}

	@Test
	public void anItemUnderfootIsPickedUpButAFullBagLeavesIt() {
		clearBag();
		final Vector pickups = GameScreen.instance.playScreen.world.pickups;
		// posX / 16 is the hero's own tile, so the game picks the item up without the hero moving.
		pickups.addElement(new TreasurePickup(hero.posX / 16, hero.posY / 16, new Item[] { GameData.consumables[0] }));
		Phone.waitFor("the pick-up", new Phone.Condition() {
			public boolean holds() {
				return pickups.isEmpty();
			}
		});
		assertEquals(1, GameData.consumables[0].getAmount());
		assertEquals("得到小还丹", GameData.currentPanel.lines[0]);
		Phone.ready();

		Item[][] tables = { GameData.consumables, GameData.equipment, GameData.questItems, GameData.goods };
		int kinds = 0;
		for (int t = 0; t < tables.length; t++) {
			// Amount 1 on the first 24 kinds across the tables, in table order, fills the bag. The
			// check below requires that the tables hold at least 24 kinds.
			for (int i = 0; i < tables[t].length && kinds < 24; i++, kinds++) {
				tables[t][i].setAmount(1);
			}
		}
		assertEquals("the shipped tables hold a full bag", 24, kinds);
		TreasurePickup pickup = new TreasurePickup(hero.posX / 16, hero.posY / 16, new Item[] { GameData.consumables[0] });
		pickups.addElement(pickup);
		Phone.waitFor("the full-bag notice", new Phone.Condition() {
			public boolean holds() {
				return GameData.panelShowing && "背包已满".equals(GameData.currentPanel.lines[0]);
			}
		});
		// With a full bag the game shows a notice and leaves the pickup in the vector.
		assertTrue("the item stays on the ground", pickups.contains(pickup));
		assertEquals(1, GameData.consumables[0].getAmount());
		// The refused pickup and its queued panels are removed by hand. Otherwise the next test
		// would collect it.
		pickups.removeElement(pickup);
		GameData.panelQueue.removeAllElements();
		clearBag();
		Phone.ready();
	}

	@Test
	public void starAndHashDrinkHpAndRagePotionsAndAnEmptySlotDoesNothing() {
		clearBag();
		GameData.consumables[0].setAmount(2);
		GameData.consumables[1].setAmount(1);
		hero.hp = 1;
		hero.rage = 0;
		// '*' drinks one consumable 0: HP 1 becomes 11 and the stock 2 becomes 1.
		Phone.press('*');
		Phone.waitFor("hp up", new Phone.Condition() {
			public boolean holds() {
				return hero.hp == 11;
			}
		});
		assertEquals(1, GameData.consumables[0].getAmount());
		// '#' drinks consumable 1 and fills rage to 100. A second press with none left changes
		// nothing.
		Phone.press('#');
		Phone.waitFor("rage up", new Phone.Condition() {
			public boolean holds() {
				return hero.rage == 100;
			}
		});
		assertEquals(0, GameData.consumables[1].getAmount());
		Phone.press('#');
		Phone.frames(5);
		assertEquals("no rage potion left", 100, hero.rage);
		assertEquals(0, GameData.consumables[1].getAmount());
	}
}
