package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StatBlock implements Stats {

    public int stats[];
    public String label;
    public int nextExp;

    public StatBlock() {
        stats = new int[Stats.statNames.length];
    }

    /**
     * Reads one int per statNames entry, then the experience that ends the level into nextExp.
     */
    public final void read(DataInputStream in) throws IOException {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = in.readInt();
        }
        nextExp = in.readInt();
    }
}
