package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class CharacterData implements Stats {

    public int id;
    public String name;
    public int level;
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
     * The field order is name, a skipped string, level, exp, description, extra items, hp, mp,
     * skills, title, stats.
     */
    public final void read(DataInputStream datainputstream) throws IOException {
        name = datainputstream.readUTF();
        datainputstream.readUTF();
        level = datainputstream.readInt();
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
            // A skill is an int id followed by min and max as signed bytes (-128..127).
            dropEntry1.itemId = input.readInt();
            dropEntry2.min = input.readByte();
            dropEntry2.max = input.readByte();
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
