/*
 * Confirms the main menu's first entry, waits for mode 2 with the play screen in state 2, and
 * checks through a private field that Map01 loaded.
 */
package cat.platform.j2me;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameScreen;

public class NewGameTest {
	@Test
	public void newGameEntersTheTutorialOfThePlayScreen() {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the play screen", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 2 && GameScreen.instance.playScreen.state == 2;
			}
		});
		assertEquals("Map01.map", Phone.field(GameScreen.instance.playScreen.world, "mapName"));
	}
}
