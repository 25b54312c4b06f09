/*
 * Moves a map character pixel by pixel: move requests set pending offsets, and move() spends them
 * moveStep pixels per call. Each move() call takes one step on each axis and, when enabled,
 * records the new position into history vectors that a trailing character reads. Once both offsets
 * reach zero, updateAi queues new offsets from a path, a target or a random roll. Paths come from
 * the shared PathFinder as packed tile ints, which followPath walks. Tile coordinates and
 * tileChanged are refreshed after each move() and on setPosition, and chasing characters read them
 * to decide when to plan again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A map character that walks in moveStep pixel steps until its pending offsets are used up, then
 * lets its aiMode choose the next move. The sprite id is kept in id.
 */
public class Character extends SceneObject {
  public String name;
  public int side = 2;
  public Character next;
  public AnimatedSprite sprite;
  private AnimatedSprite taskSprite;
  private AnimatedSprite emoteSprite;
  public int taskMark;
  /**
   * Animation index that paint plays once on the emote sprite while overlayActive is set; paint
   * clears overlayActive when that play finishes.
   */
  public int overlayFrame;
  public boolean overlayActive;
  public int tileX;
  public int tileY;
  /**
   * Recent pixel positions, oldest first, filled only while recordHistory is set, which happens
   * when a mode 4 character targets this one through setTarget.
   */
  public Vector historyX;
  public Vector historyY;
  private boolean recordHistory;
  private boolean active = true;
  protected boolean moving;
  /**
   * Pixels moved per axis on each move() call; a pending offset settles at zero only when it is a
   * multiple of this step.
   */
  private int moveStep = 4;
  /**
   * Pixels queued by one moveUp/Down/Left/Right request; setAiMode sets it to either one step or
   * one whole tile.
   */
  public int moveDistance;
  public int pendingX;
  public int pendingY;
  /**
   * pickRandomTarget plans a trip only when GameUtil.rollOneIn passes with this value.
   */
  private int wanderChance = 10;
  public Character target;
  // 0 route, 1 chase target, 2 mirror target's facing, 3 route or roam, 4 trail target, 5 wander near origin
  private int aiMode;
  /**
   * Mode 1 chases only while the target is closer than this many pixels on both axes; setAiMode
   * sets eight tiles (tileSize << 3).
   */
  public int chaseRange;
  /**
   * Mode 2 copies the target's facing only while the target is within this many pixels on each
   * axis; otherwise it roams.
   */
  private int alertRange;
  private PathFinder pathFinder;
  /**
   * Anchor for wandering; setAiMode and setPosition reset it to the current position.
   */
  protected int originX;
  protected int originY;
  /**
   * Tiles packed with the column in the low 16 bits and the row in the high 16 bits, walked from
   * pathIndex.
   */
  public int[] path;
  public int pathIndex;
  /**
   * Set when the last updateTile entered another tile; it starts true so that a chaser plans a
   * path the first time it looks at this character.
   */
  public boolean tileChanged = true;
  /**
   * Pixels that wander may move away from the origin on each side before it refuses that
   * direction.
   */
  private int wanderRange = 32;
  // 0 down, 1 up, 2 left, 3 right
  protected int direction;
  
  /**
   * setTarget runs while aiMode is still 0, so construction never starts history recording;
   * setAiMode(4) does not call setTarget, so a trailer must get setTarget after setAiMode(4).
   */
  public Character(int spriteId, Character target, PathFinder pathFinder) {
    setTarget(target);
    this.pathFinder = pathFinder;
    setSprite(spriteId);
  }
  
