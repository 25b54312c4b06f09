package unnamed;

/**
 * What a script name can stand for: a variable (Stat) or an item of the bag (Item).
 */
public interface Entity {
}
