/*
 * Shared behaviour for fighting characters. A numeric state selects which animation updateSprite
 * plays each frame, and when that animation finishes the state moves on: attack back to idle, hit
 * to idle or dying, dying to removal. During an attack, one animation tick tests hit boxes against
 * every other Actor in map.entities and applies calcDamage through takeDamage. takeDamage and
 * useItem keep hp within 0 to stat(1) and post FloatingNumber popups to PlayScreen, while die
 * hides the actor and, for Npcs, awards drops, gold and experience. Subclasses supply values
 * through stat(idx), and the lunge methods move in move-step increments until a tile blocks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Actor extends Character implements SlotConstants {
    public int[] attackBonus;
    public int[] defenceBonus;
    private AnimatedSprite effectSprite;
    /**
     * Set during the hit tick when any victim is struck; at the end of that tick it becomes a rage
     * gain and is cleared.
     */
    private boolean hitFlag;
    public boolean casting;
    /**
     * Kept between 0 and stat(1) by takeDamage; reaching 0 leads from hit state 2 to dying state
     * 5.
     */
    public int hp;
    public boolean held = false;
    /**
     * Raised by 5 on each takeDamage call and on each landed swing while below 500; useItem caps
     * it at 500.
     */
    public int rage;
    public int reach = 32;
    public int state;
    /**
     * Set by setState(2); drawBody plays the hit effect once and then clears it.
     */
    private boolean showEffect;
    public boolean vocationFlag;
    /**
     * Counts swings in the current chain; its remainder by COMBO_ANIMATIONS.length picks both the
     * attack animation and the reset delay.
     */
    public int combo;
    public int mp;
    /**
     * regen[0] is the hp amount and regen[1] the interval in paint calls; a zero in either
     * disables regeneration.
     */
    private int[] regen;
    /**
     * Counts idle frames toward the combo reset. An attack does not clear it, so idle frames
     * between consecutive swings add up until a reset.
     */
    private int comboTimer = 0;
    private int regenTimer;
    /**
     * Indexed by combo % COMBO_ANIMATIONS.length, so COMBO_ANIMATIONS may have at most 4 entries.
     */
    private static int[] comboDelays = {10, 6, 6, 6};

    /**
     * The bonus and regen arrays start as two zeros each, so regeneration stays off until regen is
     * filled.
     */
    public Actor(int spriteId, Character target, PathFinder pathFinder) {
        super(spriteId, target, pathFinder);
        attackBonus = new int[2];
        defenceBonus = new int[2];
        regen = new int[2];
    }

    /**
     * Returns -1 beyond reach. Returns 0 or 1 when the vertical gap dominates (0 if the other is
     * further down), otherwise 3 if the other is to the right and 2 if it is left or level. Ties
     * go horizontal, e.g. dx=5, dy=-10 gives 1.
     */
    protected final int directionTo(Character other) {
        if (other.distanceTo(this) > reach) {
            return -1;
        }
        int dx = other.posX - posX;
        int dy = other.posY - posY;
        if (posX < other.posX) {
            if (Math.abs(dx) < Math.abs(dy)) {
                return (posY < other.posY) ? 0 : 1;
            } else {
                return 3;
            }
        }
        if (Math.abs(dx) < Math.abs(dy)) {
            return (posY < other.posY) ? 0 : 1;
        } else {
            return 2;
        }
    }

    public final boolean isIdle() {
        return state == 0;
    }

    /**
     * After the base move, and only if the actor actually moved, any collidable Effect whose body
     * boxes overlap this actor's is set to play once. Hidden actors neither move nor trigger
     * anything. The effect is placed by its bottom edge and this actor by posY.
     */
    public void move(TileMap map) {
        if (!isVisible()) {
            return;
        }
        super.move(map);
        if (!moving) {
            return;
        }
        for (int i = 0; i < map.collidables.size(); i++) {
            Effect entity = (Effect) map.collidables.elementAt(i);
            if (AnimatedSprite.overlapsBody(entity.sprite.getCurrentFrame().getBoxes(), entity.getX(), entity.getBottom(),
                    sprite.getCurrentFrame().getBoxes(), getX(), posY)) {
                entity.playingOnce = true;
            }
        }
    }

    /**
     * Clears hitFlag before the swing and enters state 1; setState also restarts the sprite so the
     * swing begins at its first frame.
     */
    public final void attack() {
        hitFlag = false;
        setState(1);
    }

    /**
     * The base check must agree and the actor must be able to move, so attacking, hurt or held
     * actors never count as stationary.
     */
    public final boolean isStationary() {
        return super.isStationary() && canMove();
    }

    /**
     * Movement is allowed only while idle and not held.
     */
    public final boolean canMove() {
        return state == 0 && !held;
    }

    public final void moveUp(TileMap map, boolean key) {
        if (canMove()) {
            super.moveUp(map, key);
        }
    }

    public final void moveDown(TileMap map, boolean key) {
        if (canMove()) {
            super.moveDown(map, key);
        }
    }

    public final void moveLeft(TileMap map, boolean key) {
        if (canMove()) {
            super.moveLeft(map, key);
        }
    }

    public final void moveRight(TileMap map, boolean key) {
        if (canMove()) {
            super.moveRight(map, key);
        }
    }

    /**
     * Every call restarts the sprite and calls clearPath, even when the new state equals the old
     * one; state 2 also arms the hit effect that drawBody draws.
     */
    public final void setState(int newState) {
        state = newState;
        sprite.reset();
        if (newState == 2) {
            showEffect = true;
        }
        clearPath();
    }

    public void updateSprite(TileMap map) {
        // The slot is taken from combo before the switch, so the reset check at the end uses the
        // delay of the slot just played, not the slot after combo++.
        int comboSlot = combo % SlotConstants.COMBO_ANIMATIONS.length;
        switch (state) {
            case 0:
                super.updateSprite(map);
                break;
            case 1:
                // Each attack slot selects a base animation and direction (0 to 3) offsets it,
                // just as direction offsets the fixed bases 12, 16 and 20 in the hurt and dying
                // states.
                sprite.play(direction + SlotConstants.COMBO_ANIMATIONS[comboSlot], 1);
                // Hits are resolved only on the animation tick equal to 50; the other ticks of the
                // swing only animate.
                if (sprite.tick == 50) {
                    for (Character ch = map.entities.head; ch != null; ch = ch.next) {
                        if (ch instanceof Actor) {
                            if (!ch.equals(this)) {
                                Actor victim = (Actor) ch;
                                // Actors with equal side never hit each other, and side 2
                                // takes no part in combat.
                                if (victim.hp > 0 && victim.isVisible() && victim.side != side
                                        && victim.side != 2 && side != 2) {
                                    // takeDamage with a negative amount already switches the
                                    // victim to state 2. The explicit setState afterwards restarts
                                    // that hit animation, and in the fallback branch replaces it
                                    // with state 4.
                                    if (AnimatedSprite.overlapsAttack(sprite.getCurrentFrame().getBoxes(), getX(), posY,
                                            victim.sprite.getCurrentFrame().getBoxes(), victim.getX(), victim.posY)) {
                                        hitFlag = true;
                                        int damage = calcDamage(victim);
                                        victim.takeDamage(-damage);
                                        victim.setDirection(getOpposite());
                                        victim.setState(2);
                                    } else if (victim instanceof Npc && ((Npc) victim).info.kind <= 1) {
                                        if (AnimatedSprite.overlapsTyped(sprite.getCurrentFrame().getBoxes(), getX(),
                                                posY, 3, victim.sprite.getCurrentFrame().getBoxes(),
                                                victim.getX(), victim.posY, 0)) {
                                            hitFlag = true;
                                            int damage = calcDamage(victim);
                                            victim.takeDamage(-damage);
                                            victim.setDirection(getOpposite());
                                            victim.setState(4);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Every frame of a swing resolves hits; one that lands gains rage once.
                    if (hitFlag && rage < 500) {
                        rage += 5;
                    }
                    hitFlag = false;
                    // Interactable Effects at level 0 whose type 1 boxes meet this actor's type 1
                    // boxes start playing once, whether or not any actor was hit.
                    for (int i = 0; i < map.interactables.size(); i++) {
                        Effect entity = (Effect) map.interactables.elementAt(i);
                        if (entity.level == 0 && AnimatedSprite.overlapsTyped(entity.sprite.getCurrentFrame().getBoxes(),
                                entity.getX(), entity.getBottom(), 1,
                                sprite.getCurrentFrame().getBoxes(), getX(), posY, 1)) {
                            entity.playingOnce = true;
                        }
                    }
                }
                break;
            case 2:
                // States 2 to 7 play once, so the isFinished check below moves each of them into
                // its next state.
                sprite.play(direction + 12, 1);
                break;
            case 3:
                sprite.play(direction + 16, 1);
                break;
            case 4:
                sprite.play(direction + 20, 1);
                break;
            case 5:
                sprite.play(direction + 20, 1);
                break;
            case 6:
                sprite.play(25, 1);
                break;
            case 7:
                sprite.play(38, 1);
                break;
        }
        // On the last frame a swing returns to idle and advances combo; a hit with hp left returns
        // to idle, and with hp 0 moves to dying state 5; states 0, 3, 6 and 7 return to idle.
        if (sprite.isFinished()) {
            if (state == 1) {
                setState(0);
                hitFlag = false;
                combo++;
            } else if (state == 5) {
                // Only side 3 actors drop loot and count as kills. Others stay in state 5.
                if (side == 3) {
                    die(map);
                    PlayScreen.showKills = true;
                    PlayScreen.killCount++;
                    PlayScreen.killFrame = 0;
                }
            } else if (state == 2) {
                if (hp <= 0) {
                    setState(5);
                } else {
                    setState(0);
                }
            } else if (state == 4) {
                // State 4 at hp 0 skips the dying animation: a side 3 actor dies at once, while
                // any other side stays in state 4.
                if (hp <= 0) {
                    if (side == 3) {
                        die(map);
                        PlayScreen.showKills = true;
                        PlayScreen.killCount++;
                        PlayScreen.killFrame = 0;
                    }
                } else {
                    setState(0);
                }
            } else {
                setState(0);
            }
        }
        // the attack combo resets after a delay in idle or outside attacking
        if (state == 0 || state == 6) {
            comboTimer++;
            // The combo falls back to the first slot after more than comboDelays[slot] frames,
            // e.g. after one attack (slot 1) it resets on the 7th frame.
            if (comboTimer > comboDelays[comboSlot]) {
                comboTimer = 0;
                combo = 0;
                return;
            }
        } else if (state != 1) {
            comboTimer = 0;
            combo = 0;
        }
    }

    /**
     * Sets state directly rather than through setState, so the sprite is not restarted, and hides
     * the actor. Only Npcs give rewards. Each drop entry rolls on its own, e.g. chance 30 succeeds
     * when the 0 to 100 roll is under 30, and the winning items are gathered into one
     * TreasurePickup on the actor's tile. Gold and hero experience are added for every Npc,
     * whatever dropped.
     */
    private void die(TileMap map) {
        state = 0;
        setVisible(false);
        if (this instanceof Npc) {
            Npc npc = (Npc) this;
            CharacterData info = npc.info;
            Vector drops = new Vector();
            int itemCount = 0;
            for (int i = 0; i < info.drops.length; i++) {
                DropEntry drop = info.drops[i];
                Item dropItem = null;
                if (GameUtil.nextInRange(0, 100) < drop.chance) {
                    // Any other kind leaves dropItem null, and the entry is skipped.
                    switch (drop.kind) {
                        case 0:
                            dropItem = GameData.consumables[drop.index];
                            break;
                        case 1:
                            dropItem = GameData.equipment[drop.index];
                            break;
                        case 2:
                            dropItem = GameData.questItems[drop.index];
                            break;
                        case 3:
                            dropItem = GameData.goods[drop.index];
                            break;
                    }
                }
                if (dropItem != null) {
                    drops.addElement(dropItem);
                    itemCount++;
                }
            }
            // No pickup is created when nothing dropped, so the world never gets an empty
            // treasure.
            Item[] dropped = null;
            if (itemCount != 0) {
                dropped = new Item[itemCount];
                drops.copyInto(dropped);
            }
            if (dropped != null) {
                GameScreen.instance.playScreen.world.pickups.addElement(new TreasurePickup(tileX, tileY, dropped));
            }
            GameData.gold += GameUtil.nextInRange(info.minGold, info.maxGold);
            GameData.hero.addExp(info.exp);
            if (info.kind == 2) {
                GameUtil.findItemByName(info.title);
            }
        }
    }

    public void paint(Graphics g, int scrollX, int scrollY) {
        regenTimer++;
        // Every regen[1] paint calls, -regen[0] is applied to hp. Both must be
        // nonzero, which also rules out modulo by zero. The counter advances even while hidden.
        if (hp > 0 && regen[0] != 0 && regen[1] != 0 && regenTimer % regen[1] == 0) {
            takeDamage(-regen[0]);
            regenTimer = 0;
        }
        if (!isVisible()) {
            return;
        }
        // Side 3 shows a 40 px bar centred on posX, 60 px above posY, filled in proportion to hp
        // over stat(1); e.g. hp 150 of 300 fills 20 px.
        if (side == 3 && GameConfig.showHealthBars) {
            g.setColor(0xff0000);
            g.fillRect((posX - scrollX) - 20, (posY - scrollY) - 60, (hp * 40) / stat(1), 3);
            g.setColor(0);
            g.drawRect((posX - scrollX) - 20, (posY - scrollY) - 60, 40, 3);
        }
        super.paint(g, scrollX, scrollY);
    }

    /**
     * The effect sprite is loaded on first use and kept until release. It is drawn at half the
     * actor's height and plays once each time showEffect is set.
     */
    public void drawBody(Graphics g, int scrollX, int scrollY) {
        super.drawBody(g, scrollX, scrollY);
        if (showEffect) {
            if (effectSprite == null) {
                effectSprite = new AnimatedSprite("/rpg/sprite/dg");
            }
            effectSprite.play(0, 1);
            effectSprite.draw(g, posX - scrollX, posY - scrollY - (height >> 1));
            if (effectSprite.isFinished()) {
                showEffect = false;
            }
        }
    }

    /**
     * Every call, heals included, adds rage while rage is below 500. The new hp is clamped to
     * 0..stat(1), and the popup shows the real change times ten: hp 20 with delta -35 ends at 0
     * and posts -200. Only negative deltas enter state 2.
     */
    public final void takeDamage(int delta) {
        if (rage < 500) {
            rage += 5;
        }
        int oldHp = hp;
        hp += delta;
        hp = (hp < stat(1)) ? hp : stat(1);
        hp = (hp < 0) ? 0 : hp;
        FloatingNumber text = new FloatingNumber();
        text.hpChange = (hp - oldHp) * 10;
        text.x = posX;
        text.y = posY - height;
        PlayScreen.floatingNumbers.addElement(text);
        if (delta < 0) {
            setState(2);
        }
    }

    /**
     * Base damage is stat(3) plus a random offset below stat(4) - stat(3), e.g. 10 and 14 give 10
     * to 13. A critical roll under stat(9) out of 1000 adds stat(10). The target's stat(11) is
     * then subtracted, and the result is at least 1.
     */
    private int calcDamage(Actor target) {
        int dmg = stat(3) + ((stat(4) == stat(3)) ? 0 : GameUtil.nextPositiveInt() % (stat(4) - stat(3)));
        // critical hit chance per mille
        if (GameUtil.nextInRange(0, 1000) < stat(9)) {
            dmg += stat(10);
        }
        dmg -= target.stat(11);
        dmg = (dmg > 1) ? dmg : 1;
        return dmg;
    }

    /**
     * This class reads index 1 as the hp cap, 3 and 4 as the damage range, 9 and 10 for criticals
     * and 11 as the target's reduction.
     */
    public abstract int stat(int idx);

    /**
     * Consumes one unit, then adds flat and percentage restores, with the hp percent taken of
     * stat(1) and the rage percent of 500. Example: hp 80, stat(1) 200, hpRestore 30 and 25
     * percent give 80 + 30 + 50 = 130. Both results are capped only at the top, the popup shows
     * the unscaled change unlike takeDamage, and state is left as it was.
     */
    public final void useItem(Consumable item) {
        item.removeAmount(1);
        int oldHp = hp;
        int oldRage = rage;
        int newHp = hp + item.hpRestore + ((item.hpRestorePercent * stat(1)) / 100);
        int newRage = rage + item.rageRestore + ((item.rageRestorePercent * 500) / 100);
        newHp = (newHp < stat(1)) ? newHp : stat(1);
        newRage = (newRage < 500) ? newRage : 500;
        FloatingNumber popup = new FloatingNumber();
        int diffHp = newHp - oldHp;
        int diffRage = newRage - oldRage;
        popup.hpChange = diffHp;
        popup.rageChange = diffRage;
        popup.x = posX;
        popup.y = posY - height;
        PlayScreen.floatingNumbers.addElement(popup);
        hp += diffHp;
        rage += diffRage;
    }

    /**
     * Also frees the hit effect sprite; drawBody loads it again if it is needed later.
     */
    public void release() {
        super.release();
        if (effectSprite != null) {
            effectSprite.releaseData();
            effectSprite = null;
        }
    }

    /**
     * Moves in getMoveStep increments while the tile holding the next point is passable, testing
     * only the column of posX. The loop runs while any distance remains, so it can overshoot:
     * distance 10 with step 4 moves 12. A negative distance moves the other way while still facing
     * direction 0. A lunge by the player requests recentring, and the sort order is invalidated
     * after posY changes.
     */
    public final void lungeDown(TileMap map, int distance) {
        direction = 0;
        if (distance > 0) {
            while (distance > 0) {
                int col = posX / TileMap.tileSize;
                int row = (posY + getMoveStep()) / TileMap.tileSize;
                if (!map.isPassable(col, row)) {
                    break;
                }
                posY += getMoveStep();
                distance -= getMoveStep();
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int col = posX / TileMap.tileSize;
                int row = (posY - getMoveStep()) / TileMap.tileSize;
                if (!map.isPassable(col, row)) {
                    break;
                }
                posY -= getMoveStep();
                distance += getMoveStep();
            }
        }
        if (GameData.playerId == id) {
            map.needsCenter = true;
        }
        map.invalidateSort();
    }

    /**
     * Mirror of lungeDown with direction 1: a positive length moves posY up.
     */
    public final void lungeUp(TileMap map, int distance) {
        direction = 1;
        if (distance > 0) {
            while (distance > 0) {
                int col = posX / TileMap.tileSize;
                int row = (posY - getMoveStep()) / TileMap.tileSize;
                if (!map.isPassable(col, row)) {
                    break;
                }
                posY -= getMoveStep();
                distance -= getMoveStep();
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int col = posX / TileMap.tileSize;
                int row = (posY + getMoveStep()) / TileMap.tileSize;
                if (!map.isPassable(col, row)) {
                    break;
                }
                posY += getMoveStep();
                distance += getMoveStep();
            }
        }
        if (GameData.playerId == id) {
            map.needsCenter = true;
        }
        map.invalidateSort();
    }

    /**
     * Steps posX with direction 3, with the same stop and overshoot rules as lungeDown.
     */
    public final void lungeRight(TileMap map, int distance) {
        direction = 3;
        if (distance > 0) {
            while (distance > 0) {
                int col = (posX + getMoveStep()) / TileMap.tileSize;
                int row = posY / TileMap.tileSize;
                if (!map.isPassable(col, row)) {
                    break;
                }
                posX += getMoveStep();
                distance -= getMoveStep();
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int col = (posX - getMoveStep()) / TileMap.tileSize;
                int row = posY / TileMap.tileSize;
                if (!map.isPassable(col, row)) {
                    break;
                }
                posX -= getMoveStep();
                distance += getMoveStep();
            }
        }
        if (GameData.playerId == id) {
            map.needsCenter = true;
        }
    }

    /**
     * Mirror of lungeRight facing direction 2: a positive distance decreases posX. Like
     * lungeRight, and unlike the vertical lunges, it does not invalidate the map's sort order.
     */
    public final void lungeLeft(TileMap map, int distance) {
        direction = 2;
        if (distance > 0) {
            while (distance > 0) {
                int col = (posX - getMoveStep()) / TileMap.tileSize;
                int row = posY / TileMap.tileSize;
                if (!map.isPassable(col, row)) {
                    break;
                }
                posX -= getMoveStep();
                distance -= getMoveStep();
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int col = (posX + getMoveStep()) / TileMap.tileSize;
                int row = posY / TileMap.tileSize;
                if (!map.isPassable(col, row)) {
                    break;
                }
                posX += getMoveStep();
                distance += getMoveStep();
            }
        }
        if (GameData.playerId == id) {
            map.needsCenter = true;
        }
    }
}
