/*
 * Marks the quest done, has the hero face the guard and talk, and pages through the dialog until
 * the ending choice shows. The left soft key accepts, reaching title state 16; it then returns to
 * the main menu, state 2.
 */
package cat.platform.j2me;

import org.junit.Test;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Hero;

/** The guard's talk script on Map08 offers the ending once the quest is done (op 54). */
public class EndingTest {
	static void waitTitle(final int state) {
		Phone.waitFor("title state " + state, new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 1 && GameScreen.instance.titleScreen.state == state;
			}
		});
	}

	@Test
	public void theEndingLeadsBackToTheMainMenu() {
		Phone.toPlay();
		GameData.quests[0].state = 2;
		Hero hero = GameData.hero;
		hero.setPosition(6 * 16 + 8, 13 * 16 + 8);
		// From tile (6,13) facing direction 1, FIRE talks to the guard.
		hero.setDirection(1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the ending question", new Phone.Condition() {
			public boolean holds() {
				// Each poll turns one dialog page until the choice appears.
				if (GameData.dialogShowing) {
					Phone.press(Phone.FIRE);
				}
				return GameData.choiceShowing;
			}
		});
		Phone.press(Phone.SOFT_LEFT);
		waitTitle(16);
		Phone.press(Phone.SOFT_LEFT);
		waitTitle(2);
	}
}
