/*
 * Builds one skin from a stream: a length-prefixed strip decoded into an AnimatedSprite, four
 * images, and a blocked flag. The static cell and offset sizes are overwritten from each new
 * skin's strip and first image, so they hold the values of the last skin built.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads the animation strip first, then four images, then frame count, duration and the blocked
 * flag.
 */
public final class UiSkin {

    public UiSkin(DataInputStream is, int index) {
        this.images = new Image[4];

        try {
            byte[] stripData = new byte[is.readInt()];
            is.readFully(stripData);

            for (int i = 0; i < 4; ++i) {
                byte[] imageData = new byte[is.readInt()];
                is.readFully(imageData);
                this.images[i] = Image.createImage(imageData, 0, imageData.length);
            }

            int frameCount = is.readInt();
            int frameDuration = is.readInt();
            this.sprite = new AnimatedSprite(stripData, frameCount, frameDuration);
            this.blocked = is.readBoolean();
        } catch (IOException e) {
        }

        // Shared by all skins, so the last skin loaded decides the grid cell size.
        cellWidth = this.sprite.frameWidth;
        cellHeight = this.sprite.frameHeight;
        halfWidth = cellWidth / 2;
        halfHeight = cellHeight / 2;
        offsetY = this.images[0].getHeight() / 2;
        // Centres the cell under the first image; a 40 px image and a 24 px cell give 20 - 12 = 8.
        offsetX = this.images[0].getWidth() / 2 - cellWidth / 2;
    }

    public static int cellWidth = 24;
    public static int cellHeight = 24;
    public static int halfWidth = 12;
    public static int halfHeight = 12;
    public static int offsetY;
    public static int offsetX;
    public Image[] images;
    public AnimatedSprite sprite;
    public boolean blocked;
}
