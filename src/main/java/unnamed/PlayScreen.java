/*
 * Runs the in-map play session: tick() advances one frame and draw() paints it, and both branch on
 * state. State 0 is normal play, 1 is defeat, 2 is play where the right soft key opens a prompt,
 * and 3 is that prompt. Each frame in play, map objects move, then one trigger may fire, then the
 * steered hero takes one key command, then effects update and pickups under the hero are
 * collected. Much of the shared state is static, in GameData, ScriptEngine and the kill-banner and
 * floating-number fields here. resetLevelData (or reset) must build heroes before tick, save, load
 * or the hero helpers are used, because they index heroes directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as a Renderable through tick() and draw(Graphics), which read and write the same state
 * field, so a state change made in tick shows in the next draw.
 */
public final class PlayScreen
        implements Renderable {

    /**
     * Ticked and drawn every frame in every state; onEnter and onExit forward to it.
     */
    private HudPanel hud;
    public GameScreen game;

    /**
     * Holds the entity chain, triggers, pickups, camera position and the frozen flag that the
     * frame logic reads.
     */
    public TileMap world;

    public EffectManager effectManager;

    /**
     * Index into heroes of the hero the keys steer; written by switchHero and load, and saved by
     * save.
     */
    private int heroIndex;

    /**
     * Fixed at 1 here, so resetLevelData builds one hero and the follow loop in switchHero finds
     * no other hero to chain.
     */
    private int heroCount = 1;
    /**
     * Stays null until resetLevelData runs; only currentHero checks for null.
     */
    private Hero[] heroes;

    public PathFinder pathFinder;

    /**
     * Frame mode: 0 play, 1 defeat, 2 play with the prompt key, 3 prompt shown.
     */
    public int state;

    public static boolean pendingRefresh = false;

    /**
     * FloatingNumber entries shared by every instance; renderWorld ages and draws each one and
     * removes it when its age reaches its lifetime.
     */
    public static Vector floatingNumbers = new Vector();
    /**
     * While true, renderWorld draws the kill icon and killCount, advancing killFrame once per draw
     * and clearing this flag at frame 50.
     */
    public static boolean showKills;
    public static int killCount;
    public static int killFrame;
    private Image killIcon;

    /**
     * Weather kind chosen by initEffect: 1 streaks, 2 flakes, any other value draws nothing.
     */
    private int effectType;
    private int level;
    /**
     * For streaks this also sets the slant and shortens the length range; for flakes it is the
     * base sideways speed.
     */
    private int effectSpeed;
    /**
     * Number of streaks or flakes; each per-particle array is this long.
     */
    private int effectCount;
    /**
     * Shortest streak length in pixels; effectRange is the span of random extra length added to
     * it.
     */
    private int effectStep;
    private int effectRange;
    /**
     * Streak slant in tenths of the length, copied from effectSpeed.
     */
    private int effectDir;
    /**
     * Splash point per streak, taken from the end of a streak when its dropTimer reaches 0.
     */
    private int[] dropX;
    private int[] dropY;
    /**
     * Per-streak countdown from 3 to 0 that sizes the splash drawn at dropX/dropY.
     */
    private int[] dropTimer;
    /**
     * Per-flake state: sideways direction, x, y, sideways speed, fall per frame and size.
     */
    private boolean[] snowDirLeft;
    private int[] snowX;
    private int[] snowY;
    private int[] snowSpeed;

    private int[] snowDrift;

    private int[] snowSize;

    /**
     * Frame counter modulo 19 that schedules random re-rolls of flake motion.
     */
    private int snowTick;

    /**
     * Frames left in the current gust; 0 means none is running.
     */
    private int windTimer;

    /**
     * Gust direction: 0 moves flakes down, 1 up, 2 left, 3 right.
     */
    private int windDir;

    /**
     * Creates the helpers that take this screen before TileMap, then starts in state 0; heroes are
     * left unbuilt, so currentHero returns null until resetLevelData runs.
     */
    public PlayScreen(GameScreen game) {
        this.game = game;
        this.pathFinder = new PathFinder(this);
        this.effectManager = new EffectManager(this);
        this.hud = new HudPanel(game);
        this.world = new TileMap(this);
        this.state = 0;
    }

    /**
     * Returns null only before resetLevelData; tick and draw call it without a check, so they
     * require the heroes to exist.
     */
    public final Character currentHero() {
        if (this.heroes == null) {
            return null;
        }
        return this.heroes[this.heroIndex];
    }

    /**
     * Precondition: heroes is built and index is in range. The chosen hero is steered directly (AI
     * mode 0, no target). The others are chained, each following the one handled before it. For
     * example, with three heroes and index 1, hero 0 follows hero 1 and hero 2 follows hero 0.
     */
    public final void switchHero(int index) {
        this.heroIndex = index;
        Character leader = this.heroes[index];
        leader.setActive(true);
        leader.setAiMode(0);
        leader.setTarget(null);
        for (int i = 0; i < this.heroes.length; ++i) {
            if (index == i) continue;
            this.heroes[i].setAiMode(4);
            this.heroes[i].setTarget(leader);
            leader = this.heroes[i];
        }
        GameData.playerId = index;
    }

    /**
     * Runs one frame of the current state. Play states move objects first, then test triggers,
     * exits and keys, so triggers and exits see positions after this frame's move.
     */
    public final void tick() {
        switch (this.state) {
            case 0: {
                // Defeat is tested on GameData.hero, which resetLevelData sets to hero 0, not on
                // the steered hero.
                if (GameData.hero.hp <= 0) {
                    this.state = 1;
                    break;
                }
                this.hud.tick();
                // The camera is re-centred only while no scroll is pending in either axis.
                if (GameData.scrollX == 0 && GameData.scrollY == 0) {
                    this.world.centerCamera();
                }
                this.updateMapObjects();
                if (GameData.scriptsIdle) {
                    // Triggers are tried only while the steered hero stands still, and the first
                    // one whose trigger() returns true ends the loop, so at most one fires per
                    // frame.
                    for (int i = 0; i < this.world.triggers.size(); ++i) {
                        GameEvent event = (GameEvent) this.world.triggers.elementAt(i);
                        if (!this.currentHero().isStationary() || !event.trigger(this)) continue;
                        break;
                    }
                }
                // Position is turned into tile coordinates by dividing by the tile size; for
                // example, posX 70 with tile size 16 gives tile column 4.
                if (GameData.scriptsIdle && this.heroes[this.heroIndex].tileChanged) {
                    this.world.tryExit(this.heroes[this.heroIndex].posX / TileMap.tileSize, this.heroes[this.heroIndex].posY / TileMap.tileSize);
                }
                // A new command is read only when no step is pending and no path is queued, so a
                // move in progress is never cut off. The keys are tested in a fixed order and only
                // the first match acts this frame.
                if (GameData.scriptsIdle && this.heroes[this.heroIndex].pendingX == 0 && this.heroes[this.heroIndex].pendingY == 0 && !this.heroes[this.heroIndex].hasPath()) {
                    if (GameData.isUpKey()) {
                        this.heroes[this.heroIndex].moveUp(this.world, true);
                    } else if (GameData.isDownKey()) {
                        this.heroes[this.heroIndex].moveDown(this.world, true);
                    } else if (GameData.isLeftKey()) {
                        this.heroes[this.heroIndex].moveLeft(this.world, true);
                    } else if (GameData.isRightKey()) {
                        this.heroes[this.heroIndex].moveRight(this.world, true);
                    } else if (GameData.isFireKey()) {
                        this.heroes[this.heroIndex].act(this.world);
                    } else if (GameData.isLeftSoftKey()) {
                        // A new MenuScreen is built on each press before switching to mode 6.
                        this.game.menuScreen = new MenuScreen(this.game);
                        this.game.setMode(6, -1);
                    } else if (GameData.getSkillKeyIndex() != -1) {
                        Actor hero = this.heroes[this.heroIndex];
                        // every full 100 rage unlocks the next skill slot
                        SkillDef skill = hero.rage < 100 ? null : GameData.skills[(hero.rage - hero.rage % 100) / 100 - 1];
                        if (skill != null) {
                            this.heroes[this.heroIndex].useSkill(this.world, skill);
                        }
                    } else if (GameData.keyCode == Canvas.KEY_NUM0) {
                        GameConfig.showHealthBars = !GameConfig.showHealthBars;
                        // Pressed keys are cleared right after the toggle, so one press flips the
                        // flag once.
                        InputScreen.clearPressed();
                    }
                }
                this.effectManager.updateAll();
                // Each pickup lying on the steered hero's tile is collected, disposed and removed;
                // the index is stepped back after a removal so the element that slides into its
                // slot is not skipped.
                for (int i = 0; i < this.world.pickups.size(); ++i) {
                    TreasurePickup pickup;
                    if ((pickup = (TreasurePickup) this.world.pickups.elementAt(i)).tileX != this.currentHero().posX / TileMap.tileSize || pickup.tileY != this.currentHero().posY / TileMap.tileSize)
                        continue;

                    if (!PlayScreen.isBagFull()) {
                        pickup.collect();
                        pickup.dispose();
                        this.world.pickups.removeElement(pickup);
                        --i;
                        continue;
                    }
                    // With a full bag the pickup stays, and a message is queued again on every
                    // frame the hero stands on it.
                    GameData.panelQueue.addElement(new TextLines("背包已满"));
                }
                break;
            }
            case 1: {
                // In defeat the world, map objects and effects keep animating, but no triggers,
                // exits or commands run.
                this.hud.tick();
                if (GameData.scrollX == 0 && GameData.scrollY == 0) {
                    this.world.centerCamera();
                }
                this.updateMapObjects();
                this.effectManager.updateAll();
                // The defeat state only waits for the fire key, then returns to mode 1 and resets
                // state to 0 for the next entry.
                if (!GameData.isFireKey()) break;
                this.state = 0;
                this.game.setMode(1, 0);
                break;
            }
            case 2: {
                // Same flow as state 0 except that the menu and skill keys are not handled and the
                // right soft key opens the prompt.
                if (GameData.hero.hp <= 0) {
                    this.state = 1;
                    break;
                }
                this.hud.tick();
                if (GameData.scrollX == 0 && GameData.scrollY == 0) {
                    this.world.centerCamera();
                }
                // While the world is frozen, map objects are not updated in this state.
                if (!this.world.frozen) {
                    this.updateMapObjects();
                }
                if (GameData.scriptsIdle) {
                    for (int i = 0; i < this.world.triggers.size(); ++i) {
                        GameEvent event = (GameEvent) this.world.triggers.elementAt(i);
                        if (!this.currentHero().isStationary() || !event.trigger(this)) continue;

                        break;
                    }
                }
                if (GameData.scriptsIdle && this.heroes[this.heroIndex].tileChanged) {
                    this.world.tryExit(this.heroes[this.heroIndex].posX / TileMap.tileSize, this.heroes[this.heroIndex].posY / TileMap.tileSize);
                }
                if (GameData.scriptsIdle && this.heroes[this.heroIndex].pendingX == 0 && this.heroes[this.heroIndex].pendingY == 0 && !this.heroes[this.heroIndex].hasPath()) {
                    if (GameData.isUpKey()) {
                        this.heroes[this.heroIndex].moveUp(this.world, true);
                    } else if (GameData.isDownKey()) {
                        this.heroes[this.heroIndex].moveDown(this.world, true);
                    } else if (GameData.isLeftKey()) {
                        this.heroes[this.heroIndex].moveLeft(this.world, true);
                    } else if (GameData.isRightKey()) {
                        this.heroes[this.heroIndex].moveRight(this.world, true);
                    } else if (GameData.isFireKey()) {
                        this.heroes[this.heroIndex].act(this.world);
                    } else if (GameData.keyCode == Canvas.KEY_NUM0) {
                        GameConfig.showHealthBars = !GameConfig.showHealthBars;
                        InputScreen.clearPressed();
                    }
                }
                // The right soft key opens the exit prompt (state 3). Pressed keys are cleared so
                // the same press does not act on the prompt too.
                if (GameData.isRightSoftKey()) {
                    this.state = 3;
                    InputScreen.clearPressed();
                }
                this.effectManager.updateAll();
                // Same pickup rule as state 0: collect unless the bag is full, stepping the index
                // back after each removal.
                for (int i = 0; i < this.world.pickups.size(); ++i) {
                    TreasurePickup pickup;
                    if ((pickup = (TreasurePickup) this.world.pickups.elementAt(i)).tileX != this.currentHero().posX / TileMap.tileSize || pickup.tileY != this.currentHero().posY / TileMap.tileSize) {
                        continue;
                    }
                    if (!PlayScreen.isBagFull()) {
                        pickup.collect();
                        pickup.dispose();
                        this.world.pickups.removeElement(pickup);
                        --i;
                        continue;
                    }
                    GameData.panelQueue.addElement(new TextLines("背包已满"));
                }
                break;
            }
            case 3: {
                // The right soft key again closes the prompt. The left soft key drops all running
                // scripts and triggers before entering Map08, so nothing from the current map
                // carries over.
                if (GameData.isRightSoftKey()) {
                    this.state = 2;
                } else if (GameData.isLeftSoftKey()) {
                    ScriptEngine.scripts.removeAllElements();
                    this.world.triggers.removeAllElements();
                    InputScreen.clearPressed();
                    this.state = 0;
                    GameUtil.enterMap(this.game, "Map08", 3, 20);
                }
                // Runs on every frame in the prompt, so keys pressed there are consumed whether or
                // not they chose an option.
                InputScreen.clearPressed();
            }
        }
    }

    // the bag counts as full once 24 different items are held
    private static boolean isBagFull() {
        // Each item with a positive amount counts once whatever its quantity, summed over four
        // tables. For example, 20 pieces of equipment plus 4 goods make 24, which is full.
        int count = 0;
        for (int i = 0; i < GameData.equipment.length; ++i) {
            if (GameData.equipment[i].getAmount() <= 0) continue;

            ++count;
        }
        for (int i = 0; i < GameData.consumables.length; ++i) {
            if (GameData.consumables[i].getAmount() <= 0) continue;

            ++count;
        }
        for (int i = 0; i < GameData.goods.length; ++i) {
            if (GameData.goods[i].getAmount() <= 0) continue;

            ++count;
        }
        for (int i = 0; i < GameData.questItems.length; ++i) {
            if (GameData.questItems[i].getAmount() <= 0) continue;

            ++count;
        }
        // Uses at least rather than exactly 24, so holding more kinds still counts as full.
        return count >= 24;
    }

    /**
     * While the world is frozen, only the current hero moves. Otherwise every entity in the entity
     * chain moves, but Npc entities stay frozen until scriptsIdle is set.
     */
    private void updateMapObjects() {
        if (this.world.frozen) {
            this.currentHero().move(this.world);
            return;
        }
        // Walks the chain through next links from the head; each entity's move decides its own
        // action for the frame.
        for (Character entity = this.world.entities.head; entity != null; entity = entity.next) {
            if (GameData.scriptsIdle) {
                entity.move(this.world);

                continue;
            }
            if (entity instanceof Npc)

                continue;
            entity.move(this.world);
        }
    }

    /**
     * States 0, 2 and 3 share the world rendering; state 3 then overlays the prompt.
     */
    public final void draw(Graphics g) {
        switch (this.state) {
            case 0:
            case 2:
            case 3: {
                this.renderWorld(g);
                if (this.state == 3) {
                    // The box is three text lines plus 10 px; for example, fontHeight 16 gives 58
                    // px, starting 58 px above the bottom, with the message 5 px below its top.
                    int boxHeight = GameData.fontHeight * 3 + 10;
                    UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage, UiDraw.borderEdgeImage, 0, GameData.screenHeight - boxHeight, GameData.screenWidth, boxHeight, 3740945);
                    g.setColor(16114335);
                    UiDraw.drawText(g, "是否退出教学？", GameData.screenWidth >> 1, GameData.screenHeight - boxHeight + 5, Graphics.HCENTER | Graphics.TOP);

                    // The left-side label sits above the left soft key, which leaves in state 3,
                    // and the right-side label above the right soft key, which closes the prompt.
                    UiDraw.drawText(g, "是", 25, GameData.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);

                    UiDraw.drawText(g, "否", GameData.screenWidth - 25, GameData.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);

                }
                break;
            }
            case 1: {
                this.renderWorld(g);
                g.setFont(GameData.largeFont);
                UiDraw.drawOutlinedText(g, "英雄请重新来过！", GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE, -16777216, -65536);

                g.setFont(GameData.font);
                UiDraw.drawOutlinedText(g, "按5键退出", GameData.screenWidth / 2, GameData.screenHeight - 10, Graphics.HCENTER | Graphics.BASELINE, -16777216, -65536);

            }
        }
    }

    /**
     * Paints in layers: map, name box, weather, effects, HUD, floating numbers, then the kill
     * banner, so later layers cover earlier ones.
     */
    private void renderWorld(Graphics g) {
        this.world.render(g, 0, 0, true);

        Character entity = this.world.entities.head;
        while (entity != null) {
            // Skips entities with id 0, hidden ones and those not touching the steered hero; the
            // break after drawing shows only the first match.
            if (entity.id == 0 || !entity.isVisible() || !this.currentHero().isTouching(entity)) {

                entity = entity.next;
                continue;
            }
            // Subtraction binds before the shift, so a 40 px name on a 176 px screen gives (136 >>
            // 1) - 5 = 63 for the box's left edge and 50 for its width.
            UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage, UiDraw.borderEdgeImage, (GameData.screenWidth - GameData.font.stringWidth(entity.name) >> 1) - 5, 0, GameData.font.stringWidth(entity.name) + 10, GameData.fontHeight + 10, 3740945);

            g.setColor(-662881);
            UiDraw.drawText(g, entity.name, GameData.screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);
            break;
        }

        // weather overlay: 1 draws falling streaks with splashes, 2 drifting flakes
        if (this.effectType > 0) {
            switch (this.effectType) {
                case 1: {
                    g.setColor(-1);
                    // Every frame each streak gets a fresh random spot, and its length lies from
                    // effectStep up to effectStep + effectRange - 1; effectRange must stay
                    // positive for the modulo, which holds while the speed's size is at most 5.
                    for (int i = 0; i < this.effectCount; ++i) {
                        int px = GameUtil.nextPositiveInt() % GameData.screenWidth;
                        int py = GameUtil.nextPositiveInt() % GameData.screenHeight;
                        int length = GameUtil.nextPositiveInt() % this.effectRange + this.effectStep;
                        // For example, length 20 with effectDir 2 gives slant 4, a line from (px -
                        // 4, py) to (px, py + 20).
                        int slant = length * this.effectDir / 10;
                        g.drawLine(px - slant, py, px, py + length);
                        // When a streak's timer is 0 its lower end becomes a new splash point and
                        // the timer restarts at 3; otherwise the timer counts down.
                        if (this.dropTimer[i] == 0) {
                            this.dropX[i] = px;
                            this.dropY[i] = py + length;
                            this.dropTimer[i] = 3;

                            continue;
                        }
                        this.dropTimer[i]--;
                    }
                    // Splashes shrink as the timer runs down: at 3 the ring is 10 by 6 px and two
                    // side dots are drawn 6 px out; at 0 it is 1 by 0 px, 6 px lower, with no
                    // dots.
                    for (int i = 0; i < this.effectCount; ++i) {
                        if (this.dropTimer[i] > 1) {
                            g.drawLine(this.dropX[i] - 3 - this.dropTimer[i], this.dropY[i] - 3, this.dropX[i] - 3 - this.dropTimer[i], this.dropY[i] - 3);

                            g.drawLine(this.dropX[i] + 3 + this.dropTimer[i], this.dropY[i] - 3, this.dropX[i] + 3 + this.dropTimer[i], this.dropY[i] - 3);

                        }
                        g.drawArc(this.dropX[i] - this.dropTimer[i], this.dropY[i] + (6 - this.dropTimer[i]), 10 - (3 - this.dropTimer[i]) * 3, 6 - (3 - this.dropTimer[i] << 1), 0, 360);

                    }

                    break;
                }
                case 2: {
                    // A running gust shifts every flake 1 px per frame in windDir. Without one,
                    // rollRare(1, 100) decides each frame whether a 120-frame gust starts, with a
                    // random direction.
                    if (this.windTimer > 0) {
                    	this.windTimer -= 1;
                        switch (this.windDir) {
                            case 0: {
                                for (int i = 0; i < this.snowY.length; ++i) {
                                    ++this.snowY[i];
                                }
                                break;
                            }
                            case 1: {
                                for (int i = 0; i < this.snowY.length; ++i) {
                                    --this.snowY[i];
                                }
                                break;
                            }
                            case 2: {
                                for (int i = 0; i < this.snowX.length; ++i) {
                                    --this.snowX[i];
                                }
                                break;
                            }
                            case 3: {
                                for (int i = 0; i < this.snowX.length; ++i) {
                                    ++this.snowX[i];
                                }
                            }
                        }
                    } else {
                        this.windTimer = GameUtil.rollRare(1, 100) ? 120 : 0;
                        if (this.windTimer > 0) {
                            this.windDir = GameUtil.nextPositiveInt() % 4;
                        }
                    }
                    g.setColor(-1);
                    for (int i = 0; i < this.snowX.length; ++i) {
                        // drawRect covers width + 1 by height + 1 pixels, so size 1 draws a 2 by 2
                        // outline and size 0 a single pixel.
                        g.drawRect(this.snowX[i], this.snowY[i], this.snowSize[i], this.snowSize[i]);
                    }

                    // Adding 20 modulo 19 is the same as adding 1, so the counter reaches 0 once
                    // every 19 frames; for example, 18 becomes 38 % 19 = 0.
                    this.snowTick = (this.snowTick + 20) % 19;
                    if (this.snowTick == 0) {
                        // Re-rolls direction, speed and fall for the flakes from a random start in
                        // 0 to 9, stepping 1 to 10 at a time.
                        int start = GameUtil.nextPositiveInt() % 10;

                        int step = GameUtil.nextPositiveInt() % 10 + 1;
                        for (int i = start; i < this.snowX.length; i += step) {
                            this.snowDirLeft[i] = GameUtil.nextPositiveInt() % 2 == 0;

                            this.snowSpeed[i] = GameUtil.nextPositiveInt() % 2 + this.effectSpeed;

                            this.snowDrift[i] = 1 + GameUtil.nextPositiveInt() % 2;

                        }

                    }
                    for (int i = 0; i < this.snowX.length; ++i) {

                        // Each flake falls 1 or 2 px per frame and moves sideways by effectSpeed
                        // or effectSpeed + 1.
                        this.snowY[i] += this.snowDrift[i];
                        this.snowX[i] = this.snowDirLeft[i] ? (this.snowX[i] -= this.snowSpeed[i]) : (this.snowX[i] += this.snowSpeed[i]);

                        // Wraps flakes past either edge to the other. For example, width 176 and
                        // x 180 gives 4, and x -3 gives 173.
                        this.snowX[i] = (this.snowX[i] + GameData.screenWidth) % GameData.screenWidth;

                        // A flake that reaches the bottom restarts at the top with a random x and
                        // freshly rolled motion and size.
                        if (this.snowY[i] < GameData.screenHeight) continue;

                        this.snowY[i] = 0;
                        this.snowX[i] = GameUtil.nextPositiveInt() % GameData.screenWidth;
                        this.snowDirLeft[i] = GameUtil.nextPositiveInt() % 2 == 0;
                        this.snowSpeed[i] = GameUtil.nextPositiveInt() % 2 + this.effectSpeed;
                        this.snowDrift[i] = 1 + GameUtil.nextPositiveInt() % 2;
                        this.snowSize[i] = GameUtil.nextPositiveInt() % 3 < 1 ? 1 : 0;
                    }
                }
            }
        }

        // Effects are drawn with the camera offset, so they stay fixed to the world while the view
        // scrolls.
        this.effectManager.drawAll(g, this.world.cameraX, this.world.cameraY);
        this.hud.draw(g);
        // Each entry is a rising number whose age rises 1 px per frame.
        for (int i = 0; i < floatingNumbers.size(); ++i) {
            FloatingNumber number = (FloatingNumber) floatingNumbers.elementAt(i);
            int cameraX = this.world.cameraX;
            int cameraY = this.world.cameraY;
            // A number is drawn at its world position minus the camera, raised by its age; health
            // and rage changes share the same spot.
            if (number.age < number.lifetime) {
                ++number.age;
                if (number.hpChange != 0) {
                    if (number.hpChange > 0) {
                        UiDraw.drawNumber(g, String.valueOf(number.hpChange), number.x - cameraX, number.y - cameraY - number.age, 1, Graphics.HCENTER, Graphics.VCENTER);
                    } else if (number.hpChange < 0) {
                        UiDraw.drawNumber(g, String.valueOf(number.hpChange), number.x - cameraX, number.y - cameraY - number.age, 1, Graphics.HCENTER, Graphics.VCENTER);
                    }
                }
                if (number.rageChange != 0) {
                    if (number.rageChange > 0) {
                        UiDraw.drawNumber(g, String.valueOf(number.rageChange), number.x - cameraX, number.y - cameraY - number.age, 1, Graphics.HCENTER, Graphics.VCENTER);
                    } else if (number.rageChange < 0) {
                        UiDraw.drawNumber(g, String.valueOf(number.rageChange), number.x - cameraX, number.y - cameraY - number.age, 1, Graphics.HCENTER, Graphics.VCENTER);
                    }
                }
            }
            // Once age equals lifetime the entry is removed and the index stepped back so the next
            // entry is not skipped.
            if (number.age != number.lifetime) continue;

            floatingNumbers.removeElementAt(i);

            --i;
        }

        if (showKills) {
            // The icon is loaded on first use and kept for later banners.
            if (this.killIcon == null) {
                this.killIcon = GameUtil.loadImage("/rpg/add/kill.png");
            }
            // From frame 41 to 49 the banner slides right 10 px per frame, for example 50 px at
            // frame 45; the matching negative translate afterwards restores the origin for later
            // drawing.
            if (this.killFrame > 40) {
                g.translate(10 * (this.killFrame - 40), 0);
            }
            // The icon's right edge sits on the screen edge.
            g.drawImage(this.killIcon, GameData.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);

            // The count uses style 2 for the first five frames, then style 1.
            if (this.killFrame < 5) {
                UiDraw.drawNumber(g, String.valueOf(PlayScreen.killCount), GameData.screenWidth - 60, 20, 2, Graphics.RIGHT, Graphics.TOP);

            } else {
                UiDraw.drawNumber(g, String.valueOf(PlayScreen.killCount), GameData.screenWidth - 60, 20, 1, Graphics.RIGHT, Graphics.TOP);

            }
            if (this.killFrame > 40) {
                g.translate(-10 * (this.killFrame - 40), 0);
            }
            // After 50 draws the banner ends and the frame counter returns to 0 for the next one.
            if (++this.killFrame == 50) {
                this.killFrame = 0;
                showKills = false;
            }
        }
    }

    /**
     * Drops the arrays of the current weather, then sets up the new kind. Type 0 turns the weather
     * off.
     */
    public final void initEffect(int type, int level, int speed) {
        switch (this.effectType) {
            case 1: {
                this.dropX = null;
                this.dropY = null;
                this.dropTimer = null;
                break;
            }
            case 2: {
                this.snowX = null;
                this.snowY = null;

                this.snowSpeed = null;

                this.snowDrift = null;

                this.snowSize = null;

            }
        }

        this.effectType = type;
        this.level = level;
        this.effectSpeed = speed;
        switch (this.effectType) {
            case 1: {
                // For example, level 3 and speed 2 give 30 streaks, effectRange 20, lengths from
                // 10 to 29 and a slant of 2 tenths.
                this.effectCount = this.level * 10;
                this.effectStep = 10;
                this.effectRange = 30 - Math.abs(this.effectSpeed) * 5;
                this.effectDir = this.effectSpeed;
                this.dropX = new int[this.effectCount];
                this.dropY = new int[this.effectCount];
                this.dropTimer = new int[this.effectCount];
                for (int i = 0; i < this.effectCount; ++i) {
                    // Random start values from 0 to 2 stagger the first splashes instead of making
                    // them all appear on one frame.
                    this.dropTimer[i] = GameUtil.nextPositiveInt() % 3;
                }

                break;
            }
            case 2: {
                // A shift by 6 gives 64 flakes per level; level 2 gives 128.
                this.effectCount = this.level << 6;
                this.snowX = new int[this.effectCount];
                this.snowY = new int[this.effectCount];

                this.snowDirLeft = new boolean[this.effectCount];
                this.snowSpeed = new int[this.effectCount];

                this.snowDrift = new int[this.effectCount];

                this.snowSize = new int[this.effectCount];

                for (int i = 0; i < this.snowX.length; ++i) {
                    this.snowX[i] = GameUtil.nextPositiveInt() % GameData.screenWidth;
                    this.snowY[i] = GameUtil.nextPositiveInt() % GameData.screenHeight;
                    this.snowDirLeft[i] = GameUtil.random.nextInt() % 2 == 0;

                    this.snowSpeed[i] = GameUtil.nextPositiveInt() % 2 + this.effectSpeed;

                    this.snowDrift[i] = 1 + GameUtil.nextPositiveInt() % 2;

                    this.snowSize[i] = GameUtil.nextPositiveInt() % 3 < 1 ? 1 : 0;
                }

            }
        }
    }

    /**
     * heroIndex is not reset by resetLevelData, so the start script is bound to the hero at the
     * index already held, which must still be in range of the new one-hero array.
     */
    public final void reset() {
        this.resetLevelData();
        ScriptContext script = ScriptEngine.loadScript("/rpg/script/" + GameConfig.initScript, this.heroes[this.heroIndex], true);

        ScriptEngine.startScript(script);
    }

    /**
     * Clears all item amounts, quest states, script variables and gold, and rebuilds heroCount heroes.
     * Hero 0 becomes GameData.hero.
     */
    public final void resetLevelData() {
        for (int i = 0; i < GameData.consumables.length; ++i) {
            GameData.consumables[i].setAmount(0);
        }
        for (int i = 0; i < GameData.equipment.length; ++i) {
            GameData.equipment[i].setAmount(0);
        }
        for (int i = 0; i < GameData.goods.length; ++i) {
            GameData.goods[i].setAmount(0);
        }
        for (int i = 0; i < GameData.questItems.length; ++i) {
            GameData.questItems[i].setAmount(0);
        }
        for (int i = 0; i < GameData.quests.length; ++i) {
            GameData.quests[i].state = 0;
        }
        GameData.globals.clear();
        ScriptEngine.initVariables();
        // Replaces the old heroes; all start inactive until switchHero or load activates them.
        this.heroes = new Hero[this.heroCount];
        this.heroes[0] = new Hero(0, null, this.pathFinder, true);

        this.heroes[0].setActive(false);
        GameData.hero = this.heroes[0];
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].setActive(false);
        }
        GameData.gold = 0;
    }

    // New game: enters the first map, the tutorial.
    public final void enterFirstMap() {
        GameUtil.enterMap(this.game, GameConfig.defaultMap, 0, 0);
    }

    /**
     * Writes heroIndex, one visibility flag per hero, then the world; load reads the same order,
     * so both must change together.
     */
    public final void save(SaveStore stream) {
        stream.writeInt(this.heroIndex);
        for (int i = 0; i < this.heroes.length; ++i) {
            stream.writeBoolean(this.heroes[i].isVisible());
        }
        this.world.save(stream);
    }

    /**
     * Expects heroes to be built with the same length as when saved. Each stored isVisible() value
     * is fed into setActive() before switchHero reapplies the follow chain.
     */
    public final void load(DataInputStream stream) throws IOException {
        this.heroIndex = stream.readInt();
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].setActive(stream.readBoolean());
        }
        this.switchHero(this.heroIndex);
        this.world.load(stream);
    }

    /**
     * All next links are cleared before any add. SpriteList appends through next, and a stale
     * link would pull an old chain into the list.
     */
    public final void rebuildSpriteList(SpriteList spritelist) {
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].next = null;
        }
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].reload();

            // SpriteList.add skips a hero whose id is already in the list unless that id is -1 or
            // -2.
            spritelist.add(this.heroes[i]);
        }

    }

    /**
     * Puts every hero on the same spot, so the followers start on the leader.
     */
    public final void placeHeroes(int x, int y) {
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].setPosition(x, y);
        }
    }

    /**
     * Clears the HUD, effects and world when leaving; onEnter reloads the world and HUD, so the
     * two are called as a pair.
     */
    public final void onExit() {
        this.hud.onExit();
        this.effectManager.clearAll();

        this.world.clear();
    }

    public final void onEnter() {

        this.hud.onEnter();
        this.world.reload();
    }

    /**
     * Empties each hero's history lists when present and zeroes the pending step, which reopens
     * the command gate in tick unless a path is still queued.
     */
    public final void clearHeroPaths() {
        for (int i = 0; i < this.heroes.length; ++i) {
            Character hero;
            if ((hero = this.heroes[i]).historyX != null) {
                hero.historyX.removeAllElements();
                hero.historyY.removeAllElements();
            }
            hero.pendingY = hero.pendingX = 0;
        }
    }

    /**
     * Puts every hero back into state 0.
     */
    public final void resetHeroes() {
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].setState(0);
        }
    }
}
