/*
 * Loads ten digit images and one minus-sign image from resource names built on a prefix, and
 * records the width and height of each. It draws integers as rows of those images, either starting
 * at a left x or ending at a right x. Both drawing methods use the static digits array as shared
 * scratch space for the decimal digits, least significant first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AssetLoader
{
    /**
     * Slots 0 to 9 hold the digit images and slot 10 holds the minus sign. sizes keeps the width
     * and height for the same slots.
     */
    public Image[] images = new Image[11];
    public int[][] sizes = new int[11][2];
    public static int[] digits = new int[10];

    public AssetLoader(String prefix)
    {
        for (int i = 0; i < 10; i++) {
            try {
                this.images[i] = Image.createImage((new StringBuffer()).append(prefix).append(Integer.toString(i)).append(".png").toString());
                
            } catch(Exception exception) {}
            this.sizes[i][0] = this.images[i].getWidth();
            this.sizes[i][1] = this.images[i].getHeight();
        }
        try {
            this.images[10] = Image.createImage((new StringBuffer()).append(prefix).append("-.png").toString());
            
        } catch(Exception exception) {}
        this.sizes[10][0] = this.images[10].getWidth();
        this.sizes[10][1] = this.images[10].getHeight();
    }

    public final void drawNumber(int number, int x, int y, Graphics g)
    {
        int i = -1;
        int xOff = x;
        if (number == 0) {
            g.drawImage(this.images[0], xOff, y, 0);
            return;
        }
        if (number < 0) {
            g.drawImage(this.images[10], xOff, y, 0);
            xOff += this.sizes[10][0];
            number = -number;
        }
        // Digits are taken off least significant first, so 305 stores 5, 0, 3 in digits[0..2]. The
        // loop below draws them from index 2 down, advancing x by each width.
        while (number > 0) {
            int digit = number % 10;
            number /= 10;
            digits[++i] = digit;
        }
        for (; i >= 0; i--) {
            g.drawImage(this.images[digits[i]], xOff, y, 0);
            xOff += this.sizes[digits[i]][0];
        }
    }

    public final void drawNumberRight(int number, int x, int y, Graphics g)
    {
        int i = -1;
        int rest = number;
        if (number == 0) {
            g.drawImage(this.images[0], x - this.sizes[0][0], y, 0);
            return;
        }
        if (rest < 0) {
            rest = -rest;
        }
        while (rest > 0) {
            int digit = rest % 10;
            rest /= 10;
            digits[++i] = digit;
        }
        // Each digit's width is subtracted from the right edge before it is drawn, least
        // significant digit first, so the minus sign lands left of the most significant digit.
        for (int j = 0; j <= i; j++) {
            x -= this.sizes[digits[j]][0];
            g.drawImage(this.images[digits[j]], x, y, 0);
        }

        if (number < 0) {
            x -= this.sizes[10][0];
            g.drawImage(this.images[10], x, y, 0);
        }
    }
}
