package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A menu state machine: onTick acts on the confirmed entry of the current menuState and then flags
 * the menu for another pass.
 */
public final class MenuScreen implements Updatable, Paintable
{

	public static BorderedBox		cmdBuffer		= new BorderedBox();
	public static BorderedBox		altStore		= new BorderedBox();
	public static boolean			frontDirty		= false;
	public static boolean			backDirty		= false;
	public static boolean			isFirstRun		= true;
	public static boolean			active			= true;
	public boolean					isVisible		= true;
	public boolean					isActive		= true;
	public ChoiceEntry[]			items2;
	public int						itemCount;
	public DialogView[]				dialogs;
	public int						dialogCount;
	public ButtonView[]				battleTargets;
	public int						buttonCount;
	public int						dialogMode;
	public String					pendingName;
	public String					label;
	public WrappedText				background		= new WrappedText();
	public int						selectedIndex;
	public int						blinkPos;
	public int						blinkMax;
	public boolean					active2;
	public int						visibleRows;
	public int						animFrame;
	public boolean					animating;
	public boolean					alternate;
	/**
	 * It starts empty, so items.length - 1 is -1 until a list is filled.
	 */
	public String[]					items			= new String[0];
	public int						maxScroll;
	public int						colCount;
	public int						gap;
	public int						infoY;
	public int						infoScroll;
	public WrappedText				dialogText		= new WrappedText();
	public boolean					hideMenu;
	public boolean					hasSubtitle;
	public int						activeSlot;
	public int						menuRow;
	public int						menuY;
	public int						goldAmount;
	public int						foodAmount;
	public int						iconFrame;
	public boolean					hasSelection;
	public int						amount;
	public int						delta;
	public int						actionCount;
	public String					captionText;
	public boolean					inSubmenu;
	public int						charIndex;
	public int						keyRow;
	public String					inputBuffer;
	public String					inputText;
	public int[]					cursorXs;
	public int[]					columnWidths;
	public boolean[]				disabled;
	public Image					backImage;
	public Graphics					bufferGraphics;
	public int						activeTarget;
	public int						cellY;
	public int						crystalCost;
	public int						battleTurn;
	public int						pendingState;
	public int						selectedSlot;
	public int						pendingWidth;
	public int						menuState;
	public int						entryIndex;
	public boolean					hasCommander;
	public int						captiveSlot;
	public int[]					optionIndices;
	public int						choiceId;
	public String					clientVersion;
	public long						lastSaveTime;
	public int						dialogKind;
	public String					dialogTitle;
	public String					dialogOk;
	public boolean					confirmed;
	public String					buttonYes;
	public String					buttonNo;
	public boolean					dialogAllowCancel;
	/**
	 * These are the two button labels of the dialog with dialogKind 1.
	 */
	public static final String[]	confirmMessages	= { "Молчать, мясо", "Живи, я передумал" };

