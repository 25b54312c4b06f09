/*
 * Maps a colour letter to its position in codes by linear search, returning -1 for a letter not
 * listed; colors holds an RGB value at the same six positions.
 */
package unnamed;

public abstract class ColorCode {

    public static final int colors[];

    public static final char codes[]
            = new char[]{
                'D', 'B', 'W', 'R', 'G', 'Y'
            };

    public static int indexOf(char charCode) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == charCode) {
                return i;
            }
        }
        return -1;
    }

    static {
        colors = new int[]{
            0xF5E29F, 0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0xFFFF00
        };
    }
}
