package unnamed;

public interface MenuLabels {

    /**
     * The in-game menu tabs: status, bag, skills, quests, system.
     */
    String[] menuNames = {"人物", "背包", "技能", "任务", "系统"};
}
