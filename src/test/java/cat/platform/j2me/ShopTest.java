/*
 * Exercises the chief's potion shop in one game: the setup walks the hero right to column 7, talks
 * to the chief and picks the second list entry, which opens the shop in mode 5. Tests start from
 * the action menu (shop mode 11), read the shop's private mode, cursor and descLines fields, and
 * most back out to that menu with the right soft key.
 */
package cat.platform.j2me;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Hero;
import unnamed.ShopScreen;

/** The chief's potion shop (his talk script's op 37): buy, its rules, sell, leave. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	static ShopScreen shop;

	@BeforeClass
	public static void talkToTheChief() {
		Phone.toMainMenu();
		Phone.newGame();
		final Hero hero = GameData.hero;
		// Walking right stops at column 7, beside the chief, with the hero facing him for FIRE.
		while (hero.posX / 16 < 7) {
			Phone.press(Phone.RIGHT);
		}
		Phone.waitFor("the hero stands", new Phone.Condition() {
			public boolean holds() {
				return hero.isStationary();
			}
		});
		Phone.press(Phone.FIRE);
		Phone.waitFor("the chief's greeting", new Phone.Condition() {
			public boolean holds() {
				return GameData.dialogShowing;
			}
		});
		while (GameData.dialogShowing) {
			Phone.press(Phone.FIRE);
		}
		Phone.waitFor("the list choice", new Phone.Condition() {
			public boolean holds() {
				return GameData.messageShowing;
			}
		});
		// One DOWN moves from entry 0 to entry 1, the potion shop.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the shop", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 5;
			}
		});
		shop = GameScreen.instance.shopScreen;
	}

	static int mode() {
		return ((Integer) Phone.field(shop, "mode")).intValue();
	}

	static void waitMode(final int mode) {
		Phone.waitFor("shop mode " + mode, new Phone.Condition() {
			public boolean holds() {
				return mode() == mode;
			}
		});
	}

	/** From the action menu (buy, sell, leave) into one of them. */
	static void action(int cursor) {
		waitMode(11);
		// Pressed down until the private cursor matches: 0 buy, 1 sell, 2 leave.
		while (((Integer) Phone.field(shop, "cursor")).intValue() != cursor) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	@Test
	public void buyingCostsThePrice() {
		GameData.gold = 100;
		GameData.consumables[0].setAmount(0);
		action(0);
		// Mode 2 is the buy list, and FIRE buys one of its first item, the potion.
		waitMode(2);
		Phone.press(Phone.FIRE);
		Phone.waitFor("a potion bought", new Phone.Condition() {
			public boolean holds() {
				return GameData.consumables[0].getAmount() == 1;
			}
		});
		assertEquals(100 - GameData.consumables[0].price, GameData.gold);
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void buyingStopsAt99AndAtTheGold() {
		GameData.gold = 100;
		GameData.consumables[0].setAmount(99);
		action(0);
		waitMode(2);
		// At 99 the buy is refused with a notice in descLines, and neither the count nor the gold
		// changes.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cap notice", new Phone.Condition() {
			public boolean holds() {
				String[] lines = (String[]) Phone.field(shop, "descLines");
				return "数量已达上限".equals(lines[0]);
			}
		});
		assertEquals(99, GameData.consumables[0].getAmount());
		assertEquals(100, GameData.gold);
		GameData.consumables[0].setAmount(0);
		// One gold short of the price leads to mode 8 with nothing bought; two right soft presses
		// return through mode 2 to the action menu.
		GameData.gold = GameData.consumables[0].price - 1;
		Phone.press(Phone.FIRE);
		waitMode(8);
		assertEquals(0, GameData.consumables[0].getAmount());
		assertEquals(GameData.consumables[0].price - 1, GameData.gold);
		Phone.press(Phone.SOFT_RIGHT);
		waitMode(2);
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void sellingPaysATenthOfThePriceForTheWholeStack() {
		GameData.gold = 0;
		GameData.consumables[0].setAmount(3);
		action(1);
		// Mode 5 lists what can be sold and mode 9 confirms; the whole stack goes at once.
		waitMode(5);
		Phone.press(Phone.FIRE);
		waitMode(9);
		Phone.press(Phone.FIRE);
		Phone.waitFor("sold", new Phone.Condition() {
			public boolean holds() {
				return GameData.consumables[0].getAmount() == 0;
			}
		});
		// Integer division per unit: a price of 25 pays 2 each, so 6 for three.
		assertEquals(3 * (GameData.consumables[0].price / 10), GameData.gold);
		waitMode(5);
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void walkingOutReturnsToPlay() {
		action(2);
		Phone.waitFor("play", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 2 && GameData.scriptsIdle && !Phone.transition();
			}
		});
		// The key is held, not pressed and released, until the hero reaches column 6, showing that
		// movement works after the shop closes.
		Phone.canvas.keyPressed(Phone.LEFT);
		Phone.waitFor("the hero walks again", new Phone.Condition() {
			public boolean holds() {
				return GameData.hero.posX / 16 == 6;
			}
		});
		Phone.canvas.keyReleased(Phone.LEFT);
	}
}
