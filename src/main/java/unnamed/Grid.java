package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The world map, which is also the battle field: columns x rows cells on a torus, so every
 * position wraps at the edges. Each cell has a ground skin and at most one object. The map also
 * holds its named places and its dialog cells.
 */
public final class Grid {

    /** A named place (entries, a battle target) or a dialog cell (cells) of the map. */
    public static final class Place {
        public String name;
        public int col, row, type, state, menu;
        public long lastVisited;
    }

    public static Place[] entries = new Place[0];
    public static Place[] cells = new Place[0];

    public int columns, rows;
    // the map's size in pixels
    public int width, height;
    // [col][row]: UiSkin index of the ground, and AnimationInfo index of the object or -1
    public int[][] ground = new int[0][0];
    public int[][] tiles = new int[0][0];

    /**
     * Reads one category of the map. The server sends categories 1 to 5, one a reply, in order:
     * 1 ground: int columns, int rows, then row by row (row 0 col 0, row 0 col 1, ...) the UiSkin
     *   index of every cell. This sizes the map to columns * UiSkin.cellWidth by rows *
     *   UiSkin.cellHeight pixels and clears every object.
     * 2 objects: int n, then n times int col, int row, int type (AnimationInfo index).
     * 3 named places (entries): int n, then n times UTF name, int col, int row.
     * 4 dialog cells (cells): int n, then n times int col, int row, int type, int state, int menu,
     *   UTF name; type is the object placed on the cell when the server marks it done (state 1);
     *   FIRE on the map next to the cell opens menu (41: the server dialog called name, 29: name as
     *   text, or a list such as 33 challenges or 34 worlds).
     * 5 wandering armies (GameClient.mapArmies): int n, then n times the record AiUnit.load reads.
     * None of them needs the font.
     */
    public final void load(DataInputStream in, TextRenderer font, int category) throws IOException {
        switch (category) {
            case 1:
                columns = in.readInt();
                rows = in.readInt();
                width = columns * UiSkin.cellWidth;
                height = rows * UiSkin.cellHeight;
                ground = new int[columns][rows];
                tiles = new int[columns][rows];
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < columns; col++) {
                        ground[col][row] = in.readInt();
                        tiles[col][row] = -1;
                    }
                }
                break;
            case 2:
                for (int n = in.readInt(); n > 0; n--) {
                    place(in.readInt(), in.readInt(), in.readInt());
                }
                break;
            case 3:
                entries = new Place[in.readInt()];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = new Place();
                    entries[i].name = in.readUTF();
                    entries[i].col = in.readInt();
                    entries[i].row = in.readInt();
                }
                break;
            case 4:
                cells = new Place[in.readInt()];
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = new Place();
                    cells[i].col = in.readInt();
                    cells[i].row = in.readInt();
                    cells[i].type = in.readInt();
                    cells[i].state = in.readInt();
                    cells[i].menu = in.readInt();
                    cells[i].name = in.readUTF();
                }
                break;
            case 5:
                AiUnit[] wanderers = new AiUnit[in.readInt()];
                for (int i = 0; i < wanderers.length; i++) {
                    wanderers[i] = new AiUnit();
                    wanderers[i].load(in);
                }
                GameClient.mapArmies.entries = wanderers;
                break;
        }
    }

    public final void place(int col, int row, int type) {
        tiles[col][row] = type;
    }

    /**
     * A cell blocks when its ground skin has the blocked flag or its object is solid.
     */
    public final boolean isBlocked(int col, int row, UiSkin[] skins, AnimationInfo[] objects) {
        int object = tiles[col][row];
        return skins[ground[col][row]].blocked || object > -1 && objects[object].solid;
    }

    // v wrapped into 0 .. n - 1
    private static int mod(int v, int n) {
        v %= n;
        return v < 0 ? v + n : v;
    }

    /**
     * The shortest b - a on a w x h torus, each axis in -w/2 .. w/2: with w 100, ax 90 and bx 10
     * give 20.
     */
    public final void wrapDelta(int ax, int ay, int bx, int by, int w, int h, int[] out) {
        out[0] = mod(bx - ax, w);
        out[1] = mod(by - ay, h);
        if (out[0] > w / 2) {
            out[0] -= w;
        }
        if (out[1] > h / 2) {
            out[1] -= h;
        }
    }

    // a pixel point wrapped onto the map
    public final void wrap(int x, int y, int[] out) {
        out[0] = mod(x, width);
        out[1] = mod(y, height);
    }

    public final void wrapCell(int col, int row, int[] out) {
        out[0] = mod(col, columns);
        out[1] = mod(row, rows);
    }

    /**
     * Screen position of the map point (x, y) under the camera cam, from the copy of the wrapped
     * map that puts it at -extX or right of it (and at -extY or below), so that a sprite reaching
     * extX and extY past the point shows even when the point itself is just off screen.
     */
    public final void toScreen(Rect cam, int x, int y, int extX, int extY, int[] out) {
        out[0] = mod(x - cam.x + extX, width) - extX;
        out[1] = mod(y - cam.y + extY, height) - extY;
    }

    public final boolean isVisible(Rect cam, int x, int y, int extX, int extY) {
        int[] pos = new int[2];
        toScreen(cam, x, y, extX, extY, pos);
        return pos[0] - extX < cam.width && pos[1] - extY < cam.height;
    }

    // squared shortest distance on a w x h torus
    public final int distance(int ax, int ay, int bx, int by, int w, int h) {
        int[] d = new int[2];
        wrapDelta(ax, ay, bx, by, w, h, d);
        return d[0] * d[0] + d[1] * d[1];
    }
}
