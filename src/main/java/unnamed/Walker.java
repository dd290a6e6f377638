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
  public final void moveAlong(int chosenalong, Grid gridTilemap,
              UiSkin[] cachetileSizes,
              AnimationInfo[] cacheanimInfo)
  {
    if (Walker.DIRS[chosenalong][0] == -1)
    {
      int collCol;
      if ((collCol = this.posX - this.offsetX - 1) < 0)
      {
        collCol += gridTilemap.width;
      }
      int collRowT;
      if ((collRowT = this.posY - this.offsetY) < 0)
      {
        collRowT += gridTilemap.height;
      }
      int collRowB;
      if ((collRowB = collRowT + this.height) >= gridTilemap.height)
      {
        collRowB -= gridTilemap.height;
      }
      // Left corners
      if (gridTilemap.isBlocked(collCol / UiSkin.cellWidth, collRowT / UiSkin.cellHeight, cachetileSizes, cacheanimInfo) ||
          gridTilemap.isBlocked(collCol / UiSkin.cellWidth, collRowB / UiSkin.cellHeight, cachetileSizes, cacheanimInfo))
      {
        // Nothing
      }
      else
      {
        this.posX--;
        while (this.posX < 0)
        {
          this.posX += gridTilemap.width;
        }
      }
    }
    else if (Walker.DIRS[chosenalong][0] == 1)
    {
      int collCol;
      if ((collCol = this.posX - this.offsetX + this.width + 1) >= gridTilemap.width)
      {
        collCol -= gridTilemap.width;
      }
      int collRowB;
      if ((collRowB = this.posY - this.offsetY + this.height) >= gridTilemap.height)
      {
        collRowB -= gridTilemap.height;
      }
      int collRowT;
      if ((collRowT = collRowB - this.height) < 0)
      {
        collRowT += gridTilemap.height;
      }
      // Right corners
      if (gridTilemap.isBlocked(collCol / UiSkin.cellWidth, collRowB / UiSkin.cellHeight, cachetileSizes, cacheanimInfo) ||
          gridTilemap.isBlocked(collCol / UiSkin.cellWidth, collRowT / UiSkin.cellHeight, cachetileSizes, cacheanimInfo))
      {
        // Nothing
      }
      else
      {
        this.posX++;
        while (this.posX >= gridTilemap.width)
        {
          this.posX -= gridTilemap.width;
        }
      }
    }

    if (Walker.DIRS[chosenalong][1] == -1)
    {
      int collCol;
      if ((collCol = this.posX - this.offsetX) < 0)
      {
        collCol += gridTilemap.width;
      }
      int collRowT;
      if ((collRowT = this.posY - this.offsetY - 1) < 0)
      {
        collRowT += gridTilemap.height;
      }
      int collColRight;
      if ((collColRight = collCol + this.width) >= gridTilemap.width)
      {
        collColRight -= gridTilemap.width;
      }
      // Top Corners
      if (gridTilemap.isBlocked(collCol / UiSkin.cellWidth, collRowT / UiSkin.cellHeight, cachetileSizes, cacheanimInfo) ||
          gridTilemap.isBlocked(collColRight / UiSkin.cellWidth, collRowT / UiSkin.cellHeight, cachetileSizes, cacheanimInfo))
      {
        // Nothing
      }
      else
      {
        this.posY--;
        while (this.posY < 0)
        {
          this.posY += gridTilemap.height;
        }
      }
    }
    else if (Walker.DIRS[chosenalong][1] == 1)
    {
      int collCol;
      if ((collCol = this.posX - this.offsetX) < 0)
      {
        collCol += gridTilemap.width;
      }
      int collRowB;
      if ((collRowB = this.posY - this.offsetY + this.height + 1) >= gridTilemap.height)
      {
        collRowB -= gridTilemap.height;
      }
      int collColRight;
      if ((collColRight = collCol + this.width) >= gridTilemap.width)
      {
        collColRight -= gridTilemap.width;
      }
      // Bottom Corners
      if (gridTilemap.isBlocked(collCol / UiSkin.cellWidth, collRowB / UiSkin.cellHeight, cachetileSizes, cacheanimInfo) ||
          gridTilemap.isBlocked(collColRight / UiSkin.cellWidth, collRowB / UiSkin.cellHeight, cachetileSizes, cacheanimInfo))
      {
        // Nothing
      }
      else
      {
        this.posY++;
        while (this.posY >= gridTilemap.height)
        {
          this.posY -= gridTilemap.height;
        }
      }
    }
  }

  /**
  * Returns the DIRS index ( 0 to 7 plus 8 = none ) that points from
  * this walker toward the given world position.
  */
  public final int facingOf(Grid gridTilemap, int targetX, int targetY)
  {
    gridTilemap.wrapDelta(this.posX, this.posY, targetX, targetY,
                 gridTilemap.width,
                 gridTilemap.height,
                 probe);

    int chosenalong = 8;
    if (probe[0] > 0)
    {
      chosenalong = 1;
    }
    else if (probe[0] < 0)
    {
      chosenalong = 5;
    }

    if (probe[1] > 0)
    {
      if (chosenalong == 1)
      {
        chosenalong = 2;
      }
      else if (chosenalong == 5)
      {
        chosenalong = 4;
      }
      else
      {
        chosenalong = 3;
      }
    }
    else if (probe[1] < 0)
    {
      if (chosenalong == 1)
      {
        chosenalong = 0;
      }
      else if (chosenalong == 5)
      {
        chosenalong = 6;
      }
      else
      {
        chosenalong = 7;
      }
    }

    return chosenalong;
  }
  
  public final void layout(Rect rect)
  {
    rect.x = this.posX - rect.width / 2;
    rect.y = this.posY - rect.height / 2;
  }
}
