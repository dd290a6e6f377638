/*
 * Draws text with a bitmap font: a strip image and a table of 179 glyph column ranges, stored as
 * inclusive [start, end] pairs and read as shorts from a resource. drawText maps each character to
 * a table index, copies that column range at the cursor and moves right by the glyph's width. A
 * carriage return starts a new line.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    public TextRenderer(String imagePath, String fontDataPath) {
        try {
            this.image = Image.createImage(imagePath);
        } catch (Exception e) {
        }

        InputStream input = this.getClass().getResourceAsStream(fontDataPath);
        DataInputStream dataInput = new DataInputStream(input);

        try {
            // Fills the table in order. If the stream ends early, the remaining entries stay 0.
            for (int i = 0; i < this.glyphBounds.length; i++) {
                this.glyphBounds[i][0] = dataInput.readShort();
                this.glyphBounds[i][1] = dataInput.readShort();
            }
        } catch (IOException e) {
        }

        try {
            dataInput.close();
            input.close();
        } catch (IOException e) {
        }

    }

    public final void drawText(Graphics g, String text, int x, int y) {
        int len = text.length();
        int cursorX = x;
        int cursorY = y;
        // Lines sit one pixel further apart than the glyph height.
        int spacing = 1 + this.image.getHeight();
        int glyphHeight = this.image.getHeight();

        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int charIndex;
            if (ch == '\r') {
                cursorY += spacing;
                cursorX = x;
            } else {
                // map the character to its glyph index in the font strip
                if (ch >= 32 && ch <= '~') {
                    // Printable ASCII starts at index 0, so 'A' (65) maps to 33. Cyrillic 'А'
                    // (1040) maps to 95 and 'я' maps to 158, while 'ə' through 'ɬ' fill 159 to
                    // 178. 'ё' reuses the glyph of 'е' (index 132), an en dash reuses the glyph of
                    // '-' (13), and anything else is drawn as the space glyph.
                    charIndex = ch - 32;
                } else if (ch >= 'А' && ch <= 'я') {
                    charIndex = ch - 945;
                } else if (ch >= 'ə' && ch <= 'ɬ') {
                    charIndex = ch - 442;
                } else if (ch == 'ё') {
                    charIndex = 132;
                } else if (ch == 8211) {
                    charIndex = 13;
                } else {
                    charIndex = 0;
                }

                // The range is inclusive; bounds [10, 14] give a width of 5.
                int glyphWidth = this.glyphBounds[charIndex][1] - this.glyphBounds[charIndex][0] + 1;
                g.drawRegion(this.image, this.glyphBounds[charIndex][0], 0, glyphWidth, glyphHeight, 0, cursorX, cursorY, 0);
                cursorX += glyphWidth;
            }
        }

    }

    public Image image;
    public int[][] glyphBounds = new int[179][2];
}
