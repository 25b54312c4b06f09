/*
 * Global static state for the game: fonts, screen size, input state, on-screen panel flags, player
 * progress and the tables read from definition files. The static initializer fills defaults, then
 * runs GameConfig.load, then reads skills, items, quests and character looks from "/rpg/def/"
 * files named by GameConfig, and last checks each save slot. InputScreen writes keyCode, which the
 * key helpers below test. Every loader swallows errors, so a missing or short file leaves its
 * table null or partly filled.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameData {

    /**
     * Labels that pair by index with vocationFlags.
     */
    public static String[] vocationNames = new String[]{"普通道具", "升级道具", "收费道具"};
    /**
     * One flag per entry of vocationNames, at the same index.
     */
    public static boolean[] vocationFlags = new boolean[3];
    public static String[] heroFiles = new String[]{"player0"};
    /** The answer script op 19 waits for: 0 none yet, set by the keys GameScreen.update reads. */
    public static int choiceResult;
    public static boolean awaitingChoice;
    /**
     * Set elsewhere; nothing in this class reads or writes it.
     */
    public static int freezeTime;

    public static Font font;
    /**
     * Measured from font during static initialization; charWidth uses the width of one fixed
     * character.
     */
    public static int fontHeight;
    public static int charWidth;
    public static Font largeFont;
    /**
     * Copied from screenWidth and screenHeight whenever an InputScreen is constructed.
     */
    public static int viewWidth;
    public static int viewHeight;
    public static long panelShownAt;
    public static String[] textLines;
    public static int[] textColors;
    public static int[] colorOffsets;
    public static boolean dialogShowing;
    public static boolean messageShowing;
    public static String[] messageOptions;
    public static String leftChoiceLabel;
    public static String rightChoiceLabel;
    public static boolean choiceShowing;
    public static boolean bannerShowing;
    public static int bannerX;
    public static int bannerY;
    /**
     * While true, InputScreen.pressKey stores the key in capturedKey instead of treating it as
     * pressed.
     */
    public static boolean captureKeys;
    public static int capturedKey;
    public static boolean scriptsIdle;
    /**
     * Last key pressed and still held, written by InputScreen; 0 when no key is held.
     */
    public static int keyCode;
    public static int screenWidth;
    public static int screenHeight;
    // what is left of a script scroll of the view (op 26), in pixels
    public static int scrollX;
    public static int scrollY;
    public static Vector pictures;
    public static Hero hero;
    // sprite id of the character the camera follows (the hero's, 0)
    public static int playerId;
    public static Vector panelQueue;
    public static TextPanel currentPanel;
    /**
     * Default 2000, set in the static initializer.
     */
    public static int panelDuration;
    public static boolean panelShowing;
    public static SkillDef[] skills;
    public static CharacterLook[] looks;
    public static int tickCount;
    public static int gold;
    public static int exp;
    public static boolean musicOn;
    public static int spawnRate;
    public static int maxSpawn;
    /**
     * Shared key-value store for values that no table above covers.
     */
    public static Hashtable globals;
    public static Quest[] quests;
    public static Consumable[] consumables;
    public static Equipment[] equipment;
    public static QuestItem[] questItems;
    public static MiscItem[] goods;
    public static String saveStorePrefix;
    public static int slotCount;
    /**
     * slotUsed, slotTitles and slotInfos have one entry per slot, sized by slotCount.
     */
    public static boolean[] slotUsed;
    public static String[] slotTitles;
    public static String[] slotInfos;

    static {
        GameData.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameData.fontHeight = GameData.font.getHeight();
        GameData.charWidth = GameData.font.charWidth('\u554a');
        GameData.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // A fixed 240 by 320 size, not read from the device.
        GameData.screenWidth = 240;
        GameData.screenHeight = 320;
        GameData.pictures = new Vector();
        GameData.panelQueue = new Vector();
        GameData.panelDuration = 2000;
        GameData.musicOn = false;
        GameData.spawnRate = 100;
        GameData.maxSpawn = 5000;
        GameData.globals = new Hashtable();
        GameData.saveStorePrefix = "rpg_";
        GameData.slotCount = 3;
        GameData.slotUsed = new boolean[GameData.slotCount];
        GameData.slotTitles = new String[GameData.slotCount];
        GameData.slotInfos = new String[GameData.slotCount];
        // Must run before the loaders, since they build their file paths from GameConfig's file
        // names.
        GameConfig.load();
        loadSkills();
        loadItems();
        loadQuests();
        loadLooks();
        // Save stores are named saveStorePrefix plus the slot index, so rpg_0, rpg_1 and rpg_2.
        for (int i = 0; i < GameData.slotCount; ++i)
            GameData.slotUsed[i] = loadSaveSlot(i, new StringBuffer(GameData.saveStorePrefix).append(i).toString());
    }
    
    /**
     * One file holds four sections in fixed order (consumables, equipment, quest items, other
     * goods), each led by an int count after one leading string. Any read error ends loading and
     * is swallowed, so later tables stay null.
     */
    private static void loadItems() {
        try {
            final DataInputStream in = GameUtil.openResource(new StringBuffer().append("/rpg/def/").append(GameConfig.itemFile).append(".bin").toString());
            // The leading string is read and discarded.
            in.readUTF();
            // Consumable records hold two strings and six ints, in constructor parameter order.
            GameData.consumables = new Consumable[in.readInt()];
            for (int i = 0; i < GameData.consumables.length; ++i) {
                // Java evaluates arguments left to right, so the reads follow the stream's field
                // order.
                GameData.consumables[i] = new Consumable(i, in.readUTF(), in.readUTF(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
            }
            GameData.equipment = new Equipment[in.readInt()];
            for (int j = 0; j < GameData.equipment.length; ++j) {
                // Equipment parses its own record through readFrom.
                GameData.equipment[j] = new Equipment(j);
                GameData.equipment[j].readFrom(in);
            }
            GameData.questItems = new QuestItem[in.readInt()];
            for (int k = 0; k < GameData.questItems.length; ++k) {
                // Quest item records hold two strings and one int.
                GameData.questItems[k] = new QuestItem(k, in.readUTF(), in.readUTF(), in.readInt());
            }
            GameData.goods = new MiscItem[in.readInt()];
            for (int l = 0; l < GameData.goods.length; ++l) {
                // Other goods hold two strings and three ints.
                GameData.goods[l] = new MiscItem(l, in.readUTF(), in.readUTF(), in.readInt(), in.readInt(), in.readInt());
            }
            in.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reopens the file on each call and scans to the requested record; returns null if index is
     * not below the stored count or the file fails before the record, but a failure inside read
     * returns the partly read object.
     */
    public static CharacterData loadEnemy(final int index) {
        CharacterData characterData = null;
        try {
            final DataInputStream in = GameUtil.openResource(new StringBuffer().append("/rpg/def/").append(GameConfig.enemyFile).append(".bin").toString());
            in.readUTF();
            if (index >= in.readInt()) {
                in.close();
                return null;
            }
            // skip the records before the requested one
            for (int i = 0; i < index; ++i) {
                in.readUTF();
                in.readUTF();
                in.skip(8L);
                in.readUTF();
                in.skip(in.readByte() * 5);
                in.skip(8L);
                in.skip(in.readByte() * 6);
                in.readUTF();
                // Four bytes per stat, so 5 stat names skip 20 bytes.
                in.skip(Stats.statNames.length << 2);
            }
            (characterData = new CharacterData(index)).read(in);
            in.close();
        }
        catch (Exception ex) {}
        return characterData;
    }
    
    private static void loadSkills() {
        try {
            final DataInputStream in = GameUtil.openResource(new StringBuffer().append("/rpg/def/").append(GameConfig.magicFile).append(".bin").toString());
            in.readUTF();
            GameData.skills = new SkillDef[in.readInt()];
            for (int i = 0; i < GameData.skills.length; ++i) {
                // Skill records hold two ints, two strings, six ints, two booleans, nine ints and
                // two strings, in that order.
                GameData.skills[i] = new SkillDef(in.readInt(), in.readInt(), in.readUTF(), in.readUTF(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readBoolean(), in.readBoolean(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readUTF(), in.readUTF());
            }
            in.close();
        }
        catch (Exception ex) {}
    }
    
    private static void loadLooks() {
        try {
            final DataInputStream in = GameUtil.openResource(new StringBuffer().append("/rpg/def/").append(GameConfig.npcFile).append(".bin").toString());
            in.readUTF();
            GameData.looks = new CharacterLook[in.readInt()];
            for (int i = 0; i < GameData.looks.length; ++i) {
                // Each look is three strings.
                GameData.looks[i] = new CharacterLook(in.readUTF(), in.readUTF(), in.readUTF());
            }
            in.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Each quest record is followed inline by its resource table and then its reward table, read
     * from the same stream.
     */
    private static void loadQuests() {
        try {
            final DataInputStream in = GameUtil.openResource(new StringBuffer().append("/rpg/def/").append(GameConfig.missionFile).append(".bin").toString());
            in.readUTF();
            GameData.quests = new Quest[in.readInt()];
            for (int i = 0; i < GameData.quests.length; ++i) {
                // Two ints and two strings, then the record's resource and reward tables follow
                // directly.
                GameData.quests[i] = new Quest(in.readInt(), in.readInt(), in.readUTF(), in.readUTF());
                final Quest quest = GameData.quests[i];
                (quest.resources = new ResourceTable()).read(in);
                quest.rewards = new RewardTable();
                quest.rewards.read(in);
            }
            in.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Opening without create throws when the store is absent, so a missing slot lands in the catch
     * without creating it. Only record 1 is read: title, then info.
     */
    private static boolean loadSaveSlot(final int slot, final String storeName) {
        try {
            final RecordStore store = RecordStore.openRecordStore(storeName, false);
            try {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                GameData.slotTitles[slot] = in.readUTF();
                GameData.slotInfos[slot] = in.readUTF();
            } finally {
                store.closeRecordStore();
            }
            return true;
        }
        catch (Exception ex) {
            // The placeholder title and empty info are shown for a slot that has no save.
            GameData.slotTitles[slot] = "无记录";
            GameData.slotInfos[slot] = "";
            return false;
        }
    }
    
    /**
     * Each key test accepts either the phone's negative code or the matching number key.
     */
    public static final boolean isUpKey() {
        return GameData.keyCode == -1 || GameData.keyCode == Canvas.KEY_NUM2;
    }
    
    public static final boolean isDownKey() {
        return GameData.keyCode == -2 || GameData.keyCode == Canvas.KEY_NUM8;
    }
    
    public static final boolean isLeftKey() {
        return GameData.keyCode == -3 || GameData.keyCode == Canvas.KEY_NUM4;
    }
    
    public static final boolean isRightKey() {
        return GameData.keyCode == -4 || GameData.keyCode == Canvas.KEY_NUM6;
    }
    
    public static final boolean isFireKey() {
        return GameData.keyCode == -5 || GameData.keyCode == Canvas.KEY_NUM5;
    }
    
    /**
     * Shares -5 with isFireKey, so both can be true at once.
     */
    public static final boolean isAcceptKey() {
        return GameData.keyCode == -5 || GameData.keyCode == -6;
    }
    
    public static final boolean isLeftSoftKey() {
        return GameData.keyCode == -6;
    }
    
    public static final boolean isRightSoftKey() {
        return GameData.keyCode == -7;
    }
    
    /**
     * Star and pound are matched only by their Canvas constants.
     */
    public static final boolean isStarKey() {
        return GameData.keyCode == Canvas.KEY_STAR;
    }
    
    public static final boolean isPoundKey() {
        return GameData.keyCode == Canvas.KEY_POUND;
    }
    
    /**
     * Only the 1 key maps to an index; every other code gives -1.
     */
    public static final int getSkillKeyIndex() {
        int n = -1;
        switch (GameData.keyCode) {
            case Canvas.KEY_NUM1: {
                n = 0;
                break;
            }
        }
        return n;
    }
}
