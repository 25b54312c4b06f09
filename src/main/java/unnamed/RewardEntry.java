/*
 * One reward line, read as three ints in the order index, kind, count; in the stream, kind comes
 * before count.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RewardEntry {

    public int index;
    public int count;
    public int kind;

    public final void read(DataInputStream in) throws IOException {
        index = in.readInt();
        kind = in.readInt();
        count = in.readInt();
    }
}
