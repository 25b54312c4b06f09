package unnamed;

public final class GameData {

    public static String[] ITEM_TYPE_NAMES = new String[]{"普通道具", "升级道具", "收费道具"};
    /**
     * One flag per entry of ITEM_TYPE_NAMES, at the same index.
     */
    public static boolean[] itemFlags = new boolean[3];
    public static String[] playerNames = new String[]{"player0"};
    /** The answer script op 19 waits for: 0 none yet, set by the keys GameScreen.update reads. */
    public static int choiceResult;
    public static boolean awaitingChoice;
    public static int freezeTime;
}
