/*
 * Shows a sprite animation at a map position and frees it once it ends. paint either plays the
 * given animation with its loop count, hiding and releasing the effect when it finishes, or, while
 * playingOnce is set, plays the matching animation in the sprite's second half once and then
 * returns to normal play. release and reload drop and rebuild the sprite data by name, so reload
 * needs spriteName set by load or setSprite first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect extends SceneObject {
  public AnimatedSprite sprite;
  public int animation;
  private int loops = -1;
  private String spriteName;
  public boolean playingOnce;
  
  public Effect() {}
  
  public Effect(String name, int animation, int loops) {
    this.loops = loops;
    load(name, animation);
  }
  
  public final void load(String name, int animation) {
    spriteName = name;
    this.animation = animation;
    this.sprite = new AnimatedSprite("/rpg/sprite/" + name);
    this.sprite.play(animation, loops);
  }
  
  public final void setSprite(AnimatedSprite sprite, int animation) {
    this.sprite = sprite;
    // data.path is "/rpg/sprite/<name>.bin"; reload() puts the directory back.
    spriteName = sprite.data.path.substring(12);
    this.animation = animation;
  }
  
  public final void paint(Graphics g, int viewX, int viewY) {
    if(isVisible()) {
      if(playingOnce) {
        // Alternate animations sit in the second half of the sprite: with 8 animations and
        // animation 1, index 5 plays.
        sprite.play((sprite.getAnimationCount() >> 1) + animation, 1);
        if(sprite.isFinished()) playingOnce = false;
        sprite.draw(g, getX() - viewX, getBottom() - viewY);
      } else {
        sprite.play(animation, loops);
        if(sprite.isFinished()) {
          release();
          setVisible(false);
        } else sprite.draw(g, getX() - viewX, getBottom() - viewY);
      }
    }
  }
  
  /**
   * The horizontal centre of the effect, used as the x anchor in paint.
   */
  public final int getX() {
    return posX + (width >> 1);
  }
  
  public final void release() {
    if(sprite != null) {
      sprite.releaseData();
      sprite = null;
    }
  }
  
  public final void reload() {
    if(isVisible()) {
      if(sprite != null) release();
      sprite = new AnimatedSprite("/rpg/sprite/" + spriteName);
    }
  }
}
