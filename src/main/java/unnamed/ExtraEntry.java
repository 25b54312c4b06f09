package unnamed;

/**
 * An extra reward of a quest; its one int in the stream is skipped (not supported yet).
 */
public final class ExtraEntry {
}
