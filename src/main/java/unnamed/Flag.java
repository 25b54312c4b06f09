package unnamed;

/**
 * A label of a script file, kept under its name: the command index it stands at.
 */
public final class Flag {

    public int index;

    public Flag(String name, byte type, int index) {
        this.index = index;
    }
}
