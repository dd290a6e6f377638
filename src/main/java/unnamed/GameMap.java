package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The player's hero on the world map, and the player's account as the server last sent it.
 */
public final class GameMap extends Walker
{
  public static int[] tileTypes;
  public static int mapWidth;
  public static int mapHeight;

  // 0 on the map, 1 while a scene is open over it, 2 in battle, 3 keeps running
  public int mode;
  // true while a scene is open over the map; the map's armies wait meanwhile
  public boolean active;
  // Walker.DIRS index the hero walks in, 8 = standing
  public int direction = 8;
  public int phase;

  public String playerName = "";
  public String statusText = "";
  public int level;
  public int experience;
  public int experienceNeeded;
  public int gold;
  public int crystals;
  public int prisoners;
  public int skillPoints;
  public int iconFrame;
  // the mapObjectTypes index the hero is drawn with
  public int avatar;
  public int maxArmySize;
  public int currentTime;
  public int[] skillLevels = new int[0];
  public int[] unitOffsets = new int[0];
  public int[] inventory = new int[0];
  public Vector troops = new Vector();
  public Vector units = new Vector();

  public GameMap(int x, int y, int h, int w, int ox, int oy)
  {
    super(x, y, h, w, ox, oy);
  }

  // the hero's hitbox, anchored as the constructor anchors it
  public final void setSize(int w, int h)
  {
    width = w;
    height = h;
    offsetX = w / 2;
    offsetY = h / 2 + 1;
  }

  /**
   * Reads the player's data, in this order: UTF playerName, ints level, experience,
   * experienceNeeded, gold, crystals, prisoners, skillPoints, iconFrame, avatar, maxArmySize, currentTime,
   * UTF statusText, then the int arrays skillLevels, unitOffsets and inventory (each a count and
   * its ints), the troops (a count, then typeIndex, count and look of each) and the characters (a
   * count, then CharacterData.load of each).
   */
  public final void load(DataInputStream in)
  {
    try
    {
      playerName = in.readUTF();
      level = in.readInt();
      experience = in.readInt();
      experienceNeeded = in.readInt();
      gold = in.readInt();
      crystals = in.readInt();
      prisoners = in.readInt();
      skillPoints = in.readInt();
      iconFrame = in.readInt();
      avatar = in.readInt();
      maxArmySize = in.readInt();
      currentTime = in.readInt();
      statusText = in.readUTF();
      skillLevels = readInts(in);
      unitOffsets = readInts(in);
      inventory = readInts(in);
      troops.removeAllElements();
      for (int i = in.readInt(); i > 0; i--)
      {
        ArmyEntry entry = new ArmyEntry();
        entry.typeIndex = in.readInt();
        entry.count = in.readInt();
        entry.look = in.readInt();
        troops.addElement(entry);
      }
      units.removeAllElements();
      for (int i = in.readInt(); i > 0; i--)
      {
        CharacterData character = new CharacterData();
        character.load(in);
        units.addElement(character);
      }
    }
    catch (IOException e)
    {
    }
  }

  private static int[] readInts(DataInputStream in) throws IOException
  {
    int[] values = new int[in.readInt()];
    for (int i = 0; i < values.length; i++)
    {
      values[i] = in.readInt();
    }
    return values;
  }

  // the soldiers of every troop and the strength of every character
  public final int totalStrength()
  {
    int total = 0;
    for (int i = 0; i < troops.size(); i++)
    {
      total += ((ArmyEntry) troops.elementAt(i)).count;
    }
    for (int i = 0; i < units.size(); i++)
    {
      total += ((CharacterData) units.elementAt(i)).hp;
    }
    return total;
  }

  // the hero stops walking
  public final void reset()
  {
    direction = 8;
  }

  public final void start()
  {
    active = true;
  }

  public final void end()
  {
    active = false;
  }

  /**
   * Steps the hero away from the cell (col, row), one pixel a call, as after an escape from a
   * battle there.
   */
  public final void stepAwayFrom(Grid grid, int col, int row, UiSkin[] skins, AnimationInfo[] objects)
  {
    int toward = facingOf(grid, col * UiSkin.cellWidth + UiSkin.halfWidth, row * UiSkin.cellHeight + UiSkin.halfHeight);
    moveAlong((toward ^ 4) & 7, grid, skins, objects);
  }
}
