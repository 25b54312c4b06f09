package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * HudPanel draws the hp, rage and experience bars, the charge icons and two quick-item slots.
 */
public final class HudPanel
        implements Renderable {

    private AnimatedSprite icon1;
    private AnimatedSprite icon2;
    private int count;
    private boolean hasSkill1;
    private boolean hasSkill2;
    private int skill1;
    private int skill2;
    private GameScreen owner;
    private int offset;

    public HudPanel(GameScreen owner) {
        // Every element is shifted left by two character widths.
        offset = GameData.charWidth << 1;
        this.owner = owner;
    }

    public final void draw(Graphics dst) {
        int hpX = 70 - offset, hpY = 294;
        // The full bar is filled, then clipped to hp/max of 120 pixels, e.g. 30 of 60 hp shows 60
        // pixels. stat(1) must be nonzero.
        dst.setClip(hpX, hpY,
                (GameData.hero.hp * 120) / GameData.hero.stat(1), 8);
        dst.setColor(255, 0, 0);
        dst.fillRect(hpX, hpY, 120, 8);
        dst.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        dst.setColor(0, 0, 0);
        dst.drawRect(hpX, hpY, 120, 8);
        int mpX = 70 - offset, mpY = hpY + 8;
        // Only progress toward the next charge is shown, e.g. rage 250 shows 60 pixels. Full
        // charges appear as icons.
        dst.setClip(mpX, mpY, (GameData.hero.rage % 100) * 120 / 100, 8);
        dst.setColor(0, 255, 0);
        dst.fillRect(mpX, mpY + 1, 120, 8);
        dst.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        dst.setColor(0, 0, 0);
        dst.drawRect(mpX, mpY + 1, 120, 8);
        int spellsOffsetX = 100 - offset;
        int spellsOffsetY = 272;
        int itemOffsetX = 80 - offset;
        int itemOffsetY = 278;
        // The icon sheet is one row of 21 icons, and each item's value selects its column.
        int scaleX = ShopScreen.iconSheet.getWidth() / 21;
        int goodIconHeight = ShopScreen.iconSheet.getHeight();
        if (hasSkill1) {
            int item1OffsetX = 190 - offset;
            UiDraw.drawImageClipped(dst, ShopScreen.iconSheet, item1OffsetX, 300,
                    GameData.potions[skill1].iconIndex * scaleX, 0, scaleX, goodIconHeight);
            ShopScreen.drawNumber(dst, (GameData.potions[skill1]).getAmount(), item1OffsetX + 18 - 2, 316, 1);
        }
        if (hasSkill2) {
            int item2OffsetX = 212 - offset;
            UiDraw.drawImageClipped(dst, ShopScreen.iconSheet, item2OffsetX, 300,
                    GameData.potions[skill2].iconIndex * scaleX, 0, scaleX, goodIconHeight);
            ShopScreen.drawNumber(dst, (GameData.potions[skill2]).getAmount(), item2OffsetX + 18 - 2, 316, 1);
        }

        for (int i = 0; i < count; i++) {
            icon1.draw(dst, spellsOffsetX + i * 18, spellsOffsetY);
        }

        if (count > 0) {
            icon2.draw(dst, itemOffsetX, itemOffsetY);
        }
        // Progress runs from the previous level's threshold, or 0 before any level-up, to nextExp.
        // The two must differ, or the division fails.
        int deltaLevelExp = GameData.hero.exp
                - (GameData.hero.oldStats == null
                ? 0 : GameData.hero.oldStats.nextExp);
        int deltaExp = GameData.hero.nextExp
                - (GameData.hero.oldStats == null
                ? 0 : GameData.hero.oldStats.nextExp);
        dst.setClip(70 - offset, 310, (120 * deltaLevelExp) / deltaExp, 8);
        dst.setColor(0, 0, 255);
        dst.fillRect(70 - offset, 310, 120, 8);
        dst.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        dst.setColor(0, 0, 0);
        dst.drawRect(70 - offset, 310, 120, 8);
        dst.drawRect(190 - offset, 298, 18, 18);
        dst.drawRect(212 - offset, 298, 18, 18);
        dst.drawString("*", 190 - offset, 283, 0);
        dst.drawString("#", 212 - offset, 283, 0);
        dst.drawString("菜单", 3, GameData.screenHeight - GameData.fontHeight,
                0);
        dst.drawString("取消", (GameData.screenWidth - 3) - (GameData.charWidth << 1),
                GameData.screenHeight - GameData.fontHeight, 0);
    }

    /**
     * count is the number of full 100-rage charges.
     */
    public final void tick() {
        if (count > 0) {
            icon1.play(0, -1);
            icon2.play(0, -1);
        }
        count = GameData.hero.rage / 100;
        if (GameData.potions[skill1].getAmount() <= 0) {
            hasSkill1 = false;
        }
        if (GameData.potions[skill2].getAmount() <= 0) {
            hasSkill2 = false;
        }
        // An empty slot takes the held item restoring the most hp, or rage for slot 2.
        // Ties keep the first found, and with no stock the slot stays empty.
        if (!hasSkill1) {
            int maxAmount = 0;
            int maxAmountId = 0;
            for (int i = 0; i < GameData.potions.length; i++) {
                if (GameData.potions[i].getAmount() <= 0 || maxAmount >= GameData.potions[i]
                        .hpRestore) {
                    continue;
                }
                maxAmount = (GameData.potions[i]).hpRestore;
                maxAmountId = (GameData.potions[i]).id;
            }
            if (maxAmount > 0) {
                hasSkill1 = true;
                skill1 = maxAmountId;
            }
        }
        if (!hasSkill2) {
            int maxAmount = 0;
            int maxAmountId = 0;
            for (int i = 0; i < GameData.potions.length; i++) {
                if (GameData.potions[i].getAmount() <= 0 || maxAmount >= GameData.potions[i].angerRestore) {
                    continue;
                }
                maxAmount = (GameData.potions[i]).angerRestore;
                maxAmountId = (GameData.potions[i]).id;
            }
            if (maxAmount > 0) {
                hasSkill2 = true;
                skill2 = maxAmountId;
            }
        }
        // At most one slot is used per tick. Pressed input is cleared after the item is used.
        if (GameData.isStarKey()) {
            if (hasSkill1) {
                GameData.hero.useItem(GameData.potions[skill1]);
                InputScreen.clearPressed();
            }
            return;
        }
        if (GameData.isPoundKey()) {
            if (hasSkill2) {
                GameData.hero.useItem(GameData.potions[skill2]);
                InputScreen.clearPressed();
            }
            return;
        }
    }

    /**
     * draw and tick rely on these sprites, so onEnter must run before them; onExit releases them
     * again.
     */
    public final void onEnter() {
        icon1 = new AnimatedSprite("/rpg/sprite/U_Icon03");
        icon2 = new AnimatedSprite("/rpg/sprite/U_Icon04");
        ShopScreen.loadIcons();
    }

    public final void onExit() {
        icon1.releaseData();
        icon1 = null;
        icon2.releaseData();
        icon2 = null;
        ShopScreen.releaseIcons();
    }
}
