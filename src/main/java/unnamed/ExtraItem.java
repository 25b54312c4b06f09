package unnamed;

/**
 * An extra item entry of an Enemy def; its int and byte in the stream are discarded.
 */
public final class ExtraItem {
}
