package unnamed;

/**
 * A map exit: stepping onto tile (x, y) enters targetMap at tile (targetX, targetY).
 */
public final class ExitZone {
    public String targetMap;
    public int x;
    public int y;
    public int targetX;
    public int targetY;

    public ExitZone(String targetMap, int x, int y, int targetX, int targetY) {
        this.targetMap = targetMap;
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
    }
}
