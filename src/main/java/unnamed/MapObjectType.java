/*
 * Loads one map object's animations from a binary stream: a skipped string, frame width, variant,
 * pose, ten frame durations, then six image blocks. The blocks fill the ten sprite slots through
 * partSlots, and four slots reuse loaded sprites. MessageBox draws slots 0 to 7 by the hero's
 * facing and slot 8 when it stands still.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class MapObjectType {

    public AnimatedSprite parts[] = new AnimatedSprite[10];
    public int frameWidth;
    public int pose;
    public int variant;
    /**
     * Slot for each loaded block in stream order; for example the fourth block goes to slot 5.
     */
    public static final int partSlots[] = { 0, 1, 3, 5, 8, 9 };

    public MapObjectType(DataInputStream dataInputStream) {
        try {
            dataInputStream.readUTF();
            frameWidth = dataInputStream.readInt();
            variant = dataInputStream.readInt();
            pose = dataInputStream.readInt();
            int frameDurations[] = new int[10];
            for(int i = 0; i < 10; i++)
                frameDurations[i] = dataInputStream.readInt();

            for(int i = 0; i < 6; i++) {
                byte data[] = readBlock(dataInputStream);
                // The duration is taken by slot, not by load order, so block 3 uses
                // frameDurations[5].
                parts[partSlots[i]] = new AnimatedSprite(frameWidth, data, frameDurations[partSlots[i]]);
            }

            // Remaining slots share the loaded parts
            parts[6] = parts[0];
            parts[7] = parts[0];
            parts[2] = parts[3];
            parts[4] = parts[3];
        } catch(Exception exception) {

        }
    }

    /**
     * Same chunked length-prefixed read as in ItemType: a negative length or an early end of
     * stream throws.
     */
    private static byte[] readBlock(DataInputStream in) throws IOException {
        int remaining = in.readInt();
        if(remaining < 0)
            throw new IOException();
        byte chunk[] = new byte[Math.min(remaining, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        while(remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if(n < 0)
                throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
