/*
 * Reward bundle read from a stream and granted by apply. read fills three lists, each preceded by
 * a signed byte count, then reads the money amount. apply adds each reward entry's count to the
 * item at its index in the list its kind selects, and queues one MessageBox per grant on
 * GameData.panelQueue.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RewardTable {

    public RewardEntry rewardEntries[];
    public HeaderReader attributeEntries[];
    public ExtraEntry extraEntries[];
    public int amount;

    public final void read(DataInputStream in) throws IOException {
        // A signed byte, so a count above 127 reads as negative and the array allocation throws
        // NegativeArraySizeException.
        byte rewardCount = in.readByte();
        rewardEntries = new RewardEntry[rewardCount];
        for (int i = 0; i < rewardCount; i++) {
            RewardEntry rewardEntry = new RewardEntry();
            rewardEntry.read(in);
            rewardEntries[i] = rewardEntry;
        }

        byte attributeCount = in.readByte();
        attributeEntries = new HeaderReader[attributeCount];
        for (int j = 0; j < attributeCount; j++) {
            HeaderReader headerReader = new HeaderReader();
            headerReader.readHeader(in, true);
            attributeEntries[j] = headerReader;
        }

        byte extraCount = in.readByte();
        extraEntries = new ExtraEntry[extraCount];
        for (int k = 0; k < extraCount; k++) {
            ExtraEntry entry = new ExtraEntry();
            // Each extra entry takes one int from the stream, which is read and dropped; the entry
            // object keeps nothing from it.
            in.readInt();
            extraEntries[k] = entry;
        }

        // The reward money comes last, after all three lists.
        amount = in.readInt();
    }

    /**
     * Grants happen in list order. An index out of range for its list throws
     * ArrayIndexOutOfBoundsException, and the entries before it have already been granted and
     * queued.
     */
    public final void apply() {
        for (int i = 0; i < rewardEntries.length; i++) {
            // kind selects the list: 0 consumables, 1 equipment, 2 questItems, 3
            // goods. Any other kind is skipped without a message. index must lie inside it.
            switch (rewardEntries[i].kind) {
                case 0:
                    GameData.consumables[rewardEntries[i].index].addAmount(rewardEntries[i].count);
                    // Every grant also queues a MessageBox on panelQueue with the item name and "
                    // x " and the count.
                    GameData.panelQueue.addElement(new MessageBox((new StringBuffer()).append("\u5F97\u5230\u7269\u54C1").append(GameData.consumables[rewardEntries[i].index].name).append(" x ").append(rewardEntries[i].count).toString()));
                    break;

                case 1:
                    GameData.equipment[rewardEntries[i].index].addAmount(rewardEntries[i].count);
                    GameData.panelQueue.addElement(new MessageBox((new StringBuffer()).append("\u5F97\u5230\u7269\u54C1").append(GameData.equipment[rewardEntries[i].index].name).append(" x ").append(rewardEntries[i].count).toString()));
                    break;

                case 2:
                    GameData.questItems[rewardEntries[i].index].addAmount(rewardEntries[i].count);
                    GameData.panelQueue.addElement(new MessageBox((new StringBuffer()).append("\u5F97\u5230\u7269\u54C1").append(GameData.questItems[rewardEntries[i].index].name).append(" x ").append(rewardEntries[i].count).toString()));
                    break;

                case 3:
                    GameData.goods[rewardEntries[i].index].addAmount(rewardEntries[i].count);
                    GameData.panelQueue.addElement(new MessageBox((new StringBuffer()).append("\u5F97\u5230\u7269\u54C1").append(GameData.goods[rewardEntries[i].index].name).append(" x ").append(rewardEntries[i].count).toString()));
                    break;

                default:
                    break;
            }
        }

        for (int j = 0; j < attributeEntries.length; j++) {
            System.out.println("\u6682\u4e0d\u652f\u6301\u5c5e\u6027\u66f4\u6539\u3002");
        }

        for (int k = 0; k < extraEntries.length; k++) {
            System.out.println("TODO \u5C1A\u672A\u7F16\u5199");
        }
    }
}