  /**
   * A taskMark of 0 means none, and mark n plays animation n - 1 of the task sprite. The task and
   * emote sprites are loaded on first use and drawn above the body, offset by its height.
   */
  public void paint(Graphics g, int viewX, int viewY) {
    if(isVisible()) {
      drawBody(g, viewX, viewY);
      if(taskMark != 0) {
        if(taskSprite == null) taskSprite = new AnimatedSprite("/rpg/sprite/" + GameConfig.taskSprite);
        taskSprite.play(taskMark - 1, -1);
        taskSprite.draw(g, posX - viewX, posY - viewY - height);
      }
      if(overlayActive) {
        if(emoteSprite == null) emoteSprite = new AnimatedSprite("/rpg/sprite/" + GameConfig.emoteSprite);
        // The overlay animation plays once; when it finishes, the emote sprite's data is freed, so
        // the next overlay loads it again.
        emoteSprite.play(overlayFrame, 1);
        emoteSprite.draw(g, posX - viewX, posY - viewY - height);
        if(emoteSprite.isFinished()) {
          overlayActive = false;
          emoteSprite.releaseData();
          emoteSprite = null;
        } 
      }
    }
  }
  
  public void drawBody(Graphics g, int viewX, int viewY) {
    sprite.draw(g, posX - viewX, posY - viewY);
  }
  
  public boolean act(TileMap map) {
    return false;
  }
  
  /**
   * Walking animations sit four indices after the standing ones: facing left (2) plays animation 2
   * when still and 6 while moving.
   */
  public void updateSprite(TileMap map) {
    if(moving) sprite.play(direction + 4, -1);
    else sprite.play(direction, -1);
  }
  
  /**
   * posY is the foot line: paint draws overlays at posY - height, above the body.
   */
  public final int getBottom() {
    return posY;
  }
  
  /**
   * At most one moveStep of each pending offset is used per call, so a diagonal offset moves both
   * axes in the same call.
   */
  public void move(TileMap map) {
    moving = false;
    if(pendingX > 0) {
      posX += moveStep;
      pendingX -= moveStep;
      moving = true;
    } else if(pendingX < 0) {
      posX -= moveStep;
      pendingX += moveStep;
      moving = true;
    }
    if(pendingY > 0) {
      posY += moveStep;
      // A vertical step changes the draw order, so the map is told to sort again.
      map.invalidateSort();
      pendingY -= moveStep;
      moving = true;
    } else if(pendingY < 0) {
      posY -= moveStep;
      map.invalidateSort();
      pendingY += moveStep;
      moving = true;
    }
    if(moving) {
      if(recordHistory) {
        historyX.addElement(new Integer(posX));
        historyY.addElement(new Integer(posY));
        // Keeps at most tileSize / moveStep entries; for example, 16 / 4 keeps 4 entries, so the
        // oldest entry trails the newest by three steps (12 pixels).
        if(historyX.size() > TileMap.tileSize / moveStep) {
          historyX.removeElementAt(0);
          historyY.removeElementAt(0);
        }
      }
      // When the player's character moves, the map is asked to center the view on it again.
      if(GameData.playerId == id) map.needsCenter = true;
    }
    // The AI runs only once both offsets are spent, so a queued move finishes before the next one
    // is chosen.
    if(isStationary()) updateAi(map);
    updateSprite(map);
    updateTile();
  }
  
  /**
   * Returns true when c stands on this character's tile or on the tile this one faces; a character
   * never touches itself.
   */
  public final boolean isTouching(Character c) {
    if(c.equals(this)) return false;
    if(faces(c.tileX, c.tileY) || (c.tileX == tileX && c.tileY == tileY)) return true;
    return false;
  }
  
  /**
   * Shifts the given tile one step back against the facing and compares the result with this tile:
   * facing up (1) from tile (5,5), the tile (5,4) becomes (5,5) and matches.
   */
  public final boolean faces(int x, int y) {
    if(direction == 1) ++y;
    else if(direction == 0) --y;
    else if(direction == 2) ++x;
    else if(direction == 3) --x;
    if(tileX == x && tileY == y) return true;
    return false;
  }
  
  /**
   * An id below 0 only records id and keeps the current sprite. The old sprite data is released
   * before the new one loads.
   */
  public void setSprite(int id) {
    this.id = id;
    if(id > -1) {
      name = GameData.looks[id].name;
      if(sprite != null) {
        sprite.releaseData();
        sprite = null;
      }
      sprite = new AnimatedSprite("/rpg/sprite/" + GameData.looks[id].spriteFile);
      sprite.play(0, -1);
      updateSize();
    }
  }
  
