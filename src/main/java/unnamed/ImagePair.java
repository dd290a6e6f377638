package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImagePair {

    /**
     * Reads a dropped name, two length-prefixed images, then frame size and offset. On an I/O
     * error, later fields stay zero.
     */
    public ImagePair(DataInputStream is, int index) {
        try {
            is.readUTF();
            byte[] frontBuf = new byte[is.readInt()];
            is.readFully(frontBuf);
            this.frontImage = Image.createImage(frontBuf, 0, frontBuf.length);
            byte[] backBuf = new byte[is.readInt()];
            is.readFully(backBuf);
            this.backImage = Image.createImage(backBuf, 0, backBuf.length);
            this.frameWidth = is.readInt();
            this.frameHeight = is.readInt();
            this.offsetX = is.readInt();
            this.offsetY = is.readInt();
        } catch (IOException e) {
        }

    }

    public Image frontImage;
    public Image backImage;
    public int frameWidth;
    public int frameHeight;
    public int offsetX;
    public int offsetY;
}
