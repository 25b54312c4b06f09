package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 道具基类
 * 表示游戏中的一个道具
 */
public abstract class Item implements Entity {

    public int id;
    public String name;
    public String description;
    public int iconIndex;
    private int amount;
    /**
     * -1 until a price is set.
     */
    public int price = -1;
    public int kind;

    static {
        String[] labels = {"名称", "描述"};
    }

    public Item(int id) {
        this.id = id;
    }

    public Item(int id, String name, String description, int iconIndex) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.iconIndex = iconIndex;
    }

    /**
     * 获取道具数量
     * @return 数量
     */
    public final int getAmount() {
        return this.amount;
    }

    /**
     * 设置道具数量
     * @param amount 数量
     */
    public final void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * 增加道具数量
     * @param amount 增加的数量
     */
    public final void addAmount(int amount) {
        this.amount += amount;
    }

    /**
     * Neither this nor addAmount clamps, so the count can go below zero.
     */
    public final void removeAmount(int amount) {
        this.amount -= amount;
    }

    public String toString() {
        // For example, "Potionx3".
        return this.name + "x" + this.amount;
    }

    /**
     * Reads name, description and icon index in that order. id and amount are not read.
     */
    public void readFrom(DataInputStream input) throws IOException {
        this.name = input.readUTF();
        this.description = input.readUTF();
        this.iconIndex = input.readInt();
    }
}
