/*
 * Writes one save slot. save opens a SaveStore named by GameData.saveStorePrefix plus the slot
 * number, then writes two time labels, the hero, four item tables, gold, quest states, global
 * stats and the play screen state, in that order. A loader must read the fields in exactly this
 * order. The GameData slot arrays change only when the store commits. The constructor keeps no
 * state.
 */
package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;

public final class SaveManager {

    public SaveManager(GameScreen gamescreen) {
    }

    public final void save(int slot, GameScreen gameScreen) {
        // The slot number is appended as text, so prefix p with slot 2 gives store name p2.
        SaveStore saveStore = new SaveStore(GameData.saveStorePrefix + slot);
        // MONTH is 0-based, hence +1. The time is read in a fixed GMT+8 zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        // Month-day followed by the time, e.g. 3-7 9:05; it becomes the slot title.
        String dateText = (new StringBuffer()).append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(formatTime()).toString();
        saveStore.writeUTF(dateText);
        // formatTime reads the clock again, so this label can differ from the time in dateText if
        // a minute passes between the two calls.
        String timeText = formatTime();
        saveStore.writeUTF(timeText);
        GameData.hero.save(saveStore);
        // Each item table is a count followed by id and amount pairs, in the order equipment,
        // consumables, goods, questItems.
        saveStore.writeInt(GameData.equipment.length);
        for (int j = 0; j < GameData.equipment.length; j++) {
            Item item = GameData.equipment[j];
            saveStore.writeInt(item.id);
            saveStore.writeInt(item.getAmount());
        }

        saveStore.writeInt(GameData.consumables.length);
        for (int j = 0; j < GameData.consumables.length; j++) {
            Item item = GameData.consumables[j];
            saveStore.writeInt(item.id);
            saveStore.writeInt(item.getAmount());
        }

        saveStore.writeInt(GameData.goods.length);
        for (int j = 0; j < GameData.goods.length; j++) {
            Item item = GameData.goods[j];
            saveStore.writeInt(item.id);
            saveStore.writeInt(item.getAmount());
        }

        saveStore.writeInt(GameData.questItems.length);
        for (int j = 0; j < GameData.questItems.length; j++) {
            Item item = GameData.questItems[j];
            saveStore.writeInt(item.id);
            saveStore.writeInt(item.getAmount());
        }

        saveStore.writeInt(GameData.gold);
        // Quest states have no count written before them, so a reader must already know quests.length.
        for (int j = 0; j < GameData.quests.length; j++) {
            saveStore.writeInt(GameData.quests[j].state);
        }

        // Globals are written as a count, then key and value pairs in the enumeration order of
        // GameData.globals.
        saveStore.writeInt(GameData.globals.size());
        for (Enumeration enumeration = GameData.globals.elements(); enumeration.hasMoreElements();) {
            Stat stat = (Stat) enumeration.nextElement();
            saveStore.writeUTF(stat.key);
            saveStore.writeInt(stat.getValue());
        }

        gameScreen.playScreen.save(saveStore);
        // Slot bookkeeping is updated only once the store has been written.
        if (!saveStore.save()) {
            return;
        }
        GameData.slotUsed[slot] = true;
        GameData.slotTitles[slot] = dateText;
        GameData.slotInfos[slot] = timeText;
    }

    /**
     * Returns hour:minute with the minute padded to two digits, e.g. 9 and 5 give 9:05.
     * Calendar.HOUR is the 12-hour field, so 21:05 shows as 9:05 and noon shows as 0.
     */
    private static String formatTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        int minute = calendar.get(Calendar.MINUTE);
        String separator = ":";
        if (minute < 10) {
            separator = (new StringBuffer()).append(separator).append(0).toString();
        }
        return (new StringBuffer()).append(calendar.get(Calendar.HOUR)).append(separator).append(minute).toString();
    }
}
