/*
 * Stand-in for the closed billing/ad SDK "kjf". It shows no splash or offer and takes no payment:
 * it answers as the SDK does for a user who bought nothing. Only the members MainLet calls.
 */
package kjf;

import javax.microedition.midlet.MIDlet;

public final class M {
    private static boolean started;

    /**
     * First start: once the (absent) splash is done, the SDK calls back kjfInitApp. A later start
     * is a resume, which the SDK lets through without a callback.
     */
    public static boolean onStartApp(MIDlet midlet, int x, int y, int bgColor, int fgColor, String font,
            String splash, String offer, String url, String ids, int price, boolean paid) {
        if (!started) {
            started = true;
            ((GM) midlet).kjfInitApp();
        }
        return true;
    }

    /** The unpaid user may pause. */
    public static boolean canDoNext() {
        return true;
    }

    /** Nothing to settle: the app may be destroyed. */
    public static boolean onDestroyApp() {
        return true;
    }
}
