package cat.platform.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameData;
import unnamed.GameData2;
import unnamed.GameScreen;
import unnamed.GameUtil2;
import unnamed.Hero;
import unnamed.NpcDef;
import unnamed.ScriptContext;
import unnamed.ScriptEngine;

/** The script engine in play on Map01: the intro, the chief's talk script (list, yes/no, quest, shop). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
	static Hero hero;

	@BeforeClass
	public static void newGame() {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE);
		until("the intro dialog", new Phone.Condition() {
			public boolean holds() {
				return GameData2.dialogShowing;
			}
		});
		hero = GameData2.currentMap;
	}

	static void until(String what, Phone.Condition c) {
		Phone.waitFor(what, c);
	}

	static boolean idle() {
		return GameData2.helpShown && !GameData2.dialogShowing && !GameData2.messageShowing && !GameData2.overflow;
	}

	/** From (7,4) facing the chief on (8,4), 5 starts his talk script; its greeting is closed with 5. */
	static void talk() {
		until("scripts done", new Phone.Condition() {
			public boolean holds() {
				if (GameData2.dialogShowing || GameData2.overflow && GameData2.currentWidget.visible) {
					Phone.press(Phone.FIRE);
				}
				return idle() && GameScreen.instance.mode == 2;
			}
		});
		hero.setPosition(7 * 16 + 8, 4 * 16 + 8);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		until("the greeting", new Phone.Condition() {
			public boolean holds() {
				return GameData2.dialogShowing;
			}
		});
		assertEquals("村长：你好，勇者。", GameData2.mapNames[0]);
		closeDialog();
	}

	static void closeDialog() {
		while (GameData2.dialogShowing) {
			Phone.press(Phone.FIRE);
		}
	}

	/** The list choice: the 0-based selection moved to line, then confirm. */
	static void choose(int line) {
		until("the list", new Phone.Condition() {
			public boolean holds() {
				return GameData2.messageShowing;
			}
		});
		assertEquals(4, GameData2.saveNames.length);
		while (GameUtil2.findSetting("choice").getValue() != line) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	static String dialogText() {
		until("a dialog", new Phone.Condition() {
			public boolean holds() {
				return GameData2.dialogShowing;
			}
		});
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < GameData2.mapNames.length; i++) {
			b.append(GameData2.mapNames[i]);
		}
		return b.toString();
	}

	@Test
	public void a_dialogWithSpeakerAndPortraitPagedByConfirm() {
		assertTrue(dialogText().startsWith("村长：欢迎来到新手村！"));
		assertNotNull("the chief's portrait", GameScreen.overlaySprite);
		assertEquals("on the right", 1, GameScreen.slideSide);
		System.out.println("XX"+java.util.Arrays.asList(GameData2.mapNames));
		assertTrue("two pages", GameData2.mapNames.length > 3);
		Phone.press(Phone.FIRE);
		assertEquals("the page shown whole", GameData2.mapNames[0].length() + GameData2.mapNames[1].length(),
				GameScreen.charsShown);
		Phone.press(Phone.FIRE);
		assertEquals("the next page", 3, Phone.field(GameScreen.instance, "firstLine"));
		closeDialog();
		assertEquals(null, GameScreen.overlaySprite);
		assertEquals("the script went on past the dialog", 1, GameUtil2.findSetting("intro").getValue());
	}

	@Test
	public void b_questIsRefusedTakenAndFinishedByListAndYesNo() {
		NpcDef quest = GameUtil2.getRecord(0);
		quest.state = 0;
		talk();
		choose(0);
		until("the yes/no prompt", new Phone.Condition() {
			public boolean holds() {
				return GameData2.choiceShowing;
			}
		});
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("村长：那真是遗憾。", dialogText());
		assertFalse(GameData2.choiceShowing);
		assertEquals(0, quest.state);
		closeDialog();

		talk();
		choose(0);
		until("the yes/no prompt", new Phone.Condition() {
			public boolean holds() {
				return GameData2.choiceShowing;
			}
		});
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("村长：太好了，拜托你了！", dialogText());
		assertEquals("taken", 1, quest.state);
		closeDialog();
		until("the notice", new Phone.Condition() {
			public boolean holds() {
				return GameData2.overflow && "领取任务：村长的委托".equals(GameData2.currentWidget.lines[0]);
			}
		});

		GameData2.gold = 0;
		GameData2.monsters[0].setAmount(0);
		talk();
		choose(0);
		assertEquals("村长：你回来了！这是谢礼。", dialogText());
		closeDialog();
		until("the rewards", new Phone.Condition() {
			public boolean holds() {
				return GameData2.gold == 50 && GameData2.monsters[0].getAmount() == 2;
			}
		});
		assertEquals("complete", 2, quest.state);

		talk();
		choose(0);
		assertEquals("村长：谢谢你，村子安全了。", dialogText());
		closeDialog();
	}

	@Test
	public void c_chatShowsAVariableAndTheGearShopOpens() {
		GameData2.gold = 77;
		talk();
		choose(3);
		assertEquals("村长：你现在有77金币。", dialogText());
		closeDialog();
		talk();
		choose(2);
		until("the shop", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 5;
			}
		});
		Object[] list = (Object[]) Phone.field(GameScreen.instance.configScreen, "items");
		assertEquals(GameData2.unitDefs[0], list[0]);
		assertEquals(GameData2.unitDefs[1], list[1]);
	}
}
