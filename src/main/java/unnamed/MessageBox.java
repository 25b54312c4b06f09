/*
 * Text panel given its text together with three quarters of the screen width, e.g. 240 gives 180.
 */
package unnamed;

public final class MessageBox extends TextPanel {

    public MessageBox(String s) {
        setText(s, (GameData.screenWidth >> 2) * 3);
    }
}
