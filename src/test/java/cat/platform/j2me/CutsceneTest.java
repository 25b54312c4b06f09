/*
 * Walks Map08's one-time cutscene from trigger to reload and checks each engine step along the
 * way. Stepping up from the start tile closes the curtains; the steps then run in order: guard
 * dialog, picture, shake, red flash, rain notice, scrolling story, the guard's walk, curtains
 * opening, and Map08 entered again at (3,12). Every wait polls shared GameScreen and GameData
 * state.
 */
package cat.platform.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Character;
import unnamed.Effect;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.GameUtil;
import unnamed.MidiPlayer;
import unnamed.SceneObject;
import unnamed.TileMap;

/** Map08's cutscene (a step-on-once event), run by the engine from start to its map change. */
public class CutsceneTest {
	static GameScreen game;

	/**
	 * effectType 1 is the rain the script starts, and 0 means none.
	 */
	static int weather() {
		return ((Integer) Phone.field(game.playScreen, "effectType")).intValue();
	}

	@Test
	public void theCutscenePlaysThroughAndEndsWithAMapChange() {
		Phone.toPlay();
		game = GameScreen.instance;
		final TileMap map = game.playScreen.world;
		final Character guard = map.entities.findById(2);
		final SceneObject sign = map.bottomObjects[0];
		// Music on, so the script's song change can be seen as a new MidiPlayer.
		GameData.musicOn = true; // music on
		// UP is held until both curtain targets are set, which shows the event fired.
		Phone.canvas.keyPressed(Phone.UP); // from (3,20) up onto row 17
		Phone.waitFor("the curtains close", new Phone.Condition() {
			public boolean holds() {
				return game.curtainTopTarget == 40 && game.curtainBottomTarget == 280;
			}
		});
		Phone.canvas.keyReleased(Phone.UP);
		Phone.waitFor("the guard's dialog", new Phone.Condition() {
			public boolean holds() {
				return GameData.dialogShowing;
			}
		});
		assertEquals("the curtains closed first", 40, game.curtainTop);
		assertEquals("the guard walked to (3,15)", 3 * 16 + 8, guard.posX);
		assertEquals(15 * 16 + 8, guard.posY);
		assertEquals("faces down", 0, guard.getDirection());
		assertEquals("a task mark", 1, guard.taskMark);
		assertEquals("a balloon over the hero", 2, GameData.hero.overlayFrame);
		assertEquals("卫兵：站住！前面有危险。", GameData.textLines[0]);
		assertNull("no portrait", GameScreen.portrait);
		MidiPlayer song = game.music;
		// Two FIRE presses close the guard's dialog. The script then runs its picture and its
		// shake.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the shake", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.shakeFrames > 0;
			}
		});
		// The picture is the last top object. It has already finished and hidden itself before the
		// shake starts.
		SceneObject picture = map.topObjects[map.topObjects.length - 1];
		assertTrue("the picture played before the shake", picture instanceof Effect && !picture.isVisible());
		assertEquals("the task mark cleared", 0, guard.taskMark);
		Phone.waitFor("the flash", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.flashFrames > 0;
			}
		});
		assertEquals(0xFF0000, GameScreen.flashColor);
		Phone.waitFor("the notice", new Phone.Condition() {
			public boolean holds() {
				return GameData.panelShowing && "突然下起了大雨！".equals(GameData.currentPanel.lines[0]);
			}
		});
		assertEquals("rain", 1, weather());
		assertFalse("the sign hidden", sign.isVisible());
		assertNotSame("another song", song, game.music);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the scrolling story", new Phone.Condition() {
			public boolean holds() {
				return GameData.bannerShowing;
			}
		});
		final int y = GameData.bannerY;
		Phone.waitFor("it scrolls", new Phone.Condition() {
			public boolean holds() {
				return GameData.bannerY < y;
			}
		});
		// Any key other than skip sets scrollSpeed to 2; only the right soft key closes the story.
		Phone.press(Phone.FIRE);
		assertEquals("any key but skip speeds it up", 2, Phone.field(game, "scrollSpeed"));
		assertTrue(GameData.bannerShowing);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse("the right soft key skips it", GameData.bannerShowing);
		Phone.waitFor("the rain stops", new Phone.Condition() {
			public boolean holds() {
				return weather() == 0;
			}
		});
		Phone.waitFor("the guard walks two tiles up", new Phone.Condition() {
			public boolean holds() {
				return guard.posY == 13 * 16 + 8;
			}
		});
		assertTrue("the sign back", sign.isVisible());
		assertTrue("the guard shown again", guard.isVisible());
		Phone.waitFor("the curtains open", new Phone.Condition() {
			public boolean holds() {
				return game.curtainTop == 0 && game.curtainBottom == 320;
			}
		});
		// A new first bottom object means Map08 was loaded again. Row 12 is where the script puts
		// the hero.
		Phone.waitFor("Map08 entered again at (3,12)", new Phone.Condition() {
			public boolean holds() {
				return map.bottomObjects[0] != sign && GameScreen.loadProgress >= 100
						&& GameData.hero.posY == 12 * 16 + 8;
			}
		});
		assertEquals(3 * 16 + 8, GameData.hero.posX);
		// The script sets global "seen" to 1, which keeps the event from firing again.
		assertEquals(1, GameUtil.findGlobal("seen").getValue());
	}
}
