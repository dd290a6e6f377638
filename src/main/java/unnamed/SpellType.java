package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpellType {

    /**
     * Reads a dropped name, two length-prefixed images, then the offset of each image. On an I/O
     * error, later fields stay zero.
     */
    public SpellType(DataInputStream is, int index) {
        try {
            is.readUTF();
            byte[] frontBuf = new byte[is.readInt()];
            is.readFully(frontBuf);
            this.image = Image.createImage(frontBuf, 0, frontBuf.length);
            byte[] backBuf = new byte[is.readInt()];
            is.readFully(backBuf);
            this.altImage = Image.createImage(backBuf, 0, backBuf.length);
            this.offsetX = is.readInt();
            this.offsetY = is.readInt();
            this.altOffsetX = is.readInt();
            this.altOffsetY = is.readInt();
        } catch (IOException e) {
        }

    }

    public Image image;
    public Image altImage;
    public int offsetX;
    public int offsetY;
    public int altOffsetX;
    public int altOffsetY;
}
