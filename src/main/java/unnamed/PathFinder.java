/*
 * Finds paths between cells of the current battle view with a breadth-first flood fill, and tests
 * a hitbox against the wrapping map. initDistances must run first. It sizes the shared distance
 * and queue arrays to the view and marks blocked cells. findPath then floods outward from the
 * destination and walks downhill from the start with minNeighbour, filling path with cell-centre
 * pixel positions. Afterwards it resets the open cells to zero for the next search. The distance
 * grid, the queue and the cellOut scratch array are static, so every instance shares them and each
 * call overwrites their contents; isClear and isNear test the static hitbox against the map, and
 * directionOf maps an offset's signs to a direction number.
 */
package unnamed;

public class PathFinder
{
  /**
   * Pixel position of the mover; findPath divides it by the cell size to get its starting cell.
   */
  public int posX;
  public int posY;
  /**
   * Hitbox relative to a pixel position: isClear offsets by boxX and boxY and spans boxWidth and
   * boxHeight, while isNear uses the width and height as its tolerance.
   */
  public static int boxHeight;
  public static int boxWidth;
  public static int boxX;
  public static int boxY;
  public static int maxSpan = 27;
  public static int halfSpan = 20;
  public static int shiftX = -10;
  public static int shiftY = -23;
  public static int[] maxPush;
  public static int[][] cornerPush;
  public boolean followingPath;
  public int pathIndex;
  /**
   * Steps to walk, each the wrapped pixel centre of a cell, ordered from the cell next to the
   * start up to the destination cell.
   */
  public int[][] path;
  /**
   * Indexed [x][y] relative to the view origin: 9999 marks a blocked cell, 0 an open cell not yet
   * reached, and a positive value the flood-fill level counted from the target, which holds 1.
   */
  public static int[][] distance;
  /**
   * Breadth-first queue of view cells; queueStart and queueEnd are one-based bounds of the level
   * being expanded, so entry i is stored at queue[i - 1].
   */
  public static int[][] queue;
  public static int queueStart;
  public static int queueEnd;
  
  public int[] avoidOffset = new int[2];
  /**
   * Scratch output filled by wrapCell, wrapDelta and minNeighbour across this class; each call
   * overwrites it, so read it before the next call.
   */
  public static int[] cellOut = new int[2];
  public static int[] screenPos = new int[2];

  public PathFinder(int x, int y)
  {
    this.posX = x;
    this.posY = y;
    this.followingPath = false;
    this.path = new int[0][2];
    this.avoidOffset[0] = 0;
    this.avoidOffset[1] = 0;
  }

  public static void initDistances()
  {
    Grid terrainMap = GameClient.grid;
    PathFinder.distance = new int[Battle.viewSize[0]][Battle.viewSize[1]];

    for (int x = 0; x < Battle.viewSize[0]; ++x)
    {
      for (int y = 0; y < Battle.viewSize[1]; ++y)
      {
        // Each view cell is mapped to its wrapped map cell, so the grid follows the view even
        // across the map edge.
        terrainMap.wrapCell(Battle.viewX + x, Battle.viewY + y, PathFinder.cellOut);

        if (terrainMap.isBlocked(PathFinder.cellOut[0], PathFinder.cellOut[1], GameClient.groundTypes, GameClient.objectTypes))
        {
          PathFinder.distance[x][y] = 9999;
          continue;
        }

        PathFinder.distance[x][y] = 0;
      }
    }

    // One slot per view cell plus two; expandFrontier only enqueues cells still at 0 and marks
    // them at once, so each cell enters at most once per fill.
    PathFinder.queue = new int[Battle.viewSize[0] * Battle.viewSize[1] + 2][2];
  }

  /**
   * Marks each open, unreached four-way neighbour with level d and appends it at addIdx + 1
   * onward, in left, right, up, down order; the count it returns lets the caller advance its write
   * position.
   */
  public static int expandFrontier(int fx, int fy, int d, int addIdx)
  {
    int added = 0;

    if (fx - 1 >= 0 && PathFinder.distance[fx - 1][fy] == 0)
    {
      PathFinder.distance[fx - 1][fy] = d;
      added++;
      PathFinder.queue[addIdx + 1][0] = fx - 1;
      PathFinder.queue[addIdx + 1][1] = fy;
    }

    if (fx + 1 < PathFinder.distance.length && PathFinder.distance[fx + 1][fy] == 0)
    {
      PathFinder.distance[fx + 1][fy] = d;
      added++;
      PathFinder.queue[addIdx + added][0] = fx + 1;
      PathFinder.queue[addIdx + added][1] = fy;
    }

    if (fy - 1 >= 0 && PathFinder.distance[fx][fy - 1] == 0)
    {
      PathFinder.distance[fx][fy - 1] = d;
      added++;
      PathFinder.queue[addIdx + added][0] = fx;
      PathFinder.queue[addIdx + added][1] = fy - 1;
    }

    if (fy + 1 < PathFinder.distance[0].length && PathFinder.distance[fx][fy + 1] == 0)
    {
      PathFinder.distance[fx][fy + 1] = d;
      added++;
      PathFinder.queue[addIdx + added][0] = fx;
      PathFinder.queue[addIdx + added][1] = fy + 1;
    }

    return added;
  }

