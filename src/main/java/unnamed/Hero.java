package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Hero adds experience, seven equipment slots, per-level stats read from a definition file and an
 * arm sprite drawn under the body.
 */
public final class Hero extends Actor {

    public int exp;
    public int nextExp;
    private int maxLevel;//最大等级，即evolution数量
    private int[] bonusA;
    private int[] bonusB;
    public final int[] equipped; //装备栏
    private StatBlock stats;//当前进化形态的数值
    public StatBlock oldStats;//旧的进化形态（因为可能升级或者加转生，需要重新load数据，而新老数值都想保留）
    private int armLevel;//装备武器等级
    private AnimatedSprite armSprite;

    public Hero(int spriteId, Character target, PathFinder pathFinder, boolean unused) {
        super(0, null, pathFinder);
        bonusA = new int[GameData.skills.length];
        bonusB = new int[GameData.skills.length];
        equipped = new int[]{-1, -1, -1, -1, -1, -1, -1};
        armLevel = 0;
        loadDefinition(0, true);//读取进化过程
        setAiMode(0);
        side = 1;
        loadArmSprite(armLevel);
    }

    private void loadArmSprite(int armLevel) {
        // The path is "Arm0" plus the level, so level 3 loads "Arm03" and level 12 loads "Arm012".
        armSprite = new AnimatedSprite((new StringBuffer()).append("/rpg/sprite/")
                .append("Arm").append("0").append(armLevel).toString());
    }

    public final void setMoveStep(int step) {
        super.setMoveStep(step);
        moveDistance = step;
    }

    public final void reload() {
        super.reload();
        loadArmSprite(armLevel);
    }

    public final void release() {
        super.release();
        if (armSprite != null) {
            // The arm sprite is released after every base release; reload() and load() create it
            // again, and drawBody needs it present.
            armSprite.releaseData();
            armSprite = null;
        }
    }

    private void loadDefinition(int level, boolean refill) {
        // The level is decremented first, so levels 0 and 1 both read the first block and level n
        // reads block n-1.
        level--;
        try {
            DataInputStream reader = GameUtil.openResource((new StringBuffer())
                    .append("/rpg/def/").append(GameData.heroFiles[id])
                    .append(".bin").toString());
            // Three UTF strings come before the level count; only the second is kept, as the
            // label.
            reader.readUTF();
            String typeName = reader.readUTF();
            reader.readUTF();
            // The vocation flag comes from GameData.vocationFlags, not from the file; load() keeps
            // the saved one.
            if (refill) {
                vocationFlag = GameData.vocationFlags[id];
            }
            maxLevel = reader.readShort();
            if (level > maxLevel) {
                level = maxLevel;
            }
            // 跳过前面各级的数值
            for (int i = 0; i < level; i++) {
                // Operator precedence makes this (1 + statNames.length) * 4 bytes per skipped
                // level, e.g. 12 stat names skip 52 bytes.
                reader.skip(1 + Stats.statNames.length << 2);
            }
            // The outgoing block is kept so the HUD can start the experience bar at the previous
            // threshold; a null stats leaves oldStats unchanged.
            if (stats != null) {
                oldStats = stats;
            }
            stats = null;
            stats = new StatBlock();
            stats.label = typeName;//name
            stats.read(reader);//others
            // addExp levels up once exp exceeds this value.
            nextExp = stats.nextExp;
            reader.close();
            // On a level-up hp and mp are refilled to the new maxima, gear included; load()
            // passes false so saved values survive.
            if (refill) {
                hp = stat(1);
                mp = stat(2);
            }
            return;

        } catch (IOException e) {
            return;
        }
    }

    /**
     * Both paths return true. When the base refuses and the hero is idle, it turns toward the
     * first living side-3 entity with a resolvable direction.
     */
    public final boolean act(TileMap tileMap) {
        if (!super.act(tileMap) && isIdle()) {
            Character entity;
            for (entity = tileMap.entities.head; entity != null; entity = entity.next) {
                if (!entity.isActive() || entity.side != 3) {
                    continue;
                }
                int dir = directionTo(entity);
                if (dir == -1) {
                    continue;
                }
                setDirection(dir);
                break;
            }
            attack();
            return true;
        }
        return true;
    }

