package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a skill effect over the battle actors. info.power selects how the effect is placed.
 */
public final class SpriteActor extends SceneObject {

    public SkillDef info;
    public Actor[] members;
    public AnimatedSprite image;
    public AnimatedSprite extraImage;
    public Actor owner;
    public int progress;
    public int duration;
    public boolean finished;

    public SpriteActor(SkillDef skillDef, Actor[] battleActors, Actor battleActor) {
        progress = 0;
        duration = 100;
        info = skillDef;
        owner = battleActor;
        image = new AnimatedSprite((new StringBuffer()).append("/rpg/sprite/").append(skillDef.effect).toString());
        members = battleActors;
        // Power 3 starts at the caster's position and moves toward the targets as paint runs.
        if (skillDef.power == 3) {
            posX = battleActor.posX;
            posY = battleActor.posY;
        }
        if (skillDef.icon != null && !skillDef.icon.equals("")) {
            extraImage = new AnimatedSprite(
                    (new StringBuffer()).append("/rpg/sprite/").append(skillDef.icon).toString());
        }
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        // The optional extra image plays centred first. The main effect is drawn only when there
        // is no extra image or it has finished.
        if (extraImage != null && !extraImage.isFinished()) {
            extraImage.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        } else if (info.power == 0) {
            // Power 0 draws the effect on every member. posX and posY end at the last member's
            // position.
            for (int i = 0; i < members.length; i++) {
                SceneObject target = members[i];
                posX = target.posX;
                posY = target.posY;
                image.draw(g, posX - offsetX, posY - offsetY);
            }
        } else if (info.power == 3) {
            for (int i = 0; i < members.length; i++) {
                SceneObject target = members[i];
                int dx = target.posX - posX;
                int dy = target.posY - posY;
                // Each paint closes progress/duration of the remaining gap. With dx 100, progress
                // 25 and duration 100 the effect moves 25. Position carries over from one member
                // to the next.
                posX += dx * progress / duration;
                posY += dy * progress / duration;
                image.draw(g, posX - offsetX, posY - offsetY);
            }

        } else if (info.power == 2) {
            posX = GameData.screenWidth >> 1;
            posY = GameData.screenHeight >> 1;
            // Power 2 is centred on the screen, and the camera offsets are not applied.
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
        if (extraImage != null) {
            extraImage.releaseData();
            extraImage = null;
        }
    }
}
