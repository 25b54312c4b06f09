package unnamed;

/**
 * 移动动画类
 * 表示一个移动的动画
 */
public final class MoveAnimation extends MoveSprite {

    private int targetX;
    private int targetY;
    private int step;
    private int steps;

    /**
     * 构造移动动画
     * @param startX 起始X坐标
     * @param startY 起始Y坐标
     * @param targetX 目标X坐标
     * @param targetY 目标Y坐标
     * @param steps 移动步数
     * @param damage 赋给damage
     * @param side 赋给side
     * @param unused 未使用
     * @param spr 动画精灵
     * @param animIndex 每步传给精灵播放的动画编号
     */
    public MoveAnimation(int startX, int startY, int targetX, int targetY, int steps, int damage, int side, int unused, AnimatedSprite spr, int animIndex) {
        this.posX = startX;
        this.posY = startY;
        this.startX = startX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.steps = steps;
        this.damage = damage;
        this.side = side;
        // endFrame is always 2.
        this.endFrame = 2;
        this.sprite = spr;
        this.animIndex = animIndex;
    }

    public final void step() {
        // Integer interpolation, so steps must be nonzero. From 0 to 100 in 3 steps, calls give 0,
        // 33, 66 and 100. Calls past steps go beyond the target.
        this.posX = this.startX + (this.targetX - this.startX) * this.step / this.steps;
        this.posY = this.startY + (this.targetY - this.startY) * this.step / this.steps;
        ++this.step;
        // A count of -1 keeps the animation looping while moving.
        this.sprite.play(this.animIndex, -1);
    }
}
