package unnamed;

public final class SkillDef {
    static {
        final String[] array = {"伤害", "回复"};
        final String[] array2 = {"瞬发", "身体", "全屏", "飞行"};
    }

    public int kind;
    /** The id doubles as the column of the skill's icon in /rpg/add/skill.png. */
    public int iconIndex;
    private String name;
    public String desc;
    private boolean enemyTarget;
    public boolean wholeGroup;
    public int placement;
    public String effect;
    public String introEffect;

    /**
     * Parameter order mirrors the record layout read in GameData.loadSkills; only kind, name,
     * id (as iconIndex), desc, the two target flags, placement, effect and intro effect are stored.
     */
    public SkillDef(final int kind, final int id, final String name, final String desc, final int extra1, final int extra2, final int extra3, final int extra4, final int extra5, final int extra6, final boolean enemyTarget, final boolean wholeGroup, final int extra7, final int extra8, final int extra9, final int extra10, final int extra11, final int extra12, final int extra13, final int extra14, final int placement, final String effect, final String introEffect) {
		this.kind = kind;
		this.iconIndex = id;
		this.name = name;
		this.desc = desc;
		this.enemyTarget = enemyTarget;
		this.wholeGroup = wholeGroup;
		this.placement = placement;
		this.effect = effect;
		this.introEffect = introEffect;
	}

    /**
     * Shows the name, whether it targets enemies or self, and single or whole-group scope.
     */
    public final String toString() {
        return new StringBuffer().append(this.name).append(this.enemyTarget ? " 对敌" : " 对己").append(this.wholeGroup ? " 全体" : " 单体").toString();
    }
}
