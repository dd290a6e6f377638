/*
 * Lays out and paints a framed box around an offscreen buffer that callers draw into through
 * bufferGraphics. loadImages must run first, since it sets the cell sizes; layout then fixes
 * position and size and picks either a prerendered frame image or edge tiles, and paint draws that
 * frame and copies the buffer inside it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BorderedBox 
{
	public static Image edgeImages[];
    public static Image frameImages[] = new Image[6];
	/**
	 * Defaults until loadImages takes both from the left edge image; cellWidth is the border
	 * thickness and cellHeight the step per cell along both axes.
	 */
	public static int cellWidth = 8;
    public static int cellHeight = 16;
    public int x, y, cols, rows, innerX, innerY, innerWidth, innerHeight;
    public Image buffer;
    public Graphics bufferGraphics;
    public int frameIndex;
    
    public BorderedBox()
    {
        buffer = null;
        innerWidth = 0;
        innerHeight = 0;
    }

    public static void loadImages() {
    	try {
    		frameImages[0] = Image.createImage("/Data/All/FullRamka(7x1).png");
            frameImages[1] = Image.createImage("/Data/All/FullRamka(7x2).png");
            frameImages[2] = Image.createImage("/Data/All/FullRamka(8x1).png");
            frameImages[3] = Image.createImage("/Data/All/FullRamka(8x2).png");
            frameImages[4] = Image.createImage("/Data/All/FullRamka(9x1).png");
            frameImages[5] = Image.createImage("/Data/All/FullRamka(9x2).png");
    	} catch (Exception e) {
    	}
    	
    	edgeImages = new Image[5];
        try {
	        edgeImages[0] = Image.createImage("/Data/All/r_left.png");
	        edgeImages[1] = Image.createImage("/Data/All/r_up.png");
	        edgeImages[2] = Image.createImage("/Data/All/r_right.png");
	        edgeImages[3] = Image.createImage("/Data/All/r_down.png");
	        edgeImages[4] = Image.createImage("/Data/All/r_corner.png");
        } catch (Exception e) {
        }
        cellWidth = edgeImages[0].getWidth();
        cellHeight = edgeImages[0].getHeight();
    }
    
	/**
	 * Under 144 pixels wide gives 7 columns, under 176 gives 8, otherwise 9. For width 160 with 8
	 * by 16 cells, boxWidth is 8*16+2*8 = 144, so centring (halign 0) gives x = 80-72 = 8 plus
	 * offsetX. halign 1 and 2 align left and right, valign 3, 0 and 4 top, centre and bottom;
	 * other values leave that coordinate 0.
	 */
	public final void layout(Rect rect, byte valign, byte halign, int offsetY, int offsetX, int rows)
    {
		cols = 9;
        if(rect.width < 144)
            cols = 7;
        else
        if(rect.width < 176)
            cols = 8;
        else
            cols = 9;
        this.rows = rows;
        final int boxWidth = cols * cellHeight + 2 * cellWidth;
        final int boxHeight = rows * cellHeight + 2 * cellWidth;
        x = 0;
        y = 0;
        if(halign == 1)
            x += 0 + offsetX;
        else
        if(halign == 0)
            x = rect.width / 2 - boxWidth / 2 + offsetX;
        else
        if(halign == 2)
            x = rect.width - boxWidth + offsetX;
        if(valign == 3)
            y += 0 + offsetY;
        else
        if(valign == 0)
            y = rect.height / 2 - boxHeight / 2 + offsetY;
        else
        if(valign == 4)
            y = (rect.height - boxHeight + offsetY) - 9;
        final int prevWidth = innerWidth;
        innerX = x + cellWidth;
        innerY = y + cellWidth;
        innerHeight = boxHeight - cellWidth * 2;
        innerWidth = cols * cellHeight; 
        // The buffer is created and filled with the background only on the first call or when the
        // inner width changes; its height stays four cells, and the clip below limits drawing to
        // the current inner height.
        if(buffer == null || prevWidth != innerWidth) 
        {
            buffer = Image.createImage(innerWidth, 4 * cellHeight);
            bufferGraphics = buffer.getGraphics();
            bufferGraphics.setColor(0xff305566);
            bufferGraphics.fillRect(0, 0, innerWidth, innerHeight);
        }
        bufferGraphics.setClip(0, 0, innerWidth, innerHeight);
        // Use a prerendered frame when one exists for this size
        int frameIndex = (cols - 7) * 2 + (this.rows - 1);
        // Maps 7 to 9 columns and 1 to 2 rows to indices 0 to 5, e.g. 8 columns and 2 rows give 3;
        // outside that range the index becomes 100, fails the bounds check and leaves -1, so paint
        // tiles the edges.
        this.frameIndex = -1;
        if(cols < 7 || cols > 9 || this.rows < 1 || this.rows > 2)
        	frameIndex = 100;
        if(frameIndex < BorderedBox.frameImages.length && frameIndex >= 0)
            this.frameIndex = frameIndex;
    }

    public final void paint(Graphics g)
    {
        if(frameIndex > -1) {
            g.drawImage(frameImages[frameIndex], x, y, 0);
        }
        else
        {
            // Horizontal edges repeat once per column and vertical ones once per row, each
            // cellHeight apart; the corner image then goes at all four corners.
            for(int i = 0; i < cols; i++)
            {
                g.drawImage(edgeImages[1], innerX + i * cellHeight, y, 0);
                g.drawImage(edgeImages[3], innerX + i * cellHeight, innerY + innerHeight, 0);
            }

            for(int i = 0; i < rows; i++)
            {
                g.drawImage(edgeImages[0], x, innerY + i * cellHeight, 0);
                g.drawImage(edgeImages[2], innerX + innerWidth, innerY + i * cellHeight, 0);
            }

            g.drawImage(edgeImages[4], x, y, 0);
            g.drawImage(edgeImages[4], innerX + innerWidth, y, 0);
            g.drawImage(edgeImages[4], innerX + innerWidth, innerY + innerHeight, 0);
            g.drawImage(edgeImages[4], x, innerY + innerHeight, 0);
        }
        g.drawRegion(buffer, 0, 0, innerWidth, innerHeight, 0, innerX, innerY, 0);
    }
}
