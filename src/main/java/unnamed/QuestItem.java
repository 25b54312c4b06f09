package unnamed;

/**
 * A quest item (kind 2): never bought or sold; iconIndex picks its icon.
 */
public final class QuestItem extends Item {

    public QuestItem(int id, String name, String description, int iconIndex) {
        super(id, name, description, iconIndex);
        this.kind = 2;
    }
}
