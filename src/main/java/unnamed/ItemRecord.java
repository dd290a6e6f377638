/*
 * Holds a static item table read from GameClient.input: a value array first, then the records,
 * each made of five strings, a level and a slot. applyValue copies one of the shared values into a
 * caller's array at the record's slot. If a read fails, whatever was filled so far stays in place.
 */
package unnamed;

import java.io.IOException;

public final class ItemRecord {

    public static void load() {
        try {
            values = new int[GameClient.input.readInt()];

            for (int i = 0; i < values.length; i++) {
                values[i] = GameClient.input.readInt();
            }

            // Updates recordCount, which sizes the itemCounts array of CharacterData objects
            // created later.
            records = new ItemRecord[recordCount = GameClient.input.readInt()];

            for (int i = 0; i < records.length; i++) {
                records[i] = new ItemRecord();
                records[i].name = GameClient.input.readUTF();
                records[i].iconPath = GameClient.input.readUTF();
                records[i].description = GameClient.input.readUTF();
                records[i].nextDescription = GameClient.input.readUTF();
                records[i].effect = GameClient.input.readUTF();
                records[i].level = GameClient.input.readInt();
                records[i].slot = GameClient.input.readInt();
            }
        } catch (IOException e) {
        }
    }

    /**
     * target must be long enough for this.slot, and index must fall within values.
     */
    public final void applyValue(int[] target, int index) {
        // slot 6 takes a tenth of the stored value
        if (this.slot == 6) {
            // For example, a value of 250 in slot 6 stores 25.
            target[this.slot] = values[index] / 10;
        } else {
            target[this.slot] = values[index];
        }
    }

    public String name;
    public String iconPath;
    public String description;
    public String nextDescription;
    public String effect;
    public int level;
    public int slot;
    public static int recordCount = 19;
    public static ItemRecord[] records;
    public static int[] values;
}