  public static void floodFill(int tx, int ty)
  {
    // The target alone forms level one; setting its distance to 1 keeps 0 meaning unreached.
    PathFinder.queueStart = 1;
    PathFinder.queueEnd = 1;
    PathFinder.queue[PathFinder.queueStart - 1][0] = tx;
    PathFinder.queue[PathFinder.queueStart - 1][1] = ty;
    int d = 1;
    PathFinder.distance[tx][ty] = d;
    int added = 1;

    while (added > 0)
    {
      added = 0;
      ++d;

      for (int i = PathFinder.queueStart; i < PathFinder.queueEnd + 1; ++i)
      {
        // New cells go after the current level and after those already added this round, at
        // zero-based index queueEnd + added.
        added += expandFrontier(PathFinder.queue[i - 1][0], PathFinder.queue[i - 1][1], d, PathFinder.queueEnd + added - 1);

        // Ends the fill once the write position reaches the end of the queue.
        if (PathFinder.queueEnd + added >= PathFinder.queue.length)
        {
          return;
        }
      }

      // The next level is exactly this round's additions, and a round with none ends the loop; for
      // example, target (2,2) gets 1, its open neighbours 2, and theirs 3.
      PathFinder.queueStart = PathFinder.queueEnd + 1;
      PathFinder.queueEnd = PathFinder.queueStart + added - 1;
    }
  }

  /**
   * Writes the four-way neighbour with the lowest distance into dest and returns that distance.
   * The first test admits only values below 9999, so blocked cells are never picked, and ties keep
   * the earlier of left, right, up, down. With no candidate it returns 9999 and leaves dest
   * unchanged.
   */
  public static int minNeighbour(int px, int py, int[] dest)
  {
    int d = 9999;

    if (px - 1 >= 0 && PathFinder.distance[px - 1][py] < 9999)
    {
      dest[0] = px - 1;
      dest[1] = py;
      d = PathFinder.distance[px - 1][py];
    }

    if (px + 1 < PathFinder.distance.length && PathFinder.distance[px + 1][py] < d)
    {
      dest[0] = px + 1;
      dest[1] = py;
      d = PathFinder.distance[px + 1][py];
    }

    if (py - 1 >= 0 && PathFinder.distance[px][py - 1] < d)
    {
      dest[0] = px;
      dest[1] = py - 1;
      d = PathFinder.distance[px][py - 1];
    }

    if (py + 1 < PathFinder.distance[0].length && PathFinder.distance[px][py + 1] < d)
    {
      dest[0] = px;
      dest[1] = py + 1;
      d = PathFinder.distance[px][py + 1];
    }

    return d;
  }

  public final void findPath(int destX, int destY)
  {
    this.pathIndex = 0;
    int[] start = new int[2];
    int[] end = new int[2];
    // Both positions become view-relative cells, the same indices the distance grid uses.
    GameClient.grid.wrapCell(this.posX / UiSkin.cellWidth, this.posY / UiSkin.cellHeight, PathFinder.cellOut);
    GameClient.grid.wrapDelta(Battle.viewX, Battle.viewY, PathFinder.cellOut[0], PathFinder.cellOut[1],
                   GameClient.grid.columns, GameClient.grid.rows, start);
    GameClient.grid.wrapCell(destX / UiSkin.cellWidth, destY / UiSkin.cellHeight, PathFinder.cellOut);
    GameClient.grid.wrapDelta(Battle.viewX, Battle.viewY, PathFinder.cellOut[0], PathFinder.cellOut[1],
                   GameClient.grid.columns, GameClient.grid.rows, end);

    // Start and end in the same cell give a one-entry path holding that view cell, with following
    // turned off.
    if (start[0] == end[0] && start[1] == end[1])
    {
      this.path = new int[1][2];
      this.path[0][0] = end[0];
      this.path[0][1] = end[1];
      this.followingPath = false;
      return;
    }

    // The flood runs only when the destination lies inside the view.
    if (end[0] >= 0 && end[0] < PathFinder.distance.length && end[1] >= 0 && end[1] < PathFinder.distance[0].length)
    {
      PathFinder.floodFill(end[0], end[1]);
    }

    int d = 0;

    if (start[0] >= 0 && start[0] < PathFinder.distance.length && start[1] >= 0 && start[1] < PathFinder.distance[0].length)
    {
      // The best neighbour's level equals the count of cells from it to the target inclusive, so
      // it sizes the path; a start beside the target gives d = 1, a path of just the target's
      // centre, and a start outside the view gives an empty path.
      d = PathFinder.minNeighbour(start[0], start[1], PathFinder.cellOut);
    }

    this.path = new int[d][2];

    if (d > 0)
    {
      // Converts the view cell back to the wrapped pixel centre of its map cell, reusing end as
      // the output buffer.
      GameClient.grid.wrap((Battle.viewX + PathFinder.cellOut[0]) * UiSkin.cellWidth + UiSkin.halfWidth,
                      (Battle.viewY + PathFinder.cellOut[1]) * UiSkin.cellHeight + UiSkin.halfHeight, end);
      this.path[0][0] = end[0];
      this.path[0][1] = end[1];
    }

    for (int i = 1; i < d; ++i)
    {
      // Each step drops one level, so after d - 1 steps it lands on the target at level 1.
      PathFinder.minNeighbour(PathFinder.cellOut[0], PathFinder.cellOut[1], PathFinder.cellOut);
      GameClient.grid.wrap((Battle.viewX + PathFinder.cellOut[0]) * UiSkin.cellWidth + UiSkin.halfWidth,
                      (Battle.viewY + PathFinder.cellOut[1]) * UiSkin.cellHeight + UiSkin.halfHeight, end);
      this.path[i][0] = end[0];
      this.path[i][1] = end[1];
    }

    // Puts reached cells back to 0 while keeping 9999, so the next floodFill sees every open cell
    // as unreached.
    for (int x = 0; x < PathFinder.distance.length; ++x)
    {
      for (int y = 0; y < PathFinder.distance[x].length; ++y)
      {
        if (PathFinder.distance[x][y] == 9999)
        {
          continue;
        }

        PathFinder.distance[x][y] = 0;
      }
    }
  }

