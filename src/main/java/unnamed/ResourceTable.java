package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceTable {
	public HeaderReader[] npcs;
	public RewardEntry[] sprites;

	/**
	 * Layout: a sprite count and sprite records, then an NPC count and NPC headers, in that order.
	 */
	public final void read(DataInputStream in) throws IOException {
		// Counts are signed bytes. Values above 127 read as negative and the array allocation
		// throws.
		int spriteCount = in.readByte();
		sprites = new RewardEntry[spriteCount];
		for (int i = 0; i < spriteCount; i++) {
			RewardEntry sprite = new RewardEntry();
			sprite.read(in);
			sprites[i] = sprite;
		}

		int npcCount = in.readByte();
		npcs = new HeaderReader[npcCount];
		for (int i = 0; i < npcCount; i++) {
			HeaderReader npc = new HeaderReader();
			npc.readHeader(in, true);
			npcs[i] = npc;
		}
	}
}
