package unnamed;

/**
 * A typed box of a sprite frame, relative to the frame's origin: kind 0 is the body, 1 the attack
 * reach, 3 a sweep that also knocks down light enemies. Menus read the boxes as their layout.
 */
public final class FrameBox {
    public int kind;
    public int x;
    public int y;
    public int width;
    public int height;
}