	public final void onTick()
	{
		boolean cancelled = false;
		int i;

		// On-screen keyboard: the last row ends with backspace, confirm and cancel keys
		if (inSubmenu)
		{
			// relCmd 1 means the key only edited inputBuffer, so the menu switch is skipped and
			// the method returns. 0 means confirm or cancel, which falls through to the current
			// menuState with cancelled set for cancel.
			int relCmd = 1;
			if (keyRow < alphabetKeys.length - 1)
			{
				inputBuffer = (new StringBuffer()).append(inputBuffer).append(alphabetKeys[keyRow][charIndex]).toString();
			}
			else
			{
				// The last three keys of the last row are backspace, confirm and cancel. For a row
				// length of 10 they are indices 7, 8 and 9, and indices 0 to 6 still type
				// characters.
				if (charIndex < alphabetKeys[0].length - 3)
				{
					inputBuffer = (new StringBuffer()).append(inputBuffer).append(alphabetKeys[keyRow][charIndex]).toString();
				}
				else
				{
					if (charIndex == alphabetKeys[0].length - 3)
					{
						// Backspace on an empty buffer leaves it empty.
						if (inputBuffer.length() > 0)
						{
							inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
						}
					}
					else
					{
						if (charIndex == alphabetKeys[0].length - 2)
							relCmd = 0;
						else
						{
							if (charIndex == alphabetKeys[0].length - 1)
							{
								cancelled = true;
								relCmd = 0;
							}
						}
					}
				}

			}

			if (relCmd == 1)
			{
				active = true;
				isFirstRun = true;
				// In state 38 the input dialog is shown again after every edited character.
				if (menuState == 38)
					showInputDialog();
				return;
			}
		}

		// What selectedIndex means depends on menuState. Many states treat items.length - 1 as the
		// back entry. While items is still its initial empty array that index is -1.
		switch (menuState)
		{

		case 0:
			if (this.selectedIndex == 0)
			{
				GameClient.gameCanvas.currentScreen = GameClient.messageBox;
				GameClient.returnToMenu();
				break;
			}
			if (this.selectedIndex == 1)
			{
				navigate(36);
				break;
			}

			if (this.selectedIndex == 2)
			{
				navigate(32);
				break;
			}

			if (this.selectedIndex == 6)
			{
				navigate(37);
				break;

			}

			if (this.selectedIndex == 4)
			{
				navigate(7);
				break;
			}
			if (this.selectedIndex == 3)
			{
				navigate(4);
				break;
			}
			if (this.selectedIndex == 5)
			{
				navigate(9);
				break;
			}
			if (this.selectedIndex == 7)
			{
				navigate(15);
				break;
			}
			if (this.selectedIndex == 8)
			{
				navigate(19);
				break;
			}
			// With serverFlag set, an extra entry at index 9 opens serverNote through
			// platformRequest. That moves the entry for state 18 from index 9 to 10.
			if (GameClient.serverFlag)
			{
				if (this.selectedIndex == 9)
				{
					// If platformRequest throws, the menu simply stays as it is.
					try
					{
						((MIDlet) GameClient.game).platformRequest(GameClient.serverNote);
					}
					catch (Exception exception)
					{
					}
					break;
				}

				if (this.selectedIndex == 10)
					navigate(18);
				break;
			}
			else
			{
				if (this.selectedIndex == 9)
					navigate(18);
			}
			break;

		case 1:
			if (this.selectedIndex == 0)
			{
				isVisible = true;
				navigate(2);
				break;
			}
			if (this.selectedIndex == 1)
			{
				isVisible = false;
				navigate(3);
				break;
			}
			if (this.selectedIndex == 2)
			{
				isActive = false;
				navigate(18);
				break;
			}
			break;

		case 2:
			if (this.selectedIndex == items.length - 1)
			{
				navigate(1);
				break;
			}
			GameClient.playerName = this.selectedIndex;
			navigate(22);
			break;

		case 3:
			if (cancelled)
			{
				if (isVisible)
				{
					navigate(22);
					break;
				}
				navigate(1);
				break;
			}
			// Names of 1 to 20 characters are accepted. An empty name or a longer one only shows a
			// message.
			if (inputBuffer.length() > 0 && inputBuffer.length() <= 20)
			{
				GameClient.savedName = inputBuffer;
				navigate(30);
			}
			else
				GameClient.messageBox.show("Неверное имя!", 3000);
			break;

		case 4:
			if (this.selectedIndex == 2)
			{
				GameClient.scene.selectedSlot = -1;
				pendingState = 4;
				GameClient.scene.pendingName = "quest";
				GameClient.switchScene(41);
				break;
			}
			if (this.selectedIndex == 3)
			{
				dialogMode = 0;
				navigate(38);
				break;
			}
			if (this.selectedIndex == 4)
				navigate(0);
			break;

		case 5:
			// An amount of zero sends nothing but still returns to state 9.
			if (amount > 0)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				try
				{
					// Each exchange writes a request code, and the success reply is the same code
					// plus one, for example 1401000 and 1401001. Only on that reply is the rest of
					// the stream handed to map.load.
					GameClient.writeSessionId(1401000);
					GameClient.output.writeInt(amount);
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();

					if (i == 1401001)
					{
						GameClient.map.load(GameClient.input);
					}
				}
				catch (Exception exception)
				{
				}
				// Exceptions from the exchange are swallowed, so resetLoading runs whether the
				// request succeeded or not, and the message below is shown either way.
				LoadingScreen.resetLoading();
				GameClient.messageBox.show(alerts[0], 2000);
			}

			navigate(9);
			break;

		case 6:
			// While captured, index 3 returns to the map without contacting the server. Index 2
			// sends 1321000, and only the reply 1300011 starts a level.
			if (Level.captured)
			{
				if (this.selectedIndex == 3)
				{
					GameClient.gameCanvas.currentScreen = GameClient.messageBox;
					GameClient.returnToMenu();
					MessageBox.mapVisible = true;
					MessageBox.menuVisible = true;
					GameClient.map.phase = 0;
					MessageBox.redrawPending = false;
				}
				else if (this.selectedIndex == 2)
				{
					GameClient.progressBar.start(false, true);
					GameClient.progressBar.setProgress(10);
					GameClient.waitForServer();

					// All four queues are emptied before the exchange, whatever the exchange then
					// returns.
					MessageBox.eventQueue.removeAllElements();
					MessageBox.messageQueue.removeAllElements();
					MessageBox.spriteQueue.removeAllElements();
					MessageBox.drawQueue.removeAllElements();
					MessageBox.redrawPending = false;

					try
					{
						GameClient.output.writeInt(1321000);

						GameClient.exchangeRequest();
						i = GameClient.input.readInt();

						if (i == 1300011)
						{
							MessageBox.mapVisible = false;
							MessageBox.menuVisible = false;
							GameClient.returnToMenu();
							Level.startLevel();
						}
						else
						{
							GameClient.gameCanvas.currentScreen = GameClient.messageBox;
							GameClient.returnToMenu();
							MessageBox.mapVisible = true;
							MessageBox.menuVisible = true;
							GameClient.map.phase = 0;
						}
					}
					catch (Exception exception)
					{
					}
					LoadingScreen.resetLoading();
				}
				GameClient.messageBox.timestamp = 0L;
				break;
			}

			// Outside captivity the progress bar and waitForServer run for every selection,
			// including ones that send no request. They are reset at the end of the case.
			GameClient.progressBar.start(false, true);
			GameClient.progressBar.setProgress(10);
			GameClient.waitForServer();

			if (this.selectedIndex == 3)
			{
				if (Level.escapeState.canEscape == true)
				{
					// i starts at -1 so that a failed exchange is treated like a refusal.
					i = -1;

					try
					{
						GameClient.writeSessionId(1300020);

						GameClient.exchangeRequest();

						i = GameClient.input.readInt();
					}
					catch (Exception exception1)
					{
					}

					if (i == 1300021)
					{
						// populate is called 12 times with the same arguments.
						for (i = 0; i < 12; i++)
						{
							GameClient.map.populate(GameClient.armies, Level.spawnCol, Level.spawnRow, GameClient.unitTypes, GameClient.buildingTypes);
						}

						GameClient.gameCanvas.currentScreen = GameClient.messageBox;
						GameClient.returnToMenu();
						MessageBox.mapVisible = true;
						MessageBox.menuVisible = true;
						GameClient.map.phase = 0;
						MessageBox.redrawPending = false;
					}
					else
					{
						GameClient.messageBox.show("Ты не можешь\rубежать!", 3000);
					}
				}
				else
				{
					GameClient.messageBox.show("Ты не можешь\rубежать!", 3000);
				}
			}
			else if (this.selectedIndex == 2)
			{
				MessageBox.eventQueue.removeAllElements();
				MessageBox.messageQueue.removeAllElements();
				MessageBox.spriteQueue.removeAllElements();
				MessageBox.drawQueue.removeAllElements();
				MessageBox.redrawPending = false;

				if (ServerApi.isAuthorized())
				{
					MessageBox.mapVisible = false;
					MessageBox.menuVisible = false;
					GameClient.returnToMenu();
					Level.startLevel();
				}
				else
				{
					for (i = 0; i < 12; i++)
					{
						GameClient.map.populate(GameClient.armies, Level.spawnCol, Level.spawnRow, GameClient.unitTypes, GameClient.buildingTypes);
					}

					GameClient.gameCanvas.currentScreen = GameClient.messageBox;
					GameClient.returnToMenu();
					MessageBox.mapVisible = true;
					MessageBox.menuVisible = true;
					GameClient.map.phase = 0;
				}
			}

			GameClient.messageBox.timestamp = 0L;
			LoadingScreen.resetLoading();
			break;

		case 7:
			if (this.selectedIndex == items.length - 1)
			{
				navigate(0);
			}
			else if (this.selectedIndex > 0)
			{
				// Index 0 does nothing. Entries 1 to items.length - 2 map to optionIndices shifted
				// by one, so index 3 uses optionIndices[2].
				choiceId = optionIndices[this.selectedIndex - 1];
				navigate(8);
			}
			break;

		case 8:
		{
			if (this.selectedIndex == 1)
			{
				// Both checks always run, so a prisoner shortage and a level shortfall can each
				// show a message.
				boolean allowed = true;
				if (GameClient.map.prisoners <= 0)
				{
					GameClient.messageBox.show(alerts[2], 2000);
					allowed = false;
				}
				if (ItemRecord.records[choiceId].level > GameClient.map.level)
				{
					GameClient.messageBox.show(alerts[4], 2000);
					allowed = false;
				}

				if (allowed)
				{

					GameClient.progressBar.start(false, true);
					GameClient.progressBar.setProgress(10);
					GameClient.waitForServer();

					try
					{

						GameClient.writeSessionId(1402000);
						GameClient.output.writeInt(choiceId);
						GameClient.exchangeRequest();

						i = GameClient.input.readInt();
						if (i == 1402001)
						{
							GameClient.map.load(GameClient.input);
						}
					}
					catch (Exception exception1)
					{
					}
					LoadingScreen.resetLoading();

					// Once prisoners reach 0 the screen goes back to the list in state 7.
					// Otherwise it stays on state 8 for another pick.
					navigate(GameClient.map.prisoners == 0 ? 7 : 8);
					GameClient.messageBox.show(alerts[1], 2000);

				}
			}
			else if (this.selectedIndex == 2)
			{
				navigate(7);
			}
			break;
		}

		case 9:
			if (this.selectedIndex == 0)
				break;

			if (this.selectedIndex == 3)
			{
				if (GameClient.map.crystals > 0)
					navigate(5);
				else
					GameClient.messageBox.show(alerts[3], 2000);
				break;
			}
			if (this.selectedIndex == 1)
			{
				dialogTitle = (new StringBuffer()).append("Цена ").append(Integer.toString(GameClient.shakeAmount)).append("\u0269. +")
				        .append(Integer.toString(GameClient.marginY)).append(" пленников в твою армию!").toString();
				dialogOk = "Не тратить кристаллы";
				dialogAllowCancel = false;
				dialogKind = 10;
				buttonYes = (new StringBuffer()).append("Потратить ").append(Integer.toString(GameClient.shakeAmount))
				        .append("\u0269 и получить пленников").toString();
				buttonNo = "отмена";
				hasSubtitle = true;
				navigate(14);
				break;
			}

			if (this.selectedIndex == 2)
			{
				if (GameClient.map.armyEntries.size() >= GameClient.map.maxArmySize)
				{
					GameClient.messageBox
					        .show("\u0422\u0432\u043E\u044F \u0430\u0440\u043C\u0438\u044F\r\u0441\u0435\u0439\u0447\u0430\u0441 \u043C\u0430\u043A\u0441\u0438\u043C\u0430\u043B\u044C\u043D\u0430!",
					                3000);
					break;

				}
				if (GameClient.map.crystals <= 0)
					GameClient.messageBox.show(alerts[3], 3000);
				else
					navigate(10);
				break;
			}
			if (this.selectedIndex == items.length - 1)
				navigate(0);
			else
			{
				// Entries from index 4 on are captive slots: index 4 is slot 0 and index 6 is slot
				// 2.
				captiveSlot = this.selectedIndex - 4;
				navigate(12);
			}
			break;

		case 10:
			if (this.selectedIndex == items.length - 1)
				navigate(9);
			else if (this.selectedIndex < items.length - 1)
			{
				if (GameClient.map.crystals > 0)
				{
					captiveSlot = -1;
					amount = 0;
					navigate(11);
				}
				else
					GameClient.messageBox.show(alerts[3], 2000);
			}
			break;

		case 11:
			if (amount > 0)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				try
				{
					// A negative captiveSlot means a purchase for entryIndex with amount.
					// Otherwise the request names the slot and sends crystals minus actionCount.
					// Either success code reloads the map.
					if (amount > 0 && captiveSlot < 0)
					{
						GameClient.writeSessionId(1403000);
						GameClient.output.writeInt(entryIndex);
						GameClient.output.writeInt(amount);
					}
					else if (captiveSlot >= 0)
					{
						GameClient.writeSessionId(1404000);
						GameClient.output.writeInt(captiveSlot);
						GameClient.output.writeInt(GameClient.map.crystals - actionCount);
					}
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();
					if (i == 1403001 || i == 1404001)
					{
						GameClient.map.load(GameClient.input);
					}
				}
				catch (Exception exception1)
				{
				}

				LoadingScreen.resetLoading();
			}
			navigate(9);
			break;

