package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class CharacterData implements Stats {

    public int id;
    public String name;
    public String spriteName;
    // 0 or 1 Npc, 2 Shooter, 4 ArrowTower
    public int kind;
    public int exp;
    public String description;
    private ExtraItem[] extraItems;
    public int minGold;
    public int maxGold;
    public DropEntry drops[];
    public String title;
    public int stats[];

    public CharacterData(int id) {
        stats = new int[Stats.statNames.length];
        this.id = id;
    }

    /**
     * The field order is name, sprite name, kind, exp, description, extra items, the gold range
     * (minGold to maxGold), drops, title, stats.
     */
    public final void read(DataInputStream in) throws IOException {
        name = in.readUTF();
        spriteName = in.readUTF();
        kind = in.readInt();
        exp = in.readInt();
        description = in.readUTF();
        // Counts are signed bytes, so at most 127 entries each.
        byte itemCount = in.readByte();
        extraItems = new ExtraItem[itemCount];
        for (int i = 0; i < itemCount; i++) {
            ExtraItem extraItem = new ExtraItem();
            // Each extra item takes an int and a byte from the stream. Both are discarded, so the
            // array holds default entries.
            in.readInt();
            in.readByte();
            extraItems[i] = extraItem;
        }

        minGold = in.readInt();
        maxGold = in.readInt();
        byte dropCount = in.readByte();
        drops = new DropEntry[dropCount];
        for (int j = 0; j < dropCount; j++) {
            DropEntry drop = new DropEntry();
            // A drop is an int item index followed by kind and chance as signed bytes.
            drop.index = in.readInt();
            drop.kind = in.readByte();
            drop.chance = in.readByte();
            drops[j] = drop;
        }

        title = in.readUTF();
        // One int per statNames entry. The count must match the writer.
        for (int k = 0; k < stats.length; k++) {
            stats[k] = in.readInt();
        }

    }

    public final String toString() {
        return name;
    }
}
