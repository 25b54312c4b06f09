package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Moves by its own speed and acceleration and plays an AnimatedSprite. The start position and the
 * first speed and acceleration are kept so reset2 can rewind.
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
    protected int baseValue;
    protected int scalePercent = 100;
    public boolean looping;
    public boolean reverse;
    public int startFrame;
    public int endFrame;
    public AnimatedSprite sprite; 
    public Actor owner;

    public MoveSprite() {
    }

    public MoveSprite(int x, int y, int vx, int vy, int ax, int ay, int value, int percent, int frameStart, int frameEnd, 
            boolean loop, boolean backwards, AnimatedSprite animSprite, int animSpeed) {
        this(x, y, vx, vy, ax, ay, value, frameStart, frameEnd, loop, backwards, animSprite, animSpeed);
        scalePercent = percent;
    }

    /**
     * Motion values are stored twice, once as live state and once as saved copies for reset2.
     */
    public MoveSprite(int x, int y, int vx, int vy, int ax, int ay, int value, int frameStart, int frameEnd, 
            boolean loop, boolean backwards, AnimatedSprite animSprite, int animSpeed) {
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
        baseValue = value;
        scalePercent = 100;
        startFrame = frameStart;
        endFrame = frameEnd;
        looping = loop;
        reverse = backwards;
        sprite = animSprite;
        speed = animSpeed;
    }

    public void step() {
        // Position moves before speed gains acceleration, so the first step uses the starting
        // speed. With vx=2 and ax=1 the moves are 2, 3, 4.
        posX += speedX;
        posY += speedY;
        speedX += accelX;
        speedY += accelY;
        // reverse plays the animation with step -1 instead of 1.
        if (reverse) {
            sprite.play(speed, -1);
        } else {
            sprite.play(speed, 1);
        }
    }

    public final void reset () {
    }

    /**
     * Restores position, speed and acceleration only. Frame range and animation state are left as
     * they are.
     */
    public final void reset2() {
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
    public final void update() {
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
    public final int getScaledValue() {
        return baseValue * scalePercent / 100;
    }

}
