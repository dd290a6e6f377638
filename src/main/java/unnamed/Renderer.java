package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the world map's ground and objects under a camera.
 */
public final class Renderer {
    public Rect viewport;
    public Rect camera;
    public Grid grid;
    public UiSkin[] skins;
    public AnimationInfo[] objects;
    public int[] wrappedCell = new int[2];

    public final void setViewport(Rect viewport) {
        this.viewport = viewport;
    }

    // nothing is drawn until the next rebuild
    public final void reset() {
        this.grid = null;
    }

    public final void rebuild(Rect camera, Grid grid, UiSkin[] skins, AnimationInfo[] objects) {
        this.camera = camera;
        this.skins = skins;
        this.objects = objects;
        this.grid = grid;
    }

    /**
     * Every cell that the viewport shows, ground first and then the objects, each object's
     * anchor on its cell's centre.
     */
    public final void draw(Graphics g) {
        if (grid == null || grid.columns == 0) {
            return;
        }
        // the cells under the camera's corner, rounded down also left of and above the origin
        int firstCol = (camera.x < 0 ? camera.x - UiSkin.cellWidth + 1 : camera.x) / UiSkin.cellWidth;
        int firstRow = (camera.y < 0 ? camera.y - UiSkin.cellHeight + 1 : camera.y) / UiSkin.cellHeight;
        int cols = viewport.width / UiSkin.cellWidth + 2;
        int rows = viewport.height / UiSkin.cellHeight + 2;
        for (int layer = 0; layer < 2; layer++) {
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    grid.wrapCell(firstCol + c, firstRow + r, wrappedCell);
                    int col = wrappedCell[0];
                    int row = wrappedCell[1];
                    int x = (firstCol + c) * UiSkin.cellWidth - camera.x;
                    int y = (firstRow + r) * UiSkin.cellHeight - camera.y;
                    if (layer == 0) {
                        skins[grid.ground[col][row]].sprite.drawFrame(g, x, y);
                    } else if (grid.tiles[col][row] > -1) {
                        AnimationInfo object = objects[grid.tiles[col][row]];
                        object.frames.drawFrame(g, x + UiSkin.halfWidth - object.centerX, y + UiSkin.halfHeight - object.anchorY);
                    }
                }
            }
        }
    }
}
