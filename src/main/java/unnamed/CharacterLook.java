package unnamed;

/**
 * A character look (Npc file): the name shown over it and its sprite under /rpg/sprite/.
 */
public final class CharacterLook {

    public String name;
    public String spriteFile;
    /** The portrait under /rpg/sprite/ that script op 9 shows when it speaks; "" for none. */
    public String portrait;

    public CharacterLook(String name, String portrait, String spriteFile) {
        this.name = name;
        this.portrait = portrait;
        this.spriteFile = spriteFile;
    }
}
