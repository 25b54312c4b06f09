package unnamed;

/**
 * Quest item (rank 2): never bought or sold; value picks its icon.
 */
public final class TalkEntry extends Item {

    public TalkEntry(int id, String name, String description, int value) {
        super(id, name, description, value);
        this.rank = 2;
    }
}
