/*
 * Tests the five pages of the in-game menu, opened from play with the left soft key. page() opens
 * the tab list (state 5) and steps down to a tab; close() backs out to play (mode 2). Helpers read
 * the menu screen's fields by name. Tests run in name order, so the system page's quit to the
 * title runs after all the others.
 */
package cat.platform.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Hero;

/** The in-game menu on the left soft key: its five pages. The system page's quit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static Hero hero;

	@BeforeClass
	public static void play() {
		Phone.toPlay();
		hero = GameData.hero;
	}

	/**
	 * Reads an int field of the menu screen by name and unboxes it.
	 */
	static int menu(String name) {
		return ((Integer) Phone.field(GameScreen.instance.menuScreen, name)).intValue();
	}

	static String[] lines() {
		return (String[]) Phone.field(GameScreen.instance.menuScreen, "detailLines");
	}

	/**
	 * Mode 6 is the menu, so the wait also fails while play is still on.
	 */
	static void waitMenu(final String name, final int value) {
		Phone.waitFor("menu " + name + " " + value, new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 6 && menu(name) == value;
			}
		});
	}

	/** Opens the menu from play and its page (0 status .. 4 system). */
	static void page(int tab) {
		Phone.press(Phone.SOFT_LEFT);
		waitMenu("state", 5);
		// DOWN is pressed until the highlighted tab equals the one asked for.
		while (menu("selectedIndex") != tab) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		waitMenu("state", tab);
	}

	/** A page back to the tabs, the tabs back to play. */
	static void close() {
		Phone.press(Phone.SOFT_RIGHT);
		waitMenu("state", 5);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("play", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 2;
			}
		});
	}

	@Test
	public void bagEquipsTheSwordRaisingAttackAndRefusesAPotion() {
		// Only the sword and one potion are in the bag. The detail lines, joined, equal the
		// sword's text.
		ItemTest.clearBag();
		GameData.equipment[0].setAmount(1);
		GameData.consumables[0].setAmount(1);
		int attack = hero.stat(4);
		page(1);
		assertEquals(GameData.equipment[0].toString(), String.join("", lines()));
		Phone.press(Phone.FIRE);
		Phone.waitFor("the sword worn", new Phone.Condition() {
			public boolean holds() {
				return hero.equipped[0] == 0;
			}
		});
		assertEquals("已装备", lines()[0]);
		// Wearing the sword moves it out of the bag and adds its attack stat 4 to the hero's.
		assertEquals(0, GameData.equipment[0].getAmount());
		assertEquals(attack + GameData.equipment[0].stats[4], hero.stat(4));
		// FIRE on the potion is refused, and the potion stays.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the potion refused", new Phone.Condition() {
			public boolean holds() {
				return "此物品无法装备".equals(lines()[0]);
			}
		});
		assertEquals(1, GameData.consumables[0].getAmount());
		Phone.press(Phone.SOFT_RIGHT);
		waitMenu("state", 5);
		// From the bag tab, UP selects the status tab.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		waitMenu("state", 0);
		assertEquals("the status page shows the new attack", "攻击力：" + hero.stat(4), lines()[2]);
		close();
		// Unequipped by hand so that later tests start from the base attack.
		hero.equipped[0] = -1;
	}

	@Test
	public void questPageShowsTheTakenQuestUntilItIsFinished() {
		// State 1 is a taken quest, 2 a finished one, and 0 the state before taking it; the test
		// restores 0 at the end.
		GameData.quests[0].state = 1;
		page(3);
		assertEquals("任务名称:", lines()[0]);
		assertEquals(GameData.quests[0].name, lines()[1]);
		// The last line shows the reward of 50 gold.
		assertEquals("金钱50", lines()[lines().length - 1]);
		close();
		GameData.quests[0].state = 2;
		page(3);
		assertFalse("a finished quest leaves the page", java.util.Arrays.asList(lines()).contains(GameData.quests[0].name));
		close();
		GameData.quests[0].state = 0;
	}

	@Test
	public void skillsPageTurnsAndWraps() {
		page(2);
		// LEFT from skill 0 wraps to the last skill, 4; RIGHT from there wraps back to 0.
		Phone.press(Phone.LEFT);
		waitMenu("skillIndex", 4);
		assertEquals(GameData.skills[4].desc, lines()[0]);
		Phone.press(Phone.RIGHT);
		waitMenu("skillIndex", 0);
		close();
	}

	@Test
	public void statusPageShowsTheHero() {
		page(0);
		// HP is shown multiplied by 10.
		assertEquals("生命：" + hero.hp * 10, lines()[0]);
		assertEquals("等级：1", lines()[1]);
		assertEquals("防御力：" + hero.stat(11), lines()[3]);
		close();
	}

	@Test
	public void systemPageResumesTogglesMusicShowsHelpAndQuits() {
		page(4);
		// The first option resumes play.
		Phone.press(Phone.FIRE);
		Phone.waitFor("resumed", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 2;
			}
		});
		page(4);
		// The second option toggles music. Two presses switch it on, then off.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForMusic(true);
		Phone.press(Phone.FIRE);
		Phone.waitForMusic(false);
		while (menu("optionIndex") != 4) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("help", new Phone.Condition() {
			public boolean holds() {
				return ((Boolean) Phone.field(GameScreen.instance.menuScreen, "helpShown")).booleanValue();
			}
		});
		// The right soft key leaves help for the tab list. Reopening the system page clears
		// helpShown.
		Phone.press(Phone.SOFT_RIGHT);
		waitMenu("state", 5);
		Phone.press(Phone.FIRE);
		waitMenu("state", 4);
		assertFalse(((Boolean) Phone.field(GameScreen.instance.menuScreen, "helpShown")).booleanValue());
		// UP then FIRE picks quit, which returns to the title in state 3.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the title's menu", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 1 && GameScreen.instance.titleScreen.state == 3;
			}
		});
	}
}
