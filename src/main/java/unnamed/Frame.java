package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One sprite frame: draw parts placed at offsets with a per-part transform, plus typed boxes.
 */
public final class Frame {

    private DrawCommand[] parts;
    private short[] xOffsets;
    private short[] yOffsets;
    private byte[] transforms;
    protected FrameBox[] boxes;

    /**
     * Layout is a short part count, then per part a short index into drawParts, short x, short y
     * and byte transform. Next comes a byte box count, then five shorts per box. Read errors are
     * swallowed and leave arrays partly filled.
     */
    protected final void load(int frameIndex, DataInputStream input, SpriteData spriteData) {
        try {
            int partCount = input.readShort();
            this.xOffsets = new short[partCount];
            this.yOffsets = new short[partCount];
            this.transforms = new byte[partCount];
            this.parts = new DrawCommand[partCount];

            for (int i = 0; i < partCount; i++) {
                // drawParts must already be loaded.
                DrawCommand part = spriteData.drawParts[input.readShort()];
                this.xOffsets[i] = input.readShort();
                this.yOffsets[i] = input.readShort();
                this.transforms[i] = input.readByte();
                this.parts[i] = part;
            }

            int boxCount = input.readByte();
            this.boxes = new FrameBox[boxCount];

            for (int i = 0; i < boxCount; i++) {
                FrameBox box = new FrameBox();
                box.kind = input.readShort();
                box.x = input.readShort();
                box.y = input.readShort();
                box.width = input.readShort();
                box.height = input.readShort();
                this.boxes[i] = box;
            }
        } catch (Exception e) {
        }
    }

    public final void draw(Graphics g, int x, int y) {
        for (int i = 0; i < this.parts.length; i++) {
            this.parts[i].draw(g, x + this.xOffsets[i], y + this.yOffsets[i], this.transforms[i]);
        }
    }

    public final Rect getBounds() {
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;

        for (int i = 0; i < this.parts.length; i++) {
            DrawCommand part = this.parts[i];
            byte transform = this.transforms[i];
            left = Math.min(this.xOffsets[i], left);
            top = Math.min(this.yOffsets[i], top);
            // A transform of 4 or more swaps extentX and extentY.
            right = Math.max(this.xOffsets[i] + (transform < 4 ? part.extentX : part.extentY), right);
            bottom = Math.max(this.yOffsets[i] + (transform < 4 ? part.extentY : part.extentX), bottom);
        }

        // Example: parts at (-4,0) sized 10x8 and at (2,3) sized 6x6 give Rect(-4,0,12,9).
        return new Rect(left, top, right - left, bottom - top);
    }

    public final FrameBox[] getBoxes() {
        return this.boxes;
    }
}
