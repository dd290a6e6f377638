/*
 * Reads a player record in fixed order: level, experience, a skipped int, gold, mana, a skipped
 * int, health, score, a skipped string, then the name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PlayerSave {
    
    public long timestamp;
    public String playerName;
    public int level;
    public int experience;
    public int score;
    public int gold;
    public int mana;
    public int health;
    
    public final void load(DataInputStream dataInputStream) {
        try {
            level = dataInputStream.readInt();
            experience = dataInputStream.readInt();
            dataInputStream.readInt();
            gold = dataInputStream.readInt();
            mana = dataInputStream.readInt();
            dataInputStream.readInt();
            health = dataInputStream.readInt();
            score = dataInputStream.readInt();
            dataInputStream.readUTF();
            playerName = dataInputStream.readUTF();
        }
        catch (IOException e) {
        	// A read error ends loading, so fields not yet reached keep their earlier values.
        	return;
        }
    }
    
}
