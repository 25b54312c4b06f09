package unnamed;

/**
 * A label of a script file, kept under its name: the command index it stands at.
 */
public final class Label {

    public int index;

    public Label(String name, byte type, int index) {
        this.index = index;
    }
}
