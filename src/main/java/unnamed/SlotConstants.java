package unnamed;

public interface SlotConstants {

    /**
     * Code that indexes this array by position relies on this order.
     */
    int[] SLOT_OFFSETS = new int[]{8, 26, 30, 34};
}
