package unnamed;

public final class PathNode {

    public int x;
    public int y;
    private int depth;
    private int heuristic;
    public int cost;
    public PathNode parent;
    public PathNode child;

    /**
     * cost is depth plus the Manhattan distance to PathFinder.goalX/goalY. Depth 3 at (2,5) with
     * a goal of (0,0) gives 3 + 7 = 10.
     */
    public PathNode(int x, int y, PathNode parent) {
        this.x = x;
        this.y = y;
        this.parent = parent;
        heuristic = Math.abs(PathFinder.goalY - y) + Math.abs(PathFinder.goalX - x);
        if (parent != null) {
            depth = parent.depth + 1;
        } else {
            depth = 0;
        }
        cost = depth + heuristic;
    }

    public PathNode() {
    }
}
