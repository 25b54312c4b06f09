package unnamed;

/**
 * Singly linked list chained through Character.next, starting at head.
 */
public final class SpriteList {
    public Character head;
    public int count;

    public final void add(Character character) {
        if (this.head == null) {
            this.head = character;
        } else {
          
            // Ids other than -1 and -2 are kept unique: a character whose id is already present is
            // skipped and count is left unchanged. The first character is added without this check.
            if (character.id != -1 && character.id != -2 && this.findById(character.id) != null)
                return;
          
            Character tail;
            for (tail = this.head; tail.next != null; tail = tail.next) {
            }
            tail.next = character;
        }
        ++this.count;
    }
    public final Character findById(int id) {
        for (Character entry = this.head; entry != null; entry = entry.next) {
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }
}
