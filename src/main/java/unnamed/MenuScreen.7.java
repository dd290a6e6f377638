package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements Drawable, GameScene {

   public static BorderedBox frontBox = new BorderedBox();
   public static BorderedBox backBox = new BorderedBox();
   public static boolean frontDirty = false;
   public static boolean backDirty = false;
   public static boolean isFirstRun = true;
   public static boolean active = true;
   public int selectedIndex;
   public int blinkTicks;
   public int menuState;
   public int blinkPos;
   public boolean blinkUp;
   public int blinkMax;
   public boolean active2;
   public int animFrame;
   public boolean animating;
   public boolean alternate;
   public String[] items = new String[0];
   public int colCount;
   public Cursor cursor = new Cursor(0);
   public int activeSlot;
   
   public int menuRow;
   public boolean cursorMoved;
   public boolean downHeld;
   public ChoiceEntry[] choiceEntries;
   public int delta;
   public int baseY;
   public boolean isHintShown;
   public boolean inSubmenu;
   public int charIndex;
   public int confirmResult;
   public int[] columnWidths;
   public int[] lengths;
   public int direction;
   public boolean battleActive;
   public int visibleCount;
   public int activeTarget;
   public int battleTurn;
   public int cursorPos;
   public boolean canScrollH;
   public boolean canScrollV;
   public boolean isDefeat;

   
	private void processTick() {
      if(Game.paused && Game.chatLoaded) {
         int count = Game.pendingChatLines.size();

         for(int i = 0; i < count; ++i) {
            Game.addChatLine((String)Game.pendingChatLines.elementAt(i));
         }

         // The pending lines are cleared only after all of them have been copied. The chat text is
         // rebuilt only if at least one line arrived.
         Game.pendingChatLines.removeAllElements();
         Game.chatLoaded = false;
         active = true;
         if(count > 0) {
            Game.refreshChatText();
         }
      }

      if(canScrollV) {
         if(!canScrollH && !battleActive) {
            // A scroll starts when the cursor reaches the first row or the last visible row of the
            // window.
            if(cursorPos < activeTarget + 1) {
               scrollUp();
            } else if(cursorPos >= activeTarget + visibleCount - 1) {
               scrollDown();
            }
         }

         // scroll animation: one step per 20 ms, 26 steps shift the visible window by one row
         if(battleActive) {
            // The counter keeps leftover milliseconds between ticks. After a completed step the
            // loop's decrement still runs once, so it ends at -20 and the next scroll waits an
            // extra 20 ms.
            for(this.battleTurn = (int)(battleTurn + GameUtil.deltaTime); battleTurn >= 20; battleTurn -= 20) {
               boolean stepped = false;
               active = true;
               // The sign of direction is the scroll direction and zero means no scroll is
               // running. Only one of the two branches can advance in a given step.
               if(direction > 0) {
                  ++direction;
                  if(direction >= 26) {
                     stepped = true;
                     ++activeTarget;
                  }
               }

               if(direction < 0) {
                  --direction;
                  if(direction <= -26) {
                     stepped = true;
                     --activeTarget;
                  }
               }

               if(stepped) {
                  direction = 0;
                  battleTurn = 0;
                  battleActive = false;
                  drawList();
               }
            }
         }
      }

      if(cursorMoved) {
         int oldPosition = cursor.position;
         Game.panels[activeSlot].controls[3].updateCursor(cursor);
         // The back panel is redrawn only when the cursor position actually changed.
         if(oldPosition != cursor.position) {
            active = true;
         }
      }

      if(isHintShown && (downHeld || isDefeat)) {
         // stepScroll runs once per full 33 ms, and the remainder carries over to the next tick.
         for(delta = (int)(delta + GameUtil.deltaTime); delta >= 33; delta -= 33) {
            isFirstRun = true;
            stepScroll();
         }
      }

      if(active2) {
         // key repeat: first repeat after 750 ms, then every 400 ms
         if(animating) {
            animFrame = (int)(animFrame + GameUtil.deltaTime);
            if(animFrame >= 750) {
               // Repeats fire only while at least 750 + 400 ms have built up. For example, 1200
               // gives one repeat and leaves 800. The counter then stays at or above 750, so later
               // repeats follow every 400 ms.
               while(animFrame - 750 >= 400) {
                  if(alternate) {
                     selectNext(true);
                  } else {
                     selectPrevious(true);
                  }

                  animFrame -= 400;
               }
            }
         }

         if(blinkPos <= blinkMax) {
            // blinkPos bounces between 0 and blinkMax, one step per 50 ms, and is clamped at both
            // ends. Each step requests a front-panel redraw.
            for(blinkTicks = (int)(blinkTicks + GameUtil.deltaTime); blinkTicks >= 50; blinkTicks -= 50) {
               isFirstRun = true;
               if(blinkUp) {
                  ++blinkPos;
                  if(blinkPos >= blinkMax) {
                     blinkUp = false;
                     blinkPos = blinkMax;
                  }
               } else {
                  --blinkPos;
                  if(blinkPos < 0) {
                     blinkUp = true;
                     blinkPos = 0;
                  }
               }
            }
         }
      }

      switch(menuState) {
         case 6:
            return;
         case 21:
            // The flag is cleared here, so each change causes exactly one redraw.
            if(Game.iconAnimations[0].changed) {
               Game.iconAnimations[0].changed = false;
               active = true;
            }
            break;
         default:
            break;
      }

   }

   @Override
public final void update() {
      processTick();
   }

   	@Override
	public final void draw(Graphics graphics) {
      if(active) {
         active = false;
         if(backDirty) {
            backBox.bufferGraphics.setColor(-13609626);
            backBox.bufferGraphics.fillRect(0, 0, backBox.innerWidth, backBox.innerHeight);
         }

         if(backDirty) {
            drawOverlays();
         }
      }

      if(isFirstRun) {
         isFirstRun = false;
         if(frontDirty) {
            frontBox.bufferGraphics.setColor(-13609626);
            frontBox.bufferGraphics.fillRect(0, 0, frontBox.innerWidth, frontBox.innerHeight);
         }

         if(frontDirty) {
            drawPanels();
         }
      }

      // The front box is painted first, so the back box ends up on top.
      if(frontDirty) {
         frontBox.paint(graphics);
      }

      if(backDirty) {
         backBox.paint(graphics);
      }

   }

   @Override
public final void onEnter() {
      refresh();
   }

   @Override
public final void onExit() {
      if(active2) {
         // This picks the same item that render shows as the right-hand label for this menuState.
         if(menuState == 0) {
            selectedIndex = 0;
         } else {
            selectedIndex = this.items.length - 1;
         }
      } else {
         if(!inSubmenu) {
            return;
         }

         charIndex = 9;
         confirmResult = 4;
      }

      refresh();
   }

   public final void render(Graphics graphics) {
          String s1 = "-";
          String s2 = "-";
          // Later assignments override earlier ones, so the hint takes precedence over the
          // submenu, which takes precedence over the item.
          if (this.active2) s1 = this.items[this.selectedIndex];
          if (this.inSubmenu) s1 = alphabetKeys[confirmResult][charIndex];
          if (this.isHintShown) s1 = "ОК";
          if (this.active2) {
            if (this.menuState == 0) s2 = this.items[0];
            else s2 = this.items[this.items.length - 1];
          }
          if (this.inSubmenu) s2 = "Назад";

          Game.drawNames(graphics, s1, s2);
   }

}
