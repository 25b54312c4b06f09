package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite effect anchored horizontally at its centre and drawn at its bottom edge.
 */
public final class Effect extends SceneObject {
  public AnimatedSprite sprite;
  public int frame;
  private int frameSpeed = -1;
  private String spriteName;
  public boolean playingOnce;
  
  public Effect() {}
  
  public Effect(String sprite, int frame, int speed) {
    frameSpeed = speed;
    load(sprite, frame);
  }
  
  public final void load(String sprite, int frame) {
    spriteName = sprite;
    this.frame = frame;
    this.sprite = new AnimatedSprite("/rpg/sprite/" + sprite);
    this.sprite.play(frame, frameSpeed);
  }
  
  public final void setSprite(AnimatedSprite sprite, int frame) {
    this.sprite = sprite;
    // data.path is "/rpg/sprite/<name>.bin"; reload() puts the directory back.
    spriteName = sprite.data.path.substring(12);
    this.frame = frame;
  }
  
  public final void paint(Graphics g, int vx, int vy) {
    if(isVisible()) {
      // playingOnce plays the matching animation from the second half of the sheet once, then goes
      // back to the normal loop.
      if(playingOnce) {
        sprite.play((sprite.getAnimationCount() >> 1) + frame, 1);
        if(sprite.isFinished()) playingOnce = false;
        sprite.draw(g, getX() - vx, getBottom() - vy);
      } else {
        sprite.play(frame, frameSpeed);
        // When the normal animation finishes, its data is released and the effect hides itself.
        if(sprite.isFinished()) {
          release();
          setVisible(false);
        } else sprite.draw(g, getX() - vx, getBottom() - vy);
      }
    }
  }
  
  public final int getX() {
    return posX + (width >> 1);
  }
  
  public final void release() {
    if(sprite != null) {
      sprite.releaseData();
      sprite = null;
    }
  }
  
  /**
   * Hidden effects are not reloaded.
   */
  public final void reload() {
    if(isVisible()) {
      if(sprite != null) release();
      sprite = new AnimatedSprite("/rpg/sprite/" + spriteName);
    }
  }
}
