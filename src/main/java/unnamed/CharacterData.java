/*
 * Loads one character record from a stream in a fixed order: name, class, six stats, a leader
 * flag, then three length-prefixed arrays. Two ints and one boolean are read and dropped. The
 * arrays on the instance are replaced by the sizes read. Whether or not reading succeeded, load
 * ends by setting step to 0 and ready to true.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class CharacterData {

    public final void load(DataInputStream in) {
        try {
            this.name = in.readUTF();
            this.classId = in.readInt();
            this.hp = in.readInt();
            this.attack = in.readInt();
            this.defense = in.readInt();
            this.magic = in.readInt();
            this.luck = in.readInt();
            this.agility = in.readInt();
            in.readInt();
            in.readInt();
            this.isLeader = in.readBoolean();
            in.readBoolean();
            // The stream length replaces the default array size, so an array can end up longer or
            // shorter than 18, 4 or recordCount.
            this.skills = new int[in.readInt()];

            int i;
            for (i = 0; i < this.skills.length; i++) {
                this.skills[i] = in.readInt();
            }

            this.flags = new boolean[in.readInt()];

            for (i = 0; i < this.flags.length; i++) {
                this.flags[i] = in.readBoolean();
            }

            this.itemCounts = new int[in.readInt()];

            for (i = 0; i < this.itemCounts.length; i++) {
                this.itemCounts[i] = in.readInt();
            }
        } catch (IOException e) {
        }

        // Runs even after an IOException, so ready does not prove that the whole record was read.
        this.step = 0;
        this.ready = true;
    }

    public static final String[] TITLES_GEN;
    public static final int[] COLOR_CODES;

    static {
        String[] titlesInstrumental = {"Ментором", "Генералом", "Героем"};
        TITLES_GEN = new String[]{"Ментор", "Генерал", "Герой"};
        COLOR_CODES = new int[]{0, 255, 54};
        int[] extraColorCodes = {215, 5, 5};
    }

    public String name;
    public int hp;
    public int attack;
    public int defense;
    public int magic;
    public int agility;
    public int luck;
    public int classId;
    public int[] skills = new int[18];
    public boolean[] flags = new boolean[4];
    /**
     * Sized from ItemRecord.recordCount when the object is created, so it follows a table that
     * ItemRecord.load has already read.
     */
    public int[] itemCounts = new int[ItemRecord.recordCount];
    public boolean ready;
    public int step;
    public boolean isLeader;
}
