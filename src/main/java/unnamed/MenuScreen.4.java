package unnamed;

import Base.FeastOfWar;
import java.util.Vector;

/**
 * Menu screen state and the info text shown for the entry under the cursor.
 */
public final class MenuScreen implements Updatable, Paintable {
   public static BorderedBox cmdBuffer = new BorderedBox();

   public static BorderedBox altStore = new BorderedBox();

   public static boolean frontDirty = false;

   public static boolean backDirty = false;

   public static boolean isFirstRun = true;

   public static boolean active = true;

   public ChoiceEntry[] items2;

   public int itemCount;

   public DialogView[] dialogs;

   public int dialogCount;

   public ButtonView[] battleTargets;

   public int buttonCount;

   public Vector messages = new Vector();

   public String label;

   public int selectedIndex;

   public int blinkPos;

   public boolean blinkUp;

   public int blinkMax;

   public boolean active2;

   public int visibleRows;

   public String[] items = new String[0];

   public int maxScroll;

   public int colCount;

   public int gap;

   public int infoScroll;

   /** Set when the selection needs no info text and the info range is refreshed instead. */
   public boolean hideMenu;

   public boolean hasSubtitle;

   public AnimState cursor = new AnimState(0);

   public int activeSlot;

   public boolean cursorMoved;

   public int foodAmount;

   public int iconFrame;

   public boolean hasSelection;

   public int menuIndex;

   public int amount;

   public int delta;

   public int actionCount;

   public int confirmResult;

   public int direction;

   public boolean battleActive;

   public int activeTarget;

   public int cursorPos;

   public int battleTurn;

   public int cellY;

   public boolean canScrollV;

   public int menuState;

   public int entryIndex;

   public boolean hasCommander;

   public int captiveSlot;

   public int[] optionIndices;

   public int choiceId;

   public String clientVersion;

   public String dialogTitle;

   public String dialogOk;

