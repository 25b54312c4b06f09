package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One animation of a sprite: the frames it shows in turn, and the weight each is held for
 * (AnimatedSprite.play adds 50 per call).
 */
public final class Animation {

    public Frame[] frames;
    public int[] weights;

    /**
     * Layout is a short frame count, then per frame a short index into the sprite's frames and a
     * short weight. Frames must already be loaded.
     */
    protected final void load(int index, DataInputStream input, SpriteData data) throws IOException {
        int count = input.readShort();
        this.frames = new Frame[count];
        this.weights = new int[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = data.frames[input.readShort()];
            this.weights[i] = input.readShort();
        }
    }
}
