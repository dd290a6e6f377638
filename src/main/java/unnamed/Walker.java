package unnamed;

public class Walker
{
  public int posX;
  public int posY;
  public int animTick;
  public int height;
  public int width;
  public int offsetX;
  public int offsetY;

  public static final int[][] DIRS = /* Direction Array */
  {
    {1,-1},{1,0},{1,1},
    {0,1},
    {-1,1},{-1,0},{-1,-1},
    {0,-1},
    {0,0},
    {0,0}
  };
  
  public static int[] probe = new int[2]; // direction probe

  public Walker(int x, int y, int h, int w, int ox, int oy)
  {
    this.posX = x;
    this.posY = y;
    this.animTick = 0;
    this.height = h;
    this.width = w;
    this.offsetX = ox;
    this.offsetY = oy;
  }

  public final void setPosition(int x, int y)
  {
    this.posX = x;
    this.posY = y;
    this.animTick = 0;
  }

  /**
  * Attempts to advance the walker by one pixel in the given direction.
  *
  * Splits the move into horizontal and vertical phases so that a wall
  * on one axis does not block movement on the other.
  *
  * Each phase checks the two leading corners of the hitbox. If both
  * corners are clear the position moves and is wrapped around the map
  * edge if needed.
  *
  * The hitbox is the rectangle described by offsetX/offsetY/width/height
  * relative to the logical position (posX, posY).
  */
  public final void moveAlong(int direction, Grid grid,
              UiSkin[] skins,
              AnimationInfo[] objects)
  {
    if (Walker.DIRS[direction][0] == -1)
    {
      int collCol;
      if ((collCol = this.posX - this.offsetX - 1) < 0)
      {
        collCol += grid.width;
      }
      int collRowT;
      if ((collRowT = this.posY - this.offsetY) < 0)
      {
        collRowT += grid.height;
      }
      int collRowB;
      if ((collRowB = collRowT + this.height) >= grid.height)
      {
        collRowB -= grid.height;
      }
      // Left corners
      if (grid.isBlocked(collCol / UiSkin.cellWidth, collRowT / UiSkin.cellHeight, skins, objects) ||
          grid.isBlocked(collCol / UiSkin.cellWidth, collRowB / UiSkin.cellHeight, skins, objects))
      {
        // Nothing
      }
      else
      {
        this.posX--;
        while (this.posX < 0)
        {
          this.posX += grid.width;
        }
      }
    }
    else if (Walker.DIRS[direction][0] == 1)
    {
      int collCol;
      if ((collCol = this.posX - this.offsetX + this.width + 1) >= grid.width)
      {
        collCol -= grid.width;
      }
      int collRowB;
      if ((collRowB = this.posY - this.offsetY + this.height) >= grid.height)
      {
        collRowB -= grid.height;
      }
      int collRowT;
      if ((collRowT = collRowB - this.height) < 0)
      {
        collRowT += grid.height;
      }
      // Right corners
      if (grid.isBlocked(collCol / UiSkin.cellWidth, collRowB / UiSkin.cellHeight, skins, objects) ||
          grid.isBlocked(collCol / UiSkin.cellWidth, collRowT / UiSkin.cellHeight, skins, objects))
      {
        // Nothing
      }
      else
      {
        this.posX++;
        while (this.posX >= grid.width)
        {
          this.posX -= grid.width;
        }
      }
    }

    if (Walker.DIRS[direction][1] == -1)
    {
      int collCol;
      if ((collCol = this.posX - this.offsetX) < 0)
      {
        collCol += grid.width;
      }
      int collRowT;
      if ((collRowT = this.posY - this.offsetY - 1) < 0)
      {
        collRowT += grid.height;
      }
      int collColRight;
      if ((collColRight = collCol + this.width) >= grid.width)
      {
        collColRight -= grid.width;
      }
      // Top Corners
      if (grid.isBlocked(collCol / UiSkin.cellWidth, collRowT / UiSkin.cellHeight, skins, objects) ||
          grid.isBlocked(collColRight / UiSkin.cellWidth, collRowT / UiSkin.cellHeight, skins, objects))
      {
        // Nothing
      }
      else
      {
        this.posY--;
        while (this.posY < 0)
        {
          this.posY += grid.height;
        }
      }
    }
    else if (Walker.DIRS[direction][1] == 1)
    {
      int collCol;
      if ((collCol = this.posX - this.offsetX) < 0)
      {
        collCol += grid.width;
      }
      int collRowB;
      if ((collRowB = this.posY - this.offsetY + this.height + 1) >= grid.height)
      {
        collRowB -= grid.height;
      }
      int collColRight;
      if ((collColRight = collCol + this.width) >= grid.width)
      {
        collColRight -= grid.width;
      }
      // Bottom Corners
      if (grid.isBlocked(collCol / UiSkin.cellWidth, collRowB / UiSkin.cellHeight, skins, objects) ||
          grid.isBlocked(collColRight / UiSkin.cellWidth, collRowB / UiSkin.cellHeight, skins, objects))
      {
        // Nothing
      }
      else
      {
        this.posY++;
        while (this.posY >= grid.height)
        {
          this.posY -= grid.height;
        }
      }
    }
  }

  /**
  * Returns the DIRS index ( 0 to 7 plus 8 = none ) that points from
  * this walker toward the given world position.
  */
  public final int facingOf(Grid grid, int targetX, int targetY)
  {
    grid.wrapDelta(this.posX, this.posY, targetX, targetY,
                 grid.width,
                 grid.height,
                 probe);

    int direction = 8;
    if (probe[0] > 0)
    {
      direction = 1;
    }
    else if (probe[0] < 0)
    {
      direction = 5;
    }

    if (probe[1] > 0)
    {
      if (direction == 1)
      {
        direction = 2;
      }
      else if (direction == 5)
      {
        direction = 4;
      }
      else
      {
        direction = 3;
      }
    }
    else if (probe[1] < 0)
    {
      if (direction == 1)
      {
        direction = 0;
      }
      else if (direction == 5)
      {
        direction = 6;
      }
      else
      {
        direction = 7;
      }
    }

    return direction;
  }
  
  public final void layout(Rect rect)
  {
    rect.x = this.posX - rect.width / 2;
    rect.y = this.posY - rect.height / 2;
  }
}
