/*
 * Six constant jagged int tables of small signed values. Most rows come in runs of four identical
 * rows, and rows created as new int[n] are all zeros by Java's array defaults. Rows within one
 * table differ in length, so code reading them must bound its index by the row's own length.
 */
package unnamed;

public final class LookupTables {
   /**
    * 42 rows in runs of four, except row 24 (length 0) and row 25 (nineteen zeros). Indexing past
    * a row's own length throws ArrayIndexOutOfBoundsException, and any index into row 24 does so.
    * The non-zero runs start at rows 8, 12, 26, 30 and 34; apart from rows 12–15, which begin with
    * -8, each of them starts with 0.
    */
   public static final int[][] lungeDistances = new int[][]{new int[6], new int[6], new int[6], new int[6], new int[4], new int[4], new int[4], new int[4], new int[]{0, 6, 2, 0}, new int[]{0, 6, 2, 0}, new int[]{0, 6, 2, 0}, new int[]{0, 6, 2, 0}, new int[]{-8, 0, 0, 0}, new int[]{-8, 0, 0, 0}, new int[]{-8, 0, 0, 0}, new int[]{-8, 0, 0, 0}, new int[6], new int[6], new int[6], new int[6], new int[23], new int[23], new int[23], new int[23], new int[0], new int[19], new int[]{0, 10, 2, 0, 0}, new int[]{0, 10, 2, 0, 0}, new int[]{0, 10, 2, 0, 0}, new int[]{0, 10, 2, 0, 0}, new int[]{0, -2, 16, 8, 4, 2, 0, 0}, new int[]{0, -2, 16, 8, 4, 2, 0, 0}, new int[]{0, -2, 16, 8, 4, 2, 0, 0}, new int[]{0, -2, 16, 8, 4, 2, 0, 0}, new int[]{0, -6, -2, 0, 32, 16, 2, -2, 0, 0}, new int[]{0, -6, -2, 0, 32, 16, 2, -2, 0, 0}, new int[]{0, -6, -2, 0, 32, 16, 2, -2, 0, 0}, new int[]{0, -6, -2, 0, 32, 16, 2, -2, 0, 0}, new int[7], new int[7], new int[7], new int[7]};
   /**
    * 24 rows in six runs of four. Rows 8–11 are long and all zero except one adjacent 4, -2 pair.
    * Rows 12–15 hold 0, -18, -6, -2, 0. Rows 20–23 start with eight negative values followed by
    * six zeros, the only rows here whose first entry is non-zero.
    */
   public static final int[][] altSectionSizes = new int[][]{new int[9], new int[9], new int[9], new int[9], new int[8], new int[8], new int[8], new int[8], new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, -18, -6, -2, 0}, new int[]{0, -18, -6, -2, 0}, new int[]{0, -18, -6, -2, 0}, new int[]{0, -18, -6, -2, 0}, new int[8], new int[8], new int[8], new int[8], new int[]{-4, -6, -10, -4, -6, -2, -4, -2, 0, 0, 0, 0, 0, 0}, new int[]{-4, -6, -10, -4, -6, -2, -4, -2, 0, 0, 0, 0, 0, 0}, new int[]{-4, -6, -10, -4, -6, -2, -4, -2, 0, 0, 0, 0, 0, 0}, new int[]{-4, -6, -10, -4, -6, -2, -4, -2, 0, 0, 0, 0, 0, 0}};
   /**
    * Like the next three tables, it has 30 rows, with rows 8–11 holding positive values and rows
    * 12–15 negative ones; row lengths differ between these tables, so only the row count lines up.
    * Here rows 16–25 are single zeros and rows 26–29 are twelve zeros.
    */
   public static final int[][] widthTable = new int[][]{new int[4], new int[4], new int[4], new int[4], new int[4], new int[4], new int[4], new int[4], new int[]{0, 8, 2, 0, 0, 0}, new int[]{0, 8, 2, 0, 0, 0}, new int[]{0, 8, 2, 0, 0, 0}, new int[]{0, 8, 2, 0, 0, 0}, new int[]{0, -2, -14, 0}, new int[]{0, -2, -14, 0}, new int[]{0, -2, -14, 0}, new int[]{0, -2, -14, 0}, new int[1], new int[1], new int[1], new int[1], new int[1], new int[1], new int[1], new int[1], new int[1], new int[1], new int[12], new int[12], new int[12], new int[12]};
   /**
    * Rows 16–19 and 24–25 are single zeros, rows 20–23 four zeros, and rows 26–29 hold 0, 8, 2, 0.
    */
   public static final int[][] heightTable = new int[][]{new int[4], new int[4], new int[4], new int[4], new int[6], new int[6], new int[6], new int[6], new int[]{0, 6, 2, 0, 0}, new int[]{0, 6, 2, 0, 0}, new int[]{0, 6, 2, 0, 0}, new int[]{0, 6, 2, 0, 0}, new int[]{0, -4, -16, 0}, new int[]{0, -4, -16, 0}, new int[]{0, -4, -16, 0}, new int[]{0, -4, -16, 0}, new int[1], new int[1], new int[1], new int[1], new int[4], new int[4], new int[4], new int[4], new int[1], new int[1], new int[]{0, 8, 2, 0}, new int[]{0, 8, 2, 0}, new int[]{0, 8, 2, 0}, new int[]{0, 8, 2, 0}};
   /**
    * Rows 0–3 are two zeros each, and the last run, rows 26–29, is sixteen zeros.
    */
   public static final int[][] xOffsetTable = new int[][]{new int[2], new int[2], new int[2], new int[2], new int[4], new int[4], new int[4], new int[4], new int[]{0, 0, 6, 2, 0, 0}, new int[]{0, 0, 6, 2, 0, 0}, new int[]{0, 0, 6, 2, 0, 0}, new int[]{0, 0, 6, 2, 0, 0}, new int[]{0, -6, -12, 0}, new int[]{0, -6, -12, 0}, new int[]{0, -6, -12, 0}, new int[]{0, -6, -12, 0}, new int[1], new int[1], new int[1], new int[1], new int[4], new int[4], new int[4], new int[4], new int[1], new int[1], new int[16], new int[16], new int[16], new int[16]};
   /**
    * The last run, rows 26–29, is ten entries with two separate non-zero stretches, 10 at index 1
    * and 10, 2 at indices 5–6.
    */
   public static final int[][] yOffsetTable = new int[][]{new int[2], new int[2], new int[2], new int[2], new int[4], new int[4], new int[4], new int[4], new int[]{0, 8, 2, 0, 0}, new int[]{0, 8, 2, 0, 0}, new int[]{0, 8, 2, 0, 0}, new int[]{0, 8, 2, 0, 0}, new int[]{0, -4, -12, 0}, new int[]{0, -4, -12, 0}, new int[]{0, -4, -12, 0}, new int[]{0, -4, -12, 0}, new int[1], new int[1], new int[1], new int[1], new int[4], new int[4], new int[4], new int[4], new int[1], new int[1], new int[]{0, 10, 0, 0, 0, 10, 2, 0, 0, 0}, new int[]{0, 10, 0, 0, 0, 10, 2, 0, 0, 0}, new int[]{0, 10, 0, 0, 0, 10, 2, 0, 0, 0}, new int[]{0, 10, 0, 0, 0, 10, 2, 0, 0, 0}};

}
