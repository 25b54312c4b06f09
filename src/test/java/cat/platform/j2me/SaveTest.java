/*
 * Saves and loads through the game's own menus in one game started on Map08. Each test plants a
 * state with play(gold), writes it to a slot, captures it as text with seen(), erases it with
 * scramble(), and loads it back to compare. Each test writes its own slot (0, 1 or 2), and the
 * last test needs slot 2 still unwritten when it starts.
 */
package cat.platform.j2me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Hero;
import unnamed.Stat;

/** Saves from the in-game system page into MicroEmulator's record store (memory mode), and loads. */
public class SaveTest {
	@BeforeClass
	public static void play() {
		Phone.toPlay();
	}

	/** Opens the system page's save (2) or load (3) slot list from play, on the slot given. */
	static void slots(int option, int slot) {
		// Page 4 is the system page; the cursor is walked down until the menu's optionIndex reads
		// the wanted entry.
		MenuTest.page(4);
		while (MenuTest.menu("optionIndex") != option) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		// The menu reaches state 6 for the save list and state 7 for the load list, and slotIndex
		// is then walked down to the slot.
		MenuTest.waitMenu("state", option == 2 ? 6 : 7);
		while (MenuTest.menu("slotIndex") != slot) {
			Phone.press(Phone.DOWN);
		}
	}

