package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Moves by its own speed and acceleration and plays an AnimatedSprite. The start position and the
 * first speed and acceleration are kept so rewind can restore them.
 */
public class MoveSprite extends SceneObject {
    private int speedX; 
    private int speedY;
    private int accelX;
    private int accelY;
    public int startX;  
    public int startY;
    private int savedSpeedX;
    private int savedSpeedY;
    private int savedAccelX;
    private int savedAccelY;
    protected int damage;
    protected int damagePercent = 100;
    public boolean looping;
    public boolean repeat;
    public int side;
    public int endFrame;
    public AnimatedSprite sprite; 
    public Actor owner;

    public MoveSprite() {
    }

    public MoveSprite(int x, int y, int vx, int vy, int ax, int ay, int damage, int damagePercent, int side, int frameEnd, 
            boolean loop, boolean repeat, AnimatedSprite animSprite, int animIndex) {
        this(x, y, vx, vy, ax, ay, damage, side, frameEnd, loop, repeat, animSprite, animIndex);
        this.damagePercent = damagePercent;
    }

    /**
     * Motion values are stored twice, once as live state and once as saved copies for rewind.
     */
    public MoveSprite(int x, int y, int vx, int vy, int ax, int ay, int damage, int side, int frameEnd, 
            boolean loop, boolean repeat, AnimatedSprite animSprite, int animIndex) {
        posX = x;
        posY = y;
        speedX = vx;
        speedY = vy;
        accelX = ax;
        accelY = ay;
        startX = x;
        startY = y;
        savedSpeedX = vx;
        savedSpeedY = vy;
        savedAccelX = ax;
        savedAccelY = ay;
        this.damage = damage;
        damagePercent = 100;
        this.side = side;
        endFrame = frameEnd;
        looping = loop;
        this.repeat = repeat;
        sprite = animSprite;
        this.animIndex = animIndex;
    }

    public void step() {
        // Position moves before speed gains acceleration, so the first step uses the starting
        // speed. With vx=2 and ax=1 the moves are 2, 3, 4.
        posX += speedX;
        posY += speedY;
        speedX += accelX;
        speedY += accelY;
        // repeat plays the animation endlessly instead of once.
        if (repeat) {
            sprite.play(animIndex, -1);
        } else {
            sprite.play(animIndex, 1);
        }
    }

    public final void reload() {
    }

    /**
     * Restores position, speed and acceleration only. Frame range and sprite state are left as
     * they are.
     */
    public final void rewind() {
        posX = startX;
        posY = startY;
        accelX = savedAccelX;
        accelY = savedAccelY;
        speedX = savedSpeedX;
        speedY = savedSpeedY;
    }

    /**
     * Releases the sprite and drops it. step and paint use sprite without a null check, so neither
     * may run afterwards.
     */
    public final void release() {
        if (sprite != null) {
            sprite.releaseData();
            sprite = null;
        }
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        sprite.draw(g, posX - offsetX, posY - offsetY);
    }

    public final int getBottom() {
        return posY;
    }

    /**
     * Multiplies before dividing so integer division truncates only once. 7 at 150 percent gives
     * 1050/100 = 10.
     */
    public final int getDamage() {
        return damage * damagePercent / 100;
    }

}
