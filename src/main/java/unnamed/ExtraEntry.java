package unnamed;

/**
 * An extra reward of a quest; its one int in the stream is discarded.
 */
public final class ExtraEntry {
}
