/*
 * Equipment item that sets kind to 1 when built, then readFrom fills category, price and one int
 * per entry of Stats.statNames from a stream after the Item fields. toString turns those values
 * into a one-line summary, so readFrom must run before toString gives a useful result.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Equipment extends Item implements Stats {

    public int category;
    /**
     * Sized from Stats.statNames (16 entries), so readFrom reads exactly one int per named stat.
     */
    public int stats[] = new int[Stats.statNames.length];

    public Equipment(int id) {
        super(id);
        // Set after the Item constructor, so every Equipment ends with kind 1 whatever Item set.
        kind = 1;
    }

    /**
     * After the Item fields the stream holds a category byte, one ignored byte, the price int,
     * then one int per stat.
     */
    public final void readFrom(DataInputStream in) throws IOException {
        super.readFrom(in);
        // Read as a signed byte; toString formats only categories 0 to 3, and any other value adds
        // no stat part.
        category = in.readByte();
        in.readByte();
        price = in.readInt();
        for (int i = 0; i < stats.length; i++) {
            stats[i] = in.readInt();
        }

    }

    /**
     * Builds the text in a fixed order: name, stats[0], one stat chosen by category, price,
     * description. Each part is left out when it is empty or zero, and name must be non-null
     * because equals is called on it.
     */
    public final String toString() {
        StringBuffer text = new StringBuffer();
        if (!name.equals("")) {
            text.append((new StringBuffer()).append(name).append("\uFF0C").toString());
        }
        if (stats[0] != 0) {
            text.append("\u9700\u8981\u7B49\u7EA7\uFF1A");
            text.append(stats[0]);
            text.append("\uFF0C");
        }
        // Category picks the single stat shown: 0 gives stats[4], 1 gives stats[11], 2 gives
        // stats[1], 3 gives stats[9]. For example, category 1 with stats[11] = 30 appends a label,
        // 30 and a separator.
        switch (category) {
            case 0:
                if (stats[4] != 0) {
                    text.append("\u653B\u51FB\u529B\uFF1A");
                    text.append(stats[4]);
                    text.append("\uFF0C");
                }
                break;

            case 1:
                if (stats[11] != 0) {
                    text.append("\u9632\u5FA1\u529B\uFF1A");
                    text.append(stats[11]);
                    text.append("\uFF0C");
                }
                break;

            case 2:
                if (stats[1] != 0) {
                    text.append("HP\u4E0A\u9650\uFF1A");
                    text.append(stats[1]);
                    text.append("\uFF0C");
                }
                break;

            case 3:
                if (stats[9] != 0) {
                    text.append("\u66B4\u51FB\u7387\uFF1A");
                    text.append(stats[9]);
                    text.append("\u2030\uFF0C");
                }
                break;

            default:
                break;
        }
        // The price is appended with its own label only when it is nonzero.
        if (price != 0) {
            text.append("\u8D2D\u4E70\u4EF7\u683C\uFF1A");
            text.append(price);
            text.append("\u3002");
        }
        // A null description adds nothing, so the text then ends after the price or the last stat.
        if (description != null) {
            text.append(description);
            text.append("\u3002");
        }
        return text.toString();
    }

    static {
        String slotNames[] = new String[8];
        slotNames[0] = "\u6B66\u5668";
        slotNames[1] = "\u8863\u670D";
        slotNames[2] = "\u5934\u90E8";
        slotNames[3] = "\u978B";
        slotNames[4] = "4";
        slotNames[5] = "5";
        slotNames[6] = "6";
        slotNames[7] = "7";
    }
}
