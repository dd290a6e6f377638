/*
 * A canvas game loop that runs about every 10 ms. Each pass takes its layers and scene either from
 * the queued set or, after a swap request, from the swap set. It then hands buffered key flags to
 * the scene, updates the layers and paints everything into the shared off-screen buffer before
 * asking for a repaint. Key callbacks on the UI thread only set pending flags, which the loop
 * thread reads and clears. The buffer's graphics object is the lock that keeps painting into the
 * buffer and copying it to the screen apart.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends GameCanvas
{
  /**
   * A splash read by loadSplash, drawn centred over every frame until splashDuration ms pass after
   * splashStartTime.
   */
  public boolean splashLoaded = false;
  public long splashStartTime;
  public int splashDuration;
  public Image splashImage;

  /**
   * swapRequested is consumed by the next pass. swapped then keeps the swap set in place so the
   * queued set no longer overrides it, until activate clears it.
   */
  public boolean swapRequested = false;
  public boolean swapped = false;
  public boolean renderingSuspended = false;

  /**
   * Scenes write the queued fields (for example IntroScreen.begin and MessageBox.start). While not
   * swapped, each pass copies them into backLayer, frontLayer and activeScene.
   */
  public GameScene activeScene;
  public GameScene queuedScene;
  public Drawable queuedBack;
  public Drawable queuedFront;
  public Drawable backLayer;
  public Drawable frontLayer;
  public Drawable swapBack;
  public Drawable swapFront;
  public GameScene swapScene;

  /**
   * Set by the key callbacks and cleared once per frame in updateAll, so several presses of one
   * key within a frame reach the scene as one call.
   */
  public boolean pendingSoftLeft = false;
  public boolean pendingSoftRight = false;
  public boolean pendingUpPressed = false;
  public boolean pendingDownPressed = false;
  public boolean pendingLeftPressed = false;
  public boolean pendingRightPressed = false;
  public boolean pendingFirePressed = false;
  public boolean pendingUpReleased = false;
  public boolean pendingDownReleased = false;
  public boolean pendingLeftReleased = false;
  public boolean pendingRightReleased = false;
  public boolean pendingFireReleased = false;
  
  /**
   * loading draws only the progress bar. stopped skips whole passes. frozen blocks repaints and
   * key input.
   */
  public boolean loading = false;
  public boolean stopped = false;
  public boolean frozen = false;

  public MainCanvas()
  {
    super();
    super.setFullScreenMode(true);
    this.backLayer = null;
    this.frontLayer = null;
    this.activeScene = null;
    // resetScenes also clears GameClient.paused.
    this.resetScenes();
  }

  /**
   * The stream holds an int length, the image bytes, then an int duration. A length of 0 or less
   * reads nothing more and leaves the splash off. A failure swallowed here also leaves
   * splashLoaded false.
   */
  public final void loadSplash()
  {
    if (this.splashLoaded)
    {
      return;
    }

    try
    {
      int len;

      if ((len = GameClient.input.readInt()) > 0)
      {
        byte[] buf = new byte[len];
        GameClient.input.readFully(buf);
        this.splashDuration = GameClient.input.readInt();
        this.splashImage = Image.createImage(buf, 0, len);
        this.splashStartTime = System.currentTimeMillis();
        this.splashLoaded = true;
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Runs once per paintAll after the splash is drawn. With duration 3000, the first paint at least
   * 3000 ms after loading drops the image and flags the progress bar to be redrawn.
   */
  private void updateSplash()
  {
    try
    {
      if (System.currentTimeMillis() - this.splashStartTime >= this.splashDuration)
      {
        this.splashLoaded = false;
        this.splashImage = null;
        GameClient.progressBar.needsRedraw = true;
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Holds only until the next loop pass picks its scene set, which clears the flag. Until then the
   * layers are neither drawn nor updated and keys are not dispatched.
   */
  public final void suspendRendering()
  {
    this.renderingSuspended = true;
  }

  /**
   * Callers fill swapBack, swapFront and swapScene first. The next pass applies them after the
   * queued copy, so the swap set wins for that frame.
   */
  public final void requestSceneSwap()
  {
    this.swapRequested = true;
  }

  // Leaves swap mode, so the queued set is current from the next frame on
  public final synchronized void activate()
  {
    this.swapped = false;
    this.swapRequested = false;
  }

  /**
   * While not swapped, the next pass copies these nulls into the active fields, so callers queue
   * new layers and a scene right after, as IntroScreen.begin does.
   */
  public final void resetScenes()
  {
    this.queuedBack = null;
    this.queuedFront = null;
    this.queuedScene = null;
    this.swapped = false;
    GameClient.paused = false;
    this.frozen = false;
    this.renderingSuspended = false;
  }

  /**
   * Draw order is: progress bar or the two layers, then the map's message overlay, then the
   * scene's render, then the splash on top. Errors are reported and the frame is left as drawn.
   */
  public final void paintAll()
  {
    synchronized (GameUtil.bufferGraphics)
    {
      try
      {
        boolean isLoading = this.loading;
        // Resets any translation left by earlier drawing, so every frame starts at the origin.
        GameUtil.bufferGraphics.translate(-GameUtil.bufferGraphics.getTranslateX(), -GameUtil.bufferGraphics.getTranslateY());

        if (isLoading)
        {
          GameClient.progressBar.paint(GameUtil.bufferGraphics);
        }
        else if (!this.renderingSuspended)
        {
          if (this.backLayer != null)
          {
            this.backLayer.draw(GameUtil.bufferGraphics);
          }

          if (this.frontLayer != null)
          {
            this.frontLayer.draw(GameUtil.bufferGraphics);
          }
        }

        if (GameClient.mapScene != null)
        {
          GameClient.mapScene.drawMessage(GameUtil.bufferGraphics);
        }

        if (this.activeScene != null)
        {
          this.activeScene.render(GameUtil.bufferGraphics);
        }

        if (this.splashLoaded)
        {
          // Centred: a 240 px screen and a 100 px image give x = 70.
          GameUtil.bufferGraphics.drawImage(this.splashImage, (GameClient.screenRect.width - this.splashImage.getWidth()) / 2, (GameClient.screenRect.height - this.splashImage.getHeight()) / 2, 0);
          updateSplash();
        }
      }
      catch (Exception e)
      {
        GameClient.reportError("Error in MainTh paintAll is " + e.toString(), false, true);
      }
    }
  }

  /**
   * Copies the finished buffer under the same lock as paintAll, so a half-drawn frame is never
   * shown.
   */
  public final void paint(Graphics g)
  {
    synchronized (GameUtil.bufferGraphics)
    {
      GameUtil.draw(g);
    }
  }

  /**
   * While loading, only the tick and the paint run. Key flags are handled in a fixed order before
   * the layers update.
   */
  private void updateAll()
  {
    GameUtil.tick();

    if (!this.loading)
    {
      if (!this.renderingSuspended)
      {
        if (this.activeScene != null)
        {
          if (this.pendingSoftLeft)
          {
            this.pendingSoftLeft = false;
            this.activeScene.onSoftLeft();
          }

          if (this.pendingSoftRight)
          {
            this.pendingSoftRight = false;
            this.activeScene.onSoftRight();
          }

          if (this.pendingUpPressed)
          {
            this.pendingUpPressed = false;
            this.activeScene.onUpPressed();
          }

          if (this.pendingDownPressed)
          {
            this.pendingDownPressed = false;
            this.activeScene.onDownPressed();
          }

          if (this.pendingLeftPressed)
          {
            this.pendingLeftPressed = false;
            this.activeScene.onLeftPressed();
          }

          if (this.pendingRightPressed)
          {
            this.pendingRightPressed = false;
            this.activeScene.onRightPressed();
          }

          if (this.pendingFirePressed)
          {
            this.pendingFirePressed = false;
            this.activeScene.onFirePressed();
          }

          if (this.pendingUpReleased)
          {
            this.pendingUpReleased = false;
            this.activeScene.onUpReleased();
          }

          if (this.pendingDownReleased)
          {
            this.pendingDownReleased = false;
            this.activeScene.onDownReleased();
          }

          if (this.pendingLeftReleased)
          {
            this.pendingLeftReleased = false;
            this.activeScene.onLeftReleased();
          }

          if (this.pendingRightReleased)
          {
            this.pendingRightReleased = false;
            this.activeScene.onRightReleased();
          }

          // Only clears the flag, because scenes have no fire-release callback.
          if (this.pendingFireReleased)
          {
            this.pendingFireReleased = false;
          }
        }

        if (this.backLayer != null)
        {
          this.backLayer.update();
        }

        if (this.frontLayer != null)
        {
          this.frontLayer.update();
        }
      }

      if (GameClient.mapScene != null)
      {
        GameClient.mapScene.updateMessage();
      }
    }

    paintAll();
  }

  /**
   * Called before activeScene is reassigned, so the outgoing scene gets the direction releases and
   * none of its held keys stay stuck.
   */
  private void releaseHeldKeys()
  {
    if (this.activeScene != null)
    {
      this.activeScene.onUpReleased();
      this.activeScene.onDownReleased();
      this.activeScene.onLeftReleased();
      this.activeScene.onRightReleased();
    }
  }

  public final void run()
  {
    GameUtil.tick();

    try
    {
      while (super.running)
      {
        if (!this.stopped)
        {
          synchronized (this)
          {
            // In swap mode the queued set is ignored until activate runs.
            if (!this.swapped)
            {
              this.backLayer = this.queuedBack;
              this.frontLayer = this.queuedFront;

              // Compared before the assignment below, so only a real change of scene releases
              // keys.
              if (this.activeScene != this.queuedScene)
              {
                releaseHeldKeys();
              }

              this.activeScene = this.queuedScene;
              this.renderingSuspended = false;
            }

            if (this.swapRequested)
            {
              this.swapRequested = false;
              this.backLayer = this.swapBack;
              this.frontLayer = this.swapFront;

              if (this.activeScene != this.swapScene)
              {
                releaseHeldKeys();
              }

              this.activeScene = this.swapScene;
              this.swapped = true;
              this.renderingSuspended = false;
            }
          }

          try
          {
            updateAll();
          }
          catch (Exception e)
          {
            GameClient.reportError("Error in Functional " + e.toString(), false, true);
          }

          if (!this.frozen)
          {
            super.repaint(0, 0, GameClient.screenRect.width, GameClient.screenRect.height);
          }

          try
          {
            // The 10 ms sleep plus the yield pace the loop and give the UI thread time to deliver
            // key events.
            Thread.sleep(10L);
          }
          catch (InterruptedException e)
          {
          }

          Thread.yield();
        }
      }
    }
    catch (Exception e)
    {
      GameClient.reportError("Error in MainTh is " + e.toString(), true, false);
    }
  }

  /**
   * Keys count only when no scene change is pending, meaning the active scene already equals the
   * queued one, or the swap one in swap mode. A key that maps to a game action returns before the
   * soft-key checks.
   */
  public final void keyPressed(int key)
  {
    if (!GameClient.gameCanvas.frozen && (this.activeScene == this.queuedScene || this.swapped && this.activeScene == this.swapScene))
    {
      if (this.activeScene != null)
      {
        switch (super.getGameAction(key))
        {
          case Canvas.UP:
            this.pendingUpPressed = true;
            return;
          case Canvas.LEFT:
            this.pendingLeftPressed = true;
            return;
          case Canvas.RIGHT:
            this.pendingRightPressed = true;
            return;
          case Canvas.DOWN:
            this.pendingDownPressed = true;
            return;
          case Canvas.FIRE:
            this.pendingFirePressed = true;
            return;
        }

        if (key == -6)
        {
          this.pendingSoftLeft = true;
        }

        if (key == -7)
        {
          this.pendingSoftRight = true;
        }
      }
    }
  }

  /**
   * Unlike keyPressed, releases of soft keys are not tracked.
   */
  public final void keyReleased(int key)
  {
    if (!GameClient.gameCanvas.frozen && (this.activeScene == this.queuedScene || this.swapped && this.activeScene == this.swapScene))
    {
      if (this.activeScene != null)
      {
        switch (super.getGameAction(key))
        {
          case Canvas.UP:
            this.pendingUpReleased = true;
            break;
          case Canvas.LEFT:
            this.pendingLeftReleased = true;
            break;
          case Canvas.RIGHT:
            this.pendingRightReleased = true;
            break;
          case Canvas.DOWN:
            this.pendingDownReleased = true;
            break;
          case Canvas.FIRE:
            this.pendingFireReleased = true;
            break;
        }
      }
    }
  }
}
