package unnamed;

final class Crc32 {

	/**
	 * CRC-32 over the first length bytes. The table is built on the first call, the register
	 * starts at all ones and the result is inverted.
	 */
	static int crc32(byte[] data, int offset, int length) {
		int crc = -1;
		int c = 0;
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				c = n;
				for (int k = 0; k < 8; k++) {
					if ((c & 1) == 1)
						c = -306674912 ^ c >>> 1;
					else
						c >>>= 1;
				}
				crcTable[n] = c;
			}
		}
		// the offset argument is not applied; the sum always starts at index 0
		for (int n = 0; n < length; n++) {
			crc = crcTable[(crc ^ data[n]) & 0xFF] ^ crc >>> 8;
		}
		return ~crc;
	}
	
	private static int[] crcTable;
}