		case 12:
			if (this.selectedIndex == items.length - 1)
			{
				navigate(9);
				break;
			}
			if (this.selectedIndex < 1)
				break;

			// The entries just above back depend on hasCommander. With a commander, the
			// second-to-last opens text input mode 2; without one, it goes to state 13.
			if (this.selectedIndex == items.length - 2 && hasCommander == true)
			{
				dialogMode = 2;
				navigate(38);
				break;
			}

			if (this.selectedIndex == items.length - 2 && !hasCommander)
			{
				navigate(13);
				break;
			}

			if (this.selectedIndex == items.length - 3 && hasCommander == true)
			{
				// The commander dialog opens only when the list has exactly five entries.
				if (items.length == 5)
				{
					dialogTitle = "Не ешь меня!";
					dialogOk = dialogTitle;
					dialogAllowCancel = false;
					dialogKind = 1;
					buttonYes = confirmMessages[0];
					buttonNo = confirmMessages[1];
					navigate(14);
				}
				break;

			}
			if (this.selectedIndex == items.length - 3 && hasCommander == false)
			{
				if (GameClient.map.crystals > 0)
				{
					// amount is preset to the whole count of the chosen army entry before entering
					// state 11.
					amount = ((ArmyEntry) GameClient.map.armyEntries.elementAt(captiveSlot)).count;
					navigate(11);
				}
				else
					GameClient.messageBox.show(alerts[3], 2000);
			}
			break;

