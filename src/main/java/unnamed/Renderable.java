/*
 * Callbacks an implementor supplies: enter, exit, draw onto Graphics, tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable {
    void onEnter();

    void onExit();

    void draw(final Graphics g);

    void tick();
}
