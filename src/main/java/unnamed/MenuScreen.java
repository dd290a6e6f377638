package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Updatable, Paintable {
    public static BorderedBox cmdBuffer = new BorderedBox();
    public static BorderedBox altStore = new BorderedBox();
    public static boolean backDirty = false;
    public static boolean frontDirty = false;
    public static boolean globalFlag = true;
    public boolean enabled = true;
    public MenuSlot[] slots;
    public int dialogMode;
    public String caption;
    public WrappedText background = new WrappedText();
    public int selectedIndex;
    public int scrollTop;
    public int blinkTicks;
    public int blinkPos;
    public boolean blinkUp;
    public int blinkMax;
    public boolean hasSelection;
    public int visibleRows;
    public int animFrame;
    public boolean animating;
    public boolean alternate;
    public String[] items = new String[0];
    public int maxScroll;
    public int amount;
    public int infoScroll;
    public int infoY;
    public int infoOffset;
    public WrappedText dialogText = new WrappedText();
    public boolean hideMenu;
    public Cursor cursor = new Cursor(0);
    public int activeSlot;
    public int menuRow;
    public int menuY;
    public boolean cursorMoved;
    public int goldAmount;
    public int foodAmount;
    public int entryHp;
    public boolean timerRunning;
    public boolean downHeld;
    public boolean isDefeat;
    public int menuIndex;
    public int counterValue;
    public int scrollValue;
    public int delta;
    public int actionCount;
    public int baseY;
    public boolean isHintShown;
    public boolean inSubmenu;
    public int charIndex;
    public int confirmResult;
    public String inputBuffer;
    public int[] cursorXs;
    public int[] columnWidths;
    public int[] lengths;
    public boolean[] disabled;
    public Image backImage;
    public Graphics bufferGraphics;
    public int direction;
    public boolean battleActive;
    public int visibleCount;
    public int activeTarget;
    public int cellY;
    public int crystalCost;
    public int entryCount;
    public int rowY;
    public int charWidth;
    public int lineHeight;
    public int menuState;
    public int captiveSlot;
    public boolean isActive;
    public int entryIndex;
    public static final int[][] levelCounts = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0},
        {30, 30, 30, 30, 30, 30},
        new int[0],
        {0, 0, 0, 0, 0},
        new int[0],
        {0, 0, 0, 0},
        new int[0],
        new int[0],
        new int[0],
        new int[0],
        new int[0],
        new int[0],
        new int[0],
        new int[0],
        {0, 0, 0, 0, 0},
        new int[0],
        new int[0],
        {0, 0, 0, 0, 0},
        new int[0],
        {0},
        new int[0],
        {0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0},
        {0},
        {0},
        new int[0],
        new int[0],
        {0, 0, 0},
        {0},
        new int[0],
        {0},
        new int[0],
        new int[0],
        new int[0],
        {0, 0},
        {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        new int[0],
        new int[0],
        new int[0],
        new int[0]
    };
    public static final int[][] unitSizes = {
        {2, 2},
        {2, 1},
        {2, 2},
        {1, 3},
        {2, 2},
        {2, 1},
        {2, 2},
        {2, 2},
        {2, 2},
        {2, 2},
        {2, 2},
        {2, 1},
        {2, 2},
        {2, 1},
        {3, 1},
        {2, 2},
        {1, 1},
        {1, 1},
        {2, 2},
        {2, 2},
        {3, 1},
        {3, 2},
        {2, 2},
        {2, 2},
        {2, 2},
        {2, 2},
        {1, 2},
        {1, 2},
        {1, 2},
        {4, 1},
        {1, 3},
        {3, 1},
        {4, 2},
        {2, 2},
        {2, 2},
        {2, 2},
        {2, 2},
        {2, 2},
        {3, 3},
        {2, 2},
        {2, 2},
        {3, 2}
    };
    /**
     * One saved selection per menuState, so menuState must stay in 0..41; the 42 rows match the
     * row count of levelCounts and unitSizes.
     */
    public static final int[] savedSelections = new int[42];
    public static final String[] alerts = {
        "\u0264АРРРГХ!!!",
        "Умение изучено!",
        "Не хватает баллов!",
        "Нет пленников!",
        "Твой уровень мал!"
    };
    public static final String[] confirmMessages = {
        "Молчать, мясо",
        "Живи, я передумал"
    };
    public static final String[] titleOptions = {
        "этим отрядом",
        "Ментором",
        "Генералом",
        "Героем",
        "Легионерами"
    };
    public static final String[] actionMenu = {
        "пусто",
        "Пополнить",
        "Съесть",
        "Назад"
    };
    public static final String[] artMenu = {
        "пусто",
        "Его умения",
        "Съесть",
        "Переименовать",
        "Назад"
    };
    public static final String[] nameMenu = {
        "пусто",
        "Его умения",
        "Переименовать",
        "Назад"
    };
    /**
     * Character picker grid of 5 rows by 10 keys; rows and columns are indexed separately.
     */
    public static final String[][] alphabetKeys = {
        {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
        {"А", "Б", "В", "Г", "Д", "Е", "Ж", "З", "И", "Й"},
        {"К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У"},
        {"Ф", "Х", "Ц", "Ч", "Ш", "Щ", "Ъ", "Ы", "Ь", "Э"},
        {"Ю", "Я", ".", ",", "!", "?", " ", "ɦ", "ɥ", "ɫ"}
    };
    public static final int[] priceTiers = {1455000, 1456000, 1457000};

    public final void initLayout() {
        this.setLayers(
            true, true,
            (byte) 3, (byte) 0, 0, 0, 3,
            (byte) 4, (byte) 0, 0, 0, 3
        );
        this.charWidth = GameClient.charWidth;
        this.lineHeight = GameClient.font.image.getHeight();
        this.rowY = BorderedBox.cellHeight / 2 - GameClient.font.image.getHeight() / 2;
        this.lineHeight = 7;
        this.rowY = 1;
        this.menuState = 1;
        this.animating = false;
        // The off-screen strip is 52 px wider than the front box and two cells high; cellY and
        // crystalCost repeat these sizes so drawList fills exactly the image.
        this.backImage = Image.createImage(altStore.innerWidth + 52, 2 * BorderedBox.cellHeight);
        this.cellY = altStore.innerWidth + 52;
        this.crystalCost = 2 * BorderedBox.cellHeight;
        this.bufferGraphics = this.backImage.getGraphics();
        // Number of 26 px unit columns that fit in the strip, e.g. innerWidth 200 gives 252 / 26 =
        // 9.
        this.visibleCount = this.cellY / 26;
    }

    public MenuScreen() {
        this.initLayout();
    }

    /**
     * The back layer goes to cmdBuffer and the front layer to altStore. Each box is laid out only
     * when its flag is set, and its dirty flag is set to the same value.
     */
    private static void setLayers(boolean front, boolean back, byte frontTl, byte frontBl, int frontTopPad, int frontBottomPad, int frontSide, byte backTl, byte backBl, int backTopPad, int backBottomPad, int backSide) {
        frontDirty = front;
        backDirty = back;
        if (back) {
            cmdBuffer.layout(GameClient.screenRect, backTl, backBl, backTopPad, backBottomPad, backSide);
        }
        if (front) {
            altStore.layout(GameClient.screenRect, frontTl, frontBl, frontTopPad, frontBottomPad, frontSide);
        }
    }

    /**
     * inputBuffer must not be null, which resetInput ensures. When it is empty, a prompt for
     * dialogModes 0 to 2 is shown; any other mode lays out empty text. The wrap width is the full
     * inner width with no side margins.
     */
    private void showInputDialog() {
        CharStream buf = new CharStream();
        if (this.inputBuffer.equals("")) {
            if (this.dialogMode == 0) {
                buf.addText("\r\rНапиши текст о себе", true);
            } else if (this.dialogMode == 1) {
                buf.addText("\r\rНапиши сообщение администрации", true);
            } else if (this.dialogMode == 2) {
                buf.addText("\r\rНапиши имя", true);
            }
        } else {
            buf.addText(this.inputBuffer, true);
        }
        this.background.layout(buf, altStore.innerWidth, 1, GameClient.font);
    }

    /**
     * Requires a non-empty items array with selectedIndex in range. It also stores the selection
     * so resetSelection can restore it for this menuState.
     */
    private void startTextScroll() {
        savedSelections[this.menuState] = this.selectedIndex;
        // Pixel overflow of the label past a 10 px margin on each side, e.g. 30 chars * 6 px = 180
        // against innerWidth 150 gives 180 - 130 = 50.
        int overflow = this.items[this.selectedIndex].length() * this.charWidth - (cmdBuffer.innerWidth - 10 - 10);
        if (overflow > 0) {
            this.blinkTicks = 0;
            this.blinkUp = true;
            this.blinkPos = 0;
            this.blinkMax = overflow;
        } else {
            this.blinkPos = 0;
            // -1 marks a label that fits and needs no scrolling.
            this.blinkMax = -1;
        }
    }

    /**
     * The array is copied so later writes to the caller's array do not change the menu; the
     * strings themselves are shared.
     */
    private void setItems(String[] newItems) {
        this.items = null;
        this.items = new String[newItems.length];
        for (int i = 0; i < newItems.length; i++) {
            this.items[i] = newItems[i];
        }
    }

    /**
     * Clamps the index, then keeps one spare row visible below the selection unless it is the last
     * item, and one above unless it is the first. E.g. visibleRows 5, scrollTop 0, selectedIndex 4
     * gives scrollTop 4 - 5 + 2 = 1. With no items the index still ends at 0.
     */
    private void keepSelectionVisible() {
        if (this.selectedIndex >= this.items.length) {
            this.selectedIndex = 0;
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }

        if (this.selectedIndex != this.items.length - 1) {
            if (this.selectedIndex >= this.scrollTop + this.visibleRows - 1) {
                this.scrollTop = this.selectedIndex - this.visibleRows + 1 + 1;
            }
        } else if (this.selectedIndex >= this.scrollTop + this.visibleRows) {
            this.scrollTop = this.selectedIndex - this.visibleRows + 1;
        }

        if (this.selectedIndex != 0) {
            if (this.selectedIndex < this.scrollTop + 1) {
                this.scrollTop = this.selectedIndex - 1;
            }
        } else if (this.selectedIndex < this.scrollTop) {
            this.scrollTop = this.selectedIndex;
        }
    }

    private void selectNext(boolean arg0) {
        // The slide animation is started only when idle, so repeated presses do not restart the
        // frame; alternate true marks downward movement.
        if (!this.animating) {
            this.animating = true;
            this.alternate = true;
            this.animFrame = 0;
        }
        this.selectedIndex++;
        // Wraps from last to first; the check below then pulls scrollTop back to 0.
        if (this.selectedIndex >= this.items.length) {
            this.selectedIndex = 0;
        }

        if (this.selectedIndex != this.items.length - 1) {
            if (this.selectedIndex >= this.scrollTop + this.visibleRows - 1) {
                this.scrollTop = this.selectedIndex - this.visibleRows + 1 + 1;
            }
        } else if (this.selectedIndex >= this.scrollTop + this.visibleRows) {
            this.scrollTop = this.selectedIndex - this.visibleRows + 1;
        }

        if (this.selectedIndex < this.scrollTop) {
            this.scrollTop = this.selectedIndex;
        }

        this.startTextScroll();
        if (arg0) {
            this.updateMenuState();
        }
    }

    private void selectPrevious(boolean arg0) {
        if (!this.animating) {
            this.animating = true;
            this.alternate = false;
            this.animFrame = 0;
        }
        this.selectedIndex--;
        // Wrapping to the last item moves scrollTop so that item sits on the bottom row.
        if (this.selectedIndex < 0) {
            this.selectedIndex = this.items.length - 1;
        }

        if (this.selectedIndex >= this.scrollTop + this.visibleRows) {
            this.scrollTop = this.selectedIndex - this.visibleRows + 1;
        }

        if (this.selectedIndex != 0) {
            if (this.selectedIndex < this.scrollTop + 1) {
                this.scrollTop = this.selectedIndex - 1;
            }
        } else if (this.selectedIndex < this.scrollTop) {
            this.scrollTop = this.selectedIndex;
        }

        this.startTextScroll();
        if (arg0) {
            this.updateMenuState();
        }
    }

    private void resetSelection() {
        this.hasSelection = false;
        this.scrollTop = 0;
        // Each row takes lineHeight plus a 1 px gap, e.g. innerHeight 60 with lineHeight 7 gives 7
        // rows. The restored index is not range checked here.
        this.visibleRows = cmdBuffer.innerHeight / (this.lineHeight + 1);
        this.selectedIndex = savedSelections[this.menuState];
    }

    private void resetScrollState() {
        this.isHintShown = false;
        this.delta = 0;
        this.baseY = this.rowY;
        this.isDefeat = false;
        this.downHeld = false;
    }

    /**
     * Moves one unit per call between the actionCount pool and scrollValue, so their sum stays
     * constant. Raising stops at counterValue or an empty pool; lowering stops at menuIndex.
     */
    private void stepScroll() {
        if (this.downHeld && this.actionCount > 0 && this.scrollValue < this.counterValue) {
            this.actionCount--;
            this.scrollValue++;
        }
        if (this.isDefeat && this.scrollValue > this.menuIndex) {
            this.actionCount++;
            this.scrollValue--;
        }
    }

    private void resetMenu() {
        this.cursorMoved = false;
        this.cursor.reset();
        this.menuRow = 3;
        this.menuY = altStore.innerHeight / 2 - 12;
        this.activeSlot = 0;
    }

    private void resetInput() {
        this.inSubmenu = false;
        this.charIndex = 0;
        this.confirmResult = 0;
        this.inputBuffer = "";
    }

    private void resetTimer() {
        this.timerRunning = false;
        this.goldAmount = 17;
    }

    private void updateInfoRange() {
        // Text taller than the box scrolls by the excess, e.g. 10 lines of 8 px in a 60 px box
        // gives 20. Shorter text clamps to 0.
        this.maxScroll = this.dialogText.lines.length * this.dialogText.lineHeight - altStore.innerHeight;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    private void resetInfo() {
        this.hideMenu = false;
        this.infoOffset = 0;
        this.dialogText.clear();
        this.infoScroll = 0;
        // Same width as the wrap width used for info text: inner width less an 8 px margin on each
        // side.
        this.infoY = altStore.innerWidth - 8 - 8;
        this.amount = 0;
    }

    private void showPlayerInfo() {
        CharStream buf = new CharStream();
        buf.addText(GameClient.map.playerName + "(уровень " + Integer.toString(GameClient.map.level) + ")" + "\rДинарии:" + Integer.toString(GameClient.map.gold) + "\u025A\rОпыт:" + Integer.toString(GameClient.map.experience) + "\u0259 из " + Integer.toString(GameClient.map.experienceNeeded) + "\u0259" + "\rКристаллов: " + Integer.toString(GameClient.map.crystals) + "\u0269", true);
        this.dialogText.layout(buf, altStore.innerWidth - 8 - 8, 1, GameClient.font);
        this.hideMenu = true;
    }

    private void showXpInfo() {
        this.showMessage(GameClient.map.playerName + "(" + Integer.toString(GameClient.map.level) + ")" + "\rОпыт:" + Integer.toString(GameClient.map.experience) + "\u0259/" + Integer.toString(GameClient.map.experienceNeeded) + "\u0259" + "\rБаллов умений: " + Integer.toString(GameClient.map.skillPoints), 0);
    }

    private void showArmyInfo() {
        this.showMessage("Отрядов: " + Integer.toString(GameClient.map.armies.size() + GameClient.map.units.size()) + "\rДинариев: " + Integer.toString(GameClient.map.gold) + "\u025A" + "\rПленников: " + Integer.toString(GameClient.map.prisoners) + "\u025B" + "\rКристаллов: " + Integer.toString(GameClient.map.crystals) + "\u0269", 0);
    }

    private void showUnitInfo(int id, int offset, boolean useColors) {
        String unitInfo = useColors ? ItemRecord.records[id].description : ItemRecord.records[id].soundPath;
        if (ItemRecord.records[id].slot == 6) {
            // For slot 6 the stored value is shown divided by 10 with integer division, e.g. 125
            // shows as 12.
            unitInfo += Integer.toString(ItemRecord.values[GameClient.map.unitOffsets[id] + offset] / 10);
        } else {
            unitInfo += Integer.toString(ItemRecord.values[GameClient.map.unitOffsets[id] + offset]);
        }
        unitInfo += ItemRecord.records[id].effect;
        this.showMessage(unitInfo + "\rБаллов требуется 1, баллов имеется " + Integer.toString(GameClient.map.skillPoints), 0);
    }

    /**
     * extra widens the wrap width and shifts infoScroll left by the same amount.
     */
    private void showMessage(String text, int extra) {
        CharStream buf = new CharStream();
        buf.addText(text, true);
        this.dialogText.layout(buf, altStore.innerWidth - 8 - 8 + extra, 1, GameClient.font);
        this.infoY = altStore.innerWidth - 8 - 8 + extra;
        this.infoScroll = -extra;
        this.hideMenu = true;
    }

    private void scrollUp() {
        // Only one scroll step runs at a time; battleActive stays set until the step is finished
        // elsewhere.
        if (!this.battleActive && this.activeTarget >= 0) {
            this.direction = -1;
            this.battleActive = true;
        }
    }

    private void scrollDown() {
        // Allows scrolling until the last entry reaches the second-to-last visible column.
        if (!this.battleActive && this.activeTarget + this.visibleCount - 2 < this.entryCount - 1) {
            this.direction = 1;
            this.battleActive = true;
        }
    }

    private void drawList() {
        this.bufferGraphics.setColor(0xFF305566);
        this.bufferGraphics.fillRect(0, 0, this.cellY, this.crystalCost);
        // Centre of the first of visibleCount columns spaced 26 px, e.g. cellY 252 and 9 columns
        // give 126 - 104 = 22.
        int colX = this.cellY / 2 - (this.visibleCount - 1) * 26 / 2;
        // Vertically centres a 26 px unit plus a 1 px gap and one text line; colY is the bottom of
        // the unit and the label starts 1 px below it.
        int colY = this.crystalCost / 2 - (1 + this.lineHeight + 26) / 2 + 26;
        for (int i = this.activeTarget; i < this.activeTarget + this.visibleCount; i++) {
            // Indices outside 0..entryCount-1 leave the column empty but still advance colX, so
            // the window may start at -1. The per-entry arrays need at least entryCount elements.
            if (i >= 0 && i < this.entryCount) {
                UnitType.drawUnit(this.bufferGraphics, colX, colY, this.columnWidths[i], this.cursorXs[i], true, 0, 0);
                if (this.disabled[i]) {
                    this.bufferGraphics.drawImage(UnitType.grayUnitImage, colX - 12, colY - 24, 0);
                }
                // -10000 marks an unknown value, -20000 draws no label
                String label;
                if (this.lengths[i] == -10000) {
                    label = "???";
                    GameClient.font.drawText(this.bufferGraphics, label, colX - label.length() * this.charWidth / 2, colY + 1);
                } else if (this.lengths[i] != -20000) {
                    int healValue;
                    // Zero and negative values draw a bar under the unit and show the absolute
                    // value, so 0 also gets the bar.
                    if (this.lengths[i] > 0) {
                        healValue = this.lengths[i];
                    } else {
                        this.bufferGraphics.setColor(CharacterData.COLOR_CODES[0], CharacterData.COLOR_CODES[1], CharacterData.COLOR_CODES[2]);
                        this.bufferGraphics.fillRect(colX - 10, colY + 1 + 2, 20, 2);
                        healValue = -this.lengths[i];
                    }
                    label = Integer.toString(healValue);
                    GameClient.font.drawText(this.bufferGraphics, label, colX - label.length() * this.charWidth / 2, colY + 1);
                }
            }
            colX += 26;
        }
    }

    private void loadEntry() {
        // entryIndex spans armies first and then units, e.g. with 3 armies, index 4 reads units
        // element 1. foodAmount takes the type cost for armies but classId for units.
        int armySize = GameClient.map.armies.size();
        if (this.entryIndex < armySize) {
            this.isActive = false;
            this.captiveSlot = ((ArmyEntry) GameClient.map.armies.elementAt(this.entryIndex)).typeIndex;
            this.entryHp = ((ArmyEntry) GameClient.map.armies.elementAt(this.entryIndex)).hp;
            this.foodAmount = UnitType.types[this.captiveSlot].cost;
        } else {
            this.isActive = true;
            this.captiveSlot = this.entryIndex - armySize;
            this.entryHp = ((CharacterData) GameClient.map.units.elementAt(this.captiveSlot)).hp;
            this.foodAmount = ((CharacterData) GameClient.map.units.elementAt(this.captiveSlot)).classId;
        }
    }

    public final void enter(int index) {
        // Both the active and the pending scene are set before the swap is requested, and
        // selectEntry runs only after that.
        GameClient.gameCanvas.activeScene = this;
        GameClient.gameCanvas.pendingScene = this;
        GameClient.gameCanvas.requestSceneSwap();
        this.selectEntry(index);
    }

}
