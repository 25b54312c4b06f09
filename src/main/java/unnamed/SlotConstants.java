/*
 * Holds a shared table of four animation numbers: 8, 26, 30 and 34.
 */
package unnamed;

public interface SlotConstants {

    int[] COMBO_ANIMATIONS = new int[]{8, 26, 30, 34};
}
