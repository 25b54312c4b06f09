package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A still picture placed on the map, imageName being its /rpg/img/ name; posY is its top edge and
 * transform the MIDP transform it is drawn with.
 */
public final class ImageEntity extends SceneObject {
    public String imageName;
    public Image image;
    private byte transform;

    public final void setTransform(byte transform) {
        this.transform = transform;
    }

    public final void paint(Graphics g, int viewX, int viewY) {
        if (isVisible() && image != null) {
            UiDraw.drawRegion(g, image, posX - viewX, posY - viewY, 0, 0, image.getWidth(), image.getHeight(), transform);
        }
    }

    public final void release() {
        image = null;
    }

    public final void reload() {
        image = GameUtil.loadImageWithIndex("/rpg/img/" + imageName, 0);
    }
}
