/*
 * Draws the hero's HUD: hp, rage and experience bars, rage charge icons, and two quick-use item
 * slots bound to the star and pound keys. tick recomputes the charge count, picks which held items
 * fill the slots, and uses a slot's item when its key is pressed. draw reads only the state that
 * tick leaves behind, together with the hero's live values. onEnter creates the two icon sprites
 * that draw and tick use, so it must run before them, and onExit releases those sprites and sets
 * them to null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudPanel
        implements Renderable {

    private AnimatedSprite chargeIcon;
    private AnimatedSprite readyIcon;
    private int charges;
    private boolean hasHpPotion;
    private boolean hasRagePotion;
    private int hpPotion;
    private int ragePotion;
    private GameScreen owner;
    private int offset;

    public HudPanel(GameScreen owner) {
        // Two character widths, subtracted from every bar, slot and icon x position to shift that
        // layout left; the soft key labels ignore it.
        offset = GameData.charWidth << 1;
        this.owner = owner;
    }

    public final void draw(Graphics dst) {
        int hpX = 70 - offset, hpY = 294;
        // The clip width scales the bar to hp over max hp times 120 pixels, so the full-width
        // fillRect paints only that fraction; 30 of 120 hp gives 30 pixels.
        dst.setClip(hpX, hpY,
                (GameData.hero.hp * 120) / GameData.hero.stat(1), 8);
        dst.setColor(255, 0, 0);
        dst.fillRect(hpX, hpY, 120, 8);
        dst.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        dst.setColor(0, 0, 0);
        dst.drawRect(hpX, hpY, 120, 8);
        int rageX = 70 - offset, rageY = hpY + 8;
        // Only rage beyond the full charges is shown: rage 250 gives 50 * 120 / 100 = 60 pixels,
        // while the two full charges appear as icons.
        dst.setClip(rageX, rageY, (GameData.hero.rage % 100) * 120 / 100, 8);
        dst.setColor(0, 255, 0);
        dst.fillRect(rageX, rageY + 1, 120, 8);
        dst.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        dst.setColor(0, 0, 0);
        dst.drawRect(rageX, rageY + 1, 120, 8);
        int chargesX = 100 - offset;
        int chargesY = 272;
        int readyIconX = 80 - offset;
        int readyIconY = 278;
        // The icon sheet is treated as 21 equal columns, and an item's iconIndex times this width
        // selects its column.
        int iconWidth = ShopScreen.iconSheet.getWidth() / 21;
        int iconHeight = ShopScreen.iconSheet.getHeight();
        if (hasHpPotion) {
            int hpPotionX = 190 - offset;
            UiDraw.drawImageClipped(dst, ShopScreen.iconSheet, hpPotionX, 300,
                    GameData.consumables[hpPotion].iconIndex * iconWidth, 0, iconWidth, iconHeight);
            ShopScreen.drawNumber(dst, (GameData.consumables[hpPotion]).getAmount(), hpPotionX + 18 - 2, 316, 1);
        }
        if (hasRagePotion) {
            int ragePotionX = 212 - offset;
            UiDraw.drawImageClipped(dst, ShopScreen.iconSheet, ragePotionX, 300,
                    GameData.consumables[ragePotion].iconIndex * iconWidth, 0, iconWidth, iconHeight);
            ShopScreen.drawNumber(dst, (GameData.consumables[ragePotion]).getAmount(), ragePotionX + 18 - 2, 316, 1);
        }

        // One charge icon per full charge, spaced 18 pixels apart from chargesX.
        for (int i = 0; i < charges; i++) {
            chargeIcon.draw(dst, chargesX + i * 18, chargesY);
        }

        if (charges > 0) {
            readyIcon.draw(dst, readyIconX, readyIconY);
        }
        // Progress is counted from the previous form's threshold when oldStats exists, otherwise
        // from zero. Example: old nextExp 100, nextExp 250 and exp 175 give 75 * 120 / 150 = 60
        // pixels.
        int levelProgress = GameData.hero.exp
                - (GameData.hero.oldStats == null
                ? 0 : GameData.hero.oldStats.nextExp);
        int levelSpan = GameData.hero.nextExp
                - (GameData.hero.oldStats == null
                ? 0 : GameData.hero.oldStats.nextExp);
        dst.setClip(70 - offset, 310, (120 * levelProgress) / levelSpan, 8);
        dst.setColor(0, 0, 255);
        dst.fillRect(70 - offset, 310, 120, 8);
        dst.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        dst.setColor(0, 0, 0);
        dst.drawRect(70 - offset, 310, 120, 8);
        // Frames for the two item slots, labelled below with the keys that use them.
        dst.drawRect(190 - offset, 298, 18, 18);
        dst.drawRect(212 - offset, 298, 18, 18);
        dst.drawString("*", 190 - offset, 283, 0);
        dst.drawString("#", 212 - offset, 283, 0);
        // Soft key labels sit in the bottom corners, measured from the screen edges.
        dst.drawString("菜单", 3, GameData.screenHeight - GameData.fontHeight,
                0);
        dst.drawString("取消", (GameData.screenWidth - 3) - (GameData.charWidth << 1),
                GameData.screenHeight - GameData.fontHeight, 0);
    }

    /**
     * charges is the number of full 100-rage charges.
     */
    public final void tick() {
        // The icons advance according to the charge count left by the previous tick, before it is
        // recomputed.
        if (charges > 0) {
            chargeIcon.play(0, -1);
            readyIcon.play(0, -1);
        }
        charges = GameData.hero.rage / 100;
        // A slot whose item has run out is cleared, so the search below can refill it on this same
        // tick.
        if (GameData.consumables[hpPotion].getAmount() <= 0) {
            hasHpPotion = false;
        }
        if (GameData.consumables[ragePotion].getAmount() <= 0) {
            hasRagePotion = false;
        }
        // An empty slot takes the held item restoring the most hp, or rage for slot 2.
        // Ties keep the first found, and with no stock the slot stays empty.
        if (!hasHpPotion) {
            int bestRestore = 0;
            int bestId = 0;
            for (int i = 0; i < GameData.consumables.length; i++) {
                if (GameData.consumables[i].getAmount() <= 0 || bestRestore >= GameData.consumables[i]
                        .hpRestore) {
                    continue;
                }
                bestRestore = (GameData.consumables[i]).hpRestore;
                // The item's id is stored rather than i, and it is later used as an index into
                // consumables.
                bestId = (GameData.consumables[i]).id;
            }
            if (bestRestore > 0) {
                hasHpPotion = true;
                hpPotion = bestId;
            }
        }
        if (!hasRagePotion) {
            int bestRestore = 0;
            int bestId = 0;
            for (int i = 0; i < GameData.consumables.length; i++) {
                if (GameData.consumables[i].getAmount() <= 0 || bestRestore >= GameData.consumables[i].rageRestore) {
                    continue;
                }
                bestRestore = (GameData.consumables[i]).rageRestore;
                bestId = (GameData.consumables[i]).id;
            }
            if (bestRestore > 0) {
                hasRagePotion = true;
                ragePotion = bestId;
            }
        }
        // At most one slot is used per tick. Pressed input is cleared after the item is used.
        if (GameData.isStarKey()) {
            if (hasHpPotion) {
                GameData.hero.useItem(GameData.consumables[hpPotion]);
                InputScreen.clearPressed();
            }
            return;
        }
        if (GameData.isPoundKey()) {
            if (hasRagePotion) {
                GameData.hero.useItem(GameData.consumables[ragePotion]);
                InputScreen.clearPressed();
            }
            return;
        }
    }

    public final void onEnter() {
        chargeIcon = new AnimatedSprite("/rpg/sprite/U_Icon03");
        readyIcon = new AnimatedSprite("/rpg/sprite/U_Icon04");
        ShopScreen.loadIcons();
    }

    public final void onExit() {
        chargeIcon.releaseData();
        chargeIcon = null;
        readyIcon.releaseData();
        readyIcon = null;
        ShopScreen.releaseIcons();
    }
}
