package unnamed;

/**
 * One drop of an Enemy def: item index of the table kind picks (0 consumables, 1 equipment, 2
 * questItems, 3 goods), dropped with a chance in percent.
 */
public final class DropEntry {
    public int index;
    public int kind;
    public int chance;
}
