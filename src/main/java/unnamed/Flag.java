package unnamed;

/**
 * A label of a script file: its name, a type byte and the command index it stands at.
 */
public final class Flag {

    public String name;
    public byte type;
    public int index;

    public Flag(String name, byte type, int index) {
        this.name = name;
        this.type = type;
        this.index = index;
    }
}