		case 13:
			if (amount > 0)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				try
				{
					GameClient.writeSessionId(1405000);
					GameClient.output.writeInt(captiveSlot);
					GameClient.output.writeInt(amount);
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();
					if (i == 1405001)
					{
						GameClient.map.load(GameClient.input);
					}
				}
				catch (Exception exception1)
				{
				}

				LoadingScreen.resetLoading();

				GameClient.messageBox.show(alerts[0], 2000);
			}
			navigate(9);
			break;

		// Index 0 sets confirmed and index 1 clears it. Any other index leaves confirmed as it
		// was, and handleSubState runs in every case.
		case 14:
			if (this.selectedIndex == 0)
			{
				confirmed = true;
			}
			else if (this.selectedIndex == 1)
			{
				confirmed = false;
			}
			handleSubState();
			break;

		case 15:
			if (this.selectedIndex == 1)
			{
				dialogTitle = "Ты уверен?";
				dialogOk = dialogTitle;
				dialogAllowCancel = false;
				dialogKind = 2;
				buttonYes = "Да, я хочу начать заново";
				buttonNo = "Нет, я продолжу эту игру";
				navigate(14);
			}
			else if (this.selectedIndex == 2)
			{
				navigate(16);
			}
			else if (this.selectedIndex == 3)
			{
				dialogTitle = "Отправь жалобу или похвалу прямо из игры. Будь вежлив.";
				dialogOk = "Не отправлять и вернуться";
				dialogAllowCancel = false;
				dialogKind = 14;
				buttonYes = "Написать";
				buttonNo = "Отмена";
				navigate(14);
			}
			else if (this.selectedIndex == 4)
			{
				navigate(0);
			}
			break;

		case 16:
			// State 16 stores amount as the width, and state 17 passes it to resizeScreen followed
			// by its own amount.
			pendingWidth = amount;
			navigate(17);
			break;

		case 17:
			GameClient.resizeScreen(pendingWidth, amount);
			navigate(15);
			break;

		case 18:
			if (this.selectedIndex == 0)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();
				try
				{
					GameClient.writeSessionId(1460000);
					GameClient.output.writeInt(0);
					GameClient.exchangeRequest();
				}
				catch (Exception exception1)
				{
				}
				LoadingScreen.resetLoading();
				// The resource load runs even if the 1460000 exchange failed.
				GameClient.resourceLoader.load(1);
				break;

			}
			// isActive is cleared only when state 18 was entered from state 1. In that case back
			// restores it and returns to state 1 instead of state 0.
			if (isActive)
				navigate(0);
			else
			{
				isActive = true;
				navigate(1);
			}
			break;

		case 19:
			if (this.selectedIndex == items.length - 1)
			{
				navigate(0);
				break;
			}
			// serverNames is indexed directly by selectedIndex. The second-to-last entry also
			// queries 3100000 and refreshes the canvas before state 20.
			clientVersion = GameClient.serverNames[this.selectedIndex];
			if (this.selectedIndex == items.length - 2)
			{
				GameClient.queryInt(3100000);
				GameClient.gameCanvas.refresh();
			}
			navigate(20);
			break;

		case 20:
			navigate(19);
			break;

		case 21:
			if (this.selectedIndex == items.length - 1)
			{
				if (BattleEngine.groupLists[Level.currentTeam].size() <= 0)
				{
					GameClient.messageBox.show("Выбери хотя-бы один отряд для боя", 3000);
					break;
				}
				Level.startBattle();
				break;
			}

			if (this.selectedIndex == items.length - 2)
			{
				Level.question = "Кого убрать?";
				Level.actionLabel = "Прочь!";
				Level.mode = 0;
				Level.allowSkip = true;
				Level.isAttack = false;
				Level.isSelectable = true;
				Level.moveLimit = 10;
				navigate(26);
				break;
			}

			// The per-team cap applies only to adding a unit. A unit already marked in disabled
			// can always be selected, which removes it.
			if (BattleEngine.groupLists[Level.currentTeam].size() >= Level.maxPerTeam[Level.currentTeam] && disabled[this.selectedIndex] == false)
			{
				GameClient.messageBox.show((new StringBuffer()).append("Не больше ").append(Level.maxPerTeam[Level.currentTeam]).append(" отрядов в бою!")
				        .toString(), 3000);
				break;
			}

			// The unit id is the row index plus the team's offset. For example, an offset of 6 and
			// index 2 give unit 8.
			Level.selectedUnitId = this.selectedIndex + Level.teamOffsets[Level.currentTeam];

			if (BattleEngine.units[Level.selectedUnitId].available)
			{
				if (disabled[this.selectedIndex])
				{
					GameClient.battle.findUnitAt(BattleEngine.units[Level.selectedUnitId].col, BattleEngine.units[Level.selectedUnitId].row, 0);
					BattleEngine.removeFromGroup(Level.selectedUnitId, Level.currentTeam);
					BattleEngine.rebuildGroups();
				}
				else
					GameClient.battle.findUnitAt(Level.targetCol, Level.targetRow, 0);
				break;
			}
			GameClient.messageBox.show("\u0262 Нет динариев для оплаты!", 3000);
			break;

		case 22:
			if (this.selectedIndex == items.length - 1)
				navigate(2);
			else
			{
				GameClient.score = this.selectedIndex;
				navigate(3);
			}
			break;

		case 23:
			if (this.selectedIndex == 3)
				Level.finishTurn();
			break;

		case 24:
			GameClient.messageBox.clear();
			navigate(23);
			break;

		case 25:
			GameClient.messageBox.clear();
			navigate(23);
			break;

		case 26:
		{
			int j;
			// With allowSkip, index 0 means skip (-1) and the options start at index 1. Without
			// it, the options start at index 0. The last entry always gives -2.
			Level.pendingCancel = false;
			j = -1;
			if (Level.allowSkip)
				j = 0;
			if (this.selectedIndex == j)
			{
				Level.chooseAction(-1);
			}
			else if (this.selectedIndex > j && this.selectedIndex < items.length - 1)
			{
				// With allowSkip, index 2 maps to optionIndices[1]. Without it, index 2 maps to
				// optionIndices[2].
				Level.chooseAction(optionIndices[this.selectedIndex - 1 - j]);
			}
			else
			{
				Level.chooseAction(-2);
			}
			break;
		}

		case 27:
			if (this.selectedIndex == 0)
			{
				Level.question = "Кого атаковать?";
				Level.actionLabel = "В атаку!";
				Level.mode = 2;
				Level.allowSkip = false;
				Level.isAttack = true;
				Level.isSelectable = true;
				Level.moveLimit = 10;
				Level.actionState.actionType = 2;
				navigate(26);
				break;
			}
			if (this.selectedIndex == items.length - 3)
			{
				GameClient.returnToMenu();
				Level.actionLabel = "Выдвигаемся!";
				GameClient.battle.findUnitAt(Level.cursor.position[0], Level.cursor.position[1], 3);
				break;
			}
			if (this.selectedIndex == items.length - 2)
			{
				GameClient.returnToMenu();
				Level.actionLabel = "Защищаем!";
				GameClient.battle.findUnitAt(Level.cursor.position[0], Level.cursor.position[1], 6);
				break;
			}
			if (this.selectedIndex == items.length - 1)
			{
				GameClient.returnToMenu();
				GameClient.battle.findUnitAt(Level.cursor.position[0], Level.cursor.position[1], 1);
				break;
			}
			if (this.selectedIndex == 1)
			{
				Level.question = "Кого съесть?";
				Level.actionLabel = "Пора\rобедать!";
				Level.mode = 2;
				Level.allowSkip = false;
				Level.isAttack = false;
				Level.isSelectable = true;
				// The reach for this action is one less than the unit's movePoints.
				Level.moveLimit = BattleEngine.units[Level.cursor.unitId].movePoints - 1;
				Level.actionState.actionType = 4;
				navigate(26);
			}
			break;

		case 28:
			if (this.selectedIndex == 0)
			{
				Level.question = "Кому приказать?";
				Level.actionLabel = "Выдвигаемся!";
				Level.mode = 3;
				Level.allowSkip = false;
				Level.isAttack = false;
				Level.isSelectable = true;
				Level.moveLimit = 10;
				// This path calls switchScene(26), while state 27 reaches state 26 through
				// navigate.
				GameClient.switchScene(26);
				break;
			}
			if (this.selectedIndex == 1)
			{
				Level.pendingMove = true;
				GameClient.returnToMenu();
				GameClient.battle.findUnitAt(Level.cursor.position[0], Level.cursor.position[1], 1);
				break;
			}
			if (this.selectedIndex == 2)
			{
				GameClient.returnToMenu();
				GameClient.battle.findUnitAt(Level.cursor.position[0], Level.cursor.position[1], 1);
			}
			break;

		case 29:
			// A selectedSlot of -1 means no grid cell is involved, so no visit time is stored.
			if (selectedSlot > -1)
				Grid.cells[selectedSlot].lastVisited = GameUtil.currentTime;
			GameClient.gameCanvas.currentScreen = GameClient.messageBox;
			GameClient.returnToMenu();
			break;

		case 30:
			if (cancelled)
			{
				navigate(3);
				break;
			}
			if (inputBuffer.length() > 0 && inputBuffer.length() <= 20)
			{
				GameClient.inputText = inputBuffer;
				if (isVisible == true)
				{
					// currentScreen is cleared during the blocking register call and restored to
					// this screen only on failure.
					GameClient.gameCanvas.currentScreen = null;
					if (ServerApi.register())
					{
						GameClient.saveSettings();
						GameClient.startGame();
						break;
					}
					GameClient.gameCanvas.currentScreen = this;
					navigate(3);
					GameClient.messageBox.show("Имя занято!", 3000);
					break;
				}
				GameClient.gameCanvas.currentScreen = null;
				// 1 = logged in, other codes are login errors
				i = ServerApi.login();
				if (1 == i)
				{
					GameClient.saveSettings();
					GameClient.startGame();
					break;
				}
				GameClient.gameCanvas.currentScreen = this;
				// A wrong password keeps the player in state 30 to retype it. The other errors go
				// back to state 1.
				if (i == 2)
				{
					GameClient.messageBox.show("неверное имя", 3000);
					navigate(1);
				}
				else if (i == 3)
				{
					GameClient.messageBox.show("неверный пароль", 3000);
					navigate(30);
				}
				else if (i == 4)
				{
					GameClient.messageBox.show("на логин наложен бан", 3000);
					navigate(1);
				}
				else if (i == 5)
				{
					GameClient.messageBox.show("игрок уже в игре", 3000);
					navigate(1);
				}
				break;
			}
			// This message covers any input outside 1 to 20 characters.
			GameClient.messageBox.show("Неверный пароль!", 3000);
			break;

		case 32:
			if (this.selectedIndex == 0)
			{
				GameClient.textScreen.show();
			}
			else if (this.selectedIndex == items.length - 1)
				navigate(0);
			else
			{
				GameClient.progressBar.start(false, true);
				GameClient.waitForServer();

				// The first and last characters of the entry text are dropped before
				// fetchMessages, so "(ab)" becomes "ab".
				GameClient.fetchMessages((items[this.selectedIndex]).substring(1, items[this.selectedIndex].length() - 1));

				LoadingScreen.resetLoading();
			}
			break;

		case 33:
			if (this.selectedIndex == 0)
				break;
			if (this.selectedIndex == items.length - 1)
			{
				if (selectedSlot > -1)
					Grid.cells[selectedSlot].lastVisited = GameUtil.currentTime;
				GameClient.gameCanvas.currentScreen = GameClient.messageBox;
				GameClient.returnToMenu();
				break;
			}
			// The last three entries are the challenge, withdraw and back actions. Entries 1 to
			// items.length - 4 are battleTargets[index - 1], and own challenges offer withdrawal
			// instead of attack.
			if (this.selectedIndex != items.length - 3 && this.selectedIndex != items.length - 2)
			{
				if (battleTargets[this.selectedIndex - 1].owner.equals(GameClient.map.playerName))
				{
					dialogTitle = "Ты хочешь снять свой вызов?";
					dialogOk = dialogTitle;
					dialogAllowCancel = false;
					dialogKind = 5;
					buttonYes = "Да, снять";
					buttonNo = "Нет, к списку";
					navigate(14);

				}
				else
				{
					// buttonCount keeps the chosen target's index for the attack dialog.
					buttonCount = this.selectedIndex - 1;
					dialogTitle = "Ты нападешь на игрока?";
					dialogOk = dialogTitle;
					dialogAllowCancel = false;
					dialogKind = 4;
					buttonYes = "Да, нападаю";
					buttonNo = "Нет, к списку";
					navigate(14);
				}
			}
			else
			{
				if (this.selectedIndex == items.length - 3)
				{
					if (GameClient.queryInt(1431000) == 1431001)
						GameClient.messageBox.show("Вызов брошен!\rЖди нападений!", 2000);
					else
						GameClient.messageBox.show("Вызов НЕ брошен!", 2000);
				}
				else
				{
					if (GameClient.queryInt(1432000) == 1432001)
						GameClient.messageBox.show("Вызов Снят!", 2000);
					else
						GameClient.messageBox.show("Не удалось снять вызов!", 2000);
				}
				navigate(33);
			}
			break;

		case 34:
			if (this.selectedIndex == items.length - 1)
			{
				if (selectedSlot > -1)
					Grid.cells[selectedSlot].lastVisited = GameUtil.currentTime;
				GameClient.gameCanvas.currentScreen = GameClient.messageBox;
				GameClient.returnToMenu();
			}
			else if (this.selectedIndex > 0)
			{
				dialogCount = this.selectedIndex - 1;
				navigate(35);
			}
			break;

		case 35:
			if (this.selectedIndex == 1)
				navigate(34);
			else if (this.selectedIndex == 0)
			{
				if (dialogs[dialogCount].cost > GameClient.map.gold)
					GameClient.messageBox
					        .show("Не хватает кристаллов!",
					                2000);

				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				try
				{
					GameClient.output.writeInt(1442000);
					GameClient.output.writeUTF(dialogs[dialogCount].mapName);
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();
					if (i == 1442001)
						GameClient.startGame();
					else
						GameClient.messageBox.show("Карта недоступна!", 3000);
				}
				catch (Exception exception1)
				{
					GameClient.reportError((new StringBuffer()).append("ERROR in agree ").append(exception1.toString()).toString(), false, true);
				}

				LoadingScreen.resetLoading();
			}
			break;

		case 36: // news
			if (this.selectedIndex == 0)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				String updateMessage = "не удалось получить новость";
				try
				{
					GameClient.writeSessionId(1451000);
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();
					if (i == 1451001)
					{
						updateMessage = GameClient.input.readUTF();
					}
				}
				catch (Exception exception1)
				{
				}

				LoadingScreen.resetLoading();
				dialogTitle = updateMessage;
				dialogAllowCancel = true;
				dialogKind = 7;
				buttonYes = "Назад";
				navigate(14);
			}
			else if (this.selectedIndex == 1)
			{
				navigate(39);
			}
			else if (this.selectedIndex == 2)
			{
				hasSubtitle = false;
				navigate(40);
			}
			else if (this.selectedIndex == 3)
			{
				navigate(0);
			}
			break;

		case 37:
			if (this.selectedIndex == 0)
				break;

			if (this.selectedIndex == 1)
			{
				dialogTitle = (new StringBuffer()).append("Цена сообщения ").append(GameClient.currencyText)
				        .append("! Ты получишь ").append(Integer.toString(GameClient.unitLimit)).append("\u0269 (всего станет ")
				        .append(Integer.toString(GameClient.map.gold + GameClient.unitLimit)).append("\u0269)").toString();
				dialogOk = "Ты не получишь кристаллов";
				dialogAllowCancel = false;
				dialogKind = 9;
				buttonYes = (new StringBuffer()).append("Да, отправить смс за ").append(GameClient.currencyText).toString();
				buttonNo = "Нет, не отправлять смс";
				navigate(14);
				break;

			}
			if (this.selectedIndex == 2)
			{
				dialogTitle = (new StringBuffer()).append("Цена ").append(Integer.toString(GameClient.shakeAmount)).append("\u0269. +")
				        .append(Integer.toString(GameClient.marginY)).append(" пленников в твою армию!").toString();
				dialogOk = "Не тратить кристаллы";
				dialogAllowCancel = false;
				dialogKind = 10;
				buttonYes = (new StringBuffer()).append("Потратить ").append(Integer.toString(GameClient.shakeAmount))
				        .append("\u0269 и получить пленников").toString();
				buttonNo = "отмена";
				hasSubtitle = false;
				navigate(14);
			}
			else if (this.selectedIndex == 3) // gold
			{
				dialogTitle = (new StringBuffer()).append("Цена ").append(Integer.toString(GameClient.goldPrice)).append("\u0269. +")
				        .append(Integer.toString(GameClient.goldBonus)).append(" динариев в твою казну!").toString();
				dialogOk = "Не тратить кристаллы";
				dialogAllowCancel = false;
				dialogKind = 11;
				buttonYes = (new StringBuffer()).append("Потратить ").append(Integer.toString(GameClient.goldPrice))
				        .append("\u0269 и получить золото").toString();
				buttonNo = "отмена";
				navigate(14);
			}
			else if (this.selectedIndex == 4) // skill reset
			{
				dialogTitle = (new StringBuffer()).append("Цена ").append(Integer.toString(GameClient.skillResetPrice))
				        .append("\u0269. Все баллы умения снимаются в запас, и ты можешь расставить их заново.").toString();
				dialogOk = "Не тратить кристаллы";
				dialogAllowCancel = false;
				dialogKind = 12;
				buttonYes = (new StringBuffer()).append("Потрать ").append(Integer.toString(GameClient.skillResetPrice))
				        .append("\u0269 и смени умения").toString();
				buttonNo = "отмена";
				navigate(14);
			}
			else if (this.selectedIndex == 5)
			{
				navigate(0);
			}
			break;

		case 38:
		{
			// forwardState 0 skips the request when the status text is unchanged or the input is
			// empty. The next state depends only on dialogMode.
			int forwardState = 1;
			int requestId = 0;
			if (dialogMode == 0)
			{
				if (GameClient.map.statusText.equals(inputBuffer))
					forwardState = 0;
				// The status text is stored locally before the request, whatever the request
				// returns.
				GameClient.map.statusText = inputBuffer;
				requestId = 1452000;
			}
			else if (dialogMode == 1)
			{
				if (inputBuffer.equals(""))
					forwardState = 0;
				requestId = 1459000;
			}
			else if (dialogMode == 2)
			{
				if (inputBuffer.equals(""))
					forwardState = 0;
				requestId = 1409000;
			}
			if (forwardState == 1)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				try
				{
					GameClient.writeSessionId(requestId);
					if (dialogMode == 2)
					{
						// Only mode 2 prefixes the text with entryIndex, and only mode 2 reloads
						// the map from the reply.
						GameClient.output.writeInt(entryIndex);
					}
					GameClient.output.writeUTF(inputBuffer);
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();
					if (i == 1409001 && dialogMode == 2)
					{
						GameClient.map.load(GameClient.input);
					}
				}
				catch (Exception exception1)
				{
				}
				LoadingScreen.resetLoading();
			}

			if (dialogMode == 0)
			{
				navigate(4);
			}
			else if (dialogMode == 1)
			{
				navigate(15);
			}
			else if (dialogMode == 2)
			{
				navigate(12);
			}
			break;
		}

		case 39:
			if (this.selectedIndex == items.length - 1)
				navigate(36);
			break;

		case 40:
			if (this.selectedIndex == items.length - 1)
			{
				// hasSubtitle picks where back returns to. State 36 clears it before entering
				// state 40.
				if (hasSubtitle)
					navigate(37);
				else
					navigate(36);
			}
			else if (this.selectedIndex > 0)
			{
				dialogTitle = (new StringBuffer()).append("Цена ").append(Integer.toString(GameClient.attackPrice))
				        .append("\u025a. Ты нападешь на этого игрока").toString();
				dialogOk = "Не тратить золото";
				dialogAllowCancel = false;
				dialogKind = 13;
				buttonYes = (new StringBuffer()).append("Потратить ").append(Integer.toString(GameClient.attackPrice))
				        .append("\u025a и напасть").toString();
				buttonNo = "отмена";
				buttonCount = this.selectedIndex - 1;
				navigate(14);
				break;
			}
			break;

		case 41:
		{
			GameClient.progressBar.start(false, true);
			GameClient.progressBar.setProgress(10);
			GameClient.waitForServer();

			boolean state = false;
			try
			{
				GameClient.writeSessionId(1700200);
				GameClient.output.writeUTF(pendingName);
				// Every 1700200 request carries pendingName, then one int, then one string. With
				// itemCount 1 they are the selected index and an empty string. With itemCount 2
				// they are 0 if the keyboard was cancelled or 1 otherwise, plus the typed text.
				// With itemCount 3 they are amount and an empty string.
				if (itemCount == 1)
				{
					GameClient.output.writeInt(this.selectedIndex);
					GameClient.output.writeUTF("");
				}
				else if (itemCount == 2)
				{
					if (cancelled)
					{
						GameClient.output.writeInt(0);
					}
					else
					{
						GameClient.output.writeInt(1);
					}
					GameClient.output.writeUTF(inputBuffer);
				}
				else if (itemCount == 3)
				{
					GameClient.output.writeInt(amount);
					GameClient.output.writeUTF("");
				}
				GameClient.exchangeRequest();

				i = GameClient.input.readInt();
				// The reply flags are read in a fixed order because each one consumes more of the
				// same input stream. Bit 1 means map data follows, bit 16 means three resource
				// ints follow, bit 8 places the selected cell's object, bit 2 starts the game and
				// bit 4 asks for another step. Reading bit 16 before the map data would misalign
				// the stream.
				if (i == 1700201)
				{
					int flags = GameClient.input.readInt();
					if ((flags & 1) > 0)
					{
						int oldLevel = GameClient.map.level;
						GameClient.map.load(GameClient.input);
						if (oldLevel != GameClient.map.level)
							GameClient.messageBox.show("Получен уровень!!!", 3000);
					}

					if ((flags & 16) > 0)
					{
						Level.resourceA = GameClient.input.readInt();
						Level.resourceB = GameClient.input.readInt();
						Level.resourceC = GameClient.input.readInt();
						GameClient.messageBox.hide();
					}

					if ((flags & 8) > 0)
					{
						// This relies on selectedSlot being a valid index into Grid.cells whenever
						// the server sets bit 8.
						Grid.cells[selectedSlot].state = 1;
						GameClient.armies.place(Grid.cells[selectedSlot].col, Grid.cells[selectedSlot].row, Grid.cells[selectedSlot].type);
						MessageBox.dirty = true;
						GameClient.messageBox.showAt(Grid.cells[selectedSlot].col * UiSkin.cellWidth + 4, Grid.cells[selectedSlot].row * UiSkin.cellHeight);
					}

					if ((flags & 2) > 0)
						GameClient.startGame();
					// the server asks for another step of the same dialog
					if ((flags & 4) > 0)
						state = true;
				}
			}
			catch (Exception exception1)
			{
			}
			LoadingScreen.resetLoading();

			// Only when the server asks for another step does the dialog repeat and pendingState
			// stay untouched. Otherwise pendingState is used once and reset to -1, so the next
			// completion returns to the map screen.
			if (state)
			{
				navigate(41);
			}
			else
			{
				if (selectedSlot > -1)
					Grid.cells[selectedSlot].lastVisited = GameUtil.currentTime;
				if (pendingState > -1)
				{
					navigate(pendingState);
					pendingState = -1;
				}
				else
				{
					GameClient.gameCanvas.currentScreen = GameClient.messageBox;
					GameClient.returnToMenu();
				}
			}
			break;
		}

		default:
			break;
		}

		// Every case, including default, ends by raising these flags. Only keyboard edits return
		// before reaching here.
		active = true;
		isFirstRun = true;
	}
}