   /** Updates the info text and selection flags for the entry under the cursor on the current screen. */
   private void updateMenuState() {
      // Both flags start cleared on every call; hideMenu is set only by cases that show no text
      // and decides the updateInfoRange call at the end.
      this.hideMenu = false;
      this.colCount = 0;
      // Generic info text for this screen and row is shown first, offset by the negated level
      // count; rows beyond the table's length skip it, and the case branches below may call
      // showMessage again.
      if (this.active2 && this.selectedIndex < menuTexts[this.menuState].length) {
         this.showMessage(menuTexts[this.menuState][this.selectedIndex], -levelCounts[this.menuState][this.selectedIndex]);
      }

      // Uses the cursorMoved value left by the previous call, before the switch below may change
      // it for the new selection.
      if (this.cursorMoved) {
         this.cursor.advance();
      }

      // Vertical scrolling stays off except on screens 21 and 22 and the second row of screen 6.
      this.canScrollV = false;
      switch(this.menuState) {
         case 0:
            // The last row gets the last text of screen 0 only while serverFlag is clear;
            // otherwise the generic text above stands.
            if (!GameClient.serverFlag && this.selectedIndex == this.items.length - 1) {
               this.showMessage(menuTexts[0][menuTexts[0].length - 1], 0);
            }
            break;
         case 1:
         case 3:
         case 5:
         case 11:
         case 13:
         case 16:
         case 17:
         case 19:
         case 24:
         case 25:
         case 27:
         case 28:
         case 30:
         case 31:
         case 32:
         case 36:
         case 38:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
         // All listed screens and any unknown state skip the info text and only refresh the info
         // range at the end.
         default:
            this.hideMenu = true;
            break;
         case 2:
            if (this.selectedIndex == this.items.length - 1) {
               this.cursorMoved = false;
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else {
               // Offset -30 is used together with cursorMoved or hasSelection being set, keeping
               // room for the extra view those flags enable.
               this.showMessage("Выбери пожирателя", -30);
               this.activeSlot = this.selectedIndex;
               this.cursorMoved = true;
            }
            break;
         case 4:
            if (this.selectedIndex == 0) {
               this.showPlayerInfo();
            } else if (this.selectedIndex == 1) {
               this.showMessage(GameClient.accountName, 0);
            }
            break;
         case 6:
            if (this.selectedIndex == 0) {
               int enemyForces = 0;

               // Only positive enemy counts are added, while every army strength is added
               // unfiltered; counts 5, -1 and 3 with one strength of 10 give 18.
               for(int index = 0; index < Battle.report.enemyRoster.length; ++index) {
                  if (Battle.report.enemyRoster[index].count > 0) {
                     enemyForces += Battle.report.enemyRoster[index].count;
                  }
               }

               for(int index = 0; index < Battle.report.armyRoster.length; ++index) {
                  enemyForces += Battle.report.armyRoster[index].strength;
               }

               int ownForces = GameClient.map.totalStrength();
               this.showMessage(Battle.report.headline + "\r---\rСилы врага: " + Integer.toString(enemyForces) + "\rТвои силы: " + Integer.toString(ownForces) + "\r---\r" + Battle.report.footer, 0);
            } else if (this.selectedIndex == 1) {
               // Resets battle view state before drawList so the list draws with no active target
               // and no direction.
               this.battleTurn = 0;
               this.battleActive = false;
               this.direction = 0;
               this.canScrollV = true;
               this.activeTarget = -1;
               this.drawList();
            } else if (this.selectedIndex == 2) {
               this.showMessage("\rВыбери, чтобы начать бой", 0);
            } else if (this.selectedIndex == 3) {
               if (Battle.report.canRetreat) {
                  this.showMessage("\rВыбери, чтобы отказаться от боя", 0);
               } else {
                  this.showMessage("\rТы не можешь избежать боя", 0);
               }
            }
            break;
         case 7:
            if (this.selectedIndex == 0) {
               this.showItemList();
            } else if (this.selectedIndex < this.items.length - 1) {
               // Row 0 is the list entry, so item rows map to optionIndices with a shift of one.
               this.showMessage(ItemRecord.records[this.optionIndices[this.selectedIndex - 1]].iconPath, 0);
            } else if (this.selectedIndex == this.items.length - 1) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            }
            break;
         case 8:
            if (this.selectedIndex == 0) {
               this.showUnitInfo(this.choiceId, 0, true);
            } else if (this.selectedIndex == 1) {
               this.showUnitInfo(this.choiceId, 1, false);
            } else if (this.selectedIndex == 2) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            }
            break;
         case 9:
            // Cleared first so only captive rows leave a selection active.
            this.hasSelection = false;
            if (this.selectedIndex == 0) {
               this.showArmyInfo();
            } else if (this.selectedIndex == 1) {
               this.showMessage("Получи пленников в свою армию", 0);
            } else if (this.selectedIndex == 2) {
               this.showMessage("Выбери для создания нового отряда", 0);
            } else if (this.selectedIndex == 3) {
               this.showMessage("Съешь пленников, чтобы утолить голод!", 0);
            } else if (this.selectedIndex == this.items.length - 1) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else {
               // Rows 0 to 3 are fixed actions, so captive rows start at index 4; row 5 selects
               // captive slot 1. loadEntry must run before hasCommander and entryIndex are read.
               this.captiveSlot = this.selectedIndex - 4;
               this.loadEntry();
               this.hasSelection = true;
               if (this.hasCommander) {
                  // titleOptions is shifted by one: index 0 serves the case with no commander, so
                  // a commander's magic value m uses m + 1.
                  this.showMessage("Выбери, чтобы управлять " + titleOptions[((CharacterData)GameClient.map.units.elementAt(this.entryIndex)).magic + 1], -30);
               } else {
                  this.showMessage("Выбери, чтобы управлять " + titleOptions[0], -30);
               }
            }
            break;
         case 10:
            if (this.selectedIndex < this.items.length - 1) {
               this.entryIndex = this.optionIndices[this.selectedIndex];
               this.showMessage(UnitType.types[this.entryIndex].description, -30);
               // The type's cost becomes the amount shown with the selection.
               this.foodAmount = UnitType.types[this.entryIndex].cost;
               this.hasSelection = true;
            } else {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
               this.hasSelection = false;
            }
            break;
         case 12:
            if (this.selectedIndex == 0) {
               if (!this.hasCommander) {
                  this.showMessage(UnitType.types[this.entryIndex].description, 0);
               } else {
                  CharacterData character = (CharacterData)GameClient.map.units.elementAt(this.entryIndex);
                  String enemyLine = "кровный враг - " + UnitType.types[character.skills[17]].name;
                  this.showMessage(CharacterData.TITLES[character.magic] + ", " + enemyLine + "\rЗдоровье " + Integer.toString(character.attack) + "\rСила " + Integer.toString(character.skills[6]) + "\rПолучает " + Integer.toString(character.defense) + "ɚ", 0);
               }
            } else if (this.selectedIndex == 1) {
               if (this.hasCommander) {
                  CharacterData character = (CharacterData)GameClient.map.units.elementAt(this.entryIndex);
                  String itemsText = "";
                  int itemIndex = 0;

                  while(true) {
                     if (itemIndex < ItemRecord.recordCount) {
                        if (character.itemCounts[itemIndex] > 0) {
                           itemsText = itemsText + "\r" + ItemRecord.records[itemIndex].name + " +" + Integer.toString(character.itemCounts[itemIndex]);
                        }

                        ++itemIndex;
                        continue;
                     }

                     // Identity comparison with the empty literal holds only while no item was
                     // appended, since each concatenation yields a new string; so "Отсутствуют"
                     // appears exactly when the character has no positive item count.
                     if (itemsText == "") {
                        itemsText = "Отсутствуют";
                     }

                     this.showMessage(itemsText, 0);
                     break;
                  }
               } else {
                  this.showMessage("\rУвеличь отряд за счет пленников", 0);
               }
            } else if (this.selectedIndex == this.items.length - 1) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else {
               if (!this.hasCommander) {
                  this.showMessage("Утолить голод " + titleOptions[4], 0);
               } else {
                  int hunger;
                  // Hunger is whole seconds since the starvation start computed from the
                  // character's attack value, clamped at zero: currentTime 50000 and start 20000
                  // give 30, shown as a percentage.
                  if ((hunger = (GameClient.map.currentTime - Clock.starvationStart(((CharacterData)GameClient.map.units.elementAt(this.entryIndex)).attack)) / 1000) < 0) {
                     hunger = 0;
                  }

                  this.showMessage("Утолить голод " + titleOptions[((CharacterData)GameClient.map.units.elementAt(this.entryIndex)).magic + 1] + ". Станет голод " + Integer.toString(hunger) + "%", 0);
               }
            }
            break;
         case 14:
            if (this.selectedIndex == 0) {
               this.showMessage(this.dialogTitle, 0);
            } else {
               this.showMessage(this.dialogOk, 0);
            }
            break;
         case 15:
            if (this.selectedIndex == 0) {
               this.showMessage("Версия клиента " + GameClient.version + "\rВерсия сервера " + GameClient.serverTitle + "\rСборка: " + "1.0.0" + "\rПлатформа: " + FeastOfWar.platform + "; " + FeastOfWar.profiles + "; " + FeastOfWar.configuration + ";", 0);
            }
            break;
         case 18:
            break;
         case 20:
            this.hideMenu = true;
            break;
         case 21:
            this.canScrollV = true;
            // On this screen the last two rows clear the cell, on screen 22 only the last row
            // does.
            if (this.selectedIndex < this.items.length - 2) {
               this.cellY = this.selectedIndex;
            } else {
               this.cellY = -1;
            }
            break;
         case 22:
            this.canScrollV = true;
            this.cellY = -1;
            if (this.selectedIndex < this.items.length - 1) {
               this.cellY = this.selectedIndex;
            }
            break;
         case 23:
            switch(this.selectedIndex) {
               case 0:
                  if (Battle.victory) {
                     this.showMessage(Battle.report.victoryText, 0);
                  } else {
                     this.showMessage(Battle.report.defeatText, 0);
                  }
                  break;
               case 1:
                  this.showMessage("Твои потери:\r" + Integer.toString(Battle.legionnairesLost) + " Легионеров,\r" + Integer.toString(Battle.veteransLost) + " Старших", 0);
                  break;
               case 2:
                  this.showMessage("Твои трофеи:\r" + Integer.toString(Battle.captivesTaken) + " пленников,\r" + Integer.toString(Battle.skullsTaken) + " черепов,\r" + Integer.toString(Battle.dinarsTaken) + " динариев", 0);
                  break;
               case 3:
                  this.showMessage("Выбери чтобы вернуться в игру", 0);
            }
            break;
         case 26:
            // Offset -1 when captives are not allowed, so row 0 becomes a captive row; with
            // captives allowed, row 2 maps to optionIndices[1], without, row 0 maps to
            // optionIndices[0]. The last row always clears resultShown.
            int offset = -1;
            if (Battle.captivesAllowed) {
               offset = 0;
            }

            if (this.selectedIndex > offset && this.selectedIndex < this.items.length - 1) {
               Battle.resultShown = true;
               Battle.selectedCaptive = this.optionIndices[this.selectedIndex - 1 - offset];
            } else {
               Battle.resultShown = false;
            }

            this.hideMenu = true;
            break;
         case 29:
            this.showMessage(this.dialogTitle, 0);
            break;
         case 33:
            this.cursorMoved = false;
            if (this.selectedIndex == 0) {
               this.showMessage("Ответь на чужой вызов, или брось вызов другим игрокам. Уничтожь их всех! Стань чемпионом!", 0);
            } else if (this.selectedIndex == this.items.length - 1) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else if (this.selectedIndex == this.items.length - 2) {
               this.showMessage("Убери из списка свой вызов", 0);
            } else if (this.selectedIndex == this.items.length - 3) {
               this.showMessage("Оставь в списке свой вызов", 0);
            } else {
               this.cursorMoved = true;
               // Row 0 is the description, so targets are indexed from selectedIndex - 1; the last
               // three rows are fixed actions checked before this branch.
               this.activeSlot = this.battleTargets[this.selectedIndex - 1].slot;
               this.showMessage(this.battleTargets[this.selectedIndex - 1].label, -30);
            }
            break;
         case 34:
            this.cursorMoved = false;
            if (this.selectedIndex == 0) {
               this.showMessage("Пройди в другие миры, чтобы добыть золото, рабов, и богатые трофеи. Утоли жажду разрушения!", 0);
            } else if (this.selectedIndex == this.items.length - 1) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else {
               this.showMessage(this.dialogs[this.selectedIndex - 1].text, 0);
            }
            break;
         case 35:
            // Reads the dialog at dialogCount, not at the selected row, and shows the price line
            // only for a positive price.
            if (this.selectedIndex == 0 && this.dialogs[this.dialogCount].price > 0) {
               this.showMessage("Цена " + Integer.toString(this.dialogs[this.dialogCount].price) + "ɩ! Начать путешествие в этот мир!", 0);
            }
            break;
         case 37:
            if (this.selectedIndex == 0) {
               this.showMessage(GameClient.accountName, 0);
            }
            break;
         case 39:
            this.cursorMoved = false;
            if (this.selectedIndex == 0) {
               this.showMessage(this.label, 0);
            } else if (this.selectedIndex == this.items.length - 1) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else {
               this.showMessage(((ButtonView)this.messages.elementAt(this.selectedIndex - 1)).label, -30);
               this.cursorMoved = true;
               this.activeSlot = ((ButtonView)this.messages.elementAt(this.selectedIndex - 1)).slot;
            }
            break;
         case 40:
            this.cursorMoved = false;
            // A one-row list holds only the return row, so no targets exist.
            if (this.items.length == 1) {
               this.showMessage("В этом мире нападения невозможны", 0);
            } else if (this.selectedIndex == this.items.length - 1) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else {
               if (this.selectedIndex == 0) {
                  this.showMessage("Заплатив 300ɚ, ты можешь напасть на любого игрока поблизости", 0);
                  // Leaves the switch here so row 0 neither moves the cursor nor changes
                  // activeSlot.
                  break;
               }

               this.showMessage(this.battleTargets[this.selectedIndex - 1].label, -30);
               this.cursorMoved = true;
               this.activeSlot = this.battleTargets[this.selectedIndex - 1].slot;
            }
            break;
         case 41:
            // Only item counts 1 and 3 are handled; any other count leaves the text and flags as
            // set above.
            if (this.itemCount == 1) {
               this.hasSelection = false;
               this.cursorMoved = false;
               int textOffset = 0;
               // The text offset becomes -30 if the entry has a target, food, or both.
               if (this.items2[this.selectedIndex].hasTarget) {
                  this.activeSlot = this.items2[this.selectedIndex].targetSlot;
                  this.cursorMoved = true;
                  textOffset = -30;
               }

               if (this.items2[this.selectedIndex].hasFood) {
                  this.foodAmount = this.items2[this.selectedIndex].foodValue;
                  this.iconFrame = this.items2[this.selectedIndex].foodIcon;
                  this.hasSelection = true;
                  textOffset = -30;
               }

               this.showMessage(this.items2[this.selectedIndex].text, textOffset);
            } else if (this.itemCount == 3) {
               this.hideMenu = true;
            }
      }

      // Runs after the switch so every case that set hideMenu gets the refreshed range.
      if (this.hideMenu) {
         this.updateInfoRange();
      }

      // Both static flags are set after every update, whatever screen was handled.
      active = true;
      isFirstRun = true;
   }
}
