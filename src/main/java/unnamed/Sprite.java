package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    private byte alpha;
    protected Image image;
    public int frameIndex = -1;

    public Sprite() {
    }

    public Sprite(Image image, int frameIndex) {
        this.image = image;
        this.frameIndex = frameIndex;
    }

    /**
     * Only the top-left tileSize square of the image is drawn, and frameIndex plays no part.
     * Without an image, a black tile is filled instead.
     */
    public final void draw(Graphics g, int x, int y) {
        if (this.image != null) {
            UiDraw.drawRegionFromOrigin(g, this.image, x, y, 0, 0, TileMap.tileSize, TileMap.tileSize, this.alpha);
        } else {
            g.setColor(0);
            g.fillRect(x, y, TileMap.tileSize, TileMap.tileSize);
        }

    }

    public final void setAlpha(byte alpha) {
        this.alpha = alpha;
    }
}
