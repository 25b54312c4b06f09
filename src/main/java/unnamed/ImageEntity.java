package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A still picture placed on the map, label being its /rpg/img/ name; posY is its top edge and
 * alpha the MIDP transform it is drawn with.
 */
public final class ImageEntity extends SceneObject {
    public String label;
    public Image image;
    private byte alpha;

    public final void setAlpha(byte alpha) {
        this.alpha = alpha;
    }

    public final void paint(Graphics g, int viewX, int viewY) {
        if (isVisible() && image != null) {
            UiDraw.drawRegion(g, image, posX - viewX, posY - viewY, 0, 0, image.getWidth(), image.getHeight(), alpha);
        }
    }

    public final void update() {
        image = null;
    }

    public final void reset() {
        image = GameUtil.loadImageWithIndex("/rpg/img/" + label, 0);
    }
}
