package unnamed;

/**
 * An enemy built from an Enemy def (info): its body is the sprite info.spriteName, its stats are
 * info.stats, and it fights on side 3 against the hero's side 1. Its id is -1, so
 * several can share the entity list and saves skip them.
 */
public class Npc extends Actor {

    public CharacterData info;
    // The npc acts when attackTimer wraps to 0, once every attackDelay AI ticks: the def's attack
    // speed stat (15), which must be positive.
    public int attackTimer;
    public int attackDelay;
    // Kind 0 wanders near its origin (AI mode 5) until hurt; the other kinds chase at once.
    public boolean peaceful;

    public Npc(Character target, PathFinder pathFinder, CharacterData data) {
        super(-1, target, pathFinder);
        info = data;
        name = data.name;
        side = 3;
        reload();
        hp = stat(1);
        attackDelay = stat(15);
        peaceful = data.kind == 0;
        setAiMode(peaceful ? 5 : 1);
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

    public final void checkProvoked() {
        if (hp < stat(1)) {
            peaceful = false;
            setAiMode(1);
        }
    }

    /**
     * Within reach of its target it faces it and swings once every attackDelay ticks;
     * otherwise it moves by its AI mode.
     */
    public void updateAi(TileMap tileMap) {
        if (peaceful) {
            checkProvoked();
        }
        if (hp <= 0) {
            return;
        }
        int dir = directionTo(target);
        if (dir != -1) {
            setDirection(dir);
            if (attackTimer == 0 && isIdle()) {
                attack();
            }
            attackTimer = (attackTimer + 1) % attackDelay;
            clearPath();
        } else {
            attackTimer = 0;
            if (canMove()) {
                super.updateAi(tileMap);
            }
        }
    }
}
