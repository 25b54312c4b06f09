package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One animation of a sprite: the frames it shows in turn, and the weight each is held for
 * (AnimatedSprite.play adds 50 per call).
 */
public final class ChainReader {

    public Frame[] entries;
    public int[] weights;

    /**
     * Layout is a short entry count, then per entry a short index into the sprite's frames and a
     * short weight. Frames must already be loaded.
     */
    protected final void readEntries(int index, DataInputStream input, SpriteData data) throws IOException {
        int count = input.readShort();
        this.entries = new Frame[count];
        this.weights = new int[count];
        for (int i = 0; i < count; i++) {
            this.entries[i] = data.frames[input.readShort()];
            this.weights[i] = input.readShort();
        }
    }
}
