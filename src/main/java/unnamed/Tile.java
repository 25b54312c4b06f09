package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tile {
    private byte transform;
    protected Image image;
    public int tileIndex = -1;

    public Tile() {
    }

    public Tile(Image image, int tileIndex) {
        this.image = image;
        this.tileIndex = tileIndex;
    }

    /**
     * Only the top-left tileSize square of the image is drawn, and tileIndex plays no part.
     * Without an image, a black tile is filled instead.
     */
    public final void draw(Graphics g, int x, int y) {
        if (this.image != null) {
            UiDraw.drawRegionFromOrigin(g, this.image, x, y, 0, 0, TileMap.tileSize, TileMap.tileSize, this.transform);
        } else {
            g.setColor(0);
            g.fillRect(x, y, TileMap.tileSize, TileMap.tileSize);
        }

    }

    public final void setTransform(byte transform) {
        this.transform = transform;
    }
}
