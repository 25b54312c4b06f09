/*
 * An Npc that shoots along rows and columns. When the target shares a row or column and a
 * direction to it resolves, it faces the target and, on a zero timer while idle, attacks with a
 * combo from GameUtil.nextBit(2). Otherwise it falls back to Npc movement. Dead shooters do
 * nothing.
 */
package unnamed;

public final class Shooter extends Npc {

    public Shooter(Character target, PathFinder pathFinder, CharacterData data) {
        super(target, pathFinder, data);
    }

    public final void updateAi(TileMap tileMap) {
        if (peaceful) {
            checkProvoked();
        }
        if (hp <= 0) {
            return;
        }
        int targetDir = -1;
        if ((targetDir = directionTo(target)) != -1 && (tileX == target.tileX
                || tileY == target.tileY)) {
            setDirection(targetDir);
            if (attackTimer == 0 && isIdle()) {
                combo = GameUtil.nextBit(2);
                attack();
            }
            // Acting only when attackTimer is 0 fires once every attackDelay ticks, and attackDelay
            // must be positive.
            attackTimer = (attackTimer + 1) % attackDelay;
            clearPath();
        } else {
            // Resetting here lets the shooter fire on the first tick it lines up again.
            attackTimer = 0;
            if (canMove()) {
                super.updateAi(tileMap);
            }
        }
    }
}
