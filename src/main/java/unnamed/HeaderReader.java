/*
 * Skips an eight-byte header by reading and discarding two ints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class HeaderReader {

	public final void readHeader(DataInputStream data, boolean check) throws IOException {
		data.readInt();
		data.readInt();
	}
}
