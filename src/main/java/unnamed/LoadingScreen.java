/*
 * Draws a centered loading bar on the game canvas. start resets progress and the dot animation; if
 * the canvas is not already loading, it marks it loading and can restart the render thread. paint
 * draws the backdrop once per start, then redraws the bar and dots on every call. resetLoading
 * stops the render thread before clearing the loading flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen {

    public int progress;
    public boolean needsRedraw;
    public boolean clearBackground;
    public int dotCount;

    public final void setProgress(int value) {
        synchronized (this) {
            progress = value;
        }
    }

    public static void resetLoading() {
        RenderThread.shutdownAndWait();
        GameClient.gameCanvas.loading = false;
    }

    /**
     * Calling start again while already loading keeps the render thread running and only resets
     * the bar.
     */
    public final void start(boolean clear, boolean restartRender) {
        if (!GameClient.gameCanvas.loading) {
            GameClient.gameCanvas.loading = true;
            if (restartRender) {
                RenderThread.restart();
            }
        }

        progress = 0;
        dotCount = 0;
        needsRedraw = true;
        clearBackground = clear;
    }

    public final void paint(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            if (clearBackground) {
                g.setColor(0);
                g.fillRect(0, 0, GameClient.screenRect.width, GameClient.screenRect.height);
            }

            // The frame sits 8 pixels left of and above the 112x16 bar.
            g.drawImage(
                GameClient.frameImage,
                GameClient.screenRect.width / 2 - 56 - 8,
                GameClient.screenRect.height / 2 - 8 - 8,
                0
            );
        }

        // Each paint moves the dot count through 1, 2, 3, 0, so 0 to 3 dots are drawn 6 pixels
        // apart.
        dotCount++;
        if (dotCount > 3) {
            dotCount = 0;
        }

        g.setColor(0x305566);
        g.fillRect(GameClient.screenRect.width / 2 - 56, GameClient.screenRect.height / 2 - 8, 112, 16);
        g.setColor(0xD90707);
        // Progress is a percentage scaled to the 112-pixel width, so 50 fills 50*112/100 = 56
        // pixels.
        g.fillRect(GameClient.screenRect.width / 2 - 56, GameClient.screenRect.height / 2 - 8, progress * 112 / 100, 16);
        g.drawImage(GameClient.grindBonesImage, GameClient.screenRect.width / 2 - 42, GameClient.screenRect.height / 2 - 8 + 1, 0);

        for (int i = 1; i <= dotCount; ++i) {
            g.drawImage(GameClient.dotImage, GameClient.screenRect.width / 2 + 20 + 6 * (i - 1), GameClient.screenRect.height / 2 + 1, 0);
        }
    }

}
