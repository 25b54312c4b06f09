package unnamed;

/**
 * Argument counts of each script opcode, as ScriptEngine.loadScript reads them: stringCounts the
 * strings, intCounts the ints. -1 means the count is variable and stands in the file as an int
 * before the arguments. Opcodes without a case (25, 29, 51, 55, 71) take none.
 */
public interface ScriptCommands {

    int[] stringCounts = {
        1, 1, 1, 1, -1, 0, 0, 0, 0, 1,
        0, 2, 0, 0, 0, -1, 0, 3, 0, 0,
        0, 0, 0, 0, 1, 0, 0, 1, 0, 0,
        1, 0, 0, 0, 0, 1, 0, 0, 1, 0,
        1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 1, 0, 2,
        1, 1, 1, 0, 1, 1, 0, 1, 0, 2,
        0, 0, 0, 1, 1
    };

    int[] intCounts = {
        1, 2, 2, 2, 0, 3, 3, 2, 3, 2,
        0, 0, 0, 1, 1, 0, 0, 0, 0, -1,
        1, 1, 1, 3, 8, 0, 2, 2, 2, 0,
        2, 1, 1, 0, 1, 1, 0, -1, 6, 3,
        1, 0, 2, 1, 2, 1, 3, 1, 1, 1,
        3, 0, 0, 2, 0, 0, 0, 11, 1, 5,
        1, 0, 0, 0, 1, 1, 0, 0, 2, 1,
        1, 0, 4, 2, 0
    };
}