    /**
     * The item goes back to stock, and the slot is cleared before clamping because stat() sums
     * equipped bonuses. An empty slot changes nothing.
     */
    public final boolean unequip(int slot) {
        if (equipped[slot] != -1) {
            GameData.equipment[equipped[slot]].addAmount(1);
            equipped[slot] = -1;
            hp = hp > stat(1) ? stat(1) : hp;
            mp = mp > stat(2) ? stat(2) : mp;
        }
        return true;
    }

    public final void drawBody(Graphics g, int viewX, int viewY) {
        // The arm is drawn first with the body's action and frame, so it stays in step and sits
        // underneath.
        armSprite.drawFrame(g, sprite.animIndex, sprite.frame, posX - viewX, posY - viewY);
        super.drawBody(g, viewX, viewY);
    }

    /**
     * This field order must match load() exactly. The level is written from stat(0), and the array
     * lengths are fixed by slot and skill counts.
     */
    public final void save(SaveStore store) {
        store.writeInt(hp);
        store.writeInt(mp);
        store.writeInt(exp);
        store.writeInt(stat(0));
        store.writeBoolean(vocationFlag);
        for (int i = 0; i < equipped.length; i++) {
            store.writeInt(equipped[i]);
        }
        for (int i = 0; i < bonusA.length; i++) {
            store.writeInt(bonusA[i]);
        }
        for (int i = 0; i < bonusB.length; i++) {
            store.writeInt(bonusB[i]);
        }
        store.writeInt(rage);
        store.writeByte((byte) armLevel);
    }

    public final void load(DataInputStream reader) throws IOException {
        // Both blocks are cleared so loadDefinition does not move a stale block into oldStats.
        stats = null;
        oldStats = null;
        hp = reader.readInt();
        mp = reader.readInt();
        exp = reader.readInt();
        int level = reader.readInt();
        vocationFlag = reader.readBoolean();
        for (int i = 0; i < equipped.length; i++) {
            equipped[i] = reader.readInt();
        }
        for (int i = 0; i < bonusA.length; i++) {
            bonusA[i] = reader.readInt();
        }
        for (int i = 0; i < bonusB.length; i++) {
            bonusB[i] = reader.readInt();
        }
        // Passing false keeps the saved hp, mp and vocation flag. The definition opens its own
        // stream, so this reader continues with rage.
        loadDefinition(level, false);
        rage = reader.readInt();
        armLevel = reader.readByte();
        loadArmSprite(armLevel);
    }

    /**
     * Index 0 is the level and is returned raw. Other stats add every equipped item's bonus. Stats
     * 3 and 4 then apply attackBonus as flat plus percent, and stat 11 applies defenceBonus the
     * same way.
     */
    public final int stat(int statIdx) {
        int statValue = stats.stats[statIdx];
        if (statIdx == 0) {
            return statValue;
        }
        for (int i = 0; i < equipped.length; i++) {
            if (equipped[i] == -1) {
                continue;
            }
            statValue += GameData.equipment[equipped[i]].stats[statIdx];
        }
        if (statIdx == 3) {
            int base = statValue + attackBonus[0];
            // Example: 50 base plus 10 gear with attackBonus {5, 20} gives 65 + 65*20/100 = 78.
            // Division truncates.
            statValue = base + base * attackBonus[1] / 100;
        } else if (statIdx == 4) {
            int base = statValue + attackBonus[0];
            statValue = base + base * attackBonus[1] / 100;
        } else if (statIdx == 11) {
            int base = statValue + defenceBonus[0];
            statValue = base + base * defenceBonus[1] / 100;
        }
        return statValue;
    }

    /**
     * The comparison is strict, so exp equal to nextExp does not level. One large gain can climb
     * several levels up to maxLevel, with a single message for all of them.
     */
    public final boolean addExp(int amount) {
        boolean result = false;
        exp += amount;
        int topLevel = maxLevel;
        for (; exp > nextExp && stat(0) < topLevel;) {
            loadDefinition(stat(0) + 1, true);
            result = true;
        }
        if (result) {
            GameData.panelQueue.addElement(new ColoredTextPanel((new StringBuffer())
                    .append(stats.label).append("升到了").append(stat(0))
                    .append("级").toString(), 3000, false));
        }
        return result;
    }

