package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image drifting over the map (clouds, mist): drawn at map pixel (scrollX, scrollY), moved one
 * pixel every stepX / stepY frames, under the tiles when belowTiles is set, else over everything.
 */
public final class AnimatedTile {
    public TileMap owner;
    public String imageName;
    public Image image;
    public int scrollX;
    public int scrollY;
    public int stepX;
    public int stepY;
    public int tickX;
    public int tickY;
    public boolean belowTiles;

    public AnimatedTile(TileMap owner) {
        this.owner = owner;
    }
}
