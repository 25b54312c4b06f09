package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceTable {
	public HeaderReader[] attributeEntries;
	public RewardEntry[] itemEntries;

	/**
	 * Layout: an item count and item records (index, kind, count), then an attribute count and
	 * attribute records, in that order.
	 */
	public final void read(DataInputStream in) throws IOException {
		// Counts are signed bytes. Values above 127 read as negative and the array allocation
		// throws.
		int itemCount = in.readByte();
		itemEntries = new RewardEntry[itemCount];
		for (int i = 0; i < itemCount; i++) {
			RewardEntry itemEntry = new RewardEntry();
			itemEntry.read(in);
			itemEntries[i] = itemEntry;
		}

		int attributeCount = in.readByte();
		attributeEntries = new HeaderReader[attributeCount];
		for (int i = 0; i < attributeCount; i++) {
			HeaderReader headerReader = new HeaderReader();
			headerReader.readHeader(in, true);
			attributeEntries[i] = headerReader;
		}
	}
}
