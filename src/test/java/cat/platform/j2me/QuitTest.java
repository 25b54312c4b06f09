/*
 * Steps the main menu up to state 7, confirms, answers with the left soft key, then checks that
 * the canvas is no longer shown and that MainLet's static instance field reads null.
 */
package cat.platform.j2me;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.GameScreen;

public class QuitTest {
	@Test
	public void quitAnsweredYesEndsTheMidlet() throws Exception {
		Phone.toMainMenu();
		while (GameScreen.instance.titleScreen.state != 7) {
			Phone.press(Phone.UP);
		}
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the MIDlet is destroyed", new Phone.Condition() {
			public boolean holds() {
				return !(Phone.current() instanceof GameCanvas);
			}
		});
		java.lang.reflect.Field instance = MainLet.class.getDeclaredField("instance");
		instance.setAccessible(true);
		assertNull("MainLet.exitGame ran", instance.get(null));
	}
}
