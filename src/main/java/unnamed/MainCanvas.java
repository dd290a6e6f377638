package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends GameCanvas
{
  public boolean splashLoaded = false;
  public long splashStartTime;
  public int splashDuration;
  public Image splashImage;

  public boolean swapRequested = false;
  public boolean swapped = false;
  public boolean renderingSuspended = false;

  public GameScene activeScene;
  public GameScene currentScreen;
  public Drawable queuedBack;
  public Drawable queuedFront;
  public Drawable backLayer;
  public Drawable frontLayer;
  public Drawable swapBack;
  public Drawable swapFront;
  public GameScene swapScene;

  public boolean pendingEnter = false;
  public boolean pendingExit = false;
  public boolean pendingLeft = false;
  public boolean pendingFire = false;
  public boolean pendingKeyUp = false;
  public boolean pendingKeyDown = false;
  public boolean pendingTick = false;
  public boolean pendingResume = false;
  public boolean pendingReset = false;
  public boolean pendingPointer = false;
  public boolean pendingPause = false;
  public boolean pendingDismiss = false;
  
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
    this.resetScenes();
  }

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

  public final void suspendRendering()
  {
    this.renderingSuspended = true;
  }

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

  public final void resetScenes()
  {
    this.queuedBack = null;
    this.queuedFront = null;
    this.currentScreen = null;
    this.swapped = false;
    GameClient.paused = false;
    this.frozen = false;
    this.renderingSuspended = false;
  }

  public final void paintAll()
  {
    synchronized (GameUtil.bufferGraphics)
    {
      try
      {
        boolean isLoading = this.loading;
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

        if (GameClient.messageBox != null)
        {
          GameClient.messageBox.drawMessage(GameUtil.bufferGraphics);
        }

        if (this.activeScene != null)
        {
          this.activeScene.render(GameUtil.bufferGraphics);
        }

        if (this.splashLoaded)
        {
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

  public final void paint(Graphics g)
  {
    synchronized (GameUtil.bufferGraphics)
    {
      GameUtil.draw(g);
    }
  }

  private void updateAll()
  {
    GameUtil.tick();
    boolean isLoading = this.loading;

    if (!isLoading)
    {
      if (!this.renderingSuspended)
      {
        if (this.activeScene != null)
        {
          if (this.pendingEnter)
          {
            this.pendingEnter = false;
            this.activeScene.onEnter();
          }

          if (this.pendingExit)
          {
            this.pendingExit = false;
            this.activeScene.onExit();
          }

          if (this.pendingLeft)
          {
            this.pendingLeft = false;
            this.activeScene.onLeft();
          }

          if (this.pendingFire)
          {
            this.pendingFire = false;
            this.activeScene.onFire();
          }

          if (this.pendingKeyUp)
          {
            this.pendingKeyUp = false;
            this.activeScene.onKeyUp();
          }

          if (this.pendingKeyDown)
          {
            this.pendingKeyDown = false;
            this.activeScene.onKeyDown();
          }

          if (this.pendingTick)
          {
            this.pendingTick = false;
            this.activeScene.onTick();
          }

          if (this.pendingResume)
          {
            this.pendingResume = false;
            this.activeScene.onResume();
          }

          if (this.pendingReset)
          {
            this.pendingReset = false;
            this.activeScene.reset();
          }

          if (this.pendingPointer)
          {
            this.pendingPointer = false;
            this.activeScene.onPointer();
          }

          if (this.pendingPause)
          {
            this.pendingPause = false;
            this.activeScene.onPause();
          }

          if (this.pendingDismiss)
          {
            this.pendingDismiss = false;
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

      if (GameClient.messageBox != null)
      {
        GameClient.messageBox.updateMessage();
      }
    }

    paintAll();
  }

  private void releaseScene()
  {
    if (this.activeScene != null)
    {
      this.activeScene.onResume();
      this.activeScene.reset();
      this.activeScene.onPointer();
      this.activeScene.onPause();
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
            if (!this.swapped)
            {
              this.backLayer = this.queuedBack;
              this.frontLayer = this.queuedFront;

              if (this.activeScene != this.currentScreen)
              {
                releaseScene();
              }

              this.activeScene = this.currentScreen;
              this.renderingSuspended = false;
            }

            if (this.swapRequested)
            {
              this.swapRequested = false;
              this.backLayer = this.swapBack;
              this.frontLayer = this.swapFront;

              if (this.activeScene != this.swapScene)
              {
                releaseScene();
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

  public final void keyPressed(int key)
  {
    if (!GameClient.gameCanvas.frozen && (this.activeScene == this.currentScreen || this.swapped && this.activeScene == this.swapScene))
    {
      if (this.activeScene != null)
      {
        switch (super.getGameAction(key))
        {
          case 1:
            this.pendingLeft = true;
            return;
          case 2:
            this.pendingKeyUp = true;
            return;
          case 5:
            this.pendingKeyDown = true;
            return;
          case 6:
            this.pendingFire = true;
            return;
          case 8:
            this.pendingTick = true;
            return;
        }

        if (key == -6)
        {
          this.pendingEnter = true;
        }

        if (key == -7)
        {
          this.pendingExit = true;
        }
      }
    }
  }

  public final void keyReleased(int key)
  {
    if (!GameClient.gameCanvas.frozen && (this.activeScene == this.currentScreen || this.swapped && this.activeScene == this.swapScene))
    {
      if (this.activeScene != null)
      {
        switch (super.getGameAction(key))
        {
          case 1:
            this.pendingResume = true;
            break;
          case 2:
            this.pendingPointer = true;
            break;
          case 5:
            this.pendingPause = true;
            break;
          case 6:
            this.pendingReset = true;
            break;
          case 8:
            this.pendingDismiss = true;
            break;
        }
      }
    }
  }
}