  public final void updateSize() {
    Rect r = sprite.getBounds(0);
    width = r.width;
    height = r.height;
  }
  
  public final void setActive(boolean active) {
    this.active = active;
  }
  
  public final boolean isActive() {
    if(isVisible() && active) return true;
    return false;
  }
  
  /**
   * After this, sprite is null until reload() loads it again from id.
   */
  public void release() {
    if(taskSprite != null) {
      taskSprite.releaseData();
      taskSprite = null;
    }
    if(emoteSprite != null) {
      emoteSprite.releaseData();
      emoteSprite = null;
    }
    if(sprite != null) {
      sprite.releaseData();
      sprite = null;
    }
  }
  
  /**
   * Restores only the body sprite from id; the task and emote sprites are loaded again lazily by
   * paint.
   */
  public void reload() {
    setSprite(id);
  }
  
  public boolean isStationary() {
    if(pendingX == 0 && pendingY == 0) return true;
    return false;
  }
  
  /**
   * Passes the squared pixel distance to GameUtil.integerSqrt; for example, offsets 3 and 4 pass
   * 25.
   */
  public final int distanceTo(Character c) {
    return (int)GameUtil.integerSqrt((posX - c.posX) * (posX - c.posX) + (posY - c.posY) * (posY - c.posY));
  }
  
  /**
   * Snaps each coordinate down so its offset inside the tile is a multiple of the new step, then
   * drops the pending offsets. For example, with tileSize 16 and a new step of 8, posX 37 gives 37
   * % 16 = 5 and 5 % 8 = 5, so posX becomes 32.
   */
  public void setMoveStep(int step) {
    moveStep = step;
    if((posX % TileMap.tileSize) % moveStep != 0) posX -= (posX % TileMap.tileSize) % moveStep;
    if((posY % TileMap.tileSize) % moveStep != 0) posY -= (posY % TileMap.tileSize) % moveStep;
    pendingX = 0;
    pendingY = 0;
  }
  
  public final int getMoveStep() {
    return moveStep;
  }
  
  /**
   * Only in mode 4 does the new target get fresh history vectors and start recording its
   * positions.
   */
  public final void setTarget(Character character) {
    target = character;
    if(character != null && aiMode == 4) {
      target.historyX = new Vector();
      target.historyY = new Vector();
      target.recordHistory = true;
    }
  }
  
  public final void findPath(int x, int y) {
    pathFinder.findPath(this, x, y);
  }
  
  /**
   * Dropping the pending offsets halts the character where it stands, which may be between tiles.
   */
  protected final void clearPath() {
    pendingX = 0;
    pendingY = 0;
    path = null;
    pathIndex = 0;
  }
  
  /**
   * Mode 4 sets no moveDistance and keeps the old one, because it moves by copying history offsets
   * directly.
   */
  public final void setAiMode(int mode) {
    clearPath();
    aiMode = mode;
    switch(aiMode) {
      case 0:
        moveDistance = moveStep;
        break;
      case 1:
        moveDistance = TileMap.tileSize;
        chaseRange = TileMap.tileSize << 3;
        break;
      case 2:
        moveDistance = TileMap.tileSize;
        alertRange = TileMap.tileSize;
        break;
      case 3:
        moveDistance = moveStep;
        break;
      case 5:
        moveDistance = TileMap.tileSize;
        break;
    }
    setOrigin(posX, posY);
  }
  
  private void setOrigin(int x, int y) {
    originX = x;
    originY = y;
  }
  
  /**
   * A jump replaces the recorded trail with the new spot, so a trailing character heads straight
   * there; wandering is anchored here again.
   */
  public final void setPosition(int x, int y) {
    super.setPosition(x, y);
    updateTile();
    if(historyX != null) {
      historyX.removeAllElements();
      historyY.removeAllElements();
      historyX.addElement(new Integer(x));
      historyY.addElement(new Integer(y));
    }
    setOrigin(x, y);
  }
  
