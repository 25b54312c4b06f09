package unnamed;

/**
 * An extra item entry of an Enemy def: an item id and a count.
 */
public final class ExtraItem {
    public int id;
    public int count;
}
