package unnamed;

/**
 * Other goods (rank 3): value picks the icon, the price is kept in slot like the other items.
 * The third int of the record is not used.
 */
public final class ActionEntry extends Item {

    public ActionEntry(int id, String name, String description, int value, int unused, int price) {
        super(id, name, description, value);
        this.rank = 3;
        this.slot = price;
    }
}
