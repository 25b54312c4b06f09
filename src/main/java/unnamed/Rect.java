/*
 * Axis-aligned rectangle with a point test that includes the left and top edges and excludes the
 * right and bottom ones.
 */
package unnamed;

public final class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * A point is inside when x <= px < x + width and y <= py < y + height. For example,
     * Rect(0,0,10,5) contains (9,4) but not (10,4). A negative width or height rejects every
     * point. If x + width overflows, the right-edge test is skipped.
     */
    public final boolean contains(int px, int py) {
        int right = width;
        int bottom = height;
        if ((right | bottom) < 0) {
            return false;
        }
        int left = x;
        int top = y;
        if (px < left || py < top) {
            return false;
        }
        right += left;
        bottom += top;
        if (right >= left && right <= px) {
            return false;
        }
        if (bottom >= top && bottom <= py) {
            return false;
        }
        return true;
    }
}
