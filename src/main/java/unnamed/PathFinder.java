/*
 * Finds a path over the tile grid from a character's position to a target position, using a
 * best-cost-first search over four neighbors. The open and closed sets are singly linked lists
 * hanging off static sentinel nodes, and the goal cell is static too, so all instances share them
 * and calls must not overlap. The result is stored in the character's path and pathIndex and also
 * returned.
 */
package unnamed;

public final class PathFinder {

    protected static int goalX;
    protected static int goalY;
    private static final int[] OFFSET_X = {0, -1, 0, 1};
    private static final int[] OFFSET_Y = {-1, 0, 1, 0};
    /**
     * Sentinel heads: the lists start at child, and both are emptied at the start and end of each
     * search.
     */
    private static PathNode openList = new PathNode();
    private static PathNode closedList = new PathNode();
    private PlayScreen screen;

    public PathFinder(PlayScreen screen) {
        this.screen = screen;
    }

    /**
     * Pixel positions are turned into grid cells by dividing by TileMap.tileSize.
     */
    public final int[] findPath(Character ch, int posX, int posY) {
        int gridX = ch.posX / TileMap.tileSize;
        int gridY = ch.posY / TileMap.tileSize;
        int targetGridX = posX / TileMap.tileSize;
        int targetGridY = posY / TileMap.tileSize;
        goalX = targetGridX;
        goalY = targetGridY;
        openList.child = null;
        closedList.child = null;
        pushNode(openList, new PathNode(gridX, gridY, null));

        PathNode target = null;
        while (openList.child != null) {
            PathNode minNode;
            PathNode current = openList.child;
            minNode = current;

            // Strict less-than keeps the earliest node in list order when costs tie.
            for (current = current.child; current != null; current = current.child) {
                if (current.cost < minNode.cost) {
                    minNode = current;
                }
            }

            target = minNode;
            if (target.x == goalX && target.y == goalY) {
                break;
            }

            pushNode(closedList, target);
            PathNode prev = openList;
            current = openList;

            while ((current = current.child) != null) {
                if (current == target) {
                    prev.child = current.child;
                    current.child = null;
                    break;
                }
                prev = current;
            }

            // Neighbors are tried up, left, down, right; a cell is added only when in bounds, not
            // yet seen and allowed by canOccupy.
            for (int dir = 0; dir < 4; dir++) {
                int neighborX = target.x + OFFSET_X[dir];
                int neighborY = target.y + OFFSET_Y[dir];
                if (neighborX >= 0 && neighborX < this.screen.world.cols && neighborY >= 0 && neighborY < this.screen.world.rows
                        && !containsNode(neighborX, neighborY, openList)
                        && !containsNode(neighborX, neighborY, closedList)
                        && this.screen.world.canOccupy(ch, neighborX, neighborY)) {
                    pushNode(openList, new PathNode(neighborX, neighborY, target));
                }
            }
        }

        // A found goal stays in the open list, so a non-empty list means success; if the list ran
        // empty, a path is only built when the last expanded node is the start, which yields a
        // one-cell path.
        if (openList.child != null || target.x == gridX && target.y == gridY) {
            int[] pathBuffer = new int[512];
            int pathLength = 0;

            for (PathNode node = target; node != null; node = node.parent) {
                // Each cell is packed as row in the high 16 bits and column in the low bits, for
                // example x 3, y 5 gives 327683.
                pathBuffer[pathLength++] = (node.y << 16) + node.x;
            }

            ch.path = new int[pathLength];

            for (int index = 0; index < pathLength; index++) {
                // Parent links run goal to start, so the copy is reversed to go start first, goal
                // last.
                ch.path[pathLength - index - 1] = pathBuffer[index];
            }

            ch.pathIndex = 0;
        } else {
            ch.path = null;
        }

        openList.child = null;
        closedList.child = null;
        return ch.path;
    }

    private static void pushNode(PathNode root, PathNode node) {
        for (; root.child != null; root = root.child) {
        }
        root.child = node;
    }

    private static boolean containsNode(int x, int y, PathNode root) {
        boolean found = false;

        while ((root = root.child) != null) {
            if (root.x == x && root.y == y) {
                found = true;
                break;
            }
        }

        return found;
    }
}