  /**
   * Integer division puts the character on the tile that contains the pixel (posX, posY).
   */
  private void updateTile() {
    int x = posX / TileMap.tileSize;
    int y = (posY / TileMap.tileSize);
    if(tileX == x && tileY == y) {
      tileChanged = false;
      return;
    }
    tileChanged = true;
    tileX = x;
    tileY = y;
  }
  
  /**
   * The first request in a new direction only turns the character; the next request queues
   * moveDistance pixels. If the step would cross into a blocked tile and slide is set, the
   * character shifts sideways toward a free diagonal tile, choosing the side by which half of the
   * tile it stands in. For example, with tileSize 16, mx 4 and a free up-left tile, a left move is
   * queued; at exactly mx 8 neither side is chosen.
   */
  public void moveUp(TileMap map, boolean slide) {
    if(direction != 1) {
      direction = 1;
      return;
    }
    final int x = posX / TileMap.tileSize;
    final int y = (posY / TileMap.tileSize);
    final int mx = posX % TileMap.tileSize;
    final int my = posY % TileMap.tileSize;
    if(y <= 0) return;
    // The tile above is checked only when the step leaves the current tile; a step that stays
    // inside the tile is always queued.
    if(my - moveDistance < 0 && !map.canOccupy(this, x, y - 1)) {
      if(slide) {
        if(mx < (TileMap.tileSize >> 1) && x > 0 && map.canOccupy(this, x - 1, y - 1)) {
          pendingX -= moveDistance;
          return;
        }
        if(mx > (TileMap.tileSize >> 1) && x < map.cols - 1 && map.canOccupy(this, x + 1, y - 1)) {
          pendingX += moveDistance;
          return;
        }
      }
    } else pendingY -= moveDistance;
  }
  
  /**
   * Works like moveUp, but the tile below is checked once my + moveDistance reaches the end of the
   * tile.
   */
  public void moveDown(TileMap map, boolean slide) {
    if(direction != 0) {
      direction = 0;
      return;
    }
    final int x = posX / TileMap.tileSize;
    final int y = (posY / TileMap.tileSize);
    final int mx = posX % TileMap.tileSize;
    final int my = posY % TileMap.tileSize;
    if(y >= map.getRows()) return;
    if(my + moveDistance >= TileMap.tileSize && !map.canOccupy(this, x, y + 1)) {
      if(slide) {
        if(mx < (TileMap.tileSize >> 1) && x > 0 && map.canOccupy(this, x - 1, y + 1)) {
          pendingX -= moveDistance;
          return;
        }
        if(mx > (TileMap.tileSize >> 1) && x < map.cols - 1 && map.canOccupy(this, x + 1, y + 1)) {
          pendingX += moveDistance;
          return;
        }
      }
    } else pendingY += moveDistance;
  }
  
  /**
   * Unlike the vertical moves, a step that stays inside the tile is queued only when x > 0, so a
   * character in column 0 does not move left within its tile.
   */
  public void moveLeft(TileMap map, boolean slide) {
    if(direction != 2) {
      direction = 2;
      return;
    }
    final int x = posX / TileMap.tileSize;
    final int y = (posY / TileMap.tileSize);
    final int mx = posX % TileMap.tileSize;
    final int my = posY % TileMap.tileSize;
    if(x <= -1) return;
    if(mx - moveDistance < 0) {
      if(!map.canOccupy(this, x - 1, y)) {
        if(slide) {
          if(my < (TileMap.tileSize >> 1) && y > 0 && map.canOccupy(this, x - 1, y - 1)) {
            pendingY -= moveDistance;
            return;
          }
          if(my > (TileMap.tileSize >> 1) && y < map.rows - 1 && map.canOccupy(this, x - 1, y + 1)) {
            pendingY += moveDistance;
            return;
          }
        }
      } else pendingX -= moveDistance;
    } else if(x > 0) pendingX -= moveDistance;
  }
  
