/*
 * Turns a string into an array of glyph codes, one per character kept. Printable ASCII maps to 0
 * to 94 and Cyrillic А to я maps to 95 to 158. ё and the en dash get fixed codes, and anything
 * else becomes 0.
 */
package unnamed;

public final class CharStream
{
    public int[] codes;

    public final void addText(String text, boolean useSpecialCodes)
    {
        clear();
        int len = text.length();
        int count = 0;
        int[] buffer = new int[len];
        for (int i = 0; i < len; i++) {
            int ch = text.charAt(i);
            if (useSpecialCodes) {
                char nxtCh;
                // With special codes on, \r\n, \r or \n become line break code 600. A backslash
                // followed by a character from '0' to 'C' becomes 601 to 620, then 159 to 178.
                if ((ch == '\r' || ch == '\n')) {
                    if (ch == '\r' && i + 1 < len) {
                        nxtCh = text.charAt(i + 1);
                        if (nxtCh == '\n') {
                            i++;
                        }
                    }
                    ch = 600;
                }
                if (ch == '\\' && i+1 < len) {
                    nxtCh = text.charAt(i + 1);
                    if (nxtCh >= '0' && nxtCh <= 'C') {
                        i++;
                        ch = 600 + nxtCh - 47;
                    }
                }
            }
            if (ch != 600) {
                if (ch >= 32 && ch <= 126) {
                    ch = ch - 32;
                } else if (ch >= 1040 && ch <= 1103) {
                    ch = ch - 945;
                } else if (ch >= 601 && ch <= 620) {
                    ch = ch - 442;
                } else if (ch == 1105) {
                    ch = 132;
                } else if (ch == 8211) {
                    ch = 13;
                } else {
                    ch = 0;
                }
            }
            buffer[count++] = ch;
        }
        // count can be less than len when a line break pair or an escape consumes two characters.
        codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = buffer[i];
        }
    }

    private final void clear()
    {
        codes = null;
        System.gc();
    }
}
