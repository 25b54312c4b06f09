package cat.platform.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData2;
import unnamed.GameScreen;
import unnamed.Hero;
import unnamed.Item;
import unnamed.TreasurePickup;

/** Pick-ups and the quick slots, in play on Map08 after the tutorial. */
public class ItemTest {
	static Hero hero;

	/** A new game, the intro dialog closed, the tutorial left by its exit (right soft key, yes). */
	static void toPlay() {
		newGame();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("Map08", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.menuScreen.state == 0 && GameScreen.instance.menuScreen.world != null
						&& "Map08.map".equals(Phone.field(GameScreen.instance.menuScreen.world, "mapName"));
			}
		});
		ready();
		hero = GameData2.currentMap;
	}

	/** A new game in the tutorial on Map01, the intro dialog closed. */
	static void newGame() {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the intro dialog", new Phone.Condition() {
			public boolean holds() {
				return GameData2.dialogShowing;
			}
		});
		while (GameData2.dialogShowing) {
			Phone.press(Phone.FIRE);
		}
		ready();
	}

	/** Loaded, no transition running, no notice up (a notice is closed with 5). */
	static void ready() {
		Phone.waitFor("the screen is ready", new Phone.Condition() {
			public boolean holds() {
				if (GameData2.overflow && GameData2.currentWidget.visible) {
					Phone.press(Phone.FIRE);
				}
				return GameScreen.loadProgress >= 100 && !GameData2.overflow
						&& !((Boolean) Phone.field(GameScreen.instance, "transitionActive")).booleanValue();
			}
		});
	}

	static void clearBag() {
		Item[][] tables = { GameData2.monsters, GameData2.unitDefs, GameData2.talkEntries, GameData2.shopDefs };
		for (int t = 0; t < tables.length; t++) {
			for (int i = 0; i < tables[t].length; i++) {
				tables[t][i].setAmount(0);
			}
		}
	}

	@BeforeClass
	public static void play() {
		toPlay();
	}

	@Test
	public void anItemUnderfootIsPickedUpButAFullBagLeavesIt() {
		clearBag();
		final Vector widgets = GameScreen.instance.menuScreen.world.widgets;
		widgets.addElement(new TreasurePickup(hero.posX / 16, hero.posY / 16, new Item[] { GameData2.monsters[0] }));
		Phone.waitFor("the pick-up", new Phone.Condition() {
			public boolean holds() {
				return widgets.isEmpty();
			}
		});
		assertEquals(1, GameData2.monsters[0].getAmount());
		assertEquals("得到小还丹", GameData2.currentWidget.lines[0]);
		ready();

		Item[][] tables = { GameData2.monsters, GameData2.unitDefs, GameData2.talkEntries, GameData2.shopDefs };
		int kinds = 0;
		for (int t = 0; t < tables.length; t++) {
			for (int i = 0; i < tables[t].length && kinds < 24; i++, kinds++) {
				tables[t][i].setAmount(1);
			}
		}
		assertEquals("the shipped tables hold a full bag", 24, kinds);
		TreasurePickup pickup = new TreasurePickup(hero.posX / 16, hero.posY / 16, new Item[] { GameData2.monsters[0] });
		widgets.addElement(pickup);
		Phone.waitFor("the full-bag notice", new Phone.Condition() {
			public boolean holds() {
				return GameData2.overflow && "背包已满".equals(GameData2.currentWidget.lines[0]);
			}
		});
		assertTrue("the item stays on the ground", widgets.contains(pickup));
		assertEquals(1, GameData2.monsters[0].getAmount());
		widgets.removeElement(pickup);
		GameData2.objectList.removeAllElements();
		clearBag();
		ready();
	}

	@Test
	public void starAndHashDrinkHpAndRagePotionsAndAnEmptySlotDoesNothing() {
		clearBag();
		GameData2.monsters[0].setAmount(2);
		GameData2.monsters[1].setAmount(1);
		hero.hp = 1;
		hero.rage = 0;
		Phone.press('*');
		Phone.waitFor("hp up", new Phone.Condition() {
			public boolean holds() {
				return hero.hp == 11;
			}
		});
		assertEquals(1, GameData2.monsters[0].getAmount());
		Phone.press('#');
		Phone.waitFor("rage up", new Phone.Condition() {
			public boolean holds() {
				return hero.rage == 100;
			}
		});
		assertEquals(0, GameData2.monsters[1].getAmount());
		Phone.press('#');
		Phone.frames(5);
		assertEquals("no rage potion left", 100, hero.rage);
		assertEquals(0, GameData2.monsters[1].getAmount());
	}
}