  /**
   * Returns false when any hitbox corner around (cx, cy) lies in a blocked cell or, with
   * checkReachable, in a view cell whose entry in the chosen level layout is 0; layout rows are
   * indexed by y first.
   */
  public static boolean isClear(int cx, int cy, Grid grid,
                  UiSkin[] skins,
                  AnimationInfo[] objects, boolean checkReachable, int layout)
  {
    int[][] corners = new int[4][2];
    grid.wrap(cx + PathFinder.boxX + PathFinder.boxWidth, cy + PathFinder.boxY + PathFinder.boxHeight, corners[0]);
    grid.wrap(cx + PathFinder.boxX, cy + PathFinder.boxY, corners[2]);
    // The other two corners reuse the wrapped coordinates: corner 1 takes the left x and bottom y,
    // corner 3 the right x and top y.
    corners[1][0] = corners[2][0];
    corners[1][1] = corners[0][1];
    corners[3][0] = corners[0][0];
    corners[3][1] = corners[2][1];

    for (int corner = 0; corner < 4; ++corner)
    {
      grid.wrapCell(corners[corner][0] / UiSkin.cellWidth, corners[corner][1] / UiSkin.cellHeight, PathFinder.cellOut);

      if (grid.isBlocked(PathFinder.cellOut[0], PathFinder.cellOut[1], skins, objects))
      {
        return false;
      }

      if (checkReachable)
      {
        GameClient.grid.wrapDelta(Battle.viewX, Battle.viewY, PathFinder.cellOut[0], PathFinder.cellOut[1],
                         GameClient.grid.columns, GameClient.grid.rows, PathFinder.cellOut);

        if (Battle.levelLayouts[layout][PathFinder.cellOut[1]][PathFinder.cellOut[0]] == 0)
        {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * True when the wrapped offset between the two points lies within boxWidth horizontally and
   * boxHeight vertically, both bounds inclusive.
   */
  public static boolean isNear(int ax, int ay, int bx, int by, Grid grid)
  {
    grid.wrapDelta(ax, ay, bx, by, grid.width, grid.height, PathFinder.cellOut);

    if (Math.abs(PathFinder.cellOut[0]) <= PathFinder.boxWidth && Math.abs(PathFinder.cellOut[1]) <= PathFinder.boxHeight)
    {
      return true;
    }

    return false;
  }

  /**
   * Returns 1 for +x, 3 for +y, 5 for -x, 7 for -y, the numbers between them for diagonals (8
   * pairs +x with -y), and 0 for a zero offset; (3, -2) gives 1, then 8. Walker.facingOf uses 0
   * for that diagonal and 8 for no offset.
   */
  public static int directionOf(int[] offset)
  {
    int dir = 0;

    if (offset[0] > 0)
    {
      dir = 1;
    }
    else if (offset[0] < 0)
    {
      dir = 5;
    }

    if (offset[1] > 0)
    {
      if (dir == 1)
      {
        dir = 2;
      }
      else if (dir == 5)
      {
        dir = 4;
      }
      else
      {
        dir = 3;
      }
    }
    else if (offset[1] < 0)
    {
      if (dir == 1)
      {
        dir = 8;
      }
      else if (dir == 5)
      {
        dir = 6;
      }
      else
      {
        dir = 7;
      }
    }

    return dir;
  }
}
