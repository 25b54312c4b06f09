package unnamed;

/**
 * One drop of an Enemy def: item index of the table kind picks (0 monsters, 1 unitDefs, 2
 * talkEntries, 3 shopDefs), dropped with a chance in percent.
 */
public final class DropEntry {
    public int index;
    public int kind;
    public int chance;
}
