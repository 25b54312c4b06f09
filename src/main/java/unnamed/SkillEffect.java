package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a skill effect over its targets. skill.placement selects how the effect is placed.
 */
public final class SkillEffect extends SceneObject {

    public SkillDef skill;
    public Actor[] targets;
    public AnimatedSprite image;
    public AnimatedSprite introImage;
    public Actor owner;
    public int progress;
    public int duration;
    public boolean finished;

    public SkillEffect(SkillDef skill, Actor[] targets, Actor owner) {
        progress = 0;
        duration = 100;
        this.skill = skill;
        this.owner = owner;
        image = new AnimatedSprite((new StringBuffer()).append("/rpg/sprite/").append(skill.effect).toString());
        this.targets = targets;
        // Placement 3 starts at the caster's position and moves toward the targets as paint runs.
        if (skill.placement == 3) {
            posX = owner.posX;
            posY = owner.posY;
        }
        if (skill.introEffect != null && !skill.introEffect.equals("")) {
            introImage = new AnimatedSprite(
                    (new StringBuffer()).append("/rpg/sprite/").append(skill.introEffect).toString());
        }
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        // The optional intro image plays centred first. The main effect is drawn only when there
        // is no intro image or it has finished.
        if (introImage != null && !introImage.isFinished()) {
            introImage.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        } else if (skill.placement == 0) {
            // Placement 0 draws the effect on every target. posX and posY end at the last target's
            // position.
            for (int i = 0; i < targets.length; i++) {
                SceneObject target = targets[i];
                posX = target.posX;
                posY = target.posY;
                image.draw(g, posX - offsetX, posY - offsetY);
            }
        } else if (skill.placement == 3) {
            for (int i = 0; i < targets.length; i++) {
                SceneObject target = targets[i];
                int dx = target.posX - posX;
                int dy = target.posY - posY;
                // Each paint closes progress/duration of the remaining gap. With dx 100, progress
                // 25 and duration 100 the effect moves 25. Position carries over from one target
                // to the next.
                posX += dx * progress / duration;
                posY += dy * progress / duration;
                image.draw(g, posX - offsetX, posY - offsetY);
            }

        } else if (skill.placement == 2) {
            posX = GameData.screenWidth >> 1;
            posY = GameData.screenHeight >> 1;
            // Placement 2 is centred on the screen, and the camera offsets are not applied.
            image.draw(g, posX, posY);
        }
    }

    public final void reload() {
    }

    /**
     * Releases both images. paint must not run after this.
     */
    public final void release() {
        if (image != null) {
            image.releaseData();
            image = null;
        }
        if (introImage != null) {
            introImage.releaseData();
            introImage = null;
        }
    }
}