    public final void updateSprite(TileMap tileMap) {
        super.updateSprite(tileMap);
        // The hero moves only on frames with a nonzero lunge distance and a tick of 50.
        // Directions 0 to 3 lunge down, up, left and right; any other direction does not move.
        int lunge = LookupTables.lungeDistances[sprite.animIndex][sprite.frame];
        if (lunge == 0 || sprite.tick != 50) {
            return;
        }
        switch (getDirection()) {
            case 0:
                lungeDown(tileMap, lunge);
                return;
            case 1:
                lungeUp(tileMap, lunge);
                return;
            case 2:
                lungeLeft(tileMap, lunge);
                return;
            case 3:
                lungeRight(tileMap, lunge);
                return;
        }
    }

    public final void useSkill(TileMap tileMap, SkillDef skillDef) {
        // A skill is ignored unless the hero is in state 0 and no skill effect is active.
        if (state != 0 || casting) {
            return;
        }
        if (skillDef.placement == 1) {
            state = 6;
            AnimatedSprite animatedSprite = new AnimatedSprite((new StringBuffer()).append("/rpg/sprite/").append(skillDef.effect).toString());
            int animation = 0;
            // A four-frame effect is treated as directional and uses the facing direction. Kind 0
            // switches to state 1 and kind 1 to state 7; otherwise the state stays 6.
            if (animatedSprite.getAnimationCount() == 4) {
                animation = direction;
                if (skillDef.kind == 0) {
                    state = 1;
                    combo = 2;
                } else if (skillDef.kind == 1) {
                    state = 7;
                }
            }
            // The damage percent passed to MoveSprite is 120 to 220 depending on kind, or 100 for
            // other kinds. Kind 4 also freezes the tile map.
            int damagePercent = 100;
            switch (skillDef.kind) {
                case 0:
                    damagePercent = 120;
                    break;

                case 1:
                    damagePercent = 140;
                    break;

                case 2:
                    damagePercent = 160;
                    break;

                case 3:
                    damagePercent = 180;
                    break;

                case 4:
                    damagePercent = 220;
                    tileMap.frozen = true;
                    tileMap.entitiesOnly = true;
                    break;
            }
            MoveSprite moveSprite = new MoveSprite(posX, posY,
                    0, 0, 0, 0, stat(3), damagePercent,
                    1, 2, true, false, animatedSprite, animation);
            moveSprite.owner = this;
            tileMap.host.effectManager.addShot(moveSprite, true);
            casting = true;
            // Only whole hundreds are spent and the remainder is kept, e.g. 250 becomes 50. The
            // HUD shows rage/100 as charges.
            rage %= 100;
            return;
        }
        Vector candidates = new Vector();
        Character entity;
        for (entity = tileMap.entities.head; entity != null; entity = entity.next) {
            // Candidates exclude self, non-actors, arrow towers, the dead, entities with this
            // hero's side, side 2 on either side, and anything outside the camera view.
            if (entity.equals(this) || !(entity instanceof Actor) || (entity instanceof ArrowTower)
                    || ((Actor) entity).hp <= 0 || entity.side == side || entity.side == 2
                    || side == 2 || entity.posX < tileMap.cameraX
                    || entity.posX > tileMap.cameraX + GameData.viewWidth
                    || entity.posY < tileMap.cameraY
                    || entity.posY > tileMap.cameraY + GameData.viewHeight) {
                continue;
            }
            candidates.addElement(entity);
        }

        // With no candidate the skill is not used, and state and rage stay untouched.
        if (candidates.size() == 0) {
            return;
        }
        Actor[] targets = null;
        if (!skillDef.wholeGroup) {
            Actor target = (Actor) candidates.elementAt(0);
            int nearest = target.distanceTo(this);
            // The nearest candidate wins, and ties keep the earlier one because the comparison is
            // strict.
            for (int i = 0; i < candidates.size(); i++) {
                Actor enemy = (Actor) candidates.elementAt(i);
                int distance = enemy.distanceTo(this);
                if (distance < nearest) {
                    target = enemy;
                    nearest = distance;
                }
            }
            targets = new Actor[]{target};
        } else {
            targets = new Actor[candidates.size()];
            candidates.copyInto(targets);
        }
        for (int i = 0; i < targets.length; i++) {
            targets[i].held = true;
        }
        state = 6;
        casting = true;
        tileMap.host.effectManager.addEffect(new SkillEffect(skillDef, targets, this));
        rage %= 100;
    }
}
