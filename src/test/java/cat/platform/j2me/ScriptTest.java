/*
 * Runs the talk and map scripts of Map01 in one live game that starts at the intro dialog and is
 * carried from test to test. The a_ to f_ order fixed by the annotation matters: a_ closes the
 * intro that newGame leaves open, and later tests set quest 0's state themselves before talking.
 */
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
import unnamed.GameScreen;
import unnamed.GameUtil;
import unnamed.Hero;
import unnamed.Quest;
import unnamed.ScriptContext;
import unnamed.ScriptEngine;

/** The script engine in play on Map01: the intro, the chief's talk script (list, yes/no, quest, shop). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
	static Hero hero;

	@BeforeClass
	public static void newGame() {
		Phone.toMainMenu();
		// Stops with the intro dialog still open so that a_ can inspect it, where Phone.newGame
		// would close it.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the intro dialog", new Phone.Condition() {
			public boolean holds() {
				return GameData.dialogShowing;
			}
		});
		hero = GameData.hero;
	}

	static boolean idle() {
		return GameData.scriptsIdle && !GameData.dialogShowing && !GameData.messageShowing && !GameData.panelShowing
				&& !Phone.transition();
	}

	/** From (7,4) facing the chief on (8,4), 5 starts his talk script; its greeting is closed with 5. */
	static void talk() {
		place(7, 4, 3);
		// FIRE is pressed on each poll until the dialog appears, since a single press can come
		// before the script engine reads input.
		Phone.waitFor("the greeting", new Phone.Condition() {
			public boolean holds() {
				if (!GameData.dialogShowing) {
					Phone.press(Phone.FIRE);
				}
				return GameData.dialogShowing;
			}
		});
		assertEquals("村长：你好，勇者。", GameData.textLines[0]);
		closeDialog();
	}

	static void yesNo(int key) {
		Phone.waitFor("the yes/no prompt", new Phone.Condition() {
			public boolean holds() {
				return GameData.choiceShowing;
			}
		});
		Phone.press(key);
	}

	/** Puts the hero on a tile, facing dir (0 down, 1 up, 2 left, 3 right), once all is idle. */
	static void place(int col, int row, int dir) {
		Phone.waitFor("scripts done", new Phone.Condition() {
			public boolean holds() {
				// Dialogs and modal panels left by earlier steps are closed with FIRE while
				// waiting, so leftover prompts do not block the wait.
				if (GameData.dialogShowing || GameData.panelShowing && GameData.currentPanel.modal) {
					Phone.press(Phone.FIRE);
				}
				return idle() && GameScreen.instance.mode == 2 && GameScreen.loadProgress >= 100;
			}
		});
		// Tile to pixel centre: column 7, row 4 gives (120, 72).
		hero.setPosition(col * 16 + 8, row * 16 + 8);
		hero.setDirection(dir);
	}

	static boolean on(String map) {
		return GameScreen.loadProgress >= 100 && (map + ".map").equals(Phone.field(GameScreen.instance.playScreen.world, "mapName"));
	}

	static void closeDialog() {
		while (GameData.dialogShowing) {
			Phone.press(Phone.FIRE);
		}
	}

	/** The list choice: the 0-based selection moved to line, then confirm. */
	static void choose(int line) {
		Phone.waitFor("the list", new Phone.Condition() {
			public boolean holds() {
				return GameData.messageShowing;
			}
		});
		// The chief's list has four entries; the global choice follows the highlighted one, so
		// DOWN is pressed until it equals line.
		assertEquals(4, GameData.messageOptions.length);
		while (GameUtil.findGlobal("choice").getValue() != line) {
			Phone.press(Phone.DOWN);
		}
		while (GameData.messageShowing) {
			Phone.press(Phone.FIRE);
		}
	}

	/** A notice shown (a 5 still held when it comes up closes it at once). */
	static void notice(final String text) {
		Phone.waitFor(text, new Phone.Condition() {
			public boolean holds() {
				return GameData.currentPanel != null && text.equals(GameData.currentPanel.lines[0]);
			}
		});
	}

	static String dialogText() {
		Phone.waitFor("a dialog", new Phone.Condition() {
			public boolean holds() {
				return GameData.dialogShowing;
			}
		});
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < GameData.textLines.length; i++) {
			b.append(GameData.textLines[i]);
		}
		return b.toString();
	}

	@Test
	public void a_dialogWithSpeakerAndPortraitPagedByConfirm() {
		assertTrue(dialogText().startsWith("村长：欢迎来到新手村！"));
		assertNotNull("the chief's portrait", GameScreen.portrait);
		assertEquals("on the right", 1, GameScreen.portraitSide);
		assertTrue("two pages", GameData.textLines.length > 3);
		// The first FIRE finishes the typing effect, so charsShown covers both lines of the first
		// page.
		Phone.press(Phone.FIRE);
		assertEquals("the page shown whole", GameData.textLines[0].length() + GameData.textLines[1].length(),
				GameScreen.charsShown);
		Phone.press(Phone.FIRE);
		assertEquals("the next page", 3, Phone.field(GameScreen.instance, "firstLine"));
		closeDialog();
		assertEquals(null, GameScreen.portrait);
		assertEquals("the script went on past the dialog", 1, GameUtil.findGlobal("intro").getValue());
	}

	@Test
	public void b_yesNoBranchesBothWaysAndTheQuestIsTaken() {
		Quest quest = GameUtil.getQuest(0);
		quest.state = 0;
		talk();
		choose(0);
		yesNo(Phone.SOFT_RIGHT);
		assertEquals("村长：那真是遗憾。", dialogText());
		assertFalse(GameData.choiceShowing);
		assertEquals(0, quest.state);
		talk();
		choose(0);
		// The left soft key answers yes; the quest-taken notice appears before the chief's reply.
		yesNo(Phone.SOFT_LEFT);
		notice("领取任务：村长的委托");
		assertEquals("村长：太好了，拜托你了！", dialogText());
		assertEquals("taken", 1, quest.state);
	}

	@Test
	public void c_theQuestIsAbandonedOrFinished() {
		Quest quest = GameUtil.getQuest(0);
		// With the quest taken (state 1), the chief asks again, and answering no abandons it,
		// setting state 3.
		quest.state = 1;
		talk();
		choose(0);
		yesNo(Phone.SOFT_RIGHT);
		notice("放弃任务：村长的委托");
		assertEquals("村长：那真是遗憾。", dialogText());
		assertEquals("abandoned", 3, quest.state);

		quest.state = 1;
		// Gold and potions are zeroed so the reward can be read exactly: 50 gold and 2 potions.
		GameData.gold = 0;
		GameData.consumables[0].setAmount(0);
		talk();
		choose(0);
		yesNo(Phone.SOFT_LEFT);
		assertEquals("村长：你回来了！这是谢礼。", dialogText());
		closeDialog();
		notice("任务村长的委托完成");
		// Waiting for idle lets the quest script finish paying before the totals are checked.
		Phone.waitFor("idle", new Phone.Condition() {
			public boolean holds() {
				return idle();
			}
		});
		assertEquals("complete", 2, quest.state);
		assertEquals("the quest's money, given by its script", 50, GameData.gold);
		assertEquals(2, GameData.consumables[0].getAmount());
		// A completed quest makes the first list entry give the thanks line without a yes/no
		// prompt.
		talk();
		choose(0);
		assertEquals("村长：谢谢你，村子安全了。", dialogText());
	}

	@Test
	public void d_anUnlistedAnswerWaitsAndARunningScriptIsNotStartedAgain() {
		GameUtil.getQuest(0).state = 0;
		talk();
		choose(0);
		Phone.waitFor("the yes/no prompt", new Phone.Condition() {
			public boolean holds() {
				return GameData.choiceShowing;
			}
		});
		// The chief's talk script, the only one running, is paused at the yes/no wait; starting it
		// again must neither add a copy nor move its position.
		ScriptContext talk = (ScriptContext) ScriptEngine.scripts.elementAt(0);
		int at = talk.position;
		ScriptEngine.startScript(talk);
		assertEquals(1, ScriptEngine.scripts.size());
		assertEquals("not restarted", at, talk.position);
		GameData.choiceResult = 3; // op 19 here takes 1 or 2 only
		// Four frames give the engine time to act on the answer if it were accepted.
		Phone.frames(4);
		assertEquals("still waiting", at, talk.position);
		assertEquals(3, GameData.choiceResult);
		// Cleared to 0 before the real answer, so the no given by the right soft key, stored as 2
		// in the global input, is the one read.
		GameData.choiceResult = 0;
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("村长：那真是遗憾。", dialogText());
		assertEquals(2, GameUtil.findGlobal("input").getValue());
	}

	@Test
	public void e_scriptFlagsLastAcrossMaps() {
		GameData.consumables[0].setAmount(0);
		// The chest the hero faces from (6,6) gives two potions and sets the global chest to 1.
		place(6, 6, 0);
		Phone.press(Phone.FIRE);
		notice("打开箱子，得到小还丹x2");
		assertEquals(1, GameUtil.findGlobal("chest").getValue());
		// Holding DOWN from (18,21) walks off Map01 to Map08; from (17,20) there, RIGHT leads
		// back.
		place(18, 21, 0);
		Phone.hold(Phone.DOWN, 8);
		Phone.waitFor("Map08", new Phone.Condition() {
			public boolean holds() {
				return on("Map08");
			}
		});
		place(17, 20, 3);
		Phone.hold(Phone.RIGHT, 8);
		Phone.waitFor("Map01 again", new Phone.Condition() {
			public boolean holds() {
				return on("Map01");
			}
		});
		place(6, 6, 0);
		// The intro does not replay on re-entry, and the opened chest gives nothing more, so
		// potions stay at 2.
		assertFalse("the intro ran once", GameData.dialogShowing);
		Phone.press(Phone.FIRE);
		notice("箱子是空的。");
		assertEquals(2, GameData.consumables[0].getAmount());
	}

	@Test
	public void f_chatShowsAVariableAndTheGearShopOpens() {
		GameData.gold = 77;
		talk();
		choose(3);
		assertEquals("村长：你现在有77金币。", dialogText());
		closeDialog();
		talk();
		choose(2);
		Phone.waitFor("the shop", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 5 && Phone.field(GameScreen.instance.shopScreen, "items") != null;
			}
		});
		Object[] list = (Object[]) Phone.field(GameScreen.instance.shopScreen, "items");
		assertEquals(GameData.equipment[0], list[0]);
		assertEquals(GameData.equipment[1], list[1]);
	}
}