  /**
   * Works like moveUp on the x axis, checking the tile to the right once mx + moveDistance reaches
   * the end of the tile.
   */
  public void moveRight(TileMap map, boolean slide) {
    if(direction != 3) {
      direction = 3;
      return;
    }
    final int x = posX / TileMap.tileSize;
    final int y = (posY / TileMap.tileSize);
    final int mx = posX % TileMap.tileSize;
    final int my = posY % TileMap.tileSize;
    if(x >= map.getCols()) return;
    if(mx + moveDistance >= TileMap.tileSize && !map.canOccupy(this, x + 1, y)) {
      if(slide) {
        if(my < (TileMap.tileSize >> 1) && y > 0 && map.canOccupy(this, x + 1, y - 1)) {
          pendingY -= moveDistance;
          return;
        }
        if(my > (TileMap.tileSize >> 1) && y < map.rows - 1 && map.canOccupy(this, x + 1, y + 1)) {
          pendingY += moveDistance;
          return;
        }
      }
    } else pendingX += moveDistance;
  }
  
  public void updateAi(TileMap map) {
    switch(aiMode) {
      case 0:
        if(!moving) {
          // Mode 0 only walks a path it already has and never picks one itself.
          if(path != null && pathIndex < path.length) followPath(map);
        }
        break;
      case 2: {
          if(!moving) {
            // If the target is beyond alertRange on either axis, the character roams instead of
            // copying the target's facing.
            if(Math.abs(posX - target.posX) > alertRange || Math.abs(posY - target.posY) > alertRange) {
              pickRandomTarget(map);
              return;
            }
            switch(target.direction) {
              case 1:
                moveUp(map, true);
                break;
              case 0:
                moveDown(map, true);
                break;
              case 2:
                moveLeft(map, true);
                break;
              case 3:
                moveRight(map, true);
                break;
            }
          }
        }
        break;
      case 1: 
        if(!moving) {
          // found first means the target is in range, and then that at least one tile next to the
          // target can be occupied.
          boolean found = (Math.abs(posX - target.posX) < chaseRange && Math.abs(posY - target.posY) < chaseRange);
          if(found) {
            found = (map.canOccupy(this, target.tileX - 1, target.tileY) || map.canOccupy(this, target.tileX + 1, target.tileY) || 
                map.canOccupy(this, target.tileX, target.tileY - 1) || map.canOccupy(this, target.tileX, target.tileY + 1));
            if(found) {
              // A new path is planned only when the target changed tile or the path ran out;
              // otherwise the old path is followed.
              if(target.tileChanged || !hasPath()) {
                int x = target.posX / TileMap.tileSize;
                int y = target.posY / TileMap.tileSize;
                // Tries a path to each free tile beside the target (left, up, right, down) and
                // keeps the shortest; on a tie the earlier one wins. If no path is found, shortest
                // stays null and the character wanders.
                int[][] paths = new int[4][];
                int count = 0;
                if(map.canOccupy(this, x - 1, y)) {
                  int[] xPath = pathFinder.findPath(this, target.posX - TileMap.tileSize, target.posY);
                  if(xPath != null) paths[count++] = xPath;
                }
                if(map.canOccupy(this, x, y - 1)) {
                  int[] yPath = pathFinder.findPath(this, target.posX, target.posY - TileMap.tileSize);
                  if(yPath != null) paths[count++] = yPath;
                }
                if(map.canOccupy(this, x + 1, y)) {
                  int[] xPath = pathFinder.findPath(this, target.posX + TileMap.tileSize, target.posY);
                  if(xPath != null) paths[count++] = xPath;
                }
                if(map.canOccupy(this, x, y + 1)) {
                  int[] yPath = pathFinder.findPath(this, target.posX, target.posY + TileMap.tileSize);
                  if(yPath != null) paths[count++] = yPath;
                }
                int[] shortest = paths[0];
                for(int i = 1; i < count; ++i)
                  shortest = paths[i].length < shortest.length ? paths[i] : shortest;
                path = shortest;
                pathIndex = 0;
              }
              if(path == null) wander(map);
              else if(pathIndex < path.length) followPath(map);
              return;
            }
          }
          // When the target is out of range or boxed in, any plan is dropped and the character
          // wanders.
          clearPath();
          wander(map);
        }
        break;
      case 4:
        // Aims at the target's oldest recorded position by setting the whole offset at once, which
        // move() then spends in steps. Facing prefers x: an oldest entry 12 pixels to the right
        // gives pendingX 12 and facing right (3).
        if(target.historyX != null && target.historyX.size() != 0) {
          pendingX = ((Integer)target.historyX.firstElement()).intValue() - posX;
          pendingY = ((Integer)target.historyY.firstElement()).intValue() - posY;
          if(pendingX > 0) setDirection(3);
          else if(pendingX < 0) setDirection(2);
          else if(pendingY > 0) setDirection(0);
          else if(pendingY < 0) setDirection(1);
        }
        break;
      case 3:
        if(!moving) {
          if(path != null && pathIndex < path.length) followPath(map);
          else pickRandomTarget(map);
        }
        break;
      case 5:
        wander(map);
        break;
    }
  }
  
