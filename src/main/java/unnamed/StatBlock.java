package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StatBlock implements Stats {

    public int stats[];
    public String label;
    public int extra;

    public StatBlock() {
        stats = new int[Stats.statNames.length];
    }

    /**
     * Reads one int per statNames entry, then one more int into extra.
     */
    public final void read(DataInputStream in) throws IOException {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = in.readInt();
        }
        extra = in.readInt();
    }
}
