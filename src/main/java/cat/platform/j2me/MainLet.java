/*
 * MIDlet entry point that passes its lifecycle callbacks to the kjf classes. Once kjfInitApp runs,
 * it links a GameCanvas to a new GameScreen and starts the game loop thread. The static instance
 * lets GameCanvas.run call exitGame to end the MIDlet when the loop stops.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import kjf.GM;
import kjf.M;
import kjf.mc.MM;

import unnamed.GameScreen;
import unnamed.InputScreen;

public final class MainLet extends MIDlet implements GM {
    private Display display;

    private static MainLet instance;

    private InputScreen engine;

    protected final void destroyApp(boolean z) {
        if (!M.onDestroyApp())
            return;
    }

    protected final void pauseApp() {
        if (!M.canDoNext())
            return;
        // Music is paused only when M.canDoNext() returns true and a player exists.
        if (GameScreen.instance.music != null)
            GameScreen.instance.music.pause();
    }

    protected final void startApp() {
        MM.init();
        // Passes this MIDlet, a colour, a font style name, an image resource path and several
        // fixed strings; when the call returns false, startApp stops here.
        if (!M.onStartApp(this, 0, 0, 0, 0xffffff, "BOLD", "/dshyyj.png",
                "英雄与美人的传奇" + ':' + '妒' + '世' + '红' + '颜' + '-' + '虞' + '姬' + ","
                        + "超" + '值' + '体' + '验' + '只' + '需' + '9' + '元' + ".", "http" + ':'
                        + '/' + '/' + "games.example/cindex.wml?from=overgame", "APP_ID,CHANNEL_ID,PARTNER_ID,PARTNER_CODE,",
                0, false))
            return;
    }

    /**
     * Must be called once, after kjfInitApp: it reads the instance set there and then clears it.
     */
    public static void exitGame() {
        instance.notifyDestroyed();
        instance = null;
    }

    public void kjfRestartApp() throws Exception {
        startApp();
    }

    public void kjfPauseApp() throws Exception {
        pauseApp();
    }

    /**
     * Canvas and engine are linked both ways before the thread starts, because run calls
     * engine.update at once; the display switches to the canvas only afterwards. Any exception is
     * swallowed.
     */
    public void kjfInitApp() {
        try {
            instance = this;
            GameCanvas canvas = new GameCanvas();
            engine = new GameScreen();
            canvas.setEngine(engine);
            engine.setHost(canvas);
            new Thread(canvas).start();
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
        } catch (Exception e) {

        }
    }

}