  /**
   * Picks a random facing first, so the move call that follows moves at once instead of only
   * turning. The move is made only while the character is within wanderRange of the origin on that
   * side; otherwise it just faces that way.
   */
  private void wander(TileMap map) {
    direction = GameUtil.nextPositiveInt() % 4;
    switch(direction) {
      case 1:
        if(originY - posY < wanderRange) moveUp(map, true);
        break;
      case 0:
        if(posY - originY < wanderRange) moveDown(map, true);
        break;
      case 2:
        if(originX - posX < wanderRange) moveLeft(map, true);
        break;
      case 3:
        if(posX - originX < wanderRange) moveRight(map, true);
        break;
    }
  }
  
  public final boolean hasPath() {
    if(path != null && pathIndex < path.length) return true;
    return false;
  }
  
  /**
   * Aims at the centre of the next path tile: the packed value 0x00030002 with tileSize 16 gives
   * column 2, row 3 and pixel (40, 56).
   */
  private void followPath(TileMap map) {
    int x = (path[pathIndex] & 0xffff) * TileMap.tileSize + (TileMap.tileSize >> 1);
    int y = (path[pathIndex] >>> 16) * TileMap.tileSize + (TileMap.tileSize >> 1);
    if(x > posX) setDirection(3);
    else if(x < posX) setDirection(2);
    else if(y > posY) setDirection(0);
    else if(y < posY) setDirection(1);
    // The whole path is dropped when the next tile can't be occupied.
    if(!map.canOccupy(this, x / TileMap.tileSize, y / TileMap.tileSize)) {
      clearPath();
      return;
    }
    // Setting moving here makes updateSprite, which runs later in the same move() call, show the
    // walking animation.
    moving = true;
    pendingX = x - posX;
    pendingY = y - posY;
    ++pathIndex;
  }
  
  private void pickRandomTarget(TileMap map) {
    if(!GameUtil.rollOneIn(wanderChance)) return;
    // Aims at the top-left pixel of a tile whose indices are drawn from nextInRange over the map's
    // columns and rows.
    findPath(GameUtil.nextInRange(0, map.cols) * TileMap.tileSize, GameUtil.nextInRange(0, map.rows) * TileMap.tileSize);
  }
  
  public final void setDirection(int direction) {
    if(this.direction < 4) this.direction = direction;
  }
  
  /**
   * Unlike setDirection, this also switches to the standing animation at once.
   */
  public final void turn(int direction) {
    this.direction = direction;
    sprite.play(this.direction, -1);
  }
  
  public final int getDirection() {
    return direction;
  }
  
  /**
   * Any direction outside 0..3 yields 1 (up).
   */
  public final int getOpposite() {
    switch(direction) {
      case 1:
        return 0;
      case 0:
        return 1;
      case 3:
        return 2;
      case 2:
        return 3;
    }
    return 1;
  }
}
