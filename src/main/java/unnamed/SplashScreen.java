/*
 * Draws the intro cover image on a black full-screen background, with no per-tick state. enter and
 * open both reset the canvas's scenes and suspend rendering, differing only in which canvas field
 * receives this screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen implements Drawable {
   
    public SplashScreen() {
    	
    }

    public final void enter() {
    	GameClient.gameCanvas.resetScenes();
    	GameClient.gameCanvas.swapBack = this;
    	GameClient.gameCanvas.suspendRendering();
    }

    // the same backdrop in queued mode, under the menus opened with switchScene
    public final void open() {
    	GameClient.gameCanvas.resetScenes();
    	GameClient.gameCanvas.queuedBack = this;
    	GameClient.gameCanvas.suspendRendering();
    }

    public final void update() {
    	
    }

    public final void draw(Graphics g) {
        int y = 0;
        // Resetting the clip to the whole screen keeps an earlier clip from cutting the fill or
        // image.
        g.setClip(0, 0, GameClient.screenRect.width, GameClient.screenRect.height);
        g.setColor(0x00000000);
        g.fillRect(0, 0, GameClient.screenRect.width, GameClient.screenRect.height);
        // Tall images are drawn from the top, smaller ones are centred
        if(GameClient.introScreen.coverImage.getHeight() > GameClient.screenRect.height)
        {
            g.drawImage(GameClient.introScreen.coverImage, GameClient.screenRect.width / 2 - GameClient.introScreen.coverImage.getWidth() / 2, y, 0);
        } else
        {
            // E.g. a 200-pixel image on a 320-pixel screen starts at y = 160 - 100 = 60; both
            // branches centre it horizontally.
            y = (GameClient.screenRect.height / 2 - GameClient.introScreen.coverImage.getHeight() / 2);
            g.drawImage(GameClient.introScreen.coverImage, GameClient.screenRect.width / 2 - GameClient.introScreen.coverImage.getWidth() / 2, y, 0);
        }
    }

}
