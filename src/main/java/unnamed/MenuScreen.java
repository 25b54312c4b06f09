/*
 * Runs the in-game pause menu as a state machine kept in `state`. State 5 is the tab list, states
 * 0 to 4 are the hero, bag, skill, quest and system pages, states 6 and 7 list save slots for
 * saving or loading, and state 8 is a dialog over a slot list. onEnter loads the sprite sheet and
 * opens state 5. setState clears the per-page data and loads layout boxes from a sprite frame.
 * tick reads one key, moves cursors or changes state, then clears pressed keys. draw paints the
 * play screen and then the current panel, with every box offset from the view centre. onExit
 * releases the sprite sheet, so onEnter must run again before the next draw or tick.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements MenuLabels, Renderable {

    /**
     * state picks the panel. selectedIndex is the tab under the pointer and also the sprite frame
     * of pages 0 to 4. cursorIndex indexes the whole items list, and pageIndex is its block of 8.
     * skillCount also sets how many columns the skill icon strip is cut into. scrollOffset and
     * lineCount drive the scrolling detail text.
     */
    private int state, selectedIndex, cursorIndex, pageIndex, skillIndex, skillCount = 5,
    optionIndex, slotIndex, scrollOffset = 0, lineCount = 0;
    /**
     * loadMode is set on entering state 6 or 7 and read by state 8. slotEmpty selects which
     * message state 8 draws.
     */
    private boolean helpShown, loadMode, slotEmpty;
    /**
     * Loaded the first time the skill page opens and then reused, because setState never clears
     * it.
     */
    private Image skillIcon;
    /**
     * setState sets all three to null and rebuilds only the arrays the new state needs.
     */
    private String[] optionNames, tabNames, detailLines;
    /**
     * layout holds the boxes of the current panel's frame. dialogLayout is set only in state 8,
     * where paintMessage needs it.
     */
    private FrameBox[] layout, dialogLayout;
    /**
     * Bag entries whose amount is above zero, in the order refreshItems adds them.
     */
    private Vector items;
    /**
     * Frames used: 0 to 4 for the pages, 10 for the dialog, 12 for the tab and option pointer, 15
     * for the slot panel, 16 for the slot pointer, and 17 for the tab panel.
     */
    private AnimatedSprite spriteSheet;
    /**
     * Supplies the play screen drawn underneath, the title screen's help pages, music control and
     * mode changes.
     */
    private GameScreen owner;

     /**
      * Only stores the owner. All resources are loaded in onEnter.
      */
     public MenuScreen(GameScreen owner) {
        this.owner = owner;
    }

    /** 初始化菜单资源并显示主菜单 */
    public final void onEnter() {
        // Null only on first entry or after onExit has released it, so the sheet is loaded again
        // in those cases.
        if (this.spriteSheet == null) {
            this.spriteSheet = new AnimatedSprite("/rpg/sprite/U_Icon00");
        }
        // Resetting the tab cursor makes the menu always open on the first tab.
        this.selectedIndex = 0;
        setState(5);
    }

    /**
     * Clears every per-state field first, so draw never paints data left over from another panel.
     * The rebuild then depends on spriteSheet being loaded.
     */
    private void setState(int state) {
        this.detailLines = null;
        this.items = null;
        this.dialogLayout = null;
        this.layout = null;
        this.optionNames = null;
        this.tabNames = null;
        this.state = state;
        switch (state) {
            case 5: {
                
                if (tabNames == null) {
                    // Five tabs. Their order matches selectedIndex 0 to 4, which tick maps
                    // straight to states 0 to 4.
                    tabNames = new String[]{
                        "人物","背包 ", "技能", "任务", "系统"
                    };
                }

                // Boxes 0 to 4 of frame 17 hold the tab labels and boxes 5 to 9 the pointer
                // positions, which draw reaches as selectedIndex + tabNames.length.
                layout = spriteSheet.getFrame(17).getBoxes();
                
                break;
            }
            
            case 6: {
                // Both slot lists share frame 15. loadMode alone tells the later state 8 which
                // list to return to.
                this.loadMode = false;
                this.slotIndex = 0;
                this.layout = spriteSheet.getFrame(15).getBoxes();
                break;
            }

            case 7: {
                this.loadMode = true;
                this.slotIndex = 0;
                this.layout = spriteSheet.getFrame(15).getBoxes();
                break;
            }

            case 8: {
                // State 8 still draws the slot list beneath the dialog, so it needs both the
                // dialog boxes and the list boxes.
                this.dialogLayout = spriteSheet.getFrame(10).getBoxes();
                this.layout = spriteSheet.getFrame(15).getBoxes();
                break;
            }

            default: {
                
                // For pages 0 to 4, selectedIndex still holds the chosen tab, which equals the
                // state, so it also picks that page's frame.
                this.layout = spriteSheet.getFrame(this.selectedIndex).getBoxes();
                
                switch (state) {
                    case 0: {
                        Hero hero = GameData.hero;//当前英雄
                        // hp is shown times 10. stat(0) is shown as the level, and the bag page
                        // also uses it for the equip level check.
                        this.detailLines = new String[]{//状态
                                    new StringBuffer().append("生命：").append(hero.hp * 10).toString(),
                                    new StringBuffer().append("等级：").append(hero.stat(0)).toString(),
                                    new StringBuffer().append("攻击力：").append(hero.stat(4)).toString(),
                                    new StringBuffer().append("防御力：").append(hero.stat(11)).toString()};
                        
                        
                        break;
                    }

                    case 1: {
                        // items was just set to null above, so a new Vector is always made here
                        // and the cursor starts on page 0.
                        this.cursorIndex = 0;
                        this.pageIndex = 0;
                        if (this.items == null) {
                            this.items = new Vector();
                        }
                        // With an empty bag, showSelectedItem returns early and detailLines stays
                        // null, so paintDetails draws no text.
                        refreshItems();
                        showSelectedItem();
                        break;
                    }

                    case 2: {
                        // Starts on skill 0 and fills the detail text with its description.
                        this.skillIndex = 0;
                        if (this.skillIcon == null) {
                            this.skillIcon = GameUtil.loadImage("/rpg/add/skill.png");
                        }
                        showSkill();
                        break;
                    }

                    case 3: {
                        showQuest();
                        break;
                    }

                    case 4: {
                        if (this.optionNames == null) {
                            this.optionNames = new String[]{
                                "继续游戏", "音乐 ", "存档", "读档", "游戏帮助", "退出游戏"
                            };
                        }
                        // The system page opens with help hidden and the pointer on the first
                        // option.
                        this.helpShown = false;
                        this.optionIndex = 0;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list in a fixed order: equipment, consumables, goods, then quest items, leaving
     * out zero amounts. A change in any amount can move the index of every later entry that
     * cursorIndex points to.
     */
    private void refreshItems() {

        if (items.size() > 0) {
            items.removeAllElements();
        }
        for (int i = 0; i < GameData.equipment.length; i++) {
            if (GameData.equipment[i].getAmount() > 0) {
                items.addElement(GameData.equipment[i]);
            }
        }

        for (int i = 0; i < GameData.consumables.length; i++) {

            if (GameData.consumables[i].getAmount() > 0) {
                items.addElement(GameData.consumables[i]);
            }
        }

        for (int i = 0; i < GameData.goods.length; i++) {
            if (GameData.goods[i].getAmount() > 0) {
                items.addElement(GameData.goods[i]);
            }
        }

        for (int i = 0; i < GameData.questItems.length; i++) {
            if (GameData.questItems[i].getAmount() > 0) {
                items.addElement(GameData.questItems[i]);
            }
        }
    }

    /**
     * Layout boxes are relative to an origin at half of GameData.viewWidth and
     * GameData.viewHeight. setClip(0, 0, viewWidth, viewHeight) restores the full clip
     * afterwards.
     */
    private void setClipRegion(Graphics c, int x, int y, int width, int height) {
        c.setClip((GameData.viewWidth >> 1) + x, (GameData.viewHeight >> 1) + y, width, height);
    }

    public final void draw(Graphics c) {
        // The play screen is drawn first so the menu panels cover it.
        this.owner.playScreen.draw(c);
        if (this.state == 5) {
            
            spriteSheet.getFrame(17).draw(c, GameData.viewWidth >> 1, GameData.viewHeight >> 1);

            Frame pointer = this.spriteSheet.getFrame(12);
            // Pointer box index is selectedIndex + 5. For example, tab 2 puts the pointer at box
            // 7.
            pointer.draw(c, (GameData.viewWidth >> 1) + this.layout[(this.selectedIndex + this.tabNames.length)].x,
                            (GameData.viewHeight >> 1) + this.layout[(this.selectedIndex + this.tabNames.length)].y);
            
            
            c.setFont(GameData.font);
            for (int i = 0; i < this.tabNames.length; i++) { //菜单文字
                setClipRegion(c, this.layout[i].x, this.layout[i].y, this.layout[i].width, this.layout[i].height);
                // Labels are centred on the view's middle column with HCENTER, not on the box x.
                // The clip set just above keeps them inside the box.
                int textX = GameData.viewWidth >> 1;
                // Vertical centering: (viewHeight + h - fontHeight)>>1 equals viewHeight>>1 plus
                // half the free space. Example: viewHeight 320, box height 20 and font 16 give 162,
                // which is 160 + 2.
                int textY = (GameData.viewHeight + this.layout[i].height - GameData.font.getHeight()) >> 1;
                if (this.selectedIndex == i) {
                    // The selected label gets the dark colour and the others the light one. MIDP
                    // setColor ignores the top byte.
                    c.setColor(0xFF331E15);
                } else {
                    c.setColor(0xFFE4C58C);
                }
                c.drawString(this.tabNames[i], textX, textY + this.layout[i].y, Graphics.HCENTER | Graphics.TOP);
            }
            
        } else if (this.state == 6 || this.state == 7) {
            paintSlots(c);
        } else if (this.state == 8) {
             paintSlots(c);//存档或读档
            // The empty notice belongs to loading and the overwrite question to saving.
            if (this.loadMode && slotEmpty) {
                paintMessage(c, GameData.font, 0xFFE4C58C, "存档为空");
            } else if (!this.loadMode && !slotEmpty) {
                paintMessage(c, GameData.font, 0xFFE4C58C, "是否覆盖存档");
            }
        } else {
            // Page background frame, indexed by the tab that opened the page.
            this.spriteSheet.getFrame(this.selectedIndex).draw(c, GameData.viewWidth >> 1, GameData.viewHeight >> 1);
            switch (this.state) {
                case 0: {
                    paintDetails(c);
                    break;
                }
                case 1: {
                    int totalItems = this.items.size();
                    int srcX;
                    // Eight items per page. For example, pageIndex 1 with 13 items gives start 8
                    // and end 13, so five icons are drawn.
                    int start = this.pageIndex << 3;
                    int end = start + 8;
                    if (end >= totalItems) {
                        end = totalItems;
                    }

                    
                    for (int i = start; i < end; i++) {//物品图标
                        // Icons go in boxes 1 to 8, and their highlight in the matching boxes 9 to
                        // 16. Box 0 is the detail text, box 17 the scrollbar, and boxes 18 to 21
                        // the equipped slots.
                        int j = i % 8 + 1;
                        // The icon sheet is one row of 21 equal cells, and Item.iconIndex picks the
                        // column.
                        int width = ShopScreen.iconSheet.getWidth() / 21;
                        int height = ShopScreen.iconSheet.getHeight();
                        int dx = (GameData.viewWidth >> 1) + this.layout[j].x,
                                dy = (GameData.viewHeight >> 1) + this.layout[j].y;
                        srcX = width * ((Item) this.items.elementAt(i)).iconIndex;
                        UiDraw.drawImageClipped(c, ShopScreen.iconSheet, dx, dy, srcX, 0, width, height);
                        // The amount is drawn from the box's bottom-right corner.
                        ShopScreen.drawNumber(c, ((Item) this.items.elementAt(i)).getAmount(),
                                dx + this.layout[j].width, dy + this.layout[j].height, 1);
                    }
                    
                    paintHighlight(c, this.cursorIndex % 8 + 8 + 1);
                    
                    // Items sit two per row, so an odd count is rounded up to count its
                    // half-filled row.
                    int evenCount = totalItems % 2 == 0 ? totalItems : totalItems + 1;
                

                    // Skipped for an empty bag, which also avoids dividing by zero rows. Thumb
                    // height is the box 17 height over the row count, and its top is row
                    // cursorIndex>>1 times that height. For example, 7 items give 4 rows, so an
                    // 80px box gives 20px, and cursor 5 sits on row 2, 40px down.
                    if (evenCount > 0) {
                        int height = this.layout[17].height / (evenCount >> 1);
                        int dx = (GameData.viewWidth >> 1) + this.layout[17].x + 1,
                                dy = (GameData.viewHeight >> 1) + this.layout[17].y + (this.cursorIndex >> 1) * height;
                        setClipRegion(c, this.layout[17].x, this.layout[17].y, this.layout[17].width, this.layout[17].height);
                        c.setColor(0xFF978650);
                        c.fillRect(dx, dy, 1, height);
                        c.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
                    }

                    paintDetails(c);

                    int width = ShopScreen.iconSheet.getWidth() / 21;

                    int height = ShopScreen.iconSheet.getHeight();

                    // equipped[0..3] hold equipment indexes, with -1 meaning empty. Each filled
                    // slot's icon goes in boxes 18 to 21 in order.
                    if (GameData.hero.equipped[0] != -1) {
                        srcX = width * GameData.equipment[GameData.hero.equipped[0]].iconIndex;
                        UiDraw.drawImageClipped(c, ShopScreen.iconSheet, (GameData.viewWidth >> 1) + this.layout[18].x, (GameData.viewHeight >> 1) + this.layout[18].y, srcX, 0, width, height);
                    }

                    if (GameData.hero.equipped[1] != -1) {
                        srcX = width * GameData.equipment[GameData.hero.equipped[1]].iconIndex;
                        UiDraw.drawImageClipped(c, ShopScreen.iconSheet, (GameData.viewWidth >> 1) + this.layout[19].x, (GameData.viewHeight >> 1) + this.layout[19].y, srcX, 0, width, height);
                    }

                    if (GameData.hero.equipped[2] != -1) {
                        srcX = width * GameData.equipment[GameData.hero.equipped[2]].iconIndex;
                        UiDraw.drawImageClipped(c, ShopScreen.iconSheet, (GameData.viewWidth >> 1) + this.layout[20].x, (GameData.viewHeight >> 1) + this.layout[20].y, srcX, 0, width, height);
                    }

                    if (GameData.hero.equipped[3] != -1) {
                        srcX = width * GameData.equipment[GameData.hero.equipped[3]].iconIndex;
                        UiDraw.drawImageClipped(c, ShopScreen.iconSheet, (GameData.viewWidth >> 1) + this.layout[21].x, (GameData.viewHeight >> 1) + this.layout[21].y, srcX, 0, width, height);
                    }
            
                    break;
                }
                case 2: {
                    for (int i = 0; i < this.skillCount; i++) {
                        // The skill icon image is cut into skillCount equal columns, and
                        // GameData.skills[i].iconIndex picks one. Skills fill boxes 1 to 5, and
                        // the highlight uses boxes 6 to 10, reached as skillIndex + skillCount +
                        // 1.
                        int j = i + 1, width = this.skillIcon.getWidth() / this.skillCount, height = this.skillIcon.getHeight();
                        int dx = (GameData.viewWidth >> 1) + this.layout[j].x, dy = (GameData.viewHeight >> 1) + this.layout[j].y, srcX = width * GameData.skills[i].iconIndex;
                        UiDraw.drawImageClipped(c, this.skillIcon, dx, dy, srcX, 0, width, height);
                    }
                    paintHighlight(c, this.skillIndex + this.skillCount + 1);
                    paintDetails(c);
                    break;
                }
                case 3: {
                    paintDetails(c);
                    break;
                }
                case 4: {
                    Frame pointer = this.spriteSheet.getFrame(12);
                    // The option pointer uses box optionIndex + 6, after the six label boxes.
                    pointer.draw(c, (GameData.viewWidth >> 1) + this.layout[this.optionIndex + this.optionNames.length].x,
                                    (GameData.viewHeight >> 1) + this.layout[this.optionIndex + this.optionNames.length].y);
                    c.setFont(GameData.font);
                    for (int i = 0; i < this.optionNames.length; i++) {
                        setClipRegion(c, this.layout[i].x, this.layout[i].y, this.layout[i].width, this.layout[i].height);
                        if (this.optionIndex == i) {
                            c.setColor(0xFF331E15);
                        } else {
                            c.setColor(0xFFE4C58C);
                        }
                        int textX = GameData.viewWidth >> 1, textY = (GameData.viewHeight + this.layout[i].height - GameData.font.getHeight()) >> 1;
                        // The music entry shows 开 or 关 from GameData.musicOn, appended after the
                        // space in its label.
                        if (i == 1) {//音乐开关
                            c.drawString(GameData.musicOn ? new StringBuffer(this.optionNames[i]).append("开").toString() : new StringBuffer(this.optionNames[i]).append("关").toString(), textX, textY + this.layout[i].y, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            c.drawString(this.optionNames[i], textX, textY + this.layout[i].y, Graphics.HCENTER | Graphics.TOP);
                        }
                        c.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
                    }
                    if (this.helpShown) {//游戏帮助
                        // Help is painted after the option labels so it covers them.
                        this.owner.titleScreen.paintHelp(c);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Slot labels use boxes 0 to slotCount-1, and the pointer uses box slotIndex + slotCount.
     * Called by states 6, 7 and 8.
     */
    private void paintSlots(Graphics c) {
        spriteSheet.getFrame(15).draw(c, GameData.viewWidth >> 1, GameData.viewHeight >> 1);

        Frame pointer = spriteSheet.getFrame(16);
        pointer.draw(c,
                (GameData.viewWidth >> 1) + this.layout[(this.slotIndex + GameData.slotCount)].x,
                (GameData.viewHeight >> 1) + this.layout[(this.slotIndex + GameData.slotCount)].y);
        c.setFont(GameData.font);
        for(int i=0;i<GameData.slotCount;i++)
        {
            this.setClipRegion(c,this.layout[i].x,this.layout[i].y, this.layout[i].width,this.layout[i].height);
            if ( this.slotIndex == i ) {
                c.setColor(0xFF331E15);
            } else {
                c.setColor(0xFFE4C58C);
            }

            int textX = GameData.viewWidth >> 1;
            int textY = (GameData.viewHeight + this.layout[i].height - GameData.font.getHeight()) >> 1;
            c.drawString(GameData.slotTitles[i], textX, textY + this.layout[i].y, Graphics.HCENTER | Graphics.TOP);
            c.setClip(0,0,GameData.viewWidth,GameData.viewHeight);
            }
    }

    private void paintMessage(Graphics c, Font font, int color, String message) {
        // Needs dialogLayout, which only state 8 sets. Frame 10 is the dialog background, and box
        // 0 is its text area.
        spriteSheet.getFrame(10).draw(c, GameData.viewWidth >> 1, GameData.viewHeight >> 1);
        setClipRegion(c, dialogLayout[0].x, dialogLayout[0].y, dialogLayout[0].width, dialogLayout[0].height);
        c.setFont(font);
        c.setColor(color);
        // Lines are wrapped to the dialog width, and the block is centered vertically with 1px
        // between lines. Example: 2 lines of a 16px font in a 60px box with viewHeight 320 give
        // (320+60-34)>>1 = 173, 13px below the origin.
        String[] lines = GameUtil.wrapText(font, message, dialogLayout[0].width);
        int spacing = font.getHeight() + 1;
        int x = GameData.viewWidth >> 1;
        int y = (GameData.viewHeight + dialogLayout[0].height - spacing * lines.length) >> 1;
        for (int i = 0; i < lines.length; i++) {
            c.drawString(lines[i], x, y + dialogLayout[0].y + i * spacing, Graphics.HCENTER | Graphics.TOP);
        }
        c.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
    }

    private void paintHighlight(Graphics c, int index) {
        // Green outline of layout box index. The bag and skill pages use it to mark the cursor.
        c.setColor(0xFF00FF00);
        c.drawRect((GameData.viewWidth >> 1) + this.layout[index].x, (GameData.viewHeight >> 1) + this.layout[index].y,
                this.layout[index].width, this.layout[index].height);
    }

    /**
     * Writes detailLines into layout box 0. State 0 draws them fixed. States 1 to 3 start the text
     * just below the box bottom and move it up 2px on each draw. Once scrollOffset passes
     * clipHeight + lineCount*fontHeight, every line has left the top and the offset returns to 0.
     * For example, a 60px box with 3 lines of 16px resets at 110, after 55 draws.
     */
    private void paintDetails(Graphics c) {
        c.setFont(GameData.font);
        c.setColor(0xFF91A26D);
        int x = (GameData.viewWidth >> 1) + layout[0].x;
        int y = (GameData.viewHeight >> 1) + layout[0].y;
        int clipWidth = layout[0].width, clipHeight = layout[0].height;
        this.setClipRegion(c, layout[0].x, layout[0].y, clipWidth, clipHeight);
        switch (this.state) {
            case 0: {
                x += 10;
                y += 5;
                break;
            }

            case 1: {
                x += 10;
                y += 5;
                // Scrolling advances inside draw, so its speed follows the draw rate, not tick.
                this.scrollOffset += 2;
                if (this.scrollOffset > clipHeight + this.lineCount * GameData.fontHeight) {
                    this.scrollOffset = 0;
                }
                break;
            }

            case 2:
            case 3: {
                x += 10;
                y += 10;
                this.scrollOffset += 2;
                if (this.scrollOffset > clipHeight + this.lineCount * GameData.fontHeight) {
                    this.scrollOffset = 0;
                }
                break;
            }
        }
        // detailLines is null in state 4 and for an empty bag, and the null check covers both.
        for (int i = 0; detailLines != null && i < detailLines.length; i++) {
            if (this.state == 1 || this.state == 2 || this.state == 3) {
                c.drawString(detailLines[i], x, y + clipHeight + i * GameData.fontHeight - this.scrollOffset, 0);
            } else {
                c.drawString(detailLines[i], x, y + i * GameData.fontHeight, 0);
            }
        }
        c.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
    }

    private void showSelectedItem() {
        // Guards against an empty bag and a cursor past a list that has just shrunk. In either
        // case the current text stays.
        if (this.items == null || this.cursorIndex < 0 || this.cursorIndex >= this.items.size()) {
            return;
        }
        // A new item's text starts again from the box bottom.
        this.scrollOffset = 0;
        setDetailText(this.items.elementAt(this.cursorIndex).toString());
    }

    private void showSkill() {
        setDetailText(GameData.skills[this.skillIndex].desc);
    }

    /**
     * Only the first quest taken (state 1) is shown.
     */
    private void showQuest() {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < GameData.quests.length; i++) {
            if (GameData.quests[i].state != 1) {
                continue;
            }
            // The "|" separators become line breaks when setDetailText splits the string.
            buffer.append("任务名称:|").append(GameData.quests[i].name).append(
                    "|任务说明:|").append(GameData.quests[i].description).append("|任务奖励:|").append("金钱").append(GameData.quests[i].rewards.amount);

            break;
        }

        setDetailText(buffer.toString());
        buffer.delete(0, buffer.length());
    }

    /**
     * Splits on "|" and wraps each part to box 0's width minus 20, which matches the 10px left
     * indent in paintDetails. lineCount is stored for the scroll reset in paintDetails. The equip
     * messages also pass through here.
     */
    private void setDetailText(String description) {
        String[] segments = GameUtil.split(description, "|");
        Vector lines = new Vector();

        for (int i = 0; i < segments.length; i++) {
            String[] wrapped = GameUtil.wrapText(GameData.font, segments[i], this.layout[0].width - 20);

            for (int j = 0; j < wrapped.length; j++) {
                lines.addElement(wrapped[j]);
            }
        }
        this.detailLines = new String[lines.size()];
        lines.copyInto(this.detailLines);
        this.lineCount = this.detailLines.length;
    }

    /**
     * The else-if chains act on at most one key per call. The clearPressed at the end makes each
     * press count once.
     */
    public final void tick() {
        switch (this.state) {
            case 0:
            case 3: {
                if (GameData.isLeftSoftKey() || GameData.isRightSoftKey()) {
                    setState(5);
                }
                break;
            }

            case 1: {
                if (GameData.isUpKey()) {
                    if (this.items.size() != 0) {
                        // Moving up one row of the two-column grid. Landing on position 6 or 7 of
                        // a block means the cursor crossed into the previous page. For example, 9
                        // goes to 7 and page 1 goes to 0. From 1 the cursor clamps to 0 and the
                        // page stays.
                        this.cursorIndex -= 2;
                        if (this.cursorIndex < 0) {
                            this.cursorIndex = 0;
                        }

                        if (this.cursorIndex % 8 == 6 || this.cursorIndex % 8 == 7) {
                            this.pageIndex--;
                            if (this.pageIndex < 0) {
                                this.pageIndex = 0;
                            }
                        }
                        showSelectedItem();
                    }
                } else if (GameData.isDownKey()) {
                    if (this.items.size() != 0) {
                        // Landing on position 0 or 1 of a block means the next page. Clamping to
                        // the last item can also land there. For example, with 9 items, 7 plus 2
                        // clamps to 8, which opens page 1, and items.size()/8 = 1 caps the page.
                        this.cursorIndex += 2;
                        if (this.cursorIndex > this.items.size() - 1) {
                            this.cursorIndex = this.items.size() - 1;
                        }

                        if (this.cursorIndex % 8 == 0 || this.cursorIndex % 8 == 1) {
                            this.pageIndex++;

                            if (this.pageIndex > this.items.size() / 8) {
                                this.pageIndex = this.items.size() / 8;
                            }
                        }

                        showSelectedItem();
                    }
                } else if (GameData.isLeftKey()) {
                    if (this.items.size() != 0) {
                        // One step left. Landing on position 7 of a block means the previous page.
                        this.cursorIndex--;
                        if (this.cursorIndex < 0) {
                            this.cursorIndex = 0;
                        }
                        if (this.cursorIndex % 8 == 7) {
                            this.pageIndex--;
                            if (this.pageIndex < 0) {
                                this.pageIndex = 0;
                            }
                        }
                        showSelectedItem();
                    }
                } else if (GameData.isRightKey()) {
                    if (this.items.size() != 0) {
                        // One step right. Landing on position 0 of a block means the next page.
                        this.cursorIndex++;
                        if (this.cursorIndex > this.items.size() - 1) {
                            this.cursorIndex = this.items.size() - 1;
                        }
                        if (this.cursorIndex % 8 == 0) {
                            this.pageIndex++;
                            if (this.pageIndex > this.items.size() / 8) {
                                this.pageIndex = this.items.size() / 8;
                            }
                        }
                        showSelectedItem();
                    }
                } else if (GameData.isFireKey()) {
                    if (this.items.size() != 0) {
                        if (this.items.elementAt( this.cursorIndex) instanceof Equipment ) {//只有装备可以穿戴
                            Equipment selected;
                            // stats[0] is the level the item needs, compared with the level shown
                            // on the hero page.
                            if ((selected=(Equipment) this.items.elementAt( this.cursorIndex)).stats[0]>GameData.hero.stat(0))
                            {
                                setDetailText("等级不足，无法装备");
                                break;
                            }
                            
                            Hero hero = GameData.hero;
                            int id = selected.id, slot = selected.category;
                            // An id of -1 takes off what is in slot, if anything. Otherwise
                            // the entry at equipment[id] replaces the current one and one
                            // unit leaves the inventory. equipped[slot] holds that equipment index,
                            // which draw uses to find the icon.
                            if (id == -1 && hero.equipped[slot] != -1) {
                                hero.unequip(slot);
                            } else if (id != -1) {
                                Equipment equipment = GameData.equipment[id];
                                if (equipment.stats[0] <= hero.stat(0)) {
                                    if(hero.equipped[slot] !=-1){
                                        hero.unequip(slot);
                                    }
                                    
                                    hero.equipped[slot] = equipment.id;
                                    GameData.equipment[id].removeAmount(1); //在装备列表中减少1个
                                }
                            }

                            // The list is rebuilt because amounts changed. showSelectedItem resets
                            // the scroll unless the cursor is now past the end, and the equipped
                            // notice then replaces its text.
                            refreshItems();
                            showSelectedItem();
                            setDetailText("已装备");
                        } else {
                            setDetailText("此物品无法装备");
                        }
                    }
                } else if (GameData.isLeftSoftKey()||GameData.isRightSoftKey()) {
                    setState(5);
                }
                break;
            }
            case 2: {
                if (GameData.isLeftKey()) {
                    // The skill cursor wraps at both ends over skillCount entries.
                    this.skillIndex--;
                    if (this.skillIndex < 0) {
                        this.skillIndex = this.skillCount - 1;
                    }
                    showSkill();
                } else if (GameData.isRightKey()) {
                    this.skillIndex++;
                    if (this.skillIndex > this.skillCount - 1) {
                        this.skillIndex = 0;
                    }
                    showSkill();
                } else if (GameData.isLeftSoftKey() || GameData.isRightSoftKey()) {
                    setState(5);
                }
                break;
            }

            case 4: {
                // While help is open, keys page through it. Closing help returns to the tab list,
                // not the option list.
                if (this.helpShown) {
                    if (GameData.isUpKey() || GameData.isLeftKey()) {
                        // Help pages stay within TitleScreen.pageCount. Leaving resets the page
                        // to 0, so help opens on the first page next time.
                        if (this.owner.titleScreen.page > 0) {
                            this.owner.titleScreen.page--;
                        }
                    } else if (GameData.isDownKey() || GameData.isRightKey()) {
                        if (this.owner.titleScreen.page < TitleScreen.pageCount - 1) {
                            this.owner.titleScreen.page++;
                        }
                    } else if (GameData.isFireKey() || GameData.isAcceptKey() || GameData.isRightSoftKey()) {
                        this.owner.titleScreen.page = 0;
                        setState(5);
                    }
                } else {
                    // The option cursor wraps over all six entries.
                    if (GameData.isUpKey()) {
                        this.optionIndex--;
                        if (this.optionIndex < 0) {
                            this.optionIndex = this.optionNames.length - 1;
                        }
                    } else if (GameData.isDownKey()) {
                        this.optionIndex++;
                        if (this.optionIndex > this.optionNames.length - 1) {
                            this.optionIndex = 0;
                        }
                    } else if (GameData.isFireKey() || GameData.isLeftSoftKey()) {
                        switch (this.optionIndex) {
                            case 0: { // resume
                                // Hands control back to the owner, as the tab list's right soft
                                // key does.
                                this.owner.returnToPreviousMode(-1);
                                break;
                            }
                            
                            case 1: { // toggle music
                                // Flips the flag and starts or stops music. draw reads the same
                                // flag for the 开 or 关 suffix.
                                if (GameData.musicOn) {
                                    GameData.musicOn = false;
                                    this.owner.stopMusic();
                                } else {
                                    GameData.musicOn = true;
                                    this.owner.playMusic();
                                }
                                break;
                            }
                            
                            case 2: { // save
                                setState(6);
                                break;
                            }

                            case 3: { // load
                                setState(7);
                                break;
                            }

                            case 4: { // help
                                this.helpShown = true;
                                break;
                            }

                            case 5: { // exit
                                 // Switches the owner to mode 1 and sets the title screen's state
                                 // to 3.
                                 this.owner.setMode(1, -1);
                                this.owner.titleScreen.state = 3;
                                break;
                            }
                        }
                    } else if (GameData.isRightSoftKey()) {
                        setState(5);
                    }
                }
                break;
            }

            case 5: {
                // menuNames is not declared here. It comes through an implemented interface, and
                // its length bounds the tab cursor, while draw uses tabNames.
                if (GameData.isUpKey()) {
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = menuNames.length - 1;
                    }
                } else if (GameData.isDownKey()) {
                    this.selectedIndex++;
                    if (this.selectedIndex > menuNames.length - 1) {
                        this.selectedIndex = 0;
                    }
                } else if (GameData.isFireKey()||GameData.isLeftSoftKey()) {
                    // Tab i opens state i, and setState loads that page's frame and data.
                    switch (this.selectedIndex) {
                        case 0: {
                            setState(0);
                            break;
                        }
                        
                        case 1: {
                            setState(1);
                            break;
                        }
                        
                        case 2: {
                            setState(2);
                            break;
                        }
                        
                        case 3: {
                            setState(3);
                            break;
                        }
                        
                        case 4: {
                            setState(4);
                            break;
                        }
                    }
                } else if (GameData.isRightSoftKey()) {
                    this.owner.returnToPreviousMode(-1);
                }
                break;
            }

            case 6: {
                if (GameData.isLeftKey() || GameData.isUpKey()) {
                    // Slots cycle over three entries, while paintSlots draws GameData.slotCount
                    // of them. Adding 2 mod 3 steps back one, so slot 0 goes to 2.
                    this.slotIndex = (this.slotIndex + 2) % 3;
                } else if (GameData.isRightKey() || GameData.isDownKey()) {
                    this.slotIndex = (this.slotIndex + 1) % 3;
                } else if (GameData.isFireKey() || GameData.isAcceptKey()) {
                    // A used slot asks before overwriting. State 8 shows the overwrite question
                    // because slotEmpty is false. An empty slot is saved at once, and the list
                    // stays open.
                    if (GameData.slotUsed[slotIndex]) {
                        this.slotEmpty = false;
                        setState(8);
                    } else {
                        this.slotEmpty = true;
                        GameUtil.saveGame(this.owner, this.slotIndex);
                    }
                } else if (GameData.isRightSoftKey()) {
                    setState(4);
                }
                break;
            }

            case 7: {
                if (GameData.isLeftKey() || GameData.isUpKey()) {
                    this.slotIndex = (this.slotIndex + 2) % 3;
                } else if (GameData.isRightKey() || GameData.isDownKey()) {
                    this.slotIndex = (this.slotIndex + 1) % 3;
                } else if (GameData.isFireKey() || GameData.isAcceptKey()) {
                    // A used slot loads at once. An empty slot opens state 8 with the empty
                    // notice.
                    if (GameData.slotUsed[slotIndex]) {
                        this.slotEmpty = false;
                        GameUtil.loadSave(this.owner, slotIndex);
                    } else {
                        this.slotEmpty = true;
                        setState(8);
                    }
                } else if (GameData.isRightSoftKey()) {
                    setState(4);
                }
                break;
            }

            case 8: {
                // State 8 keeps the loadMode and slotIndex of the list that opened it. When
                // loading, any answer returns to the list. When saving, confirming writes
                // slotIndex first. Going back through setState resets slotIndex to 0.
                if (GameData.isFireKey() || GameData.isAcceptKey()) {
                    if (this.loadMode) {
                        setState(7);
                    } else {
                        GameUtil.saveGame(this.owner, this.slotIndex);
                        setState(6);
                    }
                } else if (GameData.isRightSoftKey()) {
                    if (this.loadMode) {
                        setState(7);
                    } else {
                        setState(6);
                    }
                }
            }
        }
        InputScreen.clearPressed();
    }

    public final void onExit() {
        // Drops the panel data and releases the sprite sheet's data. skillIcon and tabNames stay
        // set. Nulling spriteSheet makes the next onEnter load it again.
        this.layout = null;
        this.dialogLayout = null;
        this.spriteSheet.releaseData();
        this.spriteSheet = null;
        this.items = null;
        this.optionNames = null;
        this.detailLines = null;
    }
}
