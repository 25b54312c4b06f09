/*
 * Holds global resource names and settings as statics, and load overwrites them from
 * /rpg/setting.ini. The file is split into CRLF lines and each line into space-separated words;
 * the first word picks the setting and the second is its value. Vocation and hero lines are
 * gathered in file order and copied into new GameData arrays at the end. Other two-word lines go
 * into the private entries table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class GameConfig {

    public static boolean showHealthBars = true;
    public static boolean flagDisabled = false;
    public static boolean flagOff = false;
    /** Sheet of the emote balloons a character plays once over its head (script op 44), roleEmo. */
    public static String emoteSprite = "emo";
    /** Sheet of the task marks a character keeps looping over its head (map data, op 28), roleTask. */
    public static String taskSprite = "task";
    public static String mapLinkSprite = "fire";
    public static String initScript = "init";
    public static String defaultMap = "Map01";
    public static String magicFile = "Magic";
    public static String itemFile = "Item";
    public static String missionFile = "Mission";
    public static String npcFile = "Npc";
    public static String enemyFile = "Enemy";
    /**
     * Gets the unmatched two-word lines; a later line with the same key replaces the earlier
     * value.
     */
    private static Hashtable entries = new Hashtable();

    /**
     * 加载游戏配置
     */
    public static void load() {
        // An IOException from the reads ends load silently; statics already assigned keep their
        // values and the GameData arrays are not replaced.
        try {
            DataInputStream in = GameUtil.openResource("/rpg/setting.ini");
            // The buffer is sized by available() and filled by a single read call.
            byte data[] = new byte[in.available()];
            in.read(data);
            in.close();
            String lines[] = GameUtil.split(new String(data), "\r\n");
            Vector vocNames = new Vector();
            Vector vocFlags = new Vector();
            Vector heroes = new Vector();
            for (int i = 0; i < lines.length; i++) {
                String parts[];
                // Lines that split into fewer than two words are ignored.
                if ((parts = GameUtil.split(lines[i], " ")).length >= 2) {
                    if (parts[0].equals("magic")) {
                        magicFile = parts[1];
                    } else if (parts[0].equals("item")) {
                        itemFile = parts[1];
                    } else if (parts[0].equals("enemy")) {
                        enemyFile = parts[1];
                    } else if (parts[0].equals("mission")) {
                        missionFile = parts[1];
                    } else if (parts[0].equals("npc")) {
                        npcFile = parts[1];
                    } else if (!parts[0].equals("box")) {
                        if (parts[0].equals("map")) {
                            defaultMap = parts[1];
                        } else if (parts[0].equals("voc")) {
                            // A voc line must carry a third word for its flag, read as parts[2].
                            vocNames.addElement(parts[1]);
                            vocFlags.addElement(parts[2]);
                        } else if (parts[0].equals("hero")) {
                            heroes.addElement(parts[1]);
                        } else if (parts[0].equals("roleTask")) {
                            taskSprite = parts[1];
                        } else if (parts[0].equals("mapLink")) {
                            mapLinkSprite = parts[1];
                        } else if (parts[0].equals("roleEmo")) {
                            emoteSprite = parts[1];
                        } else if (parts[0].equals("initScript")) {
                            initScript = parts[1];
                        } else if (!parts[0].equals("boxSpr") && parts.length == 2) {
                            entries.put(parts[0], parts[1]);
                        }
                    }
                }
            }

            // Both vocation arrays are sized from vocNames, so names and flags stay index-aligned.
            // A flag is true only for the exact word true: "voc Knight true" gives name Knight
            // with flag true, while "True" gives false.
            GameData.vocationNames = new String[vocNames.size()];
            GameData.vocationFlags = new boolean[vocNames.size()];
            for (int j = 0; j < vocNames.size(); j++) {
                GameData.vocationNames[j] = vocNames.elementAt(j).toString();
                GameData.vocationFlags[j] = vocFlags.elementAt(j).toString().equals("true");
            }

            GameData.heroFiles = new String[heroes.size()];
            for (int k = 0; k < heroes.size(); k++) {
                GameData.heroFiles[k] = heroes.elementAt(k).toString();
            }

        } catch (IOException e) {
        }
    }
}
