/*
 * Holds unit type definitions read from GameClient.input and the shared images for drawing units.
 * loadTypes replaces the default count with the one from the stream and fills types; drawUnit
 * paints a shadow, an optional item image and a spell image, taking images and offsets from
 * GameClient's item and spell tables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UnitType {

    /**
     * Default only; loadTypes overwrites it with the count it reads.
     */
    public static int typeCount = 12;
    public String name;
    public static UnitType types[];
    public String description;
    public int itemType;
    public boolean flags[] = new boolean[4];
    public int stats[] = new int[18];
    public static Image bodyImage;
    public static Image shadowImage;
    public static Image grayUnitImage;
    public static Image poisonImage;
    public static Image horrorImage;
    public static Image paralyzeImage;
    public static int currentIndex;

    /**
     * Per type: name and description as UTF strings, itemType, then 18 stat ints and 4 booleans,
     * the counts fixed by the arrays. Any exception ends loading silently, leaving later entries
     * of types null.
     */
    public static void loadTypes() {
        try {
            typeCount = GameClient.input.readInt();
            types = new UnitType[typeCount];
            for(int i = 0; i < typeCount; i++) {
                types[i] = new UnitType();
                types[i].name = GameClient.input.readUTF();
                types[i].description = GameClient.input.readUTF();
                types[i].itemType = GameClient.input.readInt();
                for(int j = 0; j < types[i].stats.length; j++)
                    types[i].stats[j] = GameClient.input.readInt();

                for(int j = 0; j < types[i].flags.length; j++)
                    types[i].flags[j] = GameClient.input.readBoolean();

            }

        } catch(Exception exception) {
        }
    }

    public UnitType() {
    }

    /**
     * A failed image stops loading there, so the images after it stay null.
     */
    public static void loadImages() {
        try {
            shadowImage = Image.createImage("/Data/All/Shadow.png");
            bodyImage = Image.createImage("/Data/All/DBody.png");
            grayUnitImage = Image.createImage("/Data/All/GrayUnit.png");
            poisonImage = Image.createImage("/Data/All/Poison.png");
            paralyzeImage = Image.createImage("/Data/All/Paralize.png");
            horrorImage = Image.createImage("/Data/All/Horror.png");
        } catch(Exception exception) {
        }
    }

    /**
     * left picks the spell's image and offsets, otherwise its alt image and offsets; frame is
     * added to the y of the item and spell, yOffset only to the spell.
     */
    public static void drawUnit(Graphics graphics, int x, int y, int itemType, int spellType, boolean left, int frame, int yOffset) {
        // The shadow sits 8 pixels left of and 3 above the unit point.
        graphics.drawImage(shadowImage, x - 8, y - 3, 0);
        if(itemType > -1) {
            graphics.drawImage(GameClient.itemTypes[itemType].image, x + GameClient.itemTypes[itemType].offsetX, y + GameClient.itemTypes[itemType].offsetY + frame, 0);
            if(left) {
                Image spellImage = GameClient.spellTypes[spellType].image;
                int spellOffsetX = GameClient.spellTypes[spellType].offsetX;
                // With an item, the spell is placed past the item's width and height, e.g. an item
                // 12 by 20 with spell offsets 2 and -4 gives x + 14 and y + 16 + yOffset + frame.
                spellOffsetX += GameClient.itemTypes[itemType].width;
                int spellOffsetY = GameClient.spellTypes[spellType].offsetY;
                graphics.drawImage(spellImage, x + spellOffsetX, y + (spellOffsetY + GameClient.itemTypes[itemType].height) + yOffset + frame, 0);
            } else {
                Image altSpellImage = GameClient.spellTypes[spellType].altImage;
                int altSpellOffsetX = GameClient.spellTypes[spellType].altOffsetX;
                altSpellOffsetX += GameClient.itemTypes[itemType].width;
                int altSpellOffsetY = GameClient.spellTypes[spellType].altOffsetY;
                graphics.drawImage(altSpellImage, x + altSpellOffsetX, y + (altSpellOffsetY + GameClient.itemTypes[itemType].height) + yOffset + frame, 0);
            }
        } else
          if(left) {
            graphics.drawImage(GameClient.spellTypes[spellType].image, x + GameClient.spellTypes[spellType].offsetX, y + GameClient.spellTypes[spellType].offsetY + yOffset + frame, 0);
          } else {
            graphics.drawImage(GameClient.spellTypes[spellType].altImage, x + GameClient.spellTypes[spellType].altOffsetX, y + GameClient.spellTypes[spellType].altOffsetY + yOffset + frame, 0);
          }
    }
}
