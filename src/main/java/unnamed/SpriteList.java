package unnamed;

/**
 * Singly linked list chained through Character.leader, starting at head.
 */
public final class SpriteList {
    public Character head;
    public int count;

    public final void add(Character sprite) {
        if (this.head == null) {
            this.head = sprite;
        } else {
          
            // Ids other than -1 and -2 are kept unique: a sprite whose id is already present is
            // skipped and count is left unchanged. The first sprite is added without this check.
            if (sprite.id != -1 && sprite.id != -2 && this.findById(sprite.id) != null)
                return;
          
            Character tail;
            for (tail = this.head; tail.leader != null; tail = tail.leader) {
            }
            tail.leader = sprite;
        }
        ++this.count;
    }
    public final Character findById(int tid) {
        for (Character entry = this.head; entry != null; entry = entry.leader) {
            if (entry.id == tid) {
                return entry;
            }
        }
        return null;
    }
}
