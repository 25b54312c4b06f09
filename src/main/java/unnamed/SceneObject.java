/*
 * Base for objects placed in a scene. It holds a pixel position, size, animation index, level and
 * a visibility flag that starts true. Subclasses supply painting relative to a view origin, plus
 * release and reload.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SceneObject {
    public int id;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int animIndex;
    public int level;
    private boolean visible = true;

    /**
     * posY 100 with height 32 gives 132.
     */
    public int getBottom() {
        return this.posY + this.height;
    }

    public int getX() {
        return this.posX;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void setVisible(final boolean b) {
        this.visible = b;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * The view origin is subtracted from the position: ArrowTower draws at posX - viewX, posY -
     * viewY.
     */
    public abstract void paint(final Graphics g, final int viewX, final int viewY);

    public abstract void release();

    public abstract void reload();
}
