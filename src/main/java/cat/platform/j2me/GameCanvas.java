/*
 * Shows the game on a full-screen canvas and runs its frame loop on a separate thread. run calls
 * engine.update, then repaint with a blocking serviceRepaints, and paces each frame to 40 ms.
 * Hiding the canvas pauses music and sets GameScreen.instance.mode to 1000, where paint draws a
 * pause screen instead of the engine; the next key press restores the mode. setEngine must be
 * called before the thread starts, since the loop and every input callback use the engine.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameData;
import unnamed.GameHost;
import unnamed.GameScreen;
import unnamed.InputScreen;

public final class GameCanvas extends Canvas implements GameHost, Runnable {
	public GameCanvas() {
		super();
		setFullScreenMode(true);
	}
	
	/**
	 * The mode is saved only when it is not already 1000, so a second hide while paused keeps the
	 * real mode instead of storing 1000.
	 */
	protected final void hideNotify() {
		super.hideNotify();
		if (GameScreen.instance.music != null) {
			GameScreen.instance.music.pause();
		}
		if (GameScreen.instance.mode != 1000) {
			savedMode = GameScreen.instance.mode;
			GameScreen.instance.mode = 1000;
		}
			engine.onHide();
	}

	/**
	 * Nothing resumes here: the game stays paused until a key is pressed.
	 */
	protected final void showNotify() {
		super.showNotify();
	}

	public final void paint(Graphics g) {
		if (GameScreen.instance.mode == 1000) {
			g.setColor(0x000000);
			g.fillRect(0, 0, GameData.screenWidth, GameData.viewHeight);
			g.setColor(0xffffff);
			g.drawString("暂停中", GameData.screenWidth >> 1, GameData.viewHeight >> 1, Graphics.HCENTER | Graphics.TOP);
			g.drawString("按任意键继续游戏", GameData.screenWidth / 2, (GameData.viewHeight / 2)+5+GameData.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		} else {
			engine.render(g);
			g.setColor(0xffffff);
			g.drawString("fps "+fps, GameData.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public final void setEngine(InputScreen engine) {
		this.engine = engine;
	}

	protected final void keyPressed(int keyCode) {
		// Any key leaves pause: restore the saved mode and restart the music if it had a player. The same key
		// still reaches the engine.
		if (GameScreen.instance.mode == 1000) {
			GameScreen.instance.mode = savedMode;
			savedMode = -1;
			if (GameScreen.instance.music != null) {
				GameScreen.instance.playMusic();
			}
			engine.onShow();
		}
		engine.pressKey(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		engine.releaseKey(keyCode);
	}

	public final void run() {
		// start time for the fps counter
		long t = System.currentTimeMillis() - 1;
		long frameStart;
		while (!stopped) {
			// Adding 1000 per frame and dividing by elapsed milliseconds gives the average frame
			// rate since the loop began, e.g. 50 frames in 2000 ms give 25. Subtracting 1 from
			// each start time keeps every divisor and frame time at least 1.
			frameCounter += 1000;
			frameStart = System.currentTimeMillis() - 1;
			engine.update();
			repaint();
			// serviceRepaints waits for paint to finish, so the measured frame time includes
			// drawing.
			serviceRepaints();
			frameStart = System.currentTimeMillis() - frameStart;
			// frames are paced to 40 ms
			if (frameStart >= 40) {
				Thread.yield();
			} else {
				try {
					Thread.sleep(40 - frameStart);
				} catch (InterruptedException ie) {
					// nothing to do
				}
			}
			fps = frameCounter / (System.currentTimeMillis() - t);
		}
		// The loop ends only after stopLoop(), and the app then exits.
		MainLet.exitGame();
	}

	public final void stopLoop() {
		stopped = true;
	}

	private int savedMode = -1;

	private InputScreen engine;

	private static long fps, frameCounter = 0;

	private static boolean stopped;

}
