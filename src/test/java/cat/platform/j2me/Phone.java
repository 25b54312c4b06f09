package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameData;
import unnamed.GameScreen;

/**
 * Starts MainLet as MicroEmulator does (its Headless, large device, system class loader), once per
 * test JVM, and drives keys through the game's own canvas.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public static GameCanvas canvas;

	public interface Condition {
		boolean holds();
	}

	public static synchronized GameCanvas start() {
		if (canvas == null) {
			Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader",
					"system", MainLet.class.getName() });
			waitFor("the canvas is shown", new Condition() {
				public boolean holds() {
					return current() instanceof GameCanvas && GameScreen.instance != null;
				}
			});
			canvas = (GameCanvas) current();
		}
		return canvas;
	}

	public static Object current() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
	}

	/** Presses and releases a key, giving the game loop a few frames to read it. */
	public static void press(int key) {
		canvas.keyPressed(key);
		frames(3);
		canvas.keyReleased(key);
		frames(1);
	}

	public static void hold(int key, int frameCount) {
		canvas.keyPressed(key);
		frames(frameCount);
		canvas.keyReleased(key);
		frames(1);
	}

	public static void frames(int count) {
		try {
			Thread.sleep(count * 45L);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what);
			}
			frames(1);
		}
	}

	/** Runs r on the event thread, which also paints, so it never meets a frame half drawn. */
	public static void serially(final Runnable r) {
		final boolean[] done = new boolean[1];
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
			public void run() {
				r.run();
				done[0] = true;
			}
		});
		waitFor("the event thread", new Condition() {
			public boolean holds() {
				return done[0];
			}
		});
	}

	/** Reads a private field of the game's, for what it shows but keeps to itself. */
	public static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** From the start: logos, then the music prompt answered "no", which leads to the main menu. */
	public static void toMainMenu() {
		start();
		waitFor("the music prompt", new Condition() {
			public boolean holds() {
				return GameScreen.instance.titleScreen.state == 14;
			}
		});
		press(SOFT_RIGHT);
		waitFor("the main menu", new Condition() {
			public boolean holds() {
				return GameScreen.instance.titleScreen.state == 2;
			}
		});
	}

	/** A new game from the main menu: the tutorial on Map01, its intro dialog closed. */
	public static void newGame() {
		press(FIRE);
		waitFor("the intro dialog", new Condition() {
			public boolean holds() {
				return GameScreen.instance.mode == 2 && GameData.dialogShowing;
			}
		});
		while (GameData.dialogShowing) {
			press(FIRE);
		}
		ready();
	}

	/** A new game, the tutorial left by its exit (right soft key, yes) to Map08. */
	public static void toPlay() {
		toMainMenu();
		newGame();
		leaveTutorial();
	}

	public static void leaveTutorial() {
		press(SOFT_RIGHT);
		press(SOFT_LEFT);
		waitFor("Map08", new Condition() {
			public boolean holds() {
				return GameScreen.instance.playScreen.state == 0
						&& "Map08.map".equals(field(GameScreen.instance.playScreen.world, "mapName"));
			}
		});
		ready();
	}

	/** Music on: the setting and a player; off: neither. */
	public static void waitForMusic(final boolean on) {
		waitFor("music " + (on ? "on" : "off"), new Condition() {
			public boolean holds() {
				return GameData.musicOn == on && (GameScreen.instance.music != null) == on;
			}
		});
	}

	public static boolean transition() {
		return ((Boolean) field(GameScreen.instance, "transitionActive")).booleanValue();
	}

	/** Loaded, no transition running, no notice up (a notice waiting for a key is closed with 5). */
	public static void ready() {
		waitFor("the screen is ready", new Condition() {
			public boolean holds() {
				if (GameData.panelShowing && GameData.currentPanel.modal) {
					press(FIRE);
				}
				return GameScreen.loadProgress >= 100 && !GameData.panelShowing && !transition();
			}
		});
	}
}
