package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the play screen's moving sprites and skill effects. A MoveSprite fights for its
 * side (2 harms nobody): on each frame start of its sprite, actors of another
 * side whose body box meets its attack box lose getDamage() less their defence (stat 11).
 * A SkillEffect plays over the targets it holds and, when its effect ends, lets them go again and
 * hits each for its owner's attack.
 */
public final class EffectManager {

    private PlayScreen host;
    // once: gone on its first hit, at the end of its animation or off the map; the rest replay
    private Vector shots = new Vector();
    // placed by the map, which owns their sprites
    private Vector zones = new Vector();
    private Vector effects = new Vector();

    public EffectManager(PlayScreen host) {
        this.host = host;
    }

    public final void addShot(MoveSprite sprite, boolean once) {
        (once ? shots : zones).addElement(sprite);
    }

    public final void addEffect(SkillEffect effect) {
        effects.addElement(effect);
    }

    public final void updateAll() {
        TileMap map = host.world;
        for (int i = 0; i < shots.size(); i++) {
            MoveSprite s = (MoveSprite) shots.elementAt(i);
            s.step();
            if (hit(s) || s.sprite.isFinished() || s.posX < 0 || s.posY < 0 || s.posX > map.pixelWidth
                    || s.posY > map.pixelHeight) {
                drop(s);
                shots.removeElementAt(i--);
            }
        }
        for (int i = 0; i < zones.size(); i++) {
            MoveSprite s = (MoveSprite) zones.elementAt(i);
            s.step();
            hit(s);
            if (s.sprite.isFinished()) {
                s.rewind();
                s.sprite.reset();
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            SkillEffect e = (SkillEffect) effects.elementAt(i);
            if (e.introImage != null && !e.introImage.isFinished()) {
                e.introImage.play(0, 1);
                continue;
            }
            e.image.play(0, 1);
            e.progress++;
            if (e.image.isFinished()) {
                e.finished = true;
                for (int j = 0; j < e.targets.length; j++) {
                    e.targets[j].held = false;
                    e.targets[j].takeDamage(-GameUtil.nextInRange(e.owner.stat(3), e.owner.stat(4)));
                }
                e.owner.casting = false;
                e.release();
                effects.removeElementAt(i--);
            }
        }
    }

    private boolean hit(MoveSprite s) {
        if (s.side == 2 || s.sprite.tick != 50) {
            return false;
        }
        boolean hit = false;
        for (Character ch = host.world.entities.head; ch != null; ch = ch.next) {
            if (ch instanceof Actor && ch.isVisible() && ch.side != s.side && ch.side != 2) {
                Actor victim = (Actor) ch;
                if (victim.hp > 0 && AnimatedSprite.overlapsAttack(s.sprite.getCurrentFrame().getBoxes(), s.posX,
                        s.posY, victim.sprite.getCurrentFrame().getBoxes(), victim.getX(), victim.posY)) {
                    int damage = s.getDamage() - victim.stat(11);
                    victim.takeDamage(-(damage > 1 ? damage : 1));
                    hit = true;
                }
            }
        }
        return hit;
    }

    private void drop(MoveSprite s) {
        if (s.owner != null) {
            s.owner.casting = false;
            // a kind 4 skill froze and blanked the world while it played
            if (host.world.entitiesOnly) {
                host.world.frozen = false;
                host.world.entitiesOnly = false;
            }
        }
        s.release();
    }

    public final void drawAll(Graphics g, int cameraX, int cameraY) {
        for (int i = 0; i < zones.size(); i++) {
            ((MoveSprite) zones.elementAt(i)).paint(g, cameraX, cameraY);
        }
        for (int i = 0; i < shots.size(); i++) {
            ((MoveSprite) shots.elementAt(i)).paint(g, cameraX, cameraY);
        }
        for (int i = 0; i < effects.size(); i++) {
            ((SkillEffect) effects.elementAt(i)).paint(g, cameraX, cameraY);
        }
    }

    /**
     * Drops everything, as a new map loads; the map's own sprites are left to the map.
     */
    public final void clearAll() {
        for (int i = 0; i < shots.size(); i++) {
            drop((MoveSprite) shots.elementAt(i));
        }
        for (int i = 0; i < effects.size(); i++) {
            SkillEffect e = (SkillEffect) effects.elementAt(i);
            for (int j = 0; j < e.targets.length; j++) {
                e.targets[j].held = false;
            }
            e.owner.casting = false;
            e.release();
        }
        shots.removeAllElements();
        zones.removeAllElements();
        effects.removeAllElements();
    }
}
