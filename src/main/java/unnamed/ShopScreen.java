/*
 * Runs a shop screen as a state machine held in mode: a three-row menu (11), a buy grid over the
 * items handed to open (2), a sell grid over owned stock (5), and two dialogs over the grid, one
 * after a failed gold check (8) and one confirming a sale (9). The owner must call onEnter before
 * open, because setMode reads box layouts from the sprite sheet that onEnter loads. After that,
 * tick reads keys and changes mode, gold and stock, and draw paints the play screen and then the
 * current mode. Grids show 15 items per page in rows of 5. Buying and selling write GameData gold
 * and amounts directly, and onExit drops per-screen state and the shared static images.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 商店界面，负责买卖浏览与确认状态切换。
public final class ShopScreen
  implements Renderable
{

    /**
     * Current state. tick and draw switch on it, and only setMode assigns it.
     */
    private int mode;
    /**
     * Menu row, from 0 to actions.length-1, wrapping at both ends in tick.
     */
    private int cursor;
    /**
     * Menu labels. Their order matches the cases in tick: index 0 opens the buy grid, 1 the sell
     * grid and 2 leaves.
     */
    private final String[] actions = {
        "\u8D2D\u4E70", "\u51FA\u552E", "\u79BB\u5F00"
    };
    /**
     * Index into the whole itemList of the highlighted item, not just into the visible page.
     */
    private int selected;
    /**
     * Visible page. draw shows itemList entries from page*15 up to (page+1)*15.
     */
    private int page;
    /**
     * Wrapped description lines. It is null after a mode change until refreshDescription finds a
     * selected item.
     */
    private String[] descLines;
    private Item items[];
    /**
     * Grid contents: a copy of items when buying, or owned stock with an amount above 0 when
     * selling.
     */
    private Vector itemList;
    private AnimatedSprite spriteSheet;
    /**
     * Boxes of the current frame. In the grid, 0 is the description area, 1 the gold box, 2 to 16
     * the icon cells, 17 to 31 the selection frames and 32 the scroll track.
     */
    private FrameBox layout[];
    /**
     * Boxes of frame 10, the dialog. Box 0 holds the wrapped message text.
     */
    private FrameBox dialogLayout[];
    private GameScreen game;
    public static Image iconSheet;
    private static Image digitImages[];
    /**
     * Pixels the description has scrolled up. paintDescription adds 2 per draw.
     */
    private int scrollOffset;
    private int lineCount;

    // 初始化商店展示数据。
    public ShopScreen(GameScreen game)
    {
        // Created here so setMode can fill it at once. Only onExit sets it back to null, which is
        // why setMode checks for null.
        itemList = new Vector();
        scrollOffset = 0;
        lineCount = 0;
        this.game = game;
    }

    /**
     * Entries 0 and 1 open the menu and 2 goes straight to the buy grid. Any other value stores
     * items but leaves mode as it was.
     */
    public final void open(int entry, Item items[])
    {
        this.items = items;
        switch(entry)
        {
        default:
            break;

        case 0:
        case 1:
            setMode(11);
            break;

        case 2:
            setMode(2);
            break;
        }
    }

    // 设置商店模式
    private void setMode(int mode)
    {
        this.mode = mode;
        // Clears the old description first. Grid modes then rebuild it, but on an empty list
        // refreshDescription returns early, so it stays null and nothing is drawn.
        descLines = null;
        layout = null;
        // Read on every mode change because drawWrapped in modes 8 and 9 needs it. This is also
        // why spriteSheet must already be loaded.
        dialogLayout = spriteSheet.getFrame(10).getBoxes();
        switch(mode)
        {
        default:
            break;

        // Sell grid restarts at item 0 of page 0 and rebuilds the list from current stock, so a
        // stack sold to 0 drops out.
        case 5:
            layout = spriteSheet.getFrame(6).getBoxes();
            selected = 0;
            page = 0;
            if(itemList == null)
                itemList = new Vector();
            loadSellable();
            refreshDescription();
            break;

        case 2:
            layout = spriteSheet.getFrame(6).getBoxes();
            selected = 0;
            page = 0;
            if(itemList == null)
                itemList = new Vector();
            loadItems();
            refreshDescription();
            break;

        // Dialog modes keep itemList, selected and page, so the grid behind the dialog stays as it
        // was.
        case 8:
        case 9:
            layout = spriteSheet.getFrame(6).getBoxes();
            refreshDescription();
            break;

        // Menu uses frame 5, whose boxes 0 to 2 hold the labels and 3 to 5 the cursor marks.
        case 11:
            cursor = 0;
            layout = spriteSheet.getFrame(5).getBoxes();
            break;
        }
    }

    // 读取商店上架列表。
    private void loadItems()
    {
        // Refills the list in the order of items, so grid index i is items[i].
        if(itemList.size() > 0)
            itemList.removeAllElements();
        for(int i = 0; i < items.length; i++)
            itemList.addElement(items[i]);

    }

    // 重新统计可出售装备。
    private void loadSellable()
    {
        if(itemList.size() > 0)
            itemList.removeAllElements();
        // Order is equipment, then consumables, then goods. This fixes the grid order and so which
        // entry selected points to.
        for(int i = 0; i < GameData.equipment.length; i++)
            if(GameData.equipment[i].getAmount() > 0)
                itemList.addElement(GameData.equipment[i]);

        for(int i = 0; i < GameData.consumables.length; i++)
            if(GameData.consumables[i].getAmount() > 0)
                itemList.addElement(GameData.consumables[i]);

        for(int i = 0; i < GameData.goods.length; i++)
            if(GameData.goods[i].getAmount() > 0)
                itemList.addElement(GameData.goods[i]);

    }

    // 以屏幕中心为原点设置裁剪区域。
    private void setClip(Graphics g, int x, int y, int width, int height)
    {
        // Example: on a 240-wide screen, x -40 starts the clip at 80.
        g.setClip(GameData.screenWidth / 2 + x, GameData.screenHeight / 2 + y, width, height);
    }

    // 负责渲染商店界面。
    public final void draw(Graphics g)
    {
        // Play screen is painted first so the shop frames sit over it.
        game.playScreen.draw(g);
        switch(mode)
        {
        default:
            spriteSheet.getFrame(6).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            // In grid modes, the box before the last three shows the label of the action the menu
            // cursor is on.
            drawLabel(g, GameData.font, 0x91A26D, actions[cursor], layout.length - 3);
            // Kind 0 uses the larger digits. The right edge and bottom of box 1 form the anchor
            // that drawNumber counts back from.
            drawNumber(g, GameData.gold, layout[1].x + layout[1].width + (GameData.screenWidth / 2), layout[1].y + (GameData.screenHeight / 2) + layout[1].height, 0);
            int start = page * 15;
            int end = (page + 1) * 15;
            // Clamps the page end to the list size. Example: with 20 items, page 1 shows entries
            // 15 to 19.
            end = end >= itemList.size() ? itemList.size() : end;
            for(int i = start; i < end; i++)
            {
                // Maps the list index to icon cell 2 to 16 on its page.
                int index = i % 15 + 2;
                // The icon sheet is split into 21 equal columns, and item.iconIndex picks the column.
                int iconWidth = iconSheet.getWidth() / 21;
                int iconHeight = iconSheet.getHeight();
                int px = layout[index].x + (GameData.screenWidth / 2);
                int py = layout[index].y + (GameData.screenHeight / 2);
                int srcX = ((Item)itemList.elementAt(i)).iconIndex * iconWidth;
                UiDraw.drawImageClipped(g, iconSheet, px, py, srcX, 0, iconWidth, iconHeight);
                // Only the grids of owned items show stack counts, in the small digits.
                if(mode == 5 || mode == 9)
                    drawNumber(g, ((Item)itemList.elementAt(i)).getAmount(), px + layout[index].width, py + layout[index].height, 1);
            }

            // Selection frames sit 15 boxes after the icon cells, so item 7 uses box 24.
            int sel = selected % 15 + 15 + 2;
            g.setColor(0xFF00FF00);
            g.drawRect(layout[sel].x + (GameData.screenWidth / 2), layout[sel].y + (GameData.screenHeight / 2), layout[sel].width, layout[sel].height);
            int size = itemList.size();
            if(size > 0)
            {
                // Rows is size divided by 5, rounded up. Example: size 12 gives 3 rows, a 60-pixel
                // track gives gap 20, and selected 7 on row 1 puts the 1-pixel bar 20 pixels down.
                int rows = (size % 5 == 0 ? size / 5 : size / 5 + 1);
                int gap = layout[32].height / rows;
                int hx = layout[32].x + (GameData.screenWidth / 2) + 1;
                int hy = layout[32].y + (GameData.screenHeight / 2) + (selected / 5) * gap;
                // Clips to the track so the bar stays inside it. The clip is then reset to the
                // full screen, as the other drawing helpers do.
                setClip(g, layout[32].x, layout[32].y, layout[32].width, layout[32].height);
                g.setColor(0xFF978650);
                g.fillRect(hx, hy, 1, gap);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            }
            switch(mode)
            {
            case 2:
                paintDescription(g);
                break;

            case 5:
                paintDescription(g);
                break;

            case 8:
                paintDescription(g);
                drawWrapped(g, GameData.font, 0x91A26D, "\u91D1\u5E01\u4E0D\u8DB3");
                break;

            case 9:
                paintDescription(g);
                drawWrapped(g, GameData.font, 0x91A26D, "\u786E\u5B9A\u51FA\u552E\u5417\uFF1F");
                break;

            default:
                break;
            }
            break;

        case 11:
            spriteSheet.getFrame(5).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            // Cursor mark sits in the box three after its label, actions.length being 3.
            spriteSheet.getFrame(11).draw(g, layout[cursor + actions.length].x + (GameData.screenWidth / 2), layout[cursor + actions.length].y + (GameData.screenHeight / 2));
            g.setFont(GameData.font);
            for(int i = 0; i < actions.length; i++)
                drawLabel(g, GameData.font, cursor != i ? 0x91A26D : 0x282D1D, actions[i], i);

            break;
        }
    }

    // 绘制自动向上滚动的物品说明。
    private void paintDescription(Graphics g)
    {
        g.setFont(GameData.font);
        g.setColor(0xFF91A26D);
        int x = layout[0].x + (GameData.screenWidth / 2) + 10;
        int y = layout[0].y + (GameData.screenHeight / 2) + 5;
        int w = layout[0].width;
        int h = layout[0].height;
        // Text starts just below the box (y + h) and moves up 2 pixels per draw. Once the offset
        // passes h plus the full text height, every line has left the top and scrolling starts
        // over. Example: h 40, font height 12 and 3 lines reset when the offset exceeds 76, after
        // 39 draws.
        scrollOffset += 2;
        if(scrollOffset > h + lineCount * GameData.fontHeight)
            scrollOffset = 0;
        setClip(g, layout[0].x, layout[0].y, w, h);
        for(int i = 0; descLines != null && i < descLines.length; i++)
            g.drawString(descLines[i], x, y + h + i * GameData.fontHeight - scrollOffset, 0);

        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    private void drawLabel(Graphics g, Font font, int color, String text, int index)
    {
        setClip(g, layout[index].x, layout[index].y, layout[index].width, layout[index].height);
        g.setFont(font);
        // Text is centred on the screen's middle column, not on the box's x, and the clip cuts off
        // whatever falls outside the box.
        g.setColor(color);
        // The y value centres one font height inside the box.
        g.drawString(text, GameData.screenWidth >> 1, (GameData.screenHeight + layout[index].height - GameData.font.getHeight() >> 1) + layout[index].y, Graphics.HCENTER | Graphics.TOP);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    private void drawWrapped(Graphics g, Font font, int color, String text)
    {
        spriteSheet.getFrame(10).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        setClip(g, dialogLayout[0].x, dialogLayout[0].y, dialogLayout[0].width, dialogLayout[0].height);
        g.setFont(font);
        g.setColor(color);
        // Wraps to the box width. Lines are spaced by fontHeight, while the centring below counts
        // font height plus 1 per line.
        String lines[] = GameUtil.wrapText(font, text, dialogLayout[0].width);
        int h = font.getHeight() + 1;
        int x = GameData.screenWidth >> 1;
        // Centres the whole wrapped block vertically inside dialog box 0.
        int y = (GameData.screenHeight + dialogLayout[0].height - h * lines.length >> 1) + dialogLayout[0].y;
        for(int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x, y + i * GameData.fontHeight, Graphics.HCENTER | Graphics.TOP);

        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    // 以右下角为基准，从低位到高位逐个绘制数字。
    public static void drawNumber(Graphics g, int value, int x, int y, int kind)
    {
        // Each digit is drawn by clipping to one cell and shifting the image left by digit*width,
        // so cell d of the image is shown for digit d.
        int remain = value;
        int count = 0;
        int width;
        int height;
        if(kind == 0)
        {
            width = 8;
            height = 10;
        } else
        {
            width = 5;
            height = 7;
        }
        // Moves from the bottom-right anchor to the top-left of the lowest digit, and higher
        // digits go one cell further left each. Example: 305 in kind 0 at x 100, y 50 draws 5 at x
        // 92, 0 at 84 and 3 at 76, all at y 40.
        x -= width;
        y -= height;
        // Because of the do-while, a value of 0 still draws one digit.
        do
        {
            int digit = remain % 10;
            remain /= 10;
            g.setClip(x - count * width, y, width, height);
            g.drawImage(digitImages[kind], x - count * width - digit * width, y, 0);
            count++;
        } while(remain > 0);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    private void refreshDescription()
    {
        // An empty list or an out-of-range index leaves the previous descLines and scroll position
        // in place.
        if(itemList == null || selected < 0 || selected >= itemList.size())
            return;
        scrollOffset = 0;
        // Description text is the selected item's toString.
        wrapDescription(itemList.elementAt(selected).toString());
    }

    private void wrapDescription(String text)
    {
        // Wraps 20 pixels narrower than the box, which matches the 10-pixel indent
        // paintDescription uses on each side.
        descLines = GameUtil.wrapText(GameData.font, text, layout[0].width - 20);
        lineCount = descLines.length;
    }

    // 根据输入推进菜单或状态机。
    public final void tick()
    {
        switch(mode)
        {
        default:
            break;

        case 11:
            if(GameData.isUpKey())
            {
                cursor--;
                // Wraps to the last row.
                if(cursor < 0)
                    cursor = actions.length - 1;
            } else
            if(GameData.isDownKey())
            {
                cursor++;
                if(cursor > actions.length - 1)
                    cursor = 0;
            } else
            if(GameData.isLeftSoftKey() || GameData.isFireKey())
            {
                switch(cursor)
                {
                case 0:
                    setMode(2);
                    break;

                case 1:
                    setMode(5);
                    break;

                case 2:
                    // Both the third row and the right soft key leave the shop through game.
                    game.returnToPreviousMode(-1);
                    break;
                }
            } else
            if(GameData.isRightSoftKey())
                game.returnToPreviousMode(-1);
            break;

        case 2:
            if(GameData.isUpKey())
            {
                selected -= 5;
                if(selected < 0)
                    selected = 0;
                // Moving up into slots 10 to 14 of a page means a page boundary was crossed, so
                // the page goes back one. Example: 17 up to 12 moves page 1 to page 0.
                if(selected % 15 >= 10 && selected % 15 <= 14)
                {
                    page--;
                    if(page < 0)
                        page = 0;
                }
                refreshDescription();
            } else
            if(GameData.isDownKey())
            {
                selected += 5;
                if(selected > itemList.size() - 1)
                    selected = itemList.size() - 1;
                // Landing in the first row of a page advances the page, capped at size/15.
                // Example: with 20 items, 12 down to 17 gives 17%15 = 2 and page 1.
                if(selected % 15 >= 0 && selected % 15 <= 4)
                {
                    page++;
                    if(page > itemList.size() / 15)
                        page = itemList.size() / 15;
                }
                refreshDescription();
            } else
            if(GameData.isLeftKey())
            {
                selected--;
                if(selected < 0)
                    selected = 0;
                // Stepping left off the first slot of a page lands on slot 14 and turns the page
                // back.
                if(selected % 15 == 14)
                {
                    page--;
                    if(page < 0)
                        page = 0;
                }
                refreshDescription();
            } else
            if(GameData.isRightKey())
            {
                selected++;
                if(selected > itemList.size() - 1)
                    selected = itemList.size() - 1;
                // Stepping right onto slot 0 turns the page forward.
                if(selected % 15 == 0)
                {
                    page++;
                    if(page > itemList.size() / 15)
                        page = itemList.size() / 15;
                }
                refreshDescription();
            } else
            if(GameData.isFireKey() || GameData.isLeftSoftKey())
            {
                Item item = (Item)itemList.elementAt(selected);
                // The price is item.price. A stack is capped at 99, and over the cap the
                // description area shows a message instead of buying.
                if(GameData.gold >= item.price)
                {
                    if(item.getAmount() < 99)
                    {
                        GameData.gold -= item.price;
                        // Kind 0 adds to consumables and kind 1 to equipment, both indexed by
                        // item.id.
                        switch(item.kind)
                        {
                        default:
                            break;

                        case 0:
                            GameData.consumables[item.id].addAmount(1);
                            break;

                        case 1:
                            GameData.equipment[item.id].addAmount(1);
                            break;
                        }
                    } else
                    {
                        wrapDescription("\u6570\u91CF\u5DF2\u8FBE\u4E0A\u9650");
                    }
                } else
                {
                    // Mode 8 keeps the grid and shows the message dialog. Either soft key there
                    // returns to mode 2, which resets the selection.
                    setMode(8);
                }
            } else
            if(GameData.isRightSoftKey())
                setMode(11);
            break;

        case 5:
            if(GameData.isUpKey())
            {
                // Sell grid can be empty once all stock is sold, so each key checks the size
                // first, keeping elementAt and the clamps within the list.
                if(itemList.size() != 0)
                {
                    selected -= 5;
                    if(selected < 0)
                        selected = 0;
                    if(selected % 15 >= 10 && selected % 15 <= 14)
                    {
                        page--;
                        if(page < 0)
                            page = 0;
                    }
                    refreshDescription();
                }
            } else
            if(GameData.isDownKey())
            {
                if(itemList.size() != 0)
                {
                    selected += 5;
                    if(selected > itemList.size() - 1)
                        selected = itemList.size() - 1;
                    if(selected % 15 >= 0 && selected % 15 <= 4)
                    {
                        page++;
                        if(page > itemList.size() / 15)
                            page = itemList.size() / 15;
                    }
                    refreshDescription();
                }
            } else
            if(GameData.isLeftKey())
            {
                if(itemList.size() != 0)
                {
                    selected--;
                    if(selected < 0)
                        selected = 0;
                    if(selected % 15 == 14)
                    {
                        page--;
                        if(page < 0)
                            page = 0;
                    }
                    refreshDescription();
                }
            } else
            if(GameData.isRightKey())
            {
                if(itemList.size() != 0)
                {
                    selected++;
                    if(selected > itemList.size() - 1)
                        selected = itemList.size() - 1;
                    if(selected % 15 == 0)
                    {
                        page++;
                        if(page > itemList.size() / 15)
                            page = itemList.size() / 15;
                    }
                    refreshDescription();
                }
            } else
            if(GameData.isFireKey() || GameData.isLeftSoftKey())
            {
                // Opens the confirmation only when there is something to sell.
                if(itemList.size() != 0)
                    setMode(9);
            } else
            if(GameData.isRightSoftKey())
                setMode(11);
            break;

        case 8:
            if(GameData.isLeftSoftKey())
                setMode(2);
            else
            if(GameData.isRightSoftKey())
                setMode(2);
            break;

        case 9:
            if(GameData.isLeftSoftKey() || GameData.isFireKey())
            {
                Item item = (Item)itemList.elementAt(selected);
                // Sells the whole stack. The unit price is price/10, or price/10/10 for kind 3,
                // using integer division. Example: price 250 gives 25, or 2 for kind 3.
                if(item.kind == 3)
                    GameData.gold += (item.price / 10 / 10) * item.getAmount();
                else
                    GameData.gold += (item.price / 10) * item.getAmount();
                // Caps gold at 99999999 after each sale.
                if(GameData.gold >= 99999999)
                    GameData.gold = 99999999;
                switch(item.kind)
                {
                default:
                    break;

                case 0:
                    // Removes the whole stack for the item's kind, so its amount drops to 0 and
                    // loadSellable in setMode(5) leaves it out.
                    GameData.consumables[item.id].removeAmount(item.getAmount());
                    break;

                case 1:
                    GameData.equipment[item.id].removeAmount(item.getAmount());
                    break;

                case 3:
                    GameData.goods[item.id].removeAmount(item.getAmount());
                    break;
                }
                setMode(5);
            } else
            if(GameData.isRightSoftKey())
                setMode(5);
            break;
        }
        // Runs after every mode branch, including default.
        InputScreen.clearPressed();
    }

    // 在进入界面时构造资源与初始数据。
    public final void onEnter()
    {
        // Sheet is loaded once and reused while it is non-null. onExit releases it, so the next
        // onEnter loads it again.
        if(spriteSheet == null)
            spriteSheet = new AnimatedSprite("/rpg/sprite/U_Icon00");
        loadIcons();
    }

    // 在退出界面时释放相关资源。
    public final void onExit()
    {
        descLines = null;
        // spriteSheet must not be null here, so onExit is valid only after onEnter.
        spriteSheet.releaseData();
        spriteSheet = null;
        layout = null;
        dialogLayout = null;
        // setMode recreates the list the next time a grid mode is entered.
        itemList = null;
        items = null;
        releaseIcons();
    }

    /**
     * The loop reads digitImages.length, so loadIcons must have run first. loadIcons reloads both
     * images later because it checks each for null.
     */
    public static void releaseIcons()
    {
        for(int i = 0; i < digitImages.length; i++)
            digitImages[i] = null;

        digitImages = null;
        iconSheet = null;
    }

    // 载入商店/背包所需提示图标或界面资源。
    public static void loadIcons()
    {
        // Loads only missing images. Index 0 holds the digits of drawNumber kind 0, index 1 those
        // of kind 1.
        if(digitImages == null)
        {
            digitImages = new Image[2];
            digitImages[0] = GameUtil.loadImage("/rpg/add/money.png");
            digitImages[1] = GameUtil.loadImage("/rpg/add/numb.png");
        }
        // Icon sheet is reloaded only if it is missing.
        if(iconSheet == null)
            iconSheet = GameUtil.loadImage("/rpg/add/icons.png");
    }
}