	static byte[] record(int slot) throws Exception {
		// With createIfNecessary false, a slot never saved makes this throw instead of creating an
		// empty store; record 1 is the first record added to a store.
		RecordStore store = RecordStore.openRecordStore("rpg_" + slot, false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}

	/** A game that differs from a new one in everything a save keeps. */
	static void play(int gold) {
		Hero hero = GameData.hero;
		ItemTest.clearBag();
		GameData.gold = gold;
		GameData.consumables[0].setAmount(3);
		GameData.equipment[1].setAmount(1);
		GameData.questItems[0].setAmount(1);
		hero.equipped[0] = 0;
		Phone.serially(new Runnable() {
			public void run() {
				GameData.hero.addExp(12); // a level up swaps the stats the HUD paints
			}
		});
		hero.hp = 7;
		hero.rage = 150;
		hero.vocationFlag = false; // the table says true
		GameData.quests[0].state = 1;
		((Stat) GameData.globals.get("chest")).setValue(1);
	}

	/** What the player sees of the game, in one string. */
	static String seen() {
		Hero hero = GameData.hero;
		StringBuffer s = new StringBuffer();
		// Positions are held in pixels, so dividing by 16 gives the tile: posX 72 reads as column
		// 4.
		s.append(Phone.field(GameScreen.instance.playScreen.world, "mapName")).append(" at ").append(hero.posX / 16).append(',')
				.append(hero.posY / 16).append(" hp ").append(hero.hp).append(" rage ").append(hero.rage).append(" exp ")
				.append(hero.exp).append(" vocation ").append(hero.vocationFlag);
		for (int i = 0; i < 16; i++) {
			s.append(' ').append(hero.stat(i));
		}
		s.append(" worn ").append(Arrays.toString(hero.equipped)).append(" gold ").append(GameData.gold).append(" bag");
		s.append(' ').append(GameData.consumables[0].getAmount()).append(' ').append(GameData.equipment[0].getAmount())
				.append(' ').append(GameData.equipment[1].getAmount()).append(' ').append(GameData.questItems[0].getAmount());
		s.append(" quest ").append(GameData.quests[0].state).append(" chest ").append(((Stat) GameData.globals.get("chest")).getValue());
		return s.toString();
	}

	/** Undoes what play(gold) set, so that only a load brings it back. */
	static void scramble() {
		// Experience, stats and position are not reset here, so equality on those rests on the
		// load itself.
		Hero hero = GameData.hero;
		ItemTest.clearBag();
		GameData.gold = 0;
		hero.equipped[0] = -1;
		hero.hp = 20;
		hero.rage = 0;
		hero.vocationFlag = true;
		GameData.quests[0].state = 0;
		((Stat) GameData.globals.get("chest")).setValue(0);
	}

	/**
	 * Each right soft key backs out one level: the slot list to menu state 4, then to state 5,
	 * then out to play in mode 2.
	 */
	static void backToPlay() {
		Phone.press(Phone.SOFT_RIGHT);
		MenuTest.waitMenu("state", 4);
		Phone.press(Phone.SOFT_RIGHT);
		MenuTest.waitMenu("state", 5);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("play", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 2;
			}
		});
	}

	/**
	 * ready() then closes any modal notice the load raises and waits out the transition.
	 */
	static void loaded() {
		Phone.waitFor("the loaded game", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 2;
			}
		});
		Phone.ready();
	}

	@Test
	public void savingAsksBeforeOverwritingAndNoKeepsTheOldSave() throws Exception {
		play(100);
		slots(2, 0);
		// Slot 0 is still empty, so this FIRE writes at once without the overwrite prompt.
		Phone.press(Phone.FIRE);
		Phone.waitFor("slot 0 written", new Phone.Condition() {
			public boolean holds() {
				return GameData.slotUsed[0];
			}
		});
		byte[] first = record(0);
		GameData.gold = 200;
		Phone.press(Phone.FIRE);
		// On a used slot FIRE opens state 8, the overwrite question; the right soft key answers no
		// and returns to the list.
		MenuTest.waitMenu("state", 8);
		Phone.press(Phone.SOFT_RIGHT);
		MenuTest.waitMenu("state", 6);
		assertArrayEquals("no keeps the old save", first, record(0));
		Phone.press(Phone.FIRE);
		MenuTest.waitMenu("state", 8);
		Phone.press(Phone.FIRE);
		MenuTest.waitMenu("state", 6);
		assertFalse("yes writes the new one", Arrays.equals(first, record(0)));
		backToPlay();
	}

	@Test
	public void continueLoadsTheSaveIntoAFreshStart() {
		play(345);
		slots(2, 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("slot 1 written", new Phone.Condition() {
			public boolean holds() {
				return GameData.slotUsed[1];
			}
		});
		String saved = seen();
		Phone.press(Phone.SOFT_RIGHT);
		MenuTest.waitMenu("state", 4);
		// Option 5 of the in-game menu leads out to the main menu, mode 1 in state 3.
		while (MenuTest.menu("optionIndex") != 5) {
			Phone.press(Phone.UP);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 1 && GameScreen.instance.titleScreen.state == 3;
			}
		});
		// Scrambled after leaving play, so everything seen() reports must come from the load.
		scramble();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the slot list", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.titleScreen.state == 8;
			}
		});
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		loaded();
		assertEquals(saved, seen());
		assertTrue("the hero walks on", GameData.scriptsIdle);
	}

	@Test
	public void theSystemPageLoadsASaveAndSaysSoOfAnEmptySlot() {
		// Slot 2 is still unwritten here, so loading it shows state 8 with the menu's private
		// slotEmpty set, and FIRE returns to the load list.
		slots(3, 2);
		Phone.press(Phone.FIRE);
		MenuTest.waitMenu("state", 8);
		assertTrue(((Boolean) Phone.field(GameScreen.instance.menuScreen, "slotEmpty")).booleanValue());
		Phone.press(Phone.FIRE);
		MenuTest.waitMenu("state", 7);
		backToPlay();

		play(678);
		slots(2, 2);
		Phone.press(Phone.FIRE);
		Phone.waitFor("slot 2 written", new Phone.Condition() {
			public boolean holds() {
				return GameData.slotUsed[2];
			}
		});
		String saved = seen();
		backToPlay();
		Phone.press(Phone.RIGHT);
		Phone.waitFor("a step right", new Phone.Condition() {
			public boolean holds() {
				// One tile moved changes the position from the saved one, so the load must restore
				// it.
				return GameData.hero.posX / 16 == 4;
			}
		});
		scramble();
		slots(3, 2);
		Phone.press(Phone.FIRE);
		loaded();
		assertEquals(saved, seen());
	}
}
