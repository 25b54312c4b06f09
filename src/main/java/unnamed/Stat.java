/*
 * A named integer stat; when its key matches certain StatusNames entries it reads from and writes
 * to the gold and hero experience values held elsewhere.
 */
package unnamed;

/**
 * 属性类
 * 表示游戏中的一个属性
 */
public final class Stat implements Entity {

    public String key;
    private int value;

    public Stat(String key, int value) {
        this.key = key;
        this.value = value;
    }

    /**
     * When the key matches StatusNames.names, index 1 returns live gold and index 3 returns
     * the hero's exp. Any other stat returns the stored value.
     */
    public final int getValue() {
        for(int i = 0; i < StatusNames.names.length; ++i) {
            if (this.key.equals(StatusNames.names[i])) {
                switch(i) {
                    case 1:
                        return GameData.gold;
                    case 3:
                        return GameData.hero.exp;
                    default:
                        break;
                }
            }
        }

        return this.value;
    }

    /**
     * The stored value always changes; for index 1 gold is set outright, but for index 3 the value
     * is passed to addExp rather than set.
     */
    public final void setValue(int value) {
        this.value = value;
        int i = 0;
        while(i < StatusNames.names.length) {
            if (this.key.equals(StatusNames.names[i])) {
                switch(i) {
                    case 1:
                        GameData.gold = value;
                        break;
                    case 3:
                        GameData.hero.addExp(value);
                        break;
                }
            }
            ++i;
        }
    }

    /**
     * Shows the stored value, which can differ from what getValue returns for gold or exp.
     */
    public final String toString() {
        return this.key + " " + this.value;
    }
}
