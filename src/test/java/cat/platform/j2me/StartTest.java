/*
 * Runs the title screen and main menu in one game, already past the music prompt. Each test moves
 * the menu with DOWN until its state equals the entry's number, enters it, and backs out to the
 * menu again.
 */
package cat.platform.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.TitleScreen;

/** The start and the main menu, one game run for the whole class. */
public class StartTest {
	static TitleScreen title;

	@BeforeClass
	public static void launch() {
		Phone.start();
		assertEquals("the title screen comes first", 1, GameScreen.instance.mode);
		title = GameScreen.instance.titleScreen;
		Phone.toMainMenu();
		assertFalse("the music prompt answered no", GameData.musicOn);
	}

	static void select(int entry) {
		// Entries 3 to 7 are also the states the menu shows while they are highlighted.
		while (title.state != entry) {
			Phone.press(Phone.DOWN);
		}
	}

	static void waitState(final int state) {
		Phone.waitFor("menu state " + state, new Phone.Condition() {
			public boolean holds() {
				return title.state == state;
			}
		});
	}

	@Test
	public void continueWithAnEmptySlotSaysSoAndReturnsToTheSlots() {
		select(3);
		Phone.press(Phone.FIRE);
		waitState(8);
		assertFalse(GameData.slotUsed[0]);
		// FIRE on empty slot 0 shows state 17 briefly, then returns to the slot list without
		// leaving mode 1.
		Phone.press(Phone.FIRE);
		waitState(17);
		waitState(8);
		assertEquals(1, GameScreen.instance.mode);
		Phone.press(Phone.SOFT_RIGHT);
		waitState(3);
	}

	@Test
	public void soundSettingTogglesTheMusic() {
		select(4);
		Phone.press(Phone.FIRE);
		waitState(9);
		Phone.press(Phone.FIRE);
		Phone.waitForMusic(true);
		Phone.press(Phone.FIRE);
		Phone.waitForMusic(false);
		Phone.press(Phone.SOFT_RIGHT);
		waitState(4);
	}

	@Test
	public void helpPagesTurnWithinTheirCount() {
		select(5);
		Phone.press(Phone.FIRE);
		waitState(10);
		// One press beyond the page count shows the last page is a stop, not a wrap.
		for (int i = 0; i < TitleScreen.pageCount + 1; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(TitleScreen.pageCount - 1, title.page);
		Phone.press(Phone.SOFT_RIGHT);
		waitState(5);
		assertEquals("help reopens on its first page", 0, title.page);
	}

	@Test
	public void aboutScrollsUntilBack() {
		select(6);
		Phone.press(Phone.FIRE);
		waitState(11);
		int y = ((Integer) Phone.field(title, "scrollY")).intValue();
		Phone.frames(5);
		// Five frames of 45 ms each move scrollY up.
		assertTrue("the text moves up", ((Integer) Phone.field(title, "scrollY")).intValue() < y);
		Phone.press(Phone.SOFT_RIGHT);
		waitState(6);
	}

	@Test
	public void quitAnsweredNoStaysInTheMenu() {
		select(7);
		Phone.press(Phone.FIRE);
		waitState(12);
		Phone.press(Phone.SOFT_RIGHT);
		waitState(7);
		assertEquals(1, GameScreen.instance.mode);
	}

	@Test
	public void hidingPausesAndAnyKeyResumes() {
		select(5);
		// hideNotify pauses at once (mode 1000), and the menu state holds still while paused.
		Phone.canvas.hideNotify();
		assertEquals(1000, GameScreen.instance.mode);
		int state = title.state;
		Phone.frames(3);
		assertEquals("nothing moves while paused", state, title.state);
		// Passing the character '3' as the key code shows that a key other than the directions and
		// soft keys also resumes.
		Phone.press('3');
		assertEquals(1, GameScreen.instance.mode);
		assertEquals(5, title.state);
	}

	@Test
	public void gameOverLeadsBackToTheMenu() {
		// State 13 is set directly rather than reached by playing, and the left soft key leads
		// back to the main menu.
		title.state = 13;
		Phone.press(Phone.SOFT_LEFT);
		waitState(2);
	}
}
