/*
 * Builds one animation description from a binary stream in fixed order: a length-prefixed image
 * block, frame count and duration, which become an AnimatedSprite, then anchor, depth and two
 * flags.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class AnimationInfo {
	
    public AnimatedSprite frames;
    public int frameWidth;
    public int centerX;
    public int anchorY;
    public int depth;
    public boolean solid;
    public boolean repeat;
    public boolean animated;
    
    public AnimationInfo(DataInputStream dataInputStream, int index) {
        try {
            final byte[] imageData = readBlock(dataInputStream);
            final int frameCount = dataInputStream.readInt();
            final int frameDuration = dataInputStream.readInt();
            frames = new AnimatedSprite(imageData, frameCount, frameDuration);
            // A single frame means a still image; any other count, including 0, marks it animated.
            this.animated = (frameCount == 1 ? false : true);
            anchorY = dataInputStream.readInt();
            depth = dataInputStream.readInt();
            this.solid = dataInputStream.readBoolean();
            this.repeat = dataInputStream.readBoolean();
        }
        catch (IOException ex) {
        }
        this.frameWidth = frames.frameWidth;
		// Horizontal centre of one frame, e.g. a 24-pixel frame gives 12.
		this.centerX = this.frameWidth / 2;
    }

    /**
     * Reads an int length, then exactly that many bytes in chunks of at most 4096, looping because
     * read may return fewer; a negative length throws IOException, an early end throws
     * EOFException, and length 0 returns an empty array.
     */
    private static byte[] readBlock(DataInputStream in) throws IOException {
        int remaining = in.readInt();
        if (remaining < 0)
            throw new IOException();
        byte[] chunk = new byte[Math.min(remaining, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
