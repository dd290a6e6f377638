/*
 * Builds one item's picture from a record in a binary stream: a skipped string, a length-prefixed
 * image block, then width and height ints, with the drawing offset derived from the decoded image.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ItemType {
	
    public Image image;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    
    public ItemType(DataInputStream dataInputStream, int index) {
        try {
            // Read only to move the stream past the string.
            dataInputStream.readUTF();
            final byte[] imageData = readBlock(dataInputStream);
            image = Image.createImage(imageData, 0, imageData.length);
            width = dataInputStream.readInt();
            height = dataInputStream.readInt();
            // Anchor the image at its bottom centre
            offsetX = -image.getWidth() / 2;
            offsetY = -image.getHeight();
        }
        catch (IOException ex) {
        }
    }

    /**
     * Reads an int length, then exactly that many bytes in chunks of at most 4096, since read may
     * return fewer bytes than asked. For example, 10000 takes reads of up to 4096, 4096 and 1808
     * bytes.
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
