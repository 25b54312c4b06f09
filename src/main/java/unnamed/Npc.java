package unnamed;

/**
 * An enemy built from an Enemy def (info): its body is the sprite info.spriteName, its stats are
 * info.stats, and it fights on side 3 against the hero's side 1. Its id is -1, so
 * several can share the entity list and saves skip them.
 */
public class Npc extends Actor {

    public CharacterData info;
    // The npc acts when tickCount wraps to 0, once every stateDelays AI ticks: the def's attack
    // speed stat (15), which must be positive.
    public int tickCount;
    public int stateDelays;
    // Kind 0 wanders near its origin (AI mode 5) until hurt; the other kinds chase at once.
    public boolean autoIdle;

    public Npc(Character target, PathFinder pathFinder, CharacterData data) {
        super(-1, target, pathFinder);
        info = data;
        name = data.name;
        side = 3;
        reload();
        hp = stat(1);
        stateDelays = stat(15);
        autoIdle = data.kind == 0;
        setAiMode(autoIdle ? 5 : 1);
    }

    public void reload() {
        if (sprite != null) {
            sprite.releaseData();
        }
        sprite = new AnimatedSprite("/rpg/sprite/" + info.spriteName);
        sprite.play(0, -1);
        updateSize();
    }

    public int stat(int idx) {
        return info.stats[idx];
    }

    public final void idleTick() {
        if (hp < stat(1)) {
            autoIdle = false;
            setAiMode(1);
        }
    }

    /**
     * Within reach of its target it faces it and swings once every stateDelays ticks;
     * otherwise it moves by its AI mode.
     */
    public void updateAi(TileMap tileMap) {
        if (autoIdle) {
            idleTick();
        }
        if (hp <= 0) {
            return;
        }
        int dir = directionTo(target);
        if (dir != -1) {
            setDirection(dir);
            if (tickCount == 0 && isIdle()) {
                attack();
            }
            tickCount = (tickCount + 1) % stateDelays;
            clearPath();
        } else {
            tickCount = 0;
            if (canMove()) {
                super.updateAi(tileMap);
            }
        }
    }
}
