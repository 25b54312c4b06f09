/*
 * Treasure placed on a map tile. draw plays a looping icon centred on its tile, collect adds one
 * of each non-null item and queues a text panel naming them, and dispose releases the icon. The
 * constructor also loads the shared ShopScreen icon sheet when it is still null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TreasurePickup {

    public int tileX;
    public int tileY;
    private Item[] items;
    private AnimatedSprite icon;

    public TreasurePickup(int tileX, int tileY, Item[] items) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.items = items;
        if (ShopScreen.iconSheet == null) {
            ShopScreen.iconSheet = GameUtil.loadImage("/rpg/add/icons.png");
        }
        icon = new AnimatedSprite("/rpg/sprite/A06");
    }

    public final void draw(Graphics g, int offsetX, int offsetY) {
        // Tile centre in screen space: tileSize 16, tileX 3 and offsetX 10 give 48 + 8 - 10 = 46.
        int screenX = (tileX * TileMap.tileSize + (TileMap.tileSize >> 1)) - offsetX;
        int screenY = (tileY * TileMap.tileSize + (TileMap.tileSize >> 1)) - offsetY;
        icon.play(0, -1);
        icon.draw(g, screenX, screenY);
    }

    public final void collect() {
        StringBuffer message = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].addAmount(1);
                message.append("\u5F97\u5230");
                message.append(items[i].name);
                message.append("|");
            }
        }

        // Removes the trailing separator. If every item is null the buffer is empty and
        // deleteCharAt(-1) throws, so items needs at least one non-null entry.
        message.deleteCharAt(message.length() - 1);
        GameData.panelQueue.addElement(new TextLines(message.toString()));
    }

    /**
     * Afterwards icon and items are null, so draw and collect must not be called again.
     */
    public final void dispose() {
        icon.releaseData();
        icon = null;
        items = null;
    }
}
