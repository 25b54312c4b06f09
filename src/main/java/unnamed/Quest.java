package unnamed;

/**
 * A quest (mission) record of the mission file. state: 0 not taken, 1 taken, 2 complete, 3
 * abandoned; scripts set it, saves keep it.
 */
public final class Quest {

    public int visible;
    public String name;
    public String description;
    public int state;
    public ResourceTable resources;
    public RewardTable rewards;

    public Quest(int id, int visible, String name, String description) {
        this.visible = visible;
        this.name = name;
        this.description = description;
    }
}
