/*
 * Holds a kind 0 item's flat and percent restore amounts and its price, all set once by the
 * constructor, and toString joins the nonzero ones into one description line.
 */
package unnamed;

/**
 * A consumable (kind 0) that restores hp and rage.
 */
public final class Consumable extends Item {
    public int hpRestore;
    public int rageRestore;
    public int hpRestorePercent;
    public int rageRestorePercent;

    public Consumable(int id, String name, String desc, int iconIndex, int hpRestore, int rageRestore, int hpRestorePercent, int rageRestorePercent, int price) {
        super(id, name, desc, iconIndex);
        // Kind 0 matches the consumables table that DropEntry's kind 0 picks from.
        this.kind = 0;

        this.hpRestore = hpRestore;
        this.rageRestore = rageRestore;
        this.hpRestorePercent = hpRestorePercent;
        this.rageRestorePercent = rageRestorePercent;
        // Price is an inherited field, set here because the super constructor does not take it.
        this.price = price;
    }

    /**
     * Only nonzero fields are listed. Flat and percent restores share a label, and the percent
     * ones get a % suffix. For example, hpRestore 50 and price 20 give "name，生命回复：50，购买价格：20。".
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        // An empty name leaves out both the name and its separator.
        if (!this.name.equals("")) {
            buffer.append(this.name + "，");
        }
        if (this.hpRestore != 0) {
            buffer.append("生命回复：");
            buffer.append(this.hpRestore);
            buffer.append("，");
        }

        if (this.rageRestore != 0) {
            buffer.append("怒气回复：");
            buffer.append(this.rageRestore);
            buffer.append("，");
        }

        if (this.hpRestorePercent != 0) {
            buffer.append("生命回复：");
            buffer.append(this.hpRestorePercent);
            // The percent sign comes before the separator, so 20 gives "生命回复：20%，".
            buffer.append("%，");
        }

        if (this.rageRestorePercent != 0) {
            buffer.append("怒气回复：");
            buffer.append(this.rageRestorePercent);
            buffer.append("%，");
        }

        // With price 0 no full stop is added, so hpRestore 30 alone ends on "，".
        if (this.price != 0) {
            buffer.append("购买价格：");
            buffer.append(this.price);
            buffer.append("。");
        }
        return buffer.toString();
    }
}
