/*
 * Concrete text panel that wraps its text to three quarters of the screen width; the
 * three-argument constructor also makes it non-modal with a 3000 display time.
 */
package unnamed;

public final class ColoredTextPanel extends TextPanel {
    public ColoredTextPanel(String text, boolean modal) {
        this.modal = modal;
        this.setText(text, (GameData.screenWidth >> 2) * 3);
    }

    public ColoredTextPanel(String text, int mode, boolean option) {
        this(text, false);
        this.setDisplayTime(3000);
    }
}
