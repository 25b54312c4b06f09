package unnamed;

public interface SlotConstants {

    /**
     * First animations of the four-direction sets Actor plays in turn (direction added); code
     * that indexes this array by position relies on this order.
     */
    int[] SLOT_OFFSETS = new int[]{8, 26, 30, 34};
}
