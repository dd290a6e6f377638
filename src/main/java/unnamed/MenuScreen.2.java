package unnamed;
import java.util.Vector;

public final class MenuScreen
     implements Updatable, Paintable
{
   public boolean isVisible = true;
   public boolean isActive = true;
   public static boolean active = true;
   public static boolean isFirstRun = true;
   public ChoiceEntry[] items2;
   public int itemCount;
   public String pendingName;
   public int menuState;
   public int choiceId;
   public ButtonView[] players;
   public String clientVersion;
   public DialogView[] worlds;
   public Vector messages = new Vector<>();
   public String label;
   public WrappedText background = new WrappedText();
   public int selectedIndex;
   public int blinkPos;
   public String[] items = new String[0];
   public int colCount;
   public boolean cursorMoved;
   public boolean hasSelection;
   public int menuIndex;
   public int counterValue;
   public int amount;
   public int delta;
   public int actionCount;
   public String captionText;
   public boolean isHintShown;
   public boolean inSubmenu;
   public int confirmResult;
   public String inputBuffer;
   public static BorderedBox cmdBuffer = new BorderedBox();
   public static BorderedBox altStore = new BorderedBox();
   public int[] cursorXs;
   public int[] columnWidths;
   public int[] lengths;
   public boolean[] disabled;
   public int direction;
   public boolean battleActive;
   public int activeTarget;
   public int battleTurn;
   public int keyRepeatTimer;
   public boolean canScrollH;
   public boolean canScrollV;
   public int selectedSlot;
   public int entryIndex;
   public boolean hasCommander;
   public int[] optionIndices;
   public long lastSaveTime;
   public String buttonYes;
   public String buttonNo;
   public boolean dialogAllowCancel;

   public static boolean frontDirty = false;
   public static boolean backDirty = false;

   public int serverMode;
   public int dialogMode;
   public boolean hasList;
   public boolean alternate;
   public boolean redrawPending;
   public boolean keyHeld;
   public int scrollOffset;
   public int rowCount;
   public int turnCounter;
   public String statusText;

   /**
    * Opens menu menuIndex. It sizes the layers from unitSizes, clears all per-menu state, builds
    * the rows and text for that menu, and some cases query the server first. List menus then keep
    * the selection visible and start text scrolling. unitSizes and menuLabels must have entries
    * for every index given.
    */
   public final void openMenu(int menuIndex)
   {
      // Every open clears paused. Only menu 32 sets it again below.
      GameClient.paused = false;
      active = true;
      isFirstRun = true;
      this.menuState = menuIndex;
      setLayers(true, true, (byte)3, (byte)0, 0, 0, unitSizes[menuIndex][0], (byte)4, (byte)0, 0, 0, unitSizes[menuIndex][1]);

      this.canScrollV = false;
      resetScrollState();
      resetTimer();
      resetMenu();
      resetSelection();
      resetInfo();
      resetInput();
      switch (menuIndex)
      {
         // Case 2 falls through on purpose: it sets cursorMoved and is then built like the other
         // list menus.
         case 2:
            this.cursorMoved = true;
         case 0:
         case 1:
         case 4:
         case 8:
         case 14:
         case 15:
         case 18:
         case 19:
         case 20:
         case 24:
         case 25:
         case 28:
         case 29:
         case 31:
         case 32:
         case 35:
            this.hasList = true;

            setItems(menuLabels[menuIndex]);

            if (menuIndex==0&&GameClient.serverFlag==false)
            {
               // Without the server flag the list is one entry shorter. For 5 labels, items has 4
               // entries: labels 0 to 2 are copied and label 4 goes in slot 3.
               this.items=new String[menuLabels[0].length-1];

               // все пункты, кроме предпоследнего
               for (int i=0;i<menuLabels[0].length-2;i++)
                  this.items[i]=menuLabels[0][i];
               this.items[this.items.length-1]=menuLabels[0][menuLabels[0].length-1];
            }

            if (menuIndex == 14)
            {
               // lastSaveTime marks when this confirmation was opened.
               this.lastSaveTime = System.currentTimeMillis();

               if (this.dialogAllowCancel)
               {
                  this.items = new String[1];
                  this.items[0] = this.buttonYes;
               }
               else
               {
                  this.items = new String[2];
                  this.items[0] = this.buttonYes;
                  this.items[1] = this.buttonNo;
               }
            }
            else
            if (menuIndex == 8)
               this.items[0] = new StringBuffer().append("(").append(Integer.toString(GameClient.map.skillLevels[this.choiceId])).append(")").append(ItemRecord.records[this.choiceId].name).toString();
            else
            if (menuIndex == 20)
               showMessage(this.clientVersion, 0);
            else
            if (menuIndex == 32)
            {
               GameClient.paused = true;
               this.selectedIndex = 0;
            }
            break;
         case 3:
            this.inSubmenu = true;
            this.inputBuffer = GameClient.playerName;
            break;
         case 5:
            this.hasSelection = true;
            this.isHintShown = true;
            this.foodAmount = 0;
            this.iconFrame = 0;

            // actionCount acts as the limit the amount may take from. Here it is set high, and
            // counterValue starts from the food stock.
            this.actionCount = 100000;
            this.counterValue = GameClient.map.foodStock;

            this.amount = 0;
            this.menuIndex = 0;
            this.captionText = "Съедено:\u0268";

            showMessage(UnitType.types[0].description, -30);
            break;
         case 6:
         {
            this.hasList = true;

            setItems(menuLabels[menuIndex]);

            this.columnWidths = new int[Battle.armyData.troops.length + Battle.armyData.heroes.length];
            this.cursorXs = new int[Battle.armyData.troops.length + Battle.armyData.heroes.length];
            this.lengths = new int[Battle.armyData.troops.length + Battle.armyData.heroes.length];
            this.disabled = new boolean[Battle.armyData.troops.length + Battle.armyData.heroes.length];

            // The arrays are sized for every troop and hero, but only live entries (count > 0) are
            // packed from index 0. rowCount holds how many were filled; later slots stay zero.
            int k = -1;
            for (int j = 0; j < Battle.armyData.troops.length; j++)
            {
               if (Battle.armyData.troops[j].count <= 0)
               {
                  continue;
               }
               k++;
               this.disabled[k] = false;
               this.columnWidths[k] = UnitType.types[Battle.armyData.troops[j].typeIndex].cost;

               this.cursorXs[k] = Battle.armyData.troops[j].position;

               // A troop whose type has flag 2 gets -10000; other troops store their count. Heroes
               // store negative strength, so the sign tells heroes from troops: count 12 stays 12,
               // strength 7 becomes -7.
               this.lengths[k] = (UnitType.types[Battle.armyData.troops[j].typeIndex].flags[2] ? -10000 : Battle.armyData.troops[j].count);
            }

            for (int j = 0; j < Battle.armyData.heroes.length; j++)
            {
               if (Battle.armyData.heroes[j].count <= 0)
               {
                  continue;
               }
               k++;
               this.disabled[k] = false;
               this.columnWidths[k] = Battle.armyData.heroes[j].cost;

               this.cursorXs[k] = Battle.armyData.heroes[j].position;

               this.lengths[k] = (Battle.armyData.heroes[j].flags[2] ? -10000 : -Battle.armyData.heroes[j].strength);
            }

            this.rowCount = (k + 1);

            this.direction = 0;
            this.battleActive = false;
            this.activeTarget = 0;
            this.canScrollH = true;
            this.selectedIndex = 0;
            break;
         }
         case 7:
         {
            this.hasList = true;

            this.optionIndices = new int[ItemRecord.recordCount];
            String[] itemNames = new String[ItemRecord.recordCount];

            int entryCount = 0;

            for (int i = 0; i < ItemRecord.recordCount; i++)
            {
               // Records above the map level are hidden unless already learned. Unlearned ones get
               // a marker prefix.
               if ((ItemRecord.records[i].level > GameClient.map.level) && (GameClient.map.skillLevels[i] <= 0))
                  continue;
               entryCount++;
               itemNames[(entryCount - 1)] = (GameClient.map.skillLevels[i] == 0 ? "\u0260\u0261" : "");
               itemNames[(entryCount - 1)] = new StringBuffer().append(itemNames[(entryCount - 1)]).append("(").append(Integer.toString(GameClient.map.skillLevels[i])).append(")").append(ItemRecord.records[i].name).toString();

               this.optionIndices[(entryCount - 1)] = i;
            }

            // Slot 0 is the header and the last slot is back. optionIndices[i] maps row i+1 to its
            // record: 3 visible skills give 5 rows.
            this.items = new String[entryCount + 2];
            this.items[0] = "Твои умения";
            this.items[(entryCount + 1)] = "Назад";
            for (int i = 0; i < entryCount; i++) {
               this.items[(i + 1)] = itemNames[i];
            }

            break;
         }
         case 9:
         {
            //Список нанятых
            this.hasList = true;
            // Fixed rows take 0 to 3, troops start at 4, characters follow, and back is last. With
            // 2 troops and 1 character the length is 8 and back is at 7.
            this.items = new String[GameClient.map.troops.size() + GameClient.map.characters.size() + 5];
            this.items[1] = "\u0269Рекруты";
            this.items[3] = "Пленники";
            this.items[2] = "Создать отряд";
            this.items[0] = "Твоя армия";

            int i;
            for (i = 0; i < GameClient.map.troops.size(); i++)
            {
               int unitType = ((ArmyEntry)GameClient.map.troops.elementAt(i)).typeIndex;

               int amount = ((ArmyEntry)GameClient.map.troops.elementAt(i)).count;
               this.items[(i + 4)] = new StringBuffer().append("(").append(Integer.toString(amount)).append(")").append(UnitType.types[unitType].name).toString();
            }

            for (i = GameClient.map.troops.size(); i < GameClient.map.characters.size() + GameClient.map.troops.size(); i++) {
               this.items[(i + 4)] = ((CharacterData)GameClient.map.characters.elementAt(i - GameClient.map.troops.size())).name;
            }

            this.items[(GameClient.map.troops.size() + GameClient.map.characters.size() + 4)] = "Назад";

            this.captiveSlot = -1;
            break;
         }
         case 10:
         {
            this.hasList = true;

            this.optionIndices = new int[UnitType.typeCount];
            String[] unitNames = new String[UnitType.typeCount];

            int unitCount = 0;

            for (int i = 0; i < UnitType.typeCount; i++)
            {
               // Stock for unit type i is kept at inventory[8 + i]. Only types with a positive
               // count are listed.
               if (GameClient.map.inventory[(8 + i)] <= 0)
               {
                  continue;
               }
               unitCount++;
               unitNames[(unitCount - 1)] = new StringBuffer().append(UnitType.types[i].name).append("(").append(Integer.toString(GameClient.map.inventory[(8 + i)])).append(")").toString();

               this.optionIndices[(unitCount - 1)] = i;
            }

            this.items = new String[unitCount + 1];
            for (int i = 0; i < unitCount; i++) {
               this.items[i] = unitNames[i];
            }
            this.items[unitCount] = "Назад";

            this.hasSelection = true;
            this.iconFrame = GameClient.map.iconFrame;
            break;
         }
         case 11:
         {
            this.hasSelection = true;
            this.isHintShown = true;

            this.actionCount = GameClient.map.foodStock;
            this.counterValue = GameClient.map.inventory[(8 + this.entryIndex)];
            // The amount on entry is kept in menuIndex before it is topped up.
            this.menuIndex = this.amount;

            this.captionText = "Отряд:\u0268";
            // cnt is how much more fits, capped by food. For counter 50, amount 10 and food 30,
            // cnt is 30, so amount becomes 40 and food 0. If amount already exceeds counterValue,
            // cnt is negative and food is returned.
            int cnt = this.counterValue - this.amount;
            if (cnt > this.actionCount) {
               cnt = this.actionCount;
            }
            this.amount += cnt;
            this.actionCount -= cnt;
            showMessage(UnitType.types[this.entryIndex].description, -30);

            break;
         }
         case 12:
            this.hasList = true;

            // The branch below and the indices used in it rely on hasCommander, captiveSlot and
            // entryIndex as left after loadEntry().
            loadEntry();
            if (!this.hasCommander) {
               setItems(actionMenu);

               // Slot 0 of actionMenu holds a placeholder that is always overwritten here with the
               // troop count and name.
               this.items[0] = new StringBuffer().append("(").append(Integer.toString(((ArmyEntry)GameClient.map.troops.elementAt(this.captiveSlot)).count)).append(")").append(UnitType.types[this.entryIndex].name).toString();
            }
            else {
               setItems(((CharacterData)GameClient.map.characters.elementAt(this.entryIndex)).isLeader ? artMenu : nameMenu);

               this.items[0] = ((CharacterData)GameClient.map.characters.elementAt(this.entryIndex)).name;
            }

            break;
         case 13:
            this.hasSelection = true;
            this.isHintShown = true;

            this.actionCount = 100000;
            // The count comes from the troop at captiveSlot, so captiveSlot must be a valid troop
            // index here.
            this.counterValue = ((ArmyEntry)GameClient.map.troops.elementAt(this.captiveSlot)).count;

            this.amount = 0;
            this.menuIndex = 0;
            this.captionText = "Отряд:\u0268";

            showMessage(UnitType.types[this.entryIndex].description, -30);
            break;
         case 16:
         case 17:
            this.isHintShown = true;

            this.actionCount = 10000;

            this.counterValue = 320;

            this.menuIndex = 116;
            // Width and height share one setup. The starting value is the current screen size.
            if (menuIndex == 16)
            {
               this.amount = GameClient.screenRect.width;
               this.captionText = "Ширина:\u0268";
               showMessage("Выбери ширину экрана", 0);
            }if (menuIndex == 17)
            {
               this.amount = GameClient.screenRect.height;
               this.captionText = "Высота:\u0268";
               showMessage("Выбери высоту экрана", 0);
            }break;
         case 21:
         {
            // Units of the current group occupy the range from groupStarts[currentGroup] up to,
            // but not including, the next start. groupStarts therefore needs an entry after
            // currentGroup.
            int startIndex = Battle.groupStarts[Battle.currentGroup];
            int endIndex = Battle.groupStarts[(Battle.currentGroup + 1)];

            this.hasList = true;

            // The rows are the group's units followed by the remove and start entries.
            this.items = new String[endIndex - startIndex + 2];
            for (int i = 0; i < endIndex - startIndex; i++) {
               this.items[i] = new StringBuffer().append("(").append(Integer.toString(BattleEngine.units[(i + startIndex)].count)).append(")").append(BattleEngine.units[(i + startIndex)].name).toString();
            }

            this.items[(endIndex - startIndex)] = "Убрать отряд";
            this.items[(endIndex - startIndex + 1)] = "Начать бой!";

            this.columnWidths = new int[endIndex - startIndex];
            this.cursorXs = new int[endIndex - startIndex];
            this.lengths = new int[endIndex - startIndex];
            this.disabled = new boolean[endIndex - startIndex];
            for (int i = 0; i < endIndex - startIndex; i++)
            {
               this.columnWidths[i] = BattleEngine.units[(i + startIndex)].cost;
               this.cursorXs[i] = BattleEngine.units[(i + startIndex)].position;

               // Heroes store negative strength and troops their count, the same sign rule as menu
               // 6.
               this.lengths[i] = (BattleEngine.units[(i + startIndex)].isHero ? -BattleEngine.units[(i + startIndex)].strength : BattleEngine.units[(i + startIndex)].count);

               this.disabled[i] = (BattleEngine.units[(i + startIndex)].available ? false : true);
            }

            for (int i = 0; i < BattleEngine.groupLists[Battle.currentGroup].size(); i++) {
               // groupLists hold absolute unit indices. Subtracting startIndex turns them into row
               // positions, and those units are disabled.
               this.disabled[(((Integer)BattleEngine.groupLists[Battle.currentGroup].elementAt(i)).intValue() - startIndex)] = true;
            }

            this.rowCount = (endIndex - startIndex);

            this.direction = 0;
            this.battleActive = false;
            this.activeTarget = -1;
            this.selectedSlot = 0;
            this.canScrollH = false;

            layoutUnitSlots();
            this.selectedIndex = 0;
            break;
         }
         case 22:
            this.hasList = true;

            setItems(menuLabels[menuIndex]);

            // The last label gets no slot. Only the first 6 slots get a cursor x; the rest stay 0.
            this.columnWidths = new int[this.items.length - 1];
            this.cursorXs = new int[this.items.length - 1];
            this.lengths = new int[this.items.length - 1];
            this.disabled = new boolean[this.items.length - 1];
            for (int i = 0; i < this.columnWidths.length; i++)
            {
               this.disabled[i] = false;
               this.columnWidths[i] = 1;
               if (i < 6) {
                  this.cursorXs[i] = i;
               }
               this.lengths[i] = -20000;
            }

            this.rowCount = (this.items.length - 1);

            this.direction = 0;
            this.battleActive = false;
            this.activeTarget = -1;
            this.selectedSlot = 0;
            this.canScrollH = false;

            layoutUnitSlots();
            break;
         case 23:
            this.hasList = true;

            setItems(menuLabels[menuIndex]);

            // The first row is replaced with the battle result before the effect starts.
            this.items[(Battle.won ?  0 : 0)] = (Battle.won ? "Победа!" : "Поражение" );
            Effects.start(GameClient.waitTicks, 5);
            this.selectedIndex = 0;
            break;
         case 26:
         {
            this.hasList = true;

            int startIndex = 0;
            int endIndex = 0;
            int playerIndex = BattleEngine.unitTeams[Battle.currentGroup];
            // This finds the current group's position in its team's list and uses that single
            // entry. If it is absent, the range stays empty at 0 to 0.
            for (int i = 0; i < BattleEngine.teamGroups[playerIndex].length; i++) {
               if (Battle.currentGroup == BattleEngine.teamGroups[playerIndex][i])
               {
                  startIndex = i;
                  endIndex = i + 1;
               }
            }
            // With allGroups the team is looked up through teamIndex and all of its groups are
            // used.
            if (Battle.allGroups)
            {
               playerIndex = BattleEngine.teamIndex[BattleEngine.unitTeams[Battle.currentGroup]];
               startIndex = 0;
               endIndex = BattleEngine.teamGroups[playerIndex].length;
            }

            int switchableCount = 0;
            for (int i = startIndex; i < endIndex; i++)
            {
               int groupIndex = BattleEngine.teamGroups[playerIndex][i];
               switchableCount += BattleEngine.unitGroups[groupIndex].length;
            }

            int k = 0;
            // The array is sized for every unit in range. k counts only those that pass the
            // filters: not dead and, for heroes, allowed and ready by this turn.
            String[] switchableNames = new String[switchableCount];
            this.optionIndices = new int[switchableCount];
            for (int i = startIndex; i < endIndex; i++)
            {
               int groupIndex = BattleEngine.teamGroups[playerIndex][i];
               for (int j = 0; j < BattleEngine.unitGroups[groupIndex].length; j++)
               {
                  int unitIndex = BattleEngine.unitGroups[groupIndex][j];

                  if (BattleEngine.units[unitIndex].dead)
                     continue;
                  if (BattleEngine.units[unitIndex].isHero)
                  {
                     if (!Battle.heroesAllowed)
                     {
                        continue;
                     }
                     if (BattleEngine.units[unitIndex].readyTurn > Battle.turn)
                     {
                        continue;
                     }
                  }
                  k++;
                  switchableNames[(k - 1)] = BattleEngine.units[unitIndex].name;
                  this.optionIndices[(k - 1)] = unitIndex;
               }
            }

            // drawList shifts the units down by one when the all-troops row takes slot 0. With k =
            // 3 that gives 5 rows, and cancel sits at 4.
            int drawList = 0;
            if (Battle.showAllOption)
            {
               drawList = 1;
               this.items = new String[k + 2];
               this.items[0] = "Все отряды";
            }
            else
            {
               this.items = new String[k + 1];
            }
            for (int i = 0; i < k; i++) {
               this.items[(i + drawList)] = switchableNames[i];
            }
            this.items[(k + drawList)] = "Отмена";

            showMessage(Battle.hintText, 0);
            break;
         }
         case 27:
         {
            this.hasList = true;

            // у героя есть дополнительный пункт
            int optionCount = 4;
            if (BattleEngine.units[Battle.selectedUnit].isHero) {
               optionCount = 5;
            }
            this.items = new String[optionCount];
            this.items[0] = "Атаковать";
            if (optionCount == 5) {
               this.items[1] = "Съесть";
            }
            // Positions are counted from the end, so the hero's extra row at 1 pushes the others
            // down. With 4 rows go, defend and cancel sit at 1, 2 and 3; with 5 rows they sit at
            // 2, 3 and 4.
            this.items[(optionCount - 3)] = "Идти";
            this.items[(optionCount - 2)] = "Защищать";
            this.items[(optionCount - 1)] = "Отмена";
            showMessage("Что делать?", 0);
            break;
         }
         case 30:
            this.inSubmenu = true;
            this.inputBuffer = "";
            break;
         case 33:
            // список вызовов с сервера
            GameClient.progressBar.configure(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.waitForServer();
            try
            {
               GameClient.writeSessionId(1433000);
               GameClient.exchangeRequest();
               int commandId;
               // The reply id is the request id plus one. Any other reply leaves items untouched
               // by this case and hasList unset here.
               if ((commandId = GameClient.input.readInt()) == 1433001)
               {
                  int buttonCount = GameClient.input.readInt();
                  Vector received = new Vector();
                  for (int i = 0; i < buttonCount; i++) {
                     // Java evaluates constructor arguments left to right, so the two strings and
                     // two ints are read in stream order. Reordering the arguments would misread
                     // every entry after the first.
                     received.addElement(new ButtonView(this, GameClient.input.readUTF(), GameClient.input.readUTF(), GameClient.input.readInt(), GameClient.input.readInt()));
                  }
                  this.players = new ButtonView[buttonCount];
                  received.copyInto(this.players);

                  this.hasList = true;

                  this.items = new String[this.players.length + 4];
                  this.items[0] = "Вызовы";
                  this.items[(this.items.length - 3)] = "Бросить вызов";
                  this.items[(this.items.length - 2)] = "Снять вызов";
                  this.items[(this.items.length - 1)] = "В игру";
                  for (int i = 0; i < this.players.length; i++) {
                     this.items[(i + 1)] = new StringBuffer().append("(").append(Integer.toString(this.players[i].rating)).append(")").append(this.players[i].name).toString();
                  }
               }
            }
            catch (Exception e) {
            }
            LoadingScreen.resetLoading();
            this.selectedIndex = 0;
            break;
         case 34:
            // список миров с сервера
            GameClient.progressBar.configure(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.waitForServer();
            try
            {
               GameClient.writeSessionId(1441000);
               GameClient.exchangeRequest();

               int commandId;
               if ((commandId = GameClient.input.readInt()) == 1441001)
               {
                  int buttonCount = GameClient.input.readInt();
                  Vector received = new Vector();
                  for (int i = 0; i < buttonCount; i++) {
                     received.addElement(new DialogView(this, GameClient.input.readUTF(), GameClient.input.readUTF(), GameClient.input.readUTF(), GameClient.input.readInt()));
                  }
                  this.worlds = new DialogView[buttonCount];
                  received.copyInto(this.worlds);

                  this.hasList = true;

                  this.items = new String[this.worlds.length + 2];
                  this.items[0] = "МИРЫ";
                  this.items[(this.items.length - 1)] = "В игру";
                  for (int i = 0; i < this.worlds.length; i++) {
                     // Worlds with a positive status get a marker prefix on their title.
                     this.items[(i + 1)] = (this.worlds[i].status > 0 ? new StringBuffer().append("\u0269").append(this.worlds[i].title).toString() : this.worlds[i].title);
                  }
               }
            }
            catch (Exception e)
            {
            }
            LoadingScreen.resetLoading();
            this.selectedIndex = 0;
            break;
         case 38:
            this.inSubmenu = true;

            // dialogMode 0 prefills the hero name, and mode 1 starts empty. Any other mode keeps
            // the previous input.
            if (this.dialogMode == 0)
               this.inputBuffer = GameClient.map.heroName;
            else if (this.dialogMode == 1) {
               this.inputBuffer = "";
            }
            showInputDialog();
            break;
         case 39:
            // таблица чемпионов с сервера
            GameClient.progressBar.configure(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.waitForServer();
            try
            {
               GameClient.writeSessionId(1453000);
               GameClient.exchangeRequest();
               int commandId;
               if ((commandId = GameClient.input.readInt()) == 1453001)
               {
                  this.label = GameClient.input.readUTF();
                  this.messages.removeAllElements();
                  // Entries have no count. A false boolean ends the list, and messages is cleared
                  // first so reopening does not append to the old table.
                  while (GameClient.input.readBoolean())
                  {
                     String name = GameClient.input.readUTF();
                     int amount = GameClient.input.readInt();
                     String description = GameClient.input.readUTF();
                     this.messages.addElement(new ButtonView(this, name, description, 0, amount));
                  }

                  this.hasList = true;

                  this.items = new String[this.messages.size() + 2];
                  this.items[0] = "Чемпионы:";
                  this.items[(this.items.length - 1)] = "Назад";
                  for (int i = 0; i < this.messages.size(); i++)
                     this.items[(i + 1)] = ((ButtonView)this.messages.elementAt(i)).name;
               }
            }
            catch (Exception e) {
            }
            LoadingScreen.resetLoading();
            break;
         case 40:
            // игроки поблизости с сервера
            GameClient.progressBar.configure(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.waitForServer();
            try
            {
               GameClient.writeSessionId(1458100);
               GameClient.exchangeRequest();
               int commandId;
               if ((commandId = GameClient.input.readInt()) == 1458101)
               {
                  int buttonCount = GameClient.input.readInt();
                  Vector received = new Vector();
                  for (int i = 0; i < buttonCount; i++) {
                     received.addElement(new ButtonView(this, GameClient.input.readUTF(), GameClient.input.readUTF(), GameClient.input.readInt(), GameClient.input.readInt()));
                  }
                  this.players = new ButtonView[buttonCount];
                  received.copyInto(this.players);

                  this.hasList = true;

                  this.items = new String[this.players.length + 2];
                  this.items[0] = "Стратеги рядом";
                  this.items[(this.items.length - 1)] = "Назад";
                  for (int i = 0; i < this.players.length; i++) {
                     this.items[(i + 1)] = new StringBuffer().append("(").append(Integer.toString(this.players[i].rating)).append(")").append(this.players[i].name).toString();
                  }
               }
               // This reply gives a list holding only the back entry.
               if (commandId == 1458102)
               {
                  this.hasList = true;

                  this.items = new String[1];
                  this.items[0] = "Назад";
               }
            }
            catch (Exception e)
            {
            }
            LoadingScreen.resetLoading();
            break;
         case 41:
            // диалог, присланный сервером: список, ввод текста или выбор числа
            GameClient.progressBar.configure(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.waitForServer();
            try
            {
               GameClient.writeSessionId(1700100);
               // pendingName goes out after the request id and before the exchange.
               GameClient.output.writeUTF(this.pendingName);
               GameClient.exchangeRequest();
               int commandId;
               if ((commandId = GameClient.input.readInt()) == 1700101)
               {
                  this.serverMode = GameClient.input.readInt();
                  if (this.serverMode == 1)
                  {
                     this.hasList = true;
                     int choiceCount = GameClient.input.readInt();
                     Vector received = new Vector();
                     for (int i = 0; i < choiceCount; i++)
                     {
                        // Each choice is read as string, string, boolean, int, int, boolean, int
                        // in argument order. The fields must stay in the order the server writes
                        // them.
                        received.addElement(new ChoiceEntry(this, GameClient.input.readUTF(), GameClient.input.readUTF(), GameClient.input.readBoolean(), GameClient.input.readInt(), GameClient.input.readInt(), GameClient.input.readBoolean(), GameClient.input.readInt()));
                     }
                     this.items2 = new ChoiceEntry[choiceCount];
                     this.items = new String[this.items2.length];
                     received.copyInto(this.items2);
                     for (int i = 0; i < this.items2.length; i++)
                     {
                        this.items[i] = this.items2[i].title;
                     }

                  }else if (this.serverMode == 2)
                  {
                     setLayers(true, true, (byte)3, (byte)0, 0, 0, 1, (byte)4, (byte)0, 0, 0, 3);
                     // This int is read and discarded only to keep the stream aligned for the
                     // reads that follow.
                     GameClient.input.readInt();
                     this.inSubmenu = true;
                     this.inputBuffer = "";
                     this.inputText = GameClient.input.readUTF();
                  }else if (this.serverMode == 3)
                  {
                     setLayers(true, true, (byte)3, (byte)0, 0, 0, 3, (byte)4, (byte)0, 0, 0, 1);

                     // This int is discarded to stay aligned with the stream. The reads below must
                     // keep this exact order.
                     GameClient.input.readInt();
                     this.isHintShown = true;
                     String text = GameClient.input.readUTF();
                     this.captionText = new StringBuffer().append(GameClient.input.readUTF()).append("\u0268").toString();
                     this.hasSelection = GameClient.input.readBoolean();
                     this.iconFrame = GameClient.input.readInt();
                     this.foodAmount = GameClient.input.readInt();
                     // The message offset below is -30 when either hasSelection or cursorMoved
                     // arrives true, otherwise 0.
                     this.cursorMoved = GameClient.input.readBoolean();
                     this.activeSlot = GameClient.input.readInt();
                     this.menuIndex = GameClient.input.readInt();
                     this.counterValue = GameClient.input.readInt();
                     this.amount = GameClient.input.readInt();
                     this.actionCount = GameClient.input.readInt();
                     showMessage(text, (this.hasSelection) || (this.cursorMoved) ? -30 : 0);
                  }

               }
               else if (commandId == 1700103)
               {
                  // This reply puts the screen into list mode and runs one tick. menuState is then
                  // set to -1 instead of keeping 41.
                  this.serverMode = 1;

                  this.selectedIndex = 0;

                  onTick();

                  this.menuState = -1;
               }
            }
            catch (Exception e) {
            }
            LoadingScreen.resetLoading();
            break;
         default:
            this.hasList = true;

            setItems(menuLabels[menuIndex]);
      }

      // This runs only for menus that built a list, so the selection stays within the new rows.
      if (hasList == true) {
         keepSelectionVisible();
      }
      if (hasList == true) {
         startTextScroll();
      }
      updateMenuState();
   }

   public String inputText;
   public int iconFrame;
   public int foodAmount;
   public int goldAmount;
   public int activeSlot;
   public int captiveSlot;
   public int onTickCount;

   /**
    * The first entry is a placeholder that menu 12 replaces with the selected troop.
    */
   public static final String[] actionMenu = { "пусто", "Пополнить", "Съесть", "Назад" };
}
