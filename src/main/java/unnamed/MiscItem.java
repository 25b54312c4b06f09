package unnamed;

/**
 * Other goods (kind 3): iconIndex picks the icon.
 * The third int of the record is not used.
 */
public final class MiscItem extends Item {

    public MiscItem(int id, String name, String description, int iconIndex, int unused, int price) {
        super(id, name, description, iconIndex);
        this.kind = 3;
        this.price = price;
    }
}
