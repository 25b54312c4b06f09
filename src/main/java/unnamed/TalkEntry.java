package unnamed;

/**
 * Quest item (kind 2): never bought or sold; iconIndex picks its icon.
 */
public final class TalkEntry extends Item {

    public TalkEntry(int id, String name, String description, int iconIndex) {
        super(id, name, description, iconIndex);
        this.kind = 2;
    }
}
