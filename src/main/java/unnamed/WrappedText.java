/*
 * Breaks a stream of glyph codes into lines no wider than a pixel limit and draws them from a font
 * strip image. layout walks the codes once, recording start and end indices at forced breaks and
 * at width overflows. It then copies each range into lines and sums its width into lineWidths.
 * draw reads those arrays plus lineHeight to align and clip each line, so layout or clear must run
 * before it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WrappedText
{
  /**
   * Glyph codes of each laid-out line; lineWidths holds the matching pixel widths.
   */
  public int[][] lines;
  public int[] lineWidths;
  public int lineHeight;

  public final void layout(CharStream charStream, int maxWidth, int lineSpacing, TextRenderer font)
  {
    this.lines = null;
    this.lineWidths = null;

    Vector lineStarts = new Vector();
    Vector lineEnds = new Vector();
    int startIndex = 0;
    int width = 0;
    int wordWidth = 0;
    // savedIndex is the latest break point, skip is added to it to find where a wrapped line ends,
    // and afterBreak records that a break point has been seen since the last wrap.
    int savedIndex = 0;
    int skip = 0;
    boolean afterBreak = false;

    for (int i = 0; i < charStream.codes.length; ++i)
    {
      // Codes 0 and 13 are break points; wrapping at code 0 ends the line just before it, while
      // wrapping at 13 keeps it on the line.
      if (charStream.codes[i] == 0 || charStream.codes[i] == 13)
      {
        wordWidth = 0;
        savedIndex = i;
        skip = charStream.codes[i] == 0 ? -1 : 0;
        afterBreak = true;
      }

      // Code 600 forces a new line and is left out of both lines.
      if (charStream.codes[i] == 600)
      {
        lineStarts.addElement(new Integer(startIndex));
        lineEnds.addElement(new Integer(i - 1));
        startIndex = i + 1;
        savedIndex = i;
        skip = 0;
        width = wordWidth = 0;
        afterBreak = true;
        continue;
      }

      // A glyph's width is its inclusive column span in the font image, and a break glyph counts
      // toward both widths.
      wordWidth += font.glyphBounds[charStream.codes[i]][1] - font.glyphBounds[charStream.codes[i]][0] + 1;
      width += font.glyphBounds[charStream.codes[i]][1] - font.glyphBounds[charStream.codes[i]][0] + 1;

      // Overflow after a break point wraps there and carries the word's width over. With 3-pixel
      // glyphs, maxWidth 10 and codes A B 0 C D, width reaches 12 at C, so line one is A B and
      // line two starts at C with width 6.
      if (width > maxWidth && afterBreak)
      {
        lineStarts.addElement(new Integer(startIndex));
        lineEnds.addElement(new Integer(savedIndex + skip));
        startIndex = savedIndex + 1;
        width = wordWidth;
        afterBreak = false;
      }
      else if (width > maxWidth)
      {
        lineStarts.addElement(new Integer(startIndex));
        lineEnds.addElement(new Integer(i - 1));
        startIndex = i;
        // the new line starts with glyph i
        width = wordWidth = font.glyphBounds[charStream.codes[i]][1] - font.glyphBounds[charStream.codes[i]][0] + 1;
        afterBreak = false;
      }
    }

    // The remainder always becomes a last line; empty input yields one empty line, since its end
    // index is -1.
    lineStarts.addElement(new Integer(startIndex));
    lineEnds.addElement(new Integer(charStream.codes.length - 1));
    this.lines = new int[lineStarts.size()][];
    this.lineWidths = new int[lineStarts.size()];

    for (int i = 0; i < lineStarts.size(); ++i)
    {
      int start = ((Integer)lineStarts.elementAt(i)).intValue();
      int end = ((Integer)lineEnds.elementAt(i)).intValue();
      this.lines[i] = new int[end - start + 1];
      int lineWidth = 0;

      for (int j = start; j <= end; ++j)
      {
        this.lines[i][j - start] = charStream.codes[j];
        // Widths are summed again from the copied codes.
        lineWidth += font.glyphBounds[this.lines[i][j - start]][1] - font.glyphBounds[this.lines[i][j - start]][0] + 1;
      }

      this.lineWidths[i] = lineWidth;
    }

    lineStarts.removeAllElements();
    lineEnds.removeAllElements();
    this.lineHeight = lineSpacing + font.image.getHeight();
  }

  /**
   * Draws lines downward from y + scroll, one lineHeight apart, skipping those wholly above y and
   * stopping at the first that starts at or below y + height. Alignment 0 centres, 1 left-aligns,
   * 2 right-aligns, and any other value draws from x.
   */
  public final void draw(Graphics g, int x, int y, int width, int height, int scroll, int alignment, TextRenderer font)
  {
    int offset = y + scroll;
    int count = this.lineWidths.length;
    int glyphWidth = 0;
    int glyphHeight = font.image.getHeight();

    for (int i = 0; i < count; ++i)
    {
      if (offset >= y + height)
      {
        break;
      }

      if (offset + glyphHeight >= y)
      {
        int drawX = x;

        if (alignment == 0)
        {
          drawX = x + width / 2;
          drawX -= this.lineWidths[i] / 2;
        }
        else if (alignment == 1)
        {
          drawX = x;
        }
        else if (alignment == 2)
        {
          drawX = x + width;
          drawX -= this.lineWidths[i];
        }

        for (int j = 0; j < this.lines[i].length; ++j)
        {
          glyphWidth = font.glyphBounds[this.lines[i][j]][1] - font.glyphBounds[this.lines[i][j]][0] + 1;
          // Copies the glyph's column strip from the font image; an anchor of 0 is treated as
          // top-left by drawRegion.
          g.drawRegion(font.image, font.glyphBounds[this.lines[i][j]][0], 0, glyphWidth, glyphHeight, 0, drawX, offset, 0);
          drawX += glyphWidth;
        }
      }

      offset += this.lineHeight;
    }
  }

  public final void clear()
  {
    // Leaves no lines, so draw renders nothing.
    this.lineHeight = 1;
    this.lines = new int[0][0];
    this.lineWidths = new int[0];
  }
}
