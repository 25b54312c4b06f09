package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteEntity extends Widget {

	public SpriteEntity(AnimatedSprite sprite, int x, int y, int animation, int loops) {
		super(x, y);
		this.sprite = sprite;
		this.animation = animation;
		this.loops = loops;
		this.sprite.play(animation, loops);
	}
	
	/**
	 * The sprite is drawn until its animation finishes, then freed and removed from
	 * GameData.pictures; sprite is null after that.
	 */
	public final void render(Graphics g, int offsetX, int offsetY) {
		sprite.play(this.animation, this.loops);
		if(!sprite.isFinished())	{
			this.sprite.draw(g, x, y);
		}
		else {
			release();
			GameData.pictures.removeElement(this);
		} 
	}
	
	public final void release() {
		sprite.releaseData();
		sprite = null;
	}
	
	public AnimatedSprite sprite;
	private int animation;
	private int loops;

}
