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
    public int hpMax;
    public int mpMax;
    public DropEntry skills[];
    public String title;
    public int stats[];

    public CharacterData(int id) {
        stats = new int[Stats.statNames.length];
        this.id = id;
    }

    /**
     * The field order is name, sprite name, kind, exp, description, extra items, the money range
     * (hpMax to mpMax), drops, title, stats.
     */
    public final void read(DataInputStream datainputstream) throws IOException {
        name = datainputstream.readUTF();
        spriteName = datainputstream.readUTF();
        kind = datainputstream.readInt();
        exp = datainputstream.readInt();
        description = datainputstream.readUTF();
        // Counts are signed bytes, so at most 127 entries each.
        byte itemCount = datainputstream.readByte();
        extraItems = new ExtraItem[itemCount];
        for (int i = 0; i < itemCount; i++) {
            ExtraItem extraItem;
            ExtraItem extraItemCopy = extraItem = new ExtraItem();
            DataInputStream input = datainputstream;
            ExtraItem extraItemAlias = extraItemCopy;
            // Each extra item takes an int and a byte from the stream. Both are discarded, so the
            // array holds default entries.
            input.readInt();
            input.readByte();
            extraItems[i] = extraItem;
        }

        hpMax = datainputstream.readInt();
        mpMax = datainputstream.readInt();
        byte skillCount = datainputstream.readByte();
        skills = new DropEntry[skillCount];
        for (int j = 0; j < skillCount; j++) {
            DropEntry dropEntry;
            DropEntry dropEntry1 = dropEntry = new DropEntry();
            DataInputStream input = datainputstream;
            DropEntry dropEntry2 = dropEntry1;
            // A drop is an int item index followed by tier and chance as signed bytes.
            dropEntry1.index = input.readInt();
            dropEntry2.tier = input.readByte();
            dropEntry2.chance = input.readByte();
            skills[j] = dropEntry1;
        }

        title = datainputstream.readUTF();
        // One int per statNames entry. The count must match the writer.
        for (int k = 0; k < stats.length; k++) {
            stats[k] = datainputstream.readInt();
        }

    }

    public final String toString() {
        return name;
    }
}
