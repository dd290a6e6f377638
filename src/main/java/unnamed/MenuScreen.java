/*
 * Runs the game's menu scene. navigate(index) builds one of the numbered menus: list rows, an info
 * text, a number counter, an on-screen keyboard or a strip of unit figures. The key handlers move
 * the selection, counter or keyboard and call updateMenuState to refresh the info text for the row
 * under the cursor. onFirePressed acts on the chosen row, often by sending a request to the server
 * and then calling navigate again; confirmation dialogs share menu 14 and pass the choice to
 * handleSubState, keyed by dialogKind. processTick, called from update, drives the timers for key
 * repeat, label scrolling, strip scrolling, counter stepping, the avatar animation and merging of
 * chat lines. draw refills the infoBox buffer when redrawInfo is set and the listBox buffer when
 * redrawList is set, then paints both boxes, and menuState indexes the static per-menu tables
 * (menuLabels, menuTexts, levelCounts, layerRows, savedSelections).
 */
package unnamed;

import Base.FeastOfWar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Drawable, GameScene {
    /**
     * drawPanels draws the list rows, the number counter and the on-screen keyboard into listBox.
     * drawOverlays draws the info text, chat, avatar, unit figure and strip into infoBox. Both
     * boxes are static, so every MenuScreen instance draws into the same two boxes.
     */
    public static BorderedBox listBox = new BorderedBox();
    public static BorderedBox infoBox = new BorderedBox();
    /**
     * In draw, backDirty gates clearing, redrawing and painting of infoBox, and frontDirty does
     * the same for listBox. setLayers sets both flags, and navigate always passes true for both.
     */
    public static boolean backDirty = false;
    public static boolean frontDirty = false;
    public static boolean globalFlag = true;
    /**
     * Handlers set these whenever something visible changes, and draw clears each one just before
     * it refills the matching buffer. A change made without setting them stays off screen until
     * some later change sets them.
     */
    public static boolean redrawInfo = true;
    public static boolean redrawList = true;
    public boolean enabled = true;
    /**
     * Selects the text dialog of menu 38: 0 edits the player's status text, 1 writes a message to
     * the administration, and 2 renames the unit at entryIndex. It picks the prompt in
     * showInputDialog, the request code in onFirePressed and the menu returned to afterwards (4,
     * 15 or 12).
     */
    public int dialogMode;
    public String caption;
    /**
     * Wrapped prompt or typed text of menu 38. showInputDialog rebuilds it after each key, and
     * drawOverlays draws it across the full width of infoBox.
     */
    public WrappedText inputLines = new WrappedText();
    /**
     * selectedIndex is the row of items under the cursor, and scrollTop is the first row drawn.
     * keepSelectionVisible, selectNext and selectPrevious keep the cursor inside the window of
     * visibleRows rows that starts at scrollTop.
     */
    public int selectedIndex;
    public int scrollTop;
    /**
     * Horizontal pixel shift of the selected row when its label is wider than the list.
     * processTick moves labelScroll back and forth between 0 and labelScrollMax, and
     * labelScrollForward holds the current direction.
     */
    public int labelScrollTimer;
    public int labelScroll;
    public boolean labelScrollForward;
    /**
     * Overflow in pixels computed by startTextScroll, or -1 when the label fits. With -1 the
     * processTick test labelScroll <= labelScrollMax fails, because labelScroll is then 0, so no
     * scrolling runs.
     */
    public int labelScrollMax;
    public boolean unitShown;
    /**
     * Number of rows that fit in listBox, recomputed by resetSelection on every navigate.
     */
    public int visibleRows;
    /**
     * Key-repeat state of the list: repeating is set on a press and cleared on release, repeatDown
     * picks the direction, and repeatTimer counts the milliseconds since the press in processTick.
     */
    public int repeatTimer;
    public boolean repeating;
    public boolean repeatDown;
    /**
     * Rows of the current list menu. setItems copies a table row into it, so overwriting row 0 in
     * menus 8, 12 and 23 leaves menuLabels and the action menus unchanged.
     */
    public String[] items = new String[0];
    /**
     * Largest allowed infoScrollY, computed by updateInfoRange from the height of the wrapped
     * text.
     */
    public int maxScroll;
    /**
     * Counter value. drawPanels draws it as captionText, amount, "/" and maxAmount, and
     * onFirePressed sends it to the server when a counter menu is confirmed.
     */
    public int amount;
    /**
     * Horizontal shift and wrap width of dialogText, both set by showMessage. drawOverlays draws
     * the text at x 8 + infoOffsetX.
     */
    public int infoOffsetX;
    public int infoWidth;
    /**
     * Wrapped info text for the current row. showMessage or showPlayerInfo fills it, and
     * drawOverlays draws it while infoShown is set.
     */
    public WrappedText dialogText = new WrappedText();
    /** Set when the selection needs no info text and the info range is refreshed instead. */
    public boolean infoShown;
    /**
     * Frame state of the avatar animation. updateMenuState resets it when the avatar was already
     * shown, and processTick advances it.
     */
    public AnimState cursor = new AnimState(0);
    /**
     * Index into GameClient.mapObjectTypes of the figure drawn at avatarX, avatarY while
     * avatarShown is set.
     */
    public int avatarType;
    public int avatarX;
    public int avatarY;
    public boolean avatarShown;
    /**
     * Left x of the unit figure; resetTimer sets it back to 17 on every navigate.
     */
    public int unitX;
    /**
     * Item type passed to UnitType.drawUnit for the single unit figure drawn while unitShown is
     * set. It also indexes GameClient.itemTypes to get the figure's height for centring.
     */
    public int unitItemType;
    public boolean timerRunning;
    /**
     * Set while the up key (raise) or the down key (lower) is held on a counter screen.
     * processTick calls stepAmount every 33 ms while either flag is set.
     */
    public boolean raiseHeld;
    public boolean lowerHeld;
    /**
     * Inclusive limits of amount that stepAmount enforces. navigate sets them for each counter
     * menu.
     */
    public int minAmount;
    public int maxAmount;
    /**
     * Millisecond accumulator for counter stepping. A key press sets it to -1000, so after the
     * immediate step the first repeated step comes about 1033 ms later, and after that one step
     * follows every 33 ms.
     */
    public int counterTimer;
    /**
     * Units that amount may still take. stepAmount moves units between this pool and amount, so in
     * menu 11 it holds the prisoners left after the troop is filled.
     */
    public int amountPool;
    /**
     * y of the counter text in listBox, set to rowY by resetScrollState.
     */
    public int baseY;
    public boolean counterShown;
    /**
     * Turns on the on-screen keyboard of alphabetKeys. drawPanels draws it, the arrow keys move
     * selectedKeyColumn and selectedKeyRow, and onFirePressed types into inputBuffer before any
     * menu action runs.
     */
    public boolean inSubmenu;
    public int selectedKeyColumn;
    public int selectedKeyRow;
    /**
     * Text typed on the on-screen keyboard. resetInput empties it on every navigate, and menus 3,
     * 38 and 41 prefill it or read it.
     */
    public String inputBuffer;
    /**
     * Per-column data of the strip drawn by drawList, indexed 0 to entryCount - 1. The item and
     * spell types go to drawUnit, and columnValues gives the label: -10000 draws "???", -20000
     * draws no label, and a value of 0 or below draws a bar plus its absolute value. disabled adds
     * the gray overlay.
     */
    public int[] columnSpellTypes;
    public int[] columnItemTypes;
    public int[] columnValues;
    public boolean[] disabled;
    /**
     * Off-screen strip image. drawList paints it through bufferGraphics, and drawOverlays copies
     * it into infoBox while canScrollV is set.
     */
    public Image backImage;
    public Graphics bufferGraphics;
    /**
     * Pixel offset of the strip during a one-column scroll step. It is 0 when idle, grows towards
     * 26 or falls towards -26 in processTick, and its sign gives the direction; drawOverlays
     * subtracts it from the strip and cursor x.
     */
    public int direction;
    /**
     * True while a one-column step runs. scrollUp and scrollDown start a step only when it is
     * false, and processTick clears it when the step ends.
     */
    public boolean stripScrolling;
    /**
     * Number of 26 px columns that fit in the strip; for example, a 252 px strip holds 9.
     */
    public int visibleCount;
    /**
     * Index of the leftmost strip column. It may be -1, which leaves the first slot empty, because
     * drawList skips indices below 0.
     */
    public int firstColumn;
    public int stripWidth;
    public int stripHeight;
    /**
     * Number of filled strip columns; the column arrays may be longer, as in menu 6.
     */
    public int entryCount;
    /**
     * rowY is the y of the first list row, charWidth the pixel width of one character and
     * lineHeight the text line height. Rows are spaced lineHeight + 1 apart.
     */
    public int rowY;
    public int charWidth;
    public int lineHeight;
    /**
     * Number of the open menu. It indexes menuLabels, menuTexts, levelCounts, layerRows and
     * savedSelections and is the key of every per-menu switch.
     */
    public int menuState;
    /**
     * Index into the player's army that counts troops first and units after them (see loadEntry).
     * In menu 11, -1 means a new troop is bought instead of an existing troop refilled.
     */
    public int captiveSlot;
    /**
     * Cleared when the exit menu 18 is opened from the login menu, so that the exit menu's back
     * row returns to menu 1.
     */
    public boolean backToMainMenu = true;
    /**
     * For a troop, the UnitType index of its type; for a unit, its index in GameClient.map.units.
     * Menu 10 also sets it to the chosen type, and menu 38 in mode 2 sends it together with the
     * new name.
     */
    public int entryIndex;
    /**
     * Chosen in menu 1: true for a new player, false for a login. It decides where cancel in menu
     * 3 leads and whether menu 30 registers or logs in.
     */
    public boolean registering = true;
    /**
     * Entries of a server list dialog (menu 41 with serverDialogKind 1), one per row of items.
     */
    public ChoiceEntry[] choices;
    /**
     * Kind of the server dialog read in menu 41: 1 is a list of choices, 2 a text input and 3 a
     * counter. It also decides what onFirePressed sends back.
     */
    public int serverDialogKind;
    /**
     * Dialog name sent with both the opening request (1700100) and every answer (1700200) of menu
     * 41.
     */
    public String pendingName;
    /**
     * Index into ItemRecord.records and GameClient.map.skillLevels of the skill shown in menu 8.
     */
    public int choiceId;
    /**
     * Players read from the server for menus 33 and 40; row r of those menus shows players[r - 1].
     */
    public ButtonView[] players;
    /**
     * Entry chosen in menu 19, shown as the text of menu 20.
     */
    public String serverEntry;
    /**
     * Worlds read from the server for menu 34; selectedWorld indexes this array in menu 35.
     */
    public DialogView[] worlds;
    /**
     * Champion entries of menu 39, cleared and refilled on each visit.
     */
    public Vector champions = new Vector();
    public String championsTitle;
    /**
     * Vertical scroll of dialogText in pixels, kept in 0..maxScroll and paged by the left and
     * right keys.
     */
    public int infoScrollY;
    /**
     * Label drawn before the counter value.
     */
    public String captionText;
    /**
     * Millisecond accumulator of the strip scroll animation in processTick.
     */
    public int scrollTimer;
    /**
     * canScrollV makes drawOverlays copy the strip and processTick run its animation. canScrollH
     * lets the left and right keys scroll the strip directly; without it, processTick scrolls the
     * strip to keep cursorPos in view.
     */
    public boolean canScrollH;
    public boolean canScrollV;
    /**
     * Menus 29, 33, 34 and 41 treat a value above -1 as an index into Grid.cells. navigate sets it
     * to 0 for the strips of menus 21 and 22.
     */
    public int selectedSlot;
    /**
     * Set by loadEntry: true when captiveSlot points past the troops into the units.
     */
    public boolean hasCommander;
    /**
     * Maps list rows to record, type or unit indices for menus 7, 10 and 26. The row offset
     * differs by menu: row - 1 in menu 7, the row itself in menu 10.
     */
    public int[] optionIndices;
    /**
     * Time in milliseconds at which menu 14 was last opened; handleSubState compares it with
     * GameClient.sessionTimeoutMs for dialog kind 19.
     */
    public long dialogOpenedAt;
    /**
     * Rows of the confirmation menu 14: buttonYes at row 0, and buttonNo at row 1 unless
     * singleButton is set.
     */
    public String buttonYes;
    public String buttonNo;
    public boolean singleButton;
    /**
     * Set by navigate when the menu shows selectable rows. It gates drawing of the rows, cursor
     * movement, key repeat, label scrolling and the soft-key labels.
     */
    public boolean hasList;
    public boolean redrawPending;
    public boolean keyHeld;
    public int scrollOffset;
    public int turnCounter;
    public String statusText;
    /**
     * Prompt drawn above the typed text in a server text dialog (menu 41 with serverDialogKind 2).
     */
    public String inputPrompt;
    public int unitSpellType;
    public int onTickCount;
    /**
     * Strip column that the cursor is drawn over in menus 21 and 22, or -1 to hide the cursor.
     * updateMenuState derives it from the selected row.
     */
    public int cursorPos;
    public int infoAlignment;
    /**
     * selectedWorld indexes worlds in menu 35. selectedPlayer indexes players for the attack
     * dialogs of handleSubState kinds 4 and 13.
     */
    public int selectedWorld;
    public int selectedPlayer;
    /**
     * Chooses a return path. After dialog kind 10 it sends the player to menu 9 instead of 37, and
     * it sends the back row of menu 40 to menu 37 instead of 36.
     */
    public boolean hasSubtitle;
    /**
     * Info text of menu 14: dialogTitle for row 0 and dialogOk for any other row. Menu 29 also
     * shows dialogTitle.
     */
    public String dialogTitle;
    public String dialogOk;
    public int activeIndex;
    public int entryIndex2;
    /**
     * Selects the action handleSubState runs when a row of menu 14 is chosen. The opener sets it
     * together with the dialog texts before calling navigate(14).
     */
    public int dialogKind;
    /**
     * Set by menu 14 from the chosen row: true for row 0, false for row 1.
     */
    public boolean confirmed;
    /**
     * Menu that menu 41 returns to when its server dialog ends; it is reset to -1 after use, and
     * -1 sends the player back to the map.
     */
    public int pendingState = -1;
    /**
     * Width chosen in menu 16. It is kept until menu 17 picks the height, and then both go to
     * GameClient.resizeScreen.
     */
    public int pendingWidth;
    /**
     * Per-menu, per-row narrowing of the info text. updateMenuState passes the negated value as
     * extra to showMessage, so the 30 of menu 2 narrows the text by 30 px and moves it 30 px
     * right, next to the avatar. Each row must be at least as long as the menuTexts row of the
     * same menu, because both are read with the same selectedIndex.
     */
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
    /**
     * Row counts for the two boxes of each menu. navigate passes element 0 to the infoBox layout
     * and element 1 to the listBox layout; for example, menu 3 ({1, 3}) gets a one-row info box
     * and a three-row list box for the keyboard.
     */
    public static final int[][] layerRows = {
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
     * row count of levelCounts and layerRows.
     */
    public static final int[] savedSelections = new int[42];
    /**
     * Short messages shown on the map scene: 0 after eating or feeding, 1 when a skill is learned,
     * 2 when skill points are missing, 3 when there are no prisoners and 4 when the level is too
     * low.
     */
    public static final String[] alerts = {
        "\u0264АРРРГХ!!!",
        "Умение изучено!",
        "Не хватает баллов!",
        "Нет пленников!",
        "Твой уровень мал!"
    };
    /**
     * These are the two button labels of the dialog with dialogKind 1.
     */
    // "Keep quiet, meat" - "Live, I changed my mind"
    public static final String[] confirmMessages = {
        "Молчать, мясо",
        "Живи, я передумал"
    };
    /**
     * Title inserted into the messages of menus 9 and 12: index 0 for a troop, a unit's magic
     * value + 1 for a unit, and 4 in the eat text of a troop.
     */
    public static final String[] titleOptions = {
        "этим отрядом",
        "Ментором",
        "Генералом",
        "Героем",
        "Легионерами"
    };
    /**
     * Rows for a troop in menu 12. Row 0 is replaced by the troop's count and type name, row 1
     * (length - 3) refills the troop and row 2 (length - 2) eats from it.
     */
    public static final String[] actionMenu = {
        "пусто",
        "Пополнить",
        "Съесть",
        "Назад"
    };
    /**
     * Rows for a leader unit in menu 12. Row 0 is replaced by the unit's name, row 2 (length - 3)
     * opens the eat confirmation, which onFirePressed allows only in this five-row menu, and row 3
     * (length - 2) renames the unit.
     */
    public static final String[] artMenu = {
        "пусто",
        "Его умения",
        "Съесть",
        "Переименовать",
        "Назад"
    };
    /**
     * Rows for a unit that is not a leader. Row 2 (length - 2) renames the unit; the skills row
     * has no fire action, because the eat branch it falls into requires five rows.
     */
    public static final String[] nameMenu = {
        "пусто",
        "Его умения",
        "Переименовать",
        "Назад"
    };
    /**
     * On-screen keyboard of 5 rows of 10 keys. onFirePressed types every key except the last three
     * of the last row, which erase one character, confirm and cancel. onSoftRight jumps to the
     * cancel key at column 9, row 4.
     */
    public static final String[][] alphabetKeys = {
        {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
        {"А", "Б", "В", "Г", "Д", "Е", "Ж", "З", "И", "Й"},
        {"К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У"},
        {"Ф", "Х", "Ц", "Ч", "Ш", "Щ", "Ъ", "Ы", "Ь", "Э"},
        {"Ю", "Я", ".", ",", "!", "?", " ", "ɦ", "ɥ", "ɫ"}
    };
    // request codes for the three crystal purchases; the reply code is the request code + 1
    public static final int[] priceTiers = {1455000, 1456000, 1457000};
    /**
     * Item labels and info texts of the list menus, one row per menuState (0..41); GameClient fills
     * row 19 from the game data.
     */
    public static String[][] menuLabels = {
        // 0: main menu; without serverFlag navigate drops the "Сайт игры" row
        {"В игру", "Новости", "Чат", "Стратег", "Умения", "Армия", "Магазин", "Настройки", "Серверы", "Сайт игры", "Выход"},
        // 1: login menu
        {"Новая игра", "Вход", "Выход"},
        // 2: avatar choice, the last row goes back to menu 1
        {"Пожиратель 1", "Пожиратель 2", "Пожиратель 3", "Пожиратель 4", "Пожиратель 5", "Назад"},
        {},
        // 4: player
        {"Твой Стратег", "Аккаунт", "Задания", "О себе", "Назад"},
        {},
        // 6: before a battle
        {"Разведка", "Войско врага", "В бой!", "Бежать"},
        {},
        // 8: one skill; navigate overwrites row 0 with the skill's level and name
        {"Умение", "Изучить", "Назад"},
        {},
        {},
        {},
        {},
        {},
        // 14: confirmation; navigate replaces the rows with buttonYes/buttonNo
        {"Да", "Нет"},
        // 15: settings
        {"Версия", "Начать заново", "Размер экрана", "Написать нам", "Назад"},
        {},
        {},
        // 18: exit
        {"Выйти", "Назад"},
        // 19: filled by GameClient.loadGameData
        {},
        // 20: the text of the entry chosen in menu 19
        {"Назад"},
        {},
        // 22: look of the fighters, the last row goes back to menu 2
        {"Облик 1", "Облик 2", "Облик 3", "Облик 4", "Облик 5", "Назад"},
        // 23: battle result; navigate overwrites row 0 with "Победа!" or "Поражение"
        {"Итог боя", "Потери", "Трофеи", "В игру"},
        // 24, 25: battle over, go on to the result (23)
        {"Далее"},
        {"Далее"},
        {},
        {},
        // 28: order in battle
        {"Приказать", "Конец хода", "Отмена"},
        // 29: message of a map place (dialogTitle)
        {"В игру"},
        {},
        // 31: waiting, the row does nothing
        {"Подожди..."},
        // 32: chat; the rows between the first and the last are sent without their brackets
        {"Написать", "(Привет!)", "(Кто на бой?)", "(Аррргх!)", "(Я голоден!)", "(Пока!)", "Назад"},
        {},
        {},
        // 35: travel to the chosen world
        {"В путь!", "Назад"},
        // 36: news
        {"Новости", "Чемпионы", "Стратеги рядом", "Назад"},
        // 37: shop
        {"Магазин", "Кристаллы", "Пленники", "Динарии", "Сброс умений", "Назад"},
        {},
        {},
        {},
        {}
    };
    /**
     * Info texts, indexed like menuLabels. updateMenuState shows menuTexts[menu][row] only when
     * the row lies inside the array, so menus with shorter or empty rows show whatever their
     * switch case sets. A leading \r leaves the first text line empty.
     */
    public static String[][] menuTexts = {
        // 0: one text per label of menu 0, plus the text of the exit row when serverFlag is clear
        {
            "\rВыбери чтобы вернуться в игру",
            "Новости игры, чемпионы и Стратеги рядом.",
            "Поговори с другими игроками.",
            "Все о тебе, твоем уровне и казне.",
            "Изучай новые умения за баллы умений.",
            "Управляй своими Легионерами, Менторами и Генералами.",
            "Купи кристаллы и потрать их на пленников и динарии.",
            "Размер экрана, версия игры и письмо нам.",
            "Выбери сервер игры.",
            "Открой сайт игры в браузере.",
            "\rВыбери, чтобы выйти из игры",
            "\rВыбери, чтобы выйти из игры"
        },
        // 1
        {
            "Создай нового Стратега и начни игру.",
            "Войди в игру под своим именем и паролем.",
            "\rВыбери, чтобы выйти из игры"
        },
        // 2: shown 30 px narrower, next to the avatar
        {
            "Выбери пожирателя",
            "Выбери пожирателя",
            "Выбери пожирателя",
            "Выбери пожирателя",
            "Выбери пожирателя",
            "\rВыбери чтобы вернуться в меню"
        },
        {},
        // 4
        {
            "Все о тебе, твоем уровне и казне.",
            "Сведения о твоем аккаунте.",
            "Получи задание и выполни его ради награды.",
            "Напиши о себе пару слов для других игроков.",
            "\rВыбери чтобы вернуться в меню"
        },
        {},
        // 6
        {
            "Узнай, какие силы у врага.",
            "Войско врага:",
            "\rВыбери, чтобы начать бой",
            "\rВыбери, чтобы отказаться от боя"
        },
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        // 15
        {
            "Версия игры.",
            "Выбери, чтобы начать игру заново.",
            "Выбери ширину и высоту экрана.",
            "Отправь жалобу или похвалу прямо из игры.",
            "\rВыбери чтобы вернуться в меню"
        },
        {},
        {},
        // 18
        {
            "\rВыбери, чтобы выйти из игры",
            "\rВыбери чтобы вернуться в меню"
        },
        // 19: filled by GameClient.loadGameData
        {},
        // 20: no text, so the text shown by navigate stays
        {},
        {},
        // 22: at most three lines, the caption "облик бойцов" is drawn below them
        {
            "Выбери облик своих бойцов",
            "Выбери облик своих бойцов",
            "Выбери облик своих бойцов",
            "Выбери облик своих бойцов",
            "Выбери облик своих бойцов",
            "Выбери чтобы вернуться назад"
        },
        // 23
        {
            "Итог боя.",
            "Твои потери в бою.",
            "Твои трофеи в бою.",
            "Выбери чтобы вернуться в игру"
        },
        // 24
        {
            "Бой окончен!\rВыбери, чтобы узнать итоги боя"
        },
        // 25
        {
            "Бой окончен!\rВыбери, чтобы узнать итоги боя"
        },
        {},
        {},
        // 28
        {
            "Выбери отряд и прикажи ему идти сюда.",
            "Закончи свой ход.",
            "\rВыбери чтобы вернуться к бою"
        },
        // 29
        {
            "Выбери чтобы вернуться в игру"
        },
        {},
        // 31
        {
            "\rПодожди немного..."
        },
        {},
        {},
        {},
        // 35
        {
            "Начать путешествие в этот мир!",
            "\rВыбери чтобы вернуться к списку миров"
        },
        // 36
        {
            "Узнай последние новости игры.",
            "Посмотри, кто стал чемпионом.",
            "Найди Стратегов поблизости и напади на них.",
            "\rВыбери чтобы вернуться в меню"
        },
        // 37
        {
            "Магазин.",
            "Получи кристаллы, отправив смс.",
            "Потрать кристаллы на пленников для своей армии.",
            "Потрать кристаллы на динарии для своей казны.",
            "Сбрось умения и расставь баллы заново.",
            "\rВыбери чтобы вернуться в меню"
        },
        {},
        {},
        {},
        {}
    };

    /**
     * Lays out both boxes for the start-up menu, sets the text metrics and creates the strip
     * image. The constructor runs it before anything is drawn, because drawList needs
     * bufferGraphics and the strip sizes.
     */
    public final void initLayout() {
        // Both boxes get 3 rows here, with the info box aligned by 3 and the list box by 4, the
        // same alignment arguments navigate uses together with the per-menu row counts.
        this.setLayers(
            true, true,
            (byte) 3, (byte) 0, 0, 0, 3,
            (byte) 4, (byte) 0, 0, 0, 3
        );
        this.charWidth = GameClient.charWidth;
        this.lineHeight = GameClient.font.image.getHeight();
        this.rowY = BorderedBox.cellHeight / 2 - GameClient.font.image.getHeight() / 2;
        // The measured values above are replaced, so every list uses a 7 px line height with the
        // first row at y 1.
        this.lineHeight = 7;
        this.rowY = 1;
        // The screen starts on menu 1, the login menu.
        this.menuState = 1;
        this.repeating = false;
        // The off-screen strip is 52 px wider than the front box and two cells high; stripWidth and
        // stripHeight repeat these sizes so drawList fills exactly the image.
        this.backImage = Image.createImage(infoBox.innerWidth + 52, 2 * BorderedBox.cellHeight);
        this.stripWidth = infoBox.innerWidth + 52;
        this.stripHeight = 2 * BorderedBox.cellHeight;
        this.bufferGraphics = this.backImage.getGraphics();
        // Column count used by drawList and by the scroll limits; for example, a 200 px info box
        // gives a 252 px strip and 9 columns.
        this.visibleCount = this.stripWidth / 26;
    }

    public MenuScreen() {
        this.initLayout();
    }

    /**
     * The back layer goes to listBox and the front layer to infoBox. Each box is laid out only
     * when its flag is set, and its dirty flag is set to the same value.
     */
    private static void setLayers(boolean front, boolean back, byte frontValign, byte frontHalign, int frontOffsetY, int frontOffsetX, int frontRows, byte backValign, byte backHalign, int backOffsetY, int backOffsetX, int backRows) {
        frontDirty = front;
        backDirty = back;
        if (back) {
            listBox.layout(GameClient.screenRect, backValign, backHalign, backOffsetY, backOffsetX, backRows);
        }
        if (front) {
            infoBox.layout(GameClient.screenRect, frontValign, frontHalign, frontOffsetY, frontOffsetX, frontRows);
        }
    }

    /**
     * Builds the text of menu 38: the prompt for dialogMode while nothing is typed, otherwise the
     * typed text, wrapped to the full inner width of infoBox. An empty buffer with any other mode
     * lays out an empty text.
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
        this.inputLines.layout(buf, infoBox.innerWidth, 1, GameClient.font);
    }

    /**
     * Saves the selection for the current menu, so navigate reopens the menu on the same row, and
     * arms label scrolling for the selected row.
     */
    private void startTextScroll() {
        savedSelections[this.menuState] = this.selectedIndex;
        // Pixels by which the label exceeds the list's text area, which is the inner width minus
        // two 10 px margins. For example, 30 characters of 6 px in a 160 px box give 180 - 140 =
        // 40.
        int overflow = this.items[this.selectedIndex].length() * this.charWidth - (listBox.innerWidth - 10 - 10);
        if (overflow > 0) {
            this.labelScrollTimer = 0;
            this.labelScrollForward = true;
            this.labelScroll = 0;
            this.labelScrollMax = overflow;
        } else {
            this.labelScroll = 0;
            this.labelScrollMax = -1;
        }
    }

    /**
     * Copies the row, so later writes to items, such as the overwritten row 0 in menus 8, 12 and
     * 23, leave the static tables unchanged.
     */
    private void setItems(String[] newItems) {
        this.items = null;
        this.items = new String[newItems.length];
        for (int i = 0; i < newItems.length; i++) {
            this.items[i] = newItems[i];
        }
    }

    /**
     * Clamps selectedIndex into range, using 0 when it is out of bounds, then scrolls so that one
     * more row stays visible past the selection, except at the first and last rows.
     */
    private void keepSelectionVisible() {
        if (this.selectedIndex >= this.items.length) {
            this.selectedIndex = 0;
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }

        // Example with 5 visible rows and scrollTop 0: selecting row 4 when it is not the last row
        // gives 4 >= 4, so scrollTop becomes 4 - 5 + 2 = 1 and row 5 shows below the cursor. For
        // the last row the window only has to contain that row.
        if (this.selectedIndex != this.items.length - 1) {
            if (this.selectedIndex >= this.scrollTop + this.visibleRows - 1) {
                this.scrollTop = this.selectedIndex - this.visibleRows + 1 + 1;
            }
        } else if (this.selectedIndex >= this.scrollTop + this.visibleRows) {
            this.scrollTop = this.selectedIndex - this.visibleRows + 1;
        }

        // The same rule at the top: any row other than 0 keeps one row above it visible, so row 3
        // with scrollTop 3 moves scrollTop to 2.
        if (this.selectedIndex != 0) {
            if (this.selectedIndex < this.scrollTop + 1) {
                this.scrollTop = this.selectedIndex - 1;
            }
        } else if (this.selectedIndex < this.scrollTop) {
            this.scrollTop = this.selectedIndex;
        }
    }

    /**
     * Moves the cursor one row down, wrapping from the last row to row 0, adjusts scrollTop by the
     * keepSelectionVisible rules and rearms the label scroll. The key handlers pass false and call
     * updateMenuState themselves; key repeat and the strip menus pass true.
     */
    private void selectNext(boolean updateState) {
        // The slide animation is started only when idle, so repeated presses do not restart the
        // frame; repeatDown true marks downward movement.
        if (!this.repeating) {
            this.repeating = true;
            this.repeatDown = true;
            this.repeatTimer = 0;
        }
        this.selectedIndex++;
        // After a wrap to row 0 the tests below cannot leave scrollTop above 0, because the last
        // test pulls it back to the selected row.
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
        if (updateState) {
            this.updateMenuState();
        }
    }

    /**
     * Moves the cursor one row up, wrapping from row 0 to the last row. After the wrap, the first
     * test puts the last row at the bottom of the window; for example, 10 rows with 5 visible give
     * scrollTop 5.
     */
    private void selectPrevious(boolean updateState) {
        if (!this.repeating) {
            this.repeating = true;
            this.repeatDown = false;
            this.repeatTimer = 0;
        }
        this.selectedIndex--;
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
        if (updateState) {
            this.updateMenuState();
        }
    }

    /**
     * Restores the menu's saved row and computes visibleRows; for example, a 40 px list with
     * lineHeight 7 holds 40 / 8 = 5 rows. keepSelectionVisible later clamps the restored row to
     * the new items.
     */
    private void resetSelection() {
        this.unitShown = false;
        this.scrollTop = 0;
        this.visibleRows = listBox.innerHeight / (this.lineHeight + 1);
        this.selectedIndex = savedSelections[this.menuState];
    }

    /**
     * Clears the counter state. The counter menus set counterShown again after navigate has run
     * this.
     */
    private void resetScrollState() {
        this.counterShown = false;
        this.counterTimer = 0;
        this.baseY = this.rowY;
        this.lowerHeld = false;
        this.raiseHeld = false;
    }

    /**
     * Moves one unit per call between amountPool and amount, so their sum stays
     * constant. Raising stops at maxAmount or an empty pool; lowering stops at minAmount.
     */
    private void stepAmount() {
        // For example, with amountPool 2, amount 49 and maxAmount 50, one raise step gives 50 and
        // 1, and the next step stops because amount has reached maxAmount.
        if (this.raiseHeld && this.amountPool > 0 && this.amount < this.maxAmount) {
            this.amountPool--;
            this.amount++;
        }
        if (this.lowerHeld && this.amount > this.minAmount) {
            this.amountPool++;
            this.amount--;
        }
    }

    /**
     * Clears the list and avatar flags and places the avatar 3 px from the left edge and 12 px
     * above the vertical middle of the info box.
     */
    private void resetMenu() {
        // a list menu sets it again when navigate builds its rows
        this.hasList = false;
        this.avatarShown = false;
        this.cursor.reset();
        this.avatarX = 3;
        this.avatarY = infoBox.innerHeight / 2 - 12;
        this.avatarType = 0;
    }

    private void resetInput() {
        this.inSubmenu = false;
        this.selectedKeyColumn = 0;
        this.selectedKeyRow = 0;
        this.inputBuffer = "";
    }

    private void resetTimer() {
        this.timerRunning = false;
        this.unitX = 17;
    }

    /**
     * Largest scroll of the info text: text height minus box height, clamped at 0. For example, 10
     * lines of 8 px in a 48 px box give 32.
     */
    private void updateInfoRange() {
        this.maxScroll = this.dialogText.lines.length * this.dialogText.lineHeight - infoBox.innerHeight;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    /**
     * Clears the info text and restores the default wrap width, which is the inner width minus an
     * 8 px margin on each side. amount is zeroed here as well, before the per-menu switch in
     * navigate runs.
     */
    private void resetInfo() {
        this.infoShown = false;
        this.infoScrollY = 0;
        this.dialogText.clear();
        this.infoOffsetX = 0;
        this.infoWidth = infoBox.innerWidth - 8 - 8;
        this.amount = 0;
    }

    /**
     * Lays out the player's name, level, gold, experience and crystals. Unlike showMessage it
     * leaves infoWidth and infoOffsetX unchanged; updateMenuState has already set them through the
     * menuTexts text of menu 4, row 0.
     */
    private void showPlayerInfo() {
        CharStream buf = new CharStream();
        buf.addText(GameClient.map.playerName + "(уровень " + Integer.toString(GameClient.map.level) + ")" + "\rДинарии:" + Integer.toString(GameClient.map.gold) + "\u025A\rОпыт:" + Integer.toString(GameClient.map.experience) + "\u0259 из " + Integer.toString(GameClient.map.experienceNeeded) + "\u0259" + "\rКристаллов: " + Integer.toString(GameClient.map.crystals) + "\u0269", true);
        this.dialogText.layout(buf, infoBox.innerWidth - 8 - 8, 1, GameClient.font);
        this.infoShown = true;
    }

    private void showXpInfo() {
        this.showMessage(GameClient.map.playerName + "(" + Integer.toString(GameClient.map.level) + ")" + "\rОпыт:" + Integer.toString(GameClient.map.experience) + "\u0259/" + Integer.toString(GameClient.map.experienceNeeded) + "\u0259" + "\rБаллов умений: " + Integer.toString(GameClient.map.skillPoints), 0);
    }

    /**
     * The troop count adds troops and units together.
     */
    private void showArmyInfo() {
        this.showMessage("Отрядов: " + Integer.toString(GameClient.map.troops.size() + GameClient.map.units.size()) + "\rДинариев: " + Integer.toString(GameClient.map.gold) + "\u025A" + "\rПленников: " + Integer.toString(GameClient.map.prisoners) + "\u025B" + "\rКристаллов: " + Integer.toString(GameClient.map.crystals) + "\u0269", 0);
    }

    /**
     * Shows a skill's description for the current or next level, chosen by currentLevel, followed
     * by its value from ItemRecord.values at GameClient.map.unitOffsets[id] + offset, so offset 1
     * reads the next-level value. For slot 6 the value is divided by 10; for example, 125 shows as
     * 12.
     */
    private void showUnitInfo(int id, int offset, boolean currentLevel) {
        String unitInfo = currentLevel ? ItemRecord.records[id].description : ItemRecord.records[id].nextDescription;
        if (ItemRecord.records[id].slot == 6) {
            unitInfo += Integer.toString(ItemRecord.values[GameClient.map.unitOffsets[id] + offset] / 10);
        } else {
            unitInfo += Integer.toString(ItemRecord.values[GameClient.map.unitOffsets[id] + offset]);
        }
        unitInfo += ItemRecord.records[id].effect;
        this.showMessage(unitInfo + "\rБаллов требуется 1, баллов имеется " + Integer.toString(GameClient.map.skillPoints), 0);
    }

    /**
     * extra widens the wrap width and shifts infoOffsetX left by the same amount.
     */
    private void showMessage(String text, int extra) {
        // For example, with innerWidth 200 and extra -30 the text wraps at 154 px and is drawn 30
        // px further right; drawOverlays reads infoWidth and infoOffsetX to place it.
        CharStream buf = new CharStream();
        buf.addText(text, true);
        this.dialogText.layout(buf, infoBox.innerWidth - 8 - 8 + extra, 1, GameClient.font);
        this.infoWidth = infoBox.innerWidth - 8 - 8 + extra;
        this.infoOffsetX = -extra;
        this.infoShown = true;
    }

    /**
     * Starts a one-column step to the left. firstColumn can reach -1 but no lower, because a step
     * is refused once firstColumn is below 0.
     */
    private void scrollUp() {
        // Only one scroll step runs at a time; stripScrolling stays set until the step is finished
        // elsewhere.
        if (!this.stripScrolling && this.firstColumn >= 0) {
            this.direction = -1;
            this.stripScrolling = true;
        }
    }

    /**
     * Starts a step to the right while the last filled column has not yet reached the
     * second-to-last slot. For example, 9 slots and 12 entries let firstColumn reach 4, because 4
     * + 7 = 11 is not below 11.
     */
    private void scrollDown() {
        if (!this.stripScrolling && this.firstColumn + this.visibleCount - 2 < this.entryCount - 1) {
            this.direction = 1;
            this.stripScrolling = true;
        }
    }

    /**
     * Repaints the strip image. It fills the background, then draws visibleCount columns starting
     * at firstColumn, leaving slots outside 0..entryCount - 1 empty while still advancing x.
     */
    private void drawList() {
        this.bufferGraphics.setColor(0xFF305566);
        this.bufferGraphics.fillRect(0, 0, this.stripWidth, this.stripHeight);
        // Centre of the first of visibleCount columns spaced 26 px, e.g. stripWidth 252 and 9 columns
        // give 126 - 104 = 22.
        int colX = this.stripWidth / 2 - (this.visibleCount - 1) * 26 / 2;
        // Base y of the figures. For example, a strip height of 40 and lineHeight 7 give 20 - 17 +
        // 26 = 29; the label goes 1 px below the base and the gray overlay starts 24 px above it.
        int colY = this.stripHeight / 2 - (1 + this.lineHeight + 26) / 2 + 26;
        for (int i = this.firstColumn; i < this.firstColumn + this.visibleCount; i++) {
            if (i >= 0 && i < this.entryCount) {
                UnitType.drawUnit(this.bufferGraphics, colX, colY, this.columnItemTypes[i], this.columnSpellTypes[i], true, 0, 0);
                if (this.disabled[i]) {
                    this.bufferGraphics.drawImage(UnitType.grayUnitImage, colX - 12, colY - 24, 0);
                }
                // -10000 marks an unknown value, -20000 draws no label
                String label;
                if (this.columnValues[i] == -10000) {
                    label = "???";
                    GameClient.font.drawText(this.bufferGraphics, label, colX - label.length() * this.charWidth / 2, colY + 1);
                } else if (this.columnValues[i] != -20000) {
                    int shownValue;
                    // Values of 0 or below get a 20 x 2 px bar in the CharacterData.COLOR_CODES
                    // colour and are shown as their absolute value. Menu 6 uses this for hero
                    // strength and menu 21 for buildings.
                    if (this.columnValues[i] > 0) {
                        shownValue = this.columnValues[i];
                    } else {
                        this.bufferGraphics.setColor(CharacterData.COLOR_CODES[0], CharacterData.COLOR_CODES[1], CharacterData.COLOR_CODES[2]);
                        this.bufferGraphics.fillRect(colX - 10, colY + 1 + 2, 20, 2);
                        shownValue = -this.columnValues[i];
                    }
                    label = Integer.toString(shownValue);
                    GameClient.font.drawText(this.bufferGraphics, label, colX - label.length() * this.charWidth / 2, colY + 1);
                }
            }
            colX += 26;
        }
    }

    private void loadEntry() {
        // captiveSlot spans troops first and then units, e.g. with 3 troops, slot 4 reads units
        // element 1. unitItemType takes the type's itemType for troops but classId for units.
        int armySize = GameClient.map.troops.size();
        if (this.captiveSlot < armySize) {
            this.hasCommander = false;
            this.entryIndex = ((ArmyEntry) GameClient.map.troops.elementAt(this.captiveSlot)).typeIndex;
            this.unitSpellType = ((ArmyEntry) GameClient.map.troops.elementAt(this.captiveSlot)).look;
            this.unitItemType = UnitType.types[this.entryIndex].itemType;
        } else {
            this.hasCommander = true;
            this.entryIndex = this.captiveSlot - armySize;
            this.unitSpellType = ((CharacterData) GameClient.map.units.elementAt(this.entryIndex)).hp;
            this.unitItemType = ((CharacterData) GameClient.map.units.elementAt(this.entryIndex)).classId;
        }
    }

    /**
     * Makes this screen the front layer and the scene of the canvas swap, then opens menu index.
     */
    public final void enter(int index) {
        // Both the swap layer and the swap scene are set before the swap is requested, and
        // navigate runs only after that.
        GameClient.gameCanvas.swapFront = this;
        GameClient.gameCanvas.swapScene = this;
        GameClient.gameCanvas.requestSceneSwap();
        this.navigate(index);
    }

   /**
    * Opens menu menuIndex. It sizes the layers from layerRows, clears all per-menu state, builds
    * the rows and text for that menu, and some cases query the server first. List menus then keep
    * the selection visible and start text scrolling. layerRows and menuLabels must have entries
    * for every index given.
    */
   public final void navigate(int menuIndex)
   {
      GameClient.paused = false;
      redrawInfo = true;
      redrawList = true;
      this.menuState = menuIndex;
      // Sizes both boxes from layerRows before the reset calls below, which read
      // listBox.innerHeight, infoBox.innerHeight and infoBox.innerWidth.
      setLayers(true, true, (byte)3, (byte)0, 0, 0, layerRows[menuIndex][0], (byte)4, (byte)0, 0, 0, layerRows[menuIndex][1]);

      // Cleared on every navigate, so a strip shows only in menus that set the flag again.
      this.canScrollV = false;
      resetScrollState();
      resetTimer();
      resetMenu();
      resetSelection();
      resetInfo();
      resetInput();
      // The fixed-label menus take their rows from menuLabels. The other cases build rows,
      // counters or keyboards from game or server data, and any index not listed falls to default,
      // which copies menuLabels.
      switch (menuIndex)
      {
         // Case 2 falls through on purpose: it sets avatarShown and is then built like the other
         // list menus.
         case 2:
            this.avatarShown = true;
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
               // With 11 labels this gives 10 rows: rows 0..8 are copied, and the last row gets
               // the exit label, so the site row is dropped.
               this.items=new String[menuLabels[0].length-1];

               // все пункты, кроме предпоследнего
               for (int i=0;i<menuLabels[0].length-2;i++)
                  this.items[i]=menuLabels[0][i];
               this.items[this.items.length-1]=menuLabels[0][menuLabels[0].length-1];
            }

            if (menuIndex == 14)
            {
               // dialogOpenedAt marks when this confirmation was opened.
               this.dialogOpenedAt = System.currentTimeMillis();

               // With singleButton the dialog has only the yes row.
               if (this.singleButton)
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
               showMessage(this.serverEntry, 0);
            else
            if (menuIndex == 32)
            {
               // paused makes drawOverlays draw the chat, lets the left and right keys scroll it
               // and makes processTick merge incoming lines. The cursor starts on the write row.
               GameClient.paused = true;
               this.selectedIndex = 0;
            }
            break;
         // Name entry: the keyboard opens with GameClient.playerName already typed in.
         case 3:
            this.inSubmenu = true;
            this.inputBuffer = GameClient.playerName;
            break;
         // Eating prisoners: a counter that starts at 0, shown with a unit figure of type 0 and
         // that type's description moved 30 px right.
         case 5:
            this.unitShown = true;
            this.counterShown = true;
            this.unitItemType = 0;
            this.unitSpellType = 0;

            // amountPool acts as the limit the amount may take from. Here it is set high, and
            // maxAmount starts from the food stock.
            this.amountPool = 100000;
            this.maxAmount = GameClient.map.prisoners;

            this.amount = 0;
            this.minAmount = 0;
            this.captionText = "Съедено:\u0268";

            showMessage(UnitType.types[0].description, -30);
            break;
         case 6:
         {
            this.hasList = true;

            setItems(menuLabels[menuIndex]);

            // All four column arrays are sized for every troop and hero of Battle.armyData.
            this.columnItemTypes = new int[Battle.armyData.troops.length + Battle.armyData.heroes.length];
            this.columnSpellTypes = new int[Battle.armyData.troops.length + Battle.armyData.heroes.length];
            this.columnValues = new int[Battle.armyData.troops.length + Battle.armyData.heroes.length];
            this.disabled = new boolean[Battle.armyData.troops.length + Battle.armyData.heroes.length];

            // The arrays are sized for every troop and hero, but only live entries (count > 0) are
            // packed from index 0. entryCount holds how many were filled; later slots stay zero.
            int k = -1;
            for (int j = 0; j < Battle.armyData.troops.length; j++)
            {
               if (Battle.armyData.troops[j].count <= 0)
               {
                  continue;
               }
               k++;
               this.disabled[k] = false;
               this.columnItemTypes[k] = UnitType.types[Battle.armyData.troops[j].typeIndex].itemType;

               this.columnSpellTypes[k] = Battle.armyData.troops[j].position;

               // Troops of a type whose flags[2] is set show "???" (-10000) instead of their
               // count.
               this.columnValues[k] = (UnitType.types[Battle.armyData.troops[j].typeIndex].flags[2] ? -10000 : Battle.armyData.troops[j].count);
            }

            for (int j = 0; j < Battle.armyData.heroes.length; j++)
            {
               if (Battle.armyData.heroes[j].count <= 0)
               {
                  continue;
               }
               k++;
               this.disabled[k] = false;
               this.columnItemTypes[k] = Battle.armyData.heroes[j].itemType;

               this.columnSpellTypes[k] = Battle.armyData.heroes[j].position;

               // Heroes show their strength as a negative value, which drawList draws with a bar;
               // flags[2] again hides the value.
               this.columnValues[k] = (Battle.armyData.heroes[j].flags[2] ? -10000 : -Battle.armyData.heroes[j].strength);
            }

            this.entryCount = (k + 1);

            this.direction = 0;
            this.stripScrolling = false;
            this.firstColumn = 0;
            // Left and right scroll this strip directly, but only while row 1 is selected, because
            // updateMenuState sets canScrollV only for that row.
            this.canScrollH = true;
            this.selectedIndex = 0;
            break;
         }
         case 7:
         {
            this.hasList = true;

            // Skill list. A skill is listed when its level is within the player's level or it is
            // already learned. Row 0 is a title, rows 1..n are the skills (optionIndices[row -
            // 1]), and the last row is back.
            this.optionIndices = new int[ItemRecord.recordCount];
            String[] itemNames = new String[ItemRecord.recordCount];

            int entryCount = 0;

            for (int i = 0; i < ItemRecord.recordCount; i++)
            {
               if ((ItemRecord.records[i].level > GameClient.map.level) && (GameClient.map.skillLevels[i] <= 0))
                  continue;
               entryCount++;
               // Skills not learned yet get a two-glyph marker in front of the level and name.
               itemNames[(entryCount - 1)] = (GameClient.map.skillLevels[i] == 0 ? "\u0260\u0261" : "");
               itemNames[(entryCount - 1)] = new StringBuffer().append(itemNames[(entryCount - 1)]).append("(").append(Integer.toString(GameClient.map.skillLevels[i])).append(")").append(ItemRecord.records[i].name).toString();

               this.optionIndices[(entryCount - 1)] = i;
            }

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
            // Army list. Rows 0 to 3 are fixed, troops follow from row 4, then units, then back;
            // for example, 2 troops and 1 unit give 8 rows, with the unit at row 6 and back at row
            // 7.
            this.items = new String[GameClient.map.troops.size() + GameClient.map.units.size() + 5];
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

            for (i = GameClient.map.troops.size(); i < GameClient.map.units.size() + GameClient.map.troops.size(); i++) {
               this.items[(i + 4)] = ((CharacterData)GameClient.map.units.elementAt(i - GameClient.map.troops.size())).name;
            }

            this.items[(GameClient.map.troops.size() + GameClient.map.units.size() + 4)] = "Назад";

            // No army slot is chosen until updateMenuState or onFirePressed picks one.
            this.captiveSlot = -1;
            break;
         }
         case 10:
         {
            this.hasList = true;

            // Recruit list: one row per type with a positive inventory[8 + type], showing its name
            // and count. optionIndices[row] gives the type, and the last row is back.
            this.optionIndices = new int[UnitType.typeCount];
            String[] unitNames = new String[UnitType.typeCount];

            int unitCount = 0;

            for (int i = 0; i < UnitType.typeCount; i++)
            {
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

            this.unitShown = true;
            // The figure's spell type comes from the map's iconFrame; updateMenuState sets the
            // item type for each selected row.
            this.unitSpellType = GameClient.map.iconFrame;
            break;
         }
         case 11:
         {
            this.unitShown = true;
            this.counterShown = true;

            // Prisoners form the pool, and the type's inventory count is the upper limit of the
            // troop.
            this.amountPool = GameClient.map.prisoners;
            this.maxAmount = GameClient.map.inventory[(8 + this.entryIndex)];
            // a refill starts from the troop's soldiers (resetInfo above cleared the amount onFirePressed set)
            if (this.captiveSlot >= 0)
               this.amount = ((ArmyEntry)GameClient.map.troops.elementAt(this.captiveSlot)).count;
            // The amount on entry is kept in minAmount before it is topped up.
            this.minAmount = this.amount;

            this.captionText = "Отряд:\u0268";
            // cnt is how much more fits, capped by food. For counter 50, amount 10 and food 30,
            // cnt is 30, so amount becomes 40 and food 0. If amount already exceeds maxAmount,
            // cnt is negative and food is returned.
            int cnt = this.maxAmount - this.amount;
            if (cnt > this.amountPool) {
               cnt = this.amountPool;
            }
            this.amount += cnt;
            this.amountPool -= cnt;
            showMessage(UnitType.types[this.entryIndex].description, -30);

            break;
         }
         // Troop and unit actions. loadEntry reads the army slot in captiveSlot, and the row set
         // depends on whether the slot holds a troop, a leader unit or another unit.
         case 12:
            this.hasList = true;

            loadEntry();
            if (!this.hasCommander) {
               setItems(actionMenu);

               this.items[0] = new StringBuffer().append("(").append(Integer.toString(((ArmyEntry)GameClient.map.troops.elementAt(this.captiveSlot)).count)).append(")").append(UnitType.types[this.entryIndex].name).toString();
            }
            else {
               setItems(((CharacterData)GameClient.map.units.elementAt(this.entryIndex)).isLeader ? artMenu : nameMenu);

               this.items[0] = ((CharacterData)GameClient.map.units.elementAt(this.entryIndex)).name;
            }

            break;
         // Eating from a troop: the counter runs from 0 up to the troop's count, with a pool large
         // enough never to limit it.
         case 13:
            this.unitShown = true;
            this.counterShown = true;

            this.amountPool = 100000;
            this.maxAmount = ((ArmyEntry)GameClient.map.troops.elementAt(this.captiveSlot)).count;

            this.amount = 0;
            this.minAmount = 0;
            this.captionText = "Отряд:\u0268";

            showMessage(UnitType.types[this.entryIndex].description, -30);
            break;
         // Screen size: the counter runs from 116 to 320 and starts at the current width or
         // height, so a width of 240 opens at 240.
         case 16:
         case 17:
            this.counterShown = true;

            this.amountPool = 10000;

            this.maxAmount = 320;

            this.minAmount = 116;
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
            // Unit placement before battle. groupStarts gives the current group's units as the
            // range [start, end); for example, starts 4 and 9 give 5 unit rows, followed by the
            // remove row and the start row.
            int startIndex = Battle.groupStarts[Battle.currentGroup];
            int endIndex = Battle.groupStarts[(Battle.currentGroup + 1)];

            this.hasList = true;

            this.items = new String[endIndex - startIndex + 2];
            for (int i = 0; i < endIndex - startIndex; i++) {
               this.items[i] = new StringBuffer().append("(").append(Integer.toString(BattleEngine.units[(i + startIndex)].hp)).append(")").append(BattleEngine.units[(i + startIndex)].label).toString();
            }

            this.items[(endIndex - startIndex)] = "Убрать отряд";
            this.items[(endIndex - startIndex + 1)] = "Начать бой!";

            this.columnItemTypes = new int[endIndex - startIndex];
            this.columnSpellTypes = new int[endIndex - startIndex];
            this.columnValues = new int[endIndex - startIndex];
            this.disabled = new boolean[endIndex - startIndex];
            for (int i = 0; i < endIndex - startIndex; i++)
            {
               this.columnItemTypes[i] = BattleEngine.units[(i + startIndex)].itemType;
               this.columnSpellTypes[i] = BattleEngine.units[(i + startIndex)].spellType;

               this.columnValues[i] = (BattleEngine.units[(i + startIndex)].isBuilding ? -BattleEngine.units[(i + startIndex)].hp : BattleEngine.units[(i + startIndex)].hp);

               // disabled starts as the negation of each unit's enemy flag, and the loop below
               // also marks every unit already in the group's list.
               this.disabled[i] = (BattleEngine.units[(i + startIndex)].enemy ? false : true);
            }

            for (int i = 0; i < BattleEngine.groupLists[Battle.currentGroup].size(); i++) {
               // groupLists holds absolute unit indices, so startIndex is subtracted to get the
               // strip column.
               this.disabled[(((Integer)BattleEngine.groupLists[Battle.currentGroup].elementAt(i)).intValue() - startIndex)] = true;
            }

            this.entryCount = (endIndex - startIndex);

            this.direction = 0;
            this.stripScrolling = false;
            // The strip starts one slot to the left, so column 0 has an empty slot before it;
            // processTick then scrolls to follow cursorPos.
            this.firstColumn = -1;
            this.selectedSlot = 0;
            this.canScrollH = false;

            // drawList runs after the arrays are filled, because updateMenuState does not repaint
            // the strip for this menu.
            drawList();
            this.selectedIndex = 0;
            break;
         }
         // Looks of the fighters: one column per label except back, every column of item type 1
         // with its own index as spell type, and -20000 so that no label is drawn.
         case 22:
            this.hasList = true;

            setItems(menuLabels[menuIndex]);

            this.columnItemTypes = new int[this.items.length - 1];
            this.columnSpellTypes = new int[this.items.length - 1];
            this.columnValues = new int[this.items.length - 1];
            this.disabled = new boolean[this.items.length - 1];
            for (int i = 0; i < this.columnItemTypes.length; i++)
            {
               this.disabled[i] = false;
               this.columnItemTypes[i] = 1;
               if (i < 6) {
                  this.columnSpellTypes[i] = i;
               }
               this.columnValues[i] = -20000;
            }

            this.entryCount = (this.items.length - 1);

            this.direction = 0;
            this.stripScrolling = false;
            this.firstColumn = -1;
            this.selectedSlot = 0;
            this.canScrollH = false;

            drawList();
            break;
         // Battle result: row 0 becomes the victory or defeat label, and an effect is played
         // through MessageBox.
         case 23:
            this.hasList = true;

            setItems(menuLabels[menuIndex]);

            this.items[(Battle.won ?  0 : 0)] = (Battle.won ? "Победа!" : "Поражение" );
            MessageBox.playEffect(GameClient.waitTicks, 5);
            this.selectedIndex = 0;
            break;
         case 26:
         {
            this.hasList = true;
            // What the opener of this menu set, under the names read here: the question, the
            // "all" row (allowSkip) and whether the enemy's units are listed (isAttack).
            Battle.hintText = Battle.question;
            Battle.showAllOption = Battle.captivesAllowed = Battle.allowSkip;
            Battle.allGroups = Battle.isAttack;

            int startIndex = 0;
            int endIndex = 0;
            // Finds where the current group sits in its team's group list, so that only the units
            // of that group are listed.
            int playerIndex = BattleEngine.unitTeams[Battle.currentGroup];
            for (int i = 0; i < BattleEngine.teamGroups[playerIndex].length; i++) {
               if (Battle.currentGroup == BattleEngine.teamGroups[playerIndex][i])
               {
                  startIndex = i;
                  endIndex = i + 1;
               }
            }
            // With allGroups the team is looked up through opposingTeam and all of its groups are
            // used.
            if (Battle.allGroups)
            {
               playerIndex = BattleEngine.opposingTeam[BattleEngine.unitTeams[Battle.currentGroup]];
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
            String[] switchableNames = new String[switchableCount];
            this.optionIndices = new int[switchableCount];
            for (int i = startIndex; i < endIndex; i++)
            {
               int groupIndex = BattleEngine.teamGroups[playerIndex][i];
               for (int j = 0; j < BattleEngine.unitGroups[groupIndex].length; j++)
               {
                  int unitIndex = BattleEngine.unitGroups[groupIndex][j];

                  // Dead units are skipped. Buildings are listed only when heroesAllowed is set
                  // and their slotIndex is not above Battle.turn.
                  if (BattleEngine.units[unitIndex].dead)
                     continue;
                  if (BattleEngine.units[unitIndex].isBuilding)
                  {
                     if (!Battle.heroesAllowed)
                     {
                        continue;
                     }
                     if (BattleEngine.units[unitIndex].slotIndex > Battle.turn)
                     {
                        continue;
                     }
                  }
                  k++;
                  switchableNames[(k - 1)] = BattleEngine.units[unitIndex].label;
                  this.optionIndices[(k - 1)] = unitIndex;
               }
            }

            // rowShift shifts the units down by one when the all-troops row takes slot 0. With k =
            // 3 that gives 5 rows, and cancel sits at 4.
            int rowShift = 0;
            if (Battle.showAllOption)
            {
               rowShift = 1;
               this.items = new String[k + 2];
               this.items[0] = "Все отряды";
            }
            else
            {
               this.items = new String[k + 1];
            }
            for (int i = 0; i < k; i++) {
               this.items[(i + rowShift)] = switchableNames[i];
            }
            this.items[(k + rowShift)] = "Отмена";

            showMessage(Battle.hintText, 0);
            break;
         }
         // Actions of the selected unit: 4 rows, or 5 with an eat row at index 1 when the unit is
         // a building. Move, defend and cancel always take the last three rows.
         case 27:
         {
            this.hasList = true;

            // у героя есть дополнительный пункт
            int optionCount = 4;
            if (BattleEngine.units[Battle.selectedUnit].isBuilding) {
               optionCount = 5;
            }
            this.items = new String[optionCount];
            this.items[0] = "Атаковать";
            if (optionCount == 5) {
               this.items[1] = "Съесть";
            }
            this.items[(optionCount - 3)] = "Идти";
            this.items[(optionCount - 2)] = "Защищать";
            this.items[(optionCount - 1)] = "Отмена";
            showMessage("Что делать?", 0);
            break;
         }
         // Password entry, starting from an empty buffer.
         case 30:
            this.inSubmenu = true;
            this.inputBuffer = "";
            break;
         // Challenge list. The reply 1433001 carries a count, then two strings and two ints per
         // entry. The rows are a title, the players, then challenge, withdraw and back. Any other
         // reply or a read error leaves hasList false, so no rows are shown.
         case 33:
            // список вызовов с сервера
            GameClient.progressBar.start(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.waitForServer();
            try
            {
               GameClient.writeRequestCode(1433000);
               GameClient.exchangeRequest();
               if (GameClient.input.readInt() == 1433001)
               {
                  int buttonCount = GameClient.input.readInt();
                  Vector received = new Vector();
                  for (int i = 0; i < buttonCount; i++) {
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
                     this.items[(i + 1)] = new StringBuffer().append("(").append(Integer.toString(this.players[i].level)).append(")").append(this.players[i].name).toString();
                  }
               }
            }
            catch (Exception e) {
            }
            // The loading state is reset on the success path and the failure path alike.
            LoadingScreen.resetLoading();
            this.selectedIndex = 0;
            break;
         // World list: the reply 1441001 carries a count, then three strings and an int per world.
         // The rows are a title, the worlds and a back row.
         case 34:
            // список миров с сервера
            GameClient.progressBar.start(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.waitForServer();
            try
            {
               GameClient.writeRequestCode(1441000);
               GameClient.exchangeRequest();

               if (GameClient.input.readInt() == 1441001)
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
                     // Worlds with a positive level get a marker prefix on their title.
                     this.items[(i + 1)] = (this.worlds[i].level > 0 ? new StringBuffer().append("\u0269").append(this.worlds[i].title).toString() : this.worlds[i].title);
                  }
               }
            }
            catch (Exception e)
            {
            }
            LoadingScreen.resetLoading();
            this.selectedIndex = 0;
            break;
         // Text entry for dialogMode, drawn through inputLines.
         case 38:
            this.inSubmenu = true;

            // dialogMode 0 prefills the status text, and mode 1 starts empty. Any other mode keeps
            // the previous input.
            if (this.dialogMode == 0)
               this.inputBuffer = GameClient.map.statusText;
            else if (this.dialogMode == 1) {
               this.inputBuffer = "";
            }
            showInputDialog();
            break;
         // Champion table: the reply 1453001 carries a title string, then entries of name, avatar
         // and description, each preceded by a true boolean.
         case 39:
            // таблица чемпионов с сервера
            GameClient.progressBar.start(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.waitForServer();
            try
            {
               GameClient.writeRequestCode(1453000);
               GameClient.exchangeRequest();
               if (GameClient.input.readInt() == 1453001)
               {
                  this.championsTitle = GameClient.input.readUTF();
                  this.champions.removeAllElements();
                  // Entries have no count. A false boolean ends the list, and champions is cleared
                  // first so reopening does not append to the old table.
                  while (GameClient.input.readBoolean())
                  {
                     String name = GameClient.input.readUTF();
                     int avatar = GameClient.input.readInt();
                     String description = GameClient.input.readUTF();
                     this.champions.addElement(new ButtonView(this, name, description, 0, avatar));
                  }

                  this.hasList = true;

                  this.items = new String[this.champions.size() + 2];
                  this.items[0] = "Чемпионы:";
                  this.items[(this.items.length - 1)] = "Назад";
                  for (int i = 0; i < this.champions.size(); i++)
                     this.items[(i + 1)] = ((ButtonView)this.champions.elementAt(i)).name;
               }
            }
            catch (Exception e) {
            }
            LoadingScreen.resetLoading();
            break;
         // Nearby players: 1458101 brings a list like menu 33. 1458102 leaves only the back row,
         // and updateMenuState then shows the no-attacks text because items has length 1.
         case 40:
            // игроки поблизости с сервера
            GameClient.progressBar.start(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.waitForServer();
            try
            {
               GameClient.writeRequestCode(1458100);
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
                     this.items[(i + 1)] = new StringBuffer().append("(").append(Integer.toString(this.players[i].level)).append(")").append(this.players[i].name).toString();
                  }
               }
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
         // Server dialog: sends 1700100 with pendingName. The reply 1700101 carries a kind and
         // that kind's data; 1700103 is answered at once, as if row 0 of a list had been chosen.
         case 41:
            // диалог, присланный сервером: список, ввод текста или выбор числа
            GameClient.progressBar.start(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.waitForServer();
            try
            {
               GameClient.writeRequestCode(1700100);
               GameClient.output.writeUTF(this.pendingName);
               GameClient.exchangeRequest();
               int commandId;
               if ((commandId = GameClient.input.readInt()) == 1700101)
               {
                  this.serverDialogKind = GameClient.input.readInt();
                  if (this.serverDialogKind == 1)
                  {
                     this.hasList = true;
                     int choiceCount = GameClient.input.readInt();
                     Vector received = new Vector();
                     for (int i = 0; i < choiceCount; i++)
                     {
                        // Each choice reads two strings, a boolean, two ints, a boolean and an
                        // int, in the order ChoiceEntry's constructor takes them.
                        received.addElement(new ChoiceEntry(this, GameClient.input.readUTF(), GameClient.input.readUTF(), GameClient.input.readBoolean(), GameClient.input.readInt(), GameClient.input.readInt(), GameClient.input.readBoolean(), GameClient.input.readInt()));
                     }
                     this.choices = new ChoiceEntry[choiceCount];
                     this.items = new String[this.choices.length];
                     received.copyInto(this.choices);
                     for (int i = 0; i < this.choices.length; i++)
                     {
                        this.items[i] = this.choices[i].label;
                     }

                  }else if (this.serverDialogKind == 2)
                  {
                     // One info row and three list rows make room for the keyboard. The int read
                     // next is not kept.
                     setLayers(true, true, (byte)3, (byte)0, 0, 0, 1, (byte)4, (byte)0, 0, 0, 3);
                     GameClient.input.readInt();
                     this.inSubmenu = true;
                     this.inputBuffer = "";
                     this.inputPrompt = GameClient.input.readUTF();
                  }else if (this.serverDialogKind == 3)
                  {
                     // Three info rows and one list row for the counter. The reads below follow
                     // the reply's field order, from the text to the pool.
                     setLayers(true, true, (byte)3, (byte)0, 0, 0, 3, (byte)4, (byte)0, 0, 0, 1);

                     GameClient.input.readInt();
                     this.counterShown = true;
                     String text = GameClient.input.readUTF();
                     this.captionText = new StringBuffer().append(GameClient.input.readUTF()).append("\u0268").toString();
                     this.unitShown = GameClient.input.readBoolean();
                     this.unitSpellType = GameClient.input.readInt();
                     this.unitItemType = GameClient.input.readInt();
                     // The message offset below is -30 when either unitShown or avatarShown
                     // arrives true, otherwise 0.
                     this.avatarShown = GameClient.input.readBoolean();
                     this.avatarType = GameClient.input.readInt();
                     this.minAmount = GameClient.input.readInt();
                     this.maxAmount = GameClient.input.readInt();
                     this.amount = GameClient.input.readInt();
                     this.amountPool = GameClient.input.readInt();
                     showMessage(text, (this.unitShown) || (this.avatarShown) ? -30 : 0);
                  }

               }
               else if (commandId == 1700103)
               {
                  // onFirePressed then sends 1700200 with row index 0 as the answer.
                  this.serverDialogKind = 1;

                  this.selectedIndex = 0;

                  onFirePressed();

                  // Only when the tick ended the dialog on the map: a menu it went back or on to
                  // (pendingState, the next step) keeps its state, which -1 would index with.
                  if (this.menuState == 41 && GameClient.gameCanvas.queuedScene != this)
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

      // For list menus the restored row is clamped and the label scroll is armed. updateMenuState
      // runs for every menu, with a list or without one.
      if (hasList == true) {
         keepSelectionVisible();
      }
      if (hasList == true) {
         startTextScroll();
      }
      updateMenuState();
   }


    /**
     * Repaints the infoBox buffer in this order: chat while paused, strip, info text with scroll
     * markers, avatar, unit figure, and then per-menu extras such as input prompts or the strip
     * cursor. Later drawings cover earlier ones.
     */
    private void drawOverlays()
    {
        if(GameClient.paused)
        {
            // Height of the chat in pixels minus the box height, clamped at 0.
            int maxChatScroll = GameClient.chatHeight * (lineHeight + 1) - infoBox.innerHeight;
            if(maxChatScroll < 0)
            {
                maxChatScroll = 0;
            }
            // find the range of chat bubbles that are at least partly visible
            int firstBubble = -1;
            int lastBubble = -2;
            int lineOffset = 0;
            int lineCount = 0;
            for(int bubble = 0; bubble <= GameClient.chatCount; bubble++)
            {
                int nextLineCount = lineCount + GameClient.chatBubbles[bubble].lines.length;
                if(lineCount * (lineHeight + 1) - GameClient.chatScroll < infoBox.innerHeight && nextLineCount * (lineHeight + 1) - GameClient.chatScroll > 0)
                {
                    if(firstBubble == -1)
                    {
                        firstBubble = bubble;
                        lineOffset = lineCount;
                    }
                    lastBubble = bubble;
                }
                lineCount = nextLineCount;
            }

            // Bubbles are drawn from firstBubble on, each shifted by the lines before it. When no
            // bubble is visible, firstBubble is -1 and lastBubble -2, so the loop does not run.
            for(int bubble = firstBubble; bubble <= lastBubble; bubble++)
            {
                GameClient.chatBubbles[bubble].draw(infoBox.bufferGraphics, 8, 1, infoWidth, infoBox.innerHeight, -GameClient.chatScroll + lineOffset * (lineHeight + 1), 1, GameClient.font);
                lineOffset += GameClient.chatBubbles[bubble].lines.length;
            }

            if(GameClient.chatScroll < maxChatScroll)
            {
                // ">" at the bottom right while more chat lies below, and "<" at the top left
                // while the chat is scrolled.
                GameClient.font.drawText(infoBox.bufferGraphics, ">", infoBox.innerWidth - charWidth, infoBox.innerHeight - lineHeight);
            }
            if(GameClient.chatScroll > 0)
            {
                GameClient.font.drawText(infoBox.bufferGraphics, "<", 0, 0);
            }
        }
        if(canScrollV)
        {
            // The strip is copied 26 px left of the box edge, shifted by direction and aligned
            // with the box bottom; for example, direction 13 puts it at x -39, halfway into a
            // step.
            infoBox.bufferGraphics.drawImage(backImage, -direction - 16 - 10, infoBox.innerHeight - stripHeight, 0);
            // The same tests as in scrollDown and scrollUp, so each arrow shows exactly when a
            // step that way is allowed.
            if(firstColumn + visibleCount - 2 < entryCount - 1)
            {
                GameClient.font.drawText(infoBox.bufferGraphics, ">", infoBox.innerWidth - charWidth, 0);
            }
            if(firstColumn >= 0)
            {
                GameClient.font.drawText(infoBox.bufferGraphics, "<", 0, 0);
            }
        }
        if(infoShown)
        {
            dialogText.draw(infoBox.bufferGraphics, 8 + infoOffsetX, 1, infoWidth, infoBox.innerHeight, -infoScrollY, infoAlignment, GameClient.font);
            if(infoScrollY < maxScroll)
            {
                GameClient.font.drawText(infoBox.bufferGraphics, ">", infoBox.innerWidth - charWidth, infoBox.innerHeight - lineHeight);
            }
            if(infoScrollY > 0)
            {
                GameClient.font.drawText(infoBox.bufferGraphics, "<", 0, 0);
            }
        }
        if(avatarShown)
        {
            // Part 3 of the map object type draws the current frame of cursor.
            GameClient.mapObjectTypes[avatarType].parts[3].drawCursorFrame(infoBox.bufferGraphics, cursor, avatarX, avatarY);
        }
        if(unitShown)
        {
            // The figure is centred vertically from its item type's height and moved 2 px down.
            UnitType.drawUnit(infoBox.bufferGraphics, unitX, infoBox.innerHeight / 2 - GameClient.itemTypes[unitItemType].height / 2 + 2, unitItemType, unitSpellType, false, 0, 0);
        }
        switch(menuState)
        {
        case 3: // '\003'
        case 30: // '\036'
            // Menus 3 and 30 draw a label, with the typed text one line below it.
            GameClient.font.drawText(infoBox.bufferGraphics, menuState != 3 ? "Введи пароль:" : "Введи имя:", 3, rowY);
            GameClient.font.drawText(infoBox.bufferGraphics, inputBuffer, 3, rowY + lineHeight + 1);
            break;

        case 21: // '\025'
            if(cursorPos > -1)
            {
                // Slots are 26 pixels apart and counted from firstColumn. For example, cursorPos
                // 5, firstColumn 3 and direction 0 give x = 42.
                GameClient.iconSprites[0].drawCursorFrame(infoBox.bufferGraphics, GameClient.iconAnimations[0], (cursorPos - firstColumn) * 26 - 10 - direction, infoBox.innerHeight / 2 + 3);
            }
            // Number of units placed on the field against the group's capacity, centred at the top
            // of the box.
            String fieldText = "На поле " + Integer.toString(BattleEngine.groupLists[Battle.currentGroup].size()) + " из " + Integer.toString(Battle.capacities[Battle.currentGroup]);
            GameClient.font.drawText(infoBox.bufferGraphics, fieldText, infoBox.innerWidth / 2 - (fieldText.length() * charWidth) / 2, 4);
            break;

        case 22: // '\026'
            GameClient.font.drawText(infoBox.bufferGraphics, "облик бойцов", infoBox.innerWidth / 2 - 42, 25);
            if(cursorPos > -1)
            {
                GameClient.iconSprites[0].drawCursorFrame(infoBox.bufferGraphics, GameClient.iconAnimations[0], (cursorPos - firstColumn) * 26 - 10 - direction, infoBox.innerHeight / 2 - 5);
            }
            break;

        case 38: // '&'
            inputLines.draw(infoBox.bufferGraphics, 0, 1, infoBox.innerWidth, infoBox.innerHeight, 0, 0, GameClient.font);
            break;

        case 41: // ')'
            if(serverDialogKind == 2)
            {
                GameClient.font.drawText(infoBox.bufferGraphics, inputPrompt, 3, rowY);
                GameClient.font.drawText(infoBox.bufferGraphics, inputBuffer, 3, rowY + lineHeight + 1);
            }
            break;
        }
    }

    /**
     * Repaints the listBox buffer: the rows with their marker and scroll bar, the counter, the
     * keyboard and a per-menu status line.
     */
    private void drawPanels()
    {
        if(hasList)
        {
            // The 10-pixel side margins are clipped out, so the selected row shifted by labelScroll
            // cannot overdraw the ">" marker column.
            listBox.bufferGraphics.setClip(10, 0, listBox.innerWidth - 10 - 10, listBox.innerHeight);
            // markerY stays 0 when the selected row is off screen, so the marker then sits on the top
            // row.
            int markerY = 0;
            // Only visibleRows rows from scrollTop are drawn, and rows past the end of items are
            // skipped.
            for (int row = this.scrollTop; row < this.scrollTop + visibleRows; row++)
            {
                if (row < items.length) {
                    // For example, rowY 1 and lineHeight 7 place the third visible row at y 1 + 8
                    // * 2 = 17.
                    int y = rowY + (lineHeight + 1) * (row - this.scrollTop);
                    if (row == this.selectedIndex)
                    {
                        markerY = y;
                        GameClient.font.drawText(listBox.bufferGraphics, items[row], 10 - labelScroll, y);
                    } else
                        GameClient.font.drawText(listBox.bufferGraphics, items[row], 10, y);
                }
            }

            listBox.bufferGraphics.setClip(0, 0, listBox.innerWidth, listBox.innerHeight);
            // The scroll bar shows selectedIndex against the index of the last row.
            GameClient.drawScrollBar(listBox.bufferGraphics, 0, 0, listBox.innerWidth, listBox.innerHeight, selectedIndex, items.length - 1);
            // The marker is drawn after the clip is restored, so it appears in the left margin at
            // markerY.
            GameClient.font.drawText(listBox.bufferGraphics, ">", 3, markerY);
        }
        if(counterShown)
        {
            // For example, a caption followed by "40/50", centred across the list box.
            String counterText = captionText + Integer.toString(amount) + "/" + Integer.toString(maxAmount);
            GameClient.font.drawText(listBox.bufferGraphics, counterText, (listBox.innerWidth - counterText.length() * charWidth) / 2, baseY);
        }
        if(inSubmenu)
        {
            // The grid is centred in listBox with a key step of charWidth + 3; for example,
            // innerWidth 160 and charWidth 6 give 5 + 77 - 45 = 37.
            int gridX = 5 + ((listBox.innerWidth - 6) / 2) - ((alphabetKeys[0].length * (charWidth + 3)) / 2);
            int gridY = 2 + ((listBox.innerHeight - 4) / 2) - ((alphabetKeys.length * (lineHeight + 1)) / 2);
            for (int keyRow = 0; keyRow < alphabetKeys.length; keyRow++)
                for (int keyCol = 0; keyCol < alphabetKeys[keyRow].length; keyCol++)
                    GameClient.font.drawText(listBox.bufferGraphics, alphabetKeys[keyRow][keyCol], gridX + (keyCol * (charWidth + 3)), gridY + (keyRow * (lineHeight + 1)));
            // The highlight image is centered on the cell at column selectedKeyColumn and row
            // selectedKeyRow.
            listBox.bufferGraphics.drawImage(GameClient.uiImages[3], (gridX + charWidth / 2) - GameClient.uiImages[3].getWidth() / 2 + (selectedKeyColumn * (charWidth + 3)), (gridY + lineHeight / 2) - GameClient.uiImages[3].getHeight() / 2 + (selectedKeyRow * (lineHeight + 1)), 0);
        }
        String statusText;
        int hunger;
        switch(menuState)
        {
        case 5: // '\005'
        case 13: // '\r'
            // Menus 5 and 13 show GameClient.map.currentTime minus GameUtil.elapsed(amount),
            // divided by 1000 and clamped at 0, as a percentage one line below the first row.
            hunger = (GameClient.map.currentTime - GameUtil.elapsed(amount)) / 1000;
            if(hunger < 0)
            {
                hunger = 0;
            }
            statusText = "Голод: " + Integer.toString(hunger) + "%";
            GameClient.font.drawText(listBox.bufferGraphics, statusText, listBox.innerWidth / 2 - 6 * charWidth, rowY + lineHeight + 1);
            break;

        case 11: // '\013'
            // Menu 11 shows the prisoners still left in the pool.
            statusText = "Пленники: " + Integer.toString(amountPool);
            GameClient.font.drawText(listBox.bufferGraphics, statusText, listBox.innerWidth / 2 - 6 * charWidth, rowY + lineHeight + 1);
            break;
        }
    }

   /*
    * Menu screen state and the info text shown for the entry under the cursor.
    */

   /** Updates the info text and selection flags for the entry under the cursor on the current screen. */
   private void updateMenuState() {
      // Both flags start cleared on every call; infoShown is set by the cases that show a text
      // and decides the updateInfoRange call at the end.
      this.infoShown = false;
      this.infoScrollY = 0;
      // The text comes from menuTexts while the row lies inside that menu's array, narrowed by the
      // matching levelCounts value.
      if (this.hasList && this.selectedIndex < menuTexts[this.menuState].length) {
         this.showMessage(menuTexts[this.menuState][this.selectedIndex], -levelCounts[this.menuState][this.selectedIndex]);
      }

      // Uses the avatarShown value left by the previous call, before the switch below may change
      // it for the new selection.
      if (this.avatarShown) {
         this.cursor.reset();
      }

      this.canScrollV = false;
      // The cases listed above share the default branch. They only set infoShown, so the scroll
      // range is refreshed for the text already set.
      switch(this.menuState) {
         case 0:
            // Without serverFlag the rows of menu 0 shift after the site row is dropped, and the
            // exit row would get the site text. The extra last entry of menuTexts[0] is shown
            // instead; for example, with 10 rows, row 9 shows entry 11.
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
         default:
            this.infoShown = true;
            break;
         case 2:
            // The back row hides the avatar; any other row shows avatar type equal to the row.
            if (this.selectedIndex == this.items.length - 1) {
               this.avatarShown = false;
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else {
               // Offset -30 is used together with avatarShown or unitShown being set, keeping
               // room for the extra view those flags enable.
               this.showMessage("Выбери пожирателя", -30);
               this.avatarType = this.selectedIndex;
               this.avatarShown = true;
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
               // Enemy strength adds the positive counts of enemyRoster and the strength of every
               // armyRoster entry, and it is shown next to the player's totalStrength.
               int enemyForces = 0;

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
               // Row 1 shows the strip of enemy troops built by navigate; firstColumn -1 and a
               // fresh drawList reset the strip each time the row is selected.
               this.scrollTimer = 0;
               this.stripScrolling = false;
               this.direction = 0;
               this.canScrollV = true;
               this.firstColumn = -1;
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
               this.showXpInfo();
            } else if (this.selectedIndex < this.items.length - 1) {
               // Skill rows show the record's iconPath text, with row r reading optionIndices[r -
               // 1].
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
            this.unitShown = false;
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
               // Army rows from 4 on map to captiveSlot = row - 4, so row 6 is slot 2, and
               // loadEntry picks the figure and title for that slot.
               this.captiveSlot = this.selectedIndex - 4;
               this.loadEntry();
               this.unitShown = true;
               if (this.hasCommander) {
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
               // The type's item type is drawn with the selection.
               this.unitItemType = UnitType.types[this.entryIndex].itemType;
               this.unitShown = true;
            } else {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
               this.unitShown = false;
            }
            break;
         case 12:
            if (this.selectedIndex == 0) {
               if (!this.hasCommander) {
                  this.showMessage(UnitType.types[this.entryIndex].description, 0);
               } else {
                  CharacterData character = (CharacterData)GameClient.map.units.elementAt(this.entryIndex);
                  // skills[17] indexes UnitType.types for the named enemy type. Health is taken
                  // from attack, strength from skills[6], and the income from defense.
                  String enemyLine = "кровный враг - " + UnitType.types[character.skills[17]].name;
                  this.showMessage(CharacterData.TITLES_GEN[character.magic] + ", " + enemyLine + "\rЗдоровье " + Integer.toString(character.attack) + "\rСила " + Integer.toString(character.skills[6]) + "\rПолучает " + Integer.toString(character.defense) + "ɚ", 0);
               }
            } else if (this.selectedIndex == 1) {
               if (this.hasCommander) {
                  CharacterData character = (CharacterData)GameClient.map.units.elementAt(this.entryIndex);
                  String itemsText = "";
                  int itemIndex = 0;

                  // Collects every item record the unit holds a positive count of, one text line
                  // each, with a placeholder text when there are none.
                  while(true) {
                     if (itemIndex < ItemRecord.recordCount) {
                        if (character.itemCounts[itemIndex] > 0) {
                           itemsText = itemsText + "\r" + ItemRecord.records[itemIndex].name + " +" + Integer.toString(character.itemCounts[itemIndex]);
                        }

                        ++itemIndex;
                        continue;
                     }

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
               // Any other row (eat, or rename in the unit menus) shows the hunger text. For a
               // unit, the value comes from the unit's attack field through GameUtil.elapsed,
               // clamped at 0.
               if (!this.hasCommander) {
                  this.showMessage("Утолить голод " + titleOptions[4], 0);
               } else {
                  int hunger;
                  if ((hunger = (GameClient.map.currentTime - GameUtil.elapsed(((CharacterData)GameClient.map.units.elementAt(this.entryIndex)).attack)) / 1000) < 0) {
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
               // Row 0 shows the client and server versions and the platform values; the other
               // rows keep their menuTexts text.
               this.showMessage("Версия клиента " + GameClient.version + "\rВерсия сервера " + GameClient.serverTitle + "\rСборка: " + "1.0.0" + "\rПлатформа: " + FeastOfWar.platform + "; " + FeastOfWar.profiles + "; " + FeastOfWar.configuration + ";", 0);
            }
            break;
         case 18:
            break;
         case 20:
            this.infoShown = true;
            break;
         case 21:
            this.canScrollV = true;
            // On this screen the last two rows hide the cursor, on screen 22 only the last row
            // does.
            if (this.selectedIndex < this.items.length - 2) {
               this.cursorPos = this.selectedIndex;
            } else {
               this.cursorPos = -1;
            }
            break;
         case 22:
            this.canScrollV = true;
            this.cursorPos = -1;
            if (this.selectedIndex < this.items.length - 1) {
               this.cursorPos = this.selectedIndex;
            }
            break;
         case 23:
            // The rows follow menuLabels[23]: result text, losses, trophies and back to the game.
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
         // Maps rows to optionIndices. With captivesAllowed, row 0 is the all row and row r reads
         // optionIndices[r - 1]; otherwise offset -1 makes row r read optionIndices[r].
         // resultShown tells whether a unit row, not the all row or cancel, is selected.
         case 26:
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

            this.infoShown = true;
            break;
         case 29:
            this.showMessage(this.dialogTitle, 0);
            break;
         // Rows are intro, players, challenge, withdraw and back; player rows show the player's
         // avatar and description beside it.
         case 33:
            this.avatarShown = false;
            if (this.selectedIndex == 0) {
               this.showMessage("Ответь на чужой вызов, или брось вызов другим игрокам. Уничтожь их всех! Стань чемпионом!", 0);
            } else if (this.selectedIndex == this.items.length - 1) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else if (this.selectedIndex == this.items.length - 2) {
               this.showMessage("Убери из списка свой вызов", 0);
            } else if (this.selectedIndex == this.items.length - 3) {
               this.showMessage("Оставь в списке свой вызов", 0);
            } else {
               this.avatarShown = true;
               this.avatarType = this.players[this.selectedIndex - 1].avatar;
               this.showMessage(this.players[this.selectedIndex - 1].description, -30);
            }
            break;
         case 34:
            this.avatarShown = false;
            if (this.selectedIndex == 0) {
               this.showMessage("Пройди в другие миры, чтобы добыть золото, рабов, и богатые трофеи. Утоли жажду разрушения!", 0);
            } else if (this.selectedIndex == this.items.length - 1) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else {
               // World rows show the text of worlds[row - 1].
               this.showMessage(this.worlds[this.selectedIndex - 1].text, 0);
            }
            break;
         case 35:
            // Reads the dialog at selectedWorld, not at the selected row, and shows the price line
            // only for a positive price.
            if (this.selectedIndex == 0 && this.worlds[this.selectedWorld].level > 0) {
               this.showMessage("Цена " + Integer.toString(this.worlds[this.selectedWorld].level) + "ɩ! Начать путешествие в этот мир!", 0);
            }
            break;
         case 37:
            if (this.selectedIndex == 0) {
               this.showMessage(GameClient.accountName, 0);
            }
            break;
         case 39:
            this.avatarShown = false;
            if (this.selectedIndex == 0) {
               this.showMessage(this.championsTitle, 0);
            } else if (this.selectedIndex == this.items.length - 1) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else {
               this.showMessage(((ButtonView)this.champions.elementAt(this.selectedIndex - 1)).description, -30);
               this.avatarShown = true;
               this.avatarType = ((ButtonView)this.champions.elementAt(this.selectedIndex - 1)).avatar;
            }
            break;
         case 40:
            this.avatarShown = false;
            if (this.items.length == 1) {
               this.showMessage("В этом мире нападения невозможны", 0);
            } else if (this.selectedIndex == this.items.length - 1) {
               this.showMessage("\rВыбери чтобы вернуться в меню", 0);
            } else {
               if (this.selectedIndex == 0) {
                  this.showMessage("Заплатив 300ɚ, ты можешь напасть на любого игрока поблизости", 0);
                  // Leaves the switch here so row 0 neither moves the cursor nor changes
                  // avatarType.
                  break;
               }

               this.showMessage(this.players[this.selectedIndex - 1].description, -30);
               this.avatarShown = true;
               this.avatarType = this.players[this.selectedIndex - 1].avatar;
            }
            break;
         case 41:
            // For kind 1, each choice may add a player figure, a unit figure or both. Kind 3 only
            // refreshes the range of the text read with the dialog.
            if (this.serverDialogKind == 1) {
               this.unitShown = false;
               this.avatarShown = false;
               int textOffset = 0;
               // The text offset becomes -30 if the entry has a player figure, a unit figure, or both.
               if (this.choices[this.selectedIndex].hasAvatar) {
                  this.avatarType = this.choices[this.selectedIndex].avatar;
                  this.avatarShown = true;
                  textOffset = -30;
               }

               if (this.choices[this.selectedIndex].hasUnit) {
                  this.unitItemType = this.choices[this.selectedIndex].itemType;
                  this.unitSpellType = this.choices[this.selectedIndex].spellType;
                  this.unitShown = true;
                  textOffset = -30;
               }

               this.showMessage(this.choices[this.selectedIndex].text, textOffset);
            } else if (this.serverDialogKind == 3) {
               this.infoShown = true;
            }
      }

      // Runs after the switch so every case that set infoShown gets the refreshed range.
      if (this.infoShown) {
         this.updateInfoRange();
      }

      redrawInfo = true;
      redrawList = true;
   }


    // Menu screen: key and scroll handling and the reactions to dialog choices.

    public final void onDownReleased() {
        // Each flag is cleared only while its owning mode is on. Here lowerHeld is cleared, while
        // onUpReleased clears raiseHeld instead.
        if(this.hasList)this.repeating = false;
        if(this.counterShown)this.lowerHeld = false;
    }

    /**
     * Releasing up ends list repeat and, on a counter, stops raising.
     */
    public final void onUpReleased() {
        if(this.hasList)this.repeating = false;
        if(this.counterShown)this.raiseHeld = false;
    }

    /**
     * Left and right only end list repeat, because they start no counter stepping.
     */
    public final void onLeftReleased() {
        if(this.hasList)this.repeating = false;
    }

    public final void onRightReleased() {
        if(this.hasList)this.repeating = false;
    }

    /**
     * One press acts on every active mode: the list moves to the next row, the counter lowers once
     * and arms stepping, and the keyboard moves down a row.
     */
    public final void onDownPressed() {
        if(this.hasList)selectNext(false);
        if(this.counterShown){
            this.lowerHeld = true;
            this.counterTimer = -1000;
            stepAmount();
        }
        if(this.inSubmenu){
            this.selectedKeyRow++;
            // selectedKeyRow wraps around alphabetKeys.length. With 3 rows, 3 becomes 0; the loop
            // also handles any larger overshoot.
            for(;this.selectedKeyRow >= alphabetKeys.length;){
                this.selectedKeyRow -= alphabetKeys.length;
            }
        }
        // The info text is refreshed once here, which is why selectNext is called with false.
        updateMenuState();
    }

    /**
     * Mirror of onDownPressed: the list moves up, the counter raises, and the keyboard moves up a
     * row with wrap-around.
     */
    public final void onUpPressed() {
    if(this.hasList)selectPrevious(false);
    if(this.counterShown){
            this.raiseHeld = true;
            this.counterTimer = -1000;
            stepAmount();
        }
    if(this.inSubmenu){
        this.selectedKeyRow--;
        for(;this.selectedKeyRow < 0;){
            this.selectedKeyRow += alphabetKeys.length;
        }
    }
    updateMenuState();
    }

    /**
     * Scrolls the chat up one line while paused, pages the info text back, scrolls a key-driven
     * strip left, moves the keyboard column left with wrap-around, and in menus 21 and 22 moves
     * the list up.
     */
    public final void onLeftPressed() {
    if(GameClient.paused){
        GameClient.chatScroll -= (1 + this.lineHeight);
        if(GameClient.chatScroll < 0)GameClient.chatScroll = 0;
    }
    if(this.infoShown){
        // Pages back by the box height less one line, so one line stays in view; for example, a 48
        // px box with lineHeight 7 moves 40 px.
        this.infoScrollY -= (infoBox.innerHeight - (1 + this.lineHeight));
        if(this.infoScrollY < 0)this.infoScrollY = 0;
    }
    if(this.canScrollV) {
        // Only strips with canScrollH scroll by key; the others follow the cursor in processTick.
        if (this.canScrollH) scrollUp();
    }
    if(this.inSubmenu){
        this.selectedKeyColumn--;
        for(;this.selectedKeyColumn < 0;){
            this.selectedKeyColumn += alphabetKeys[0].length;
        }
    }
    // In menus 21 and 22 the rows match strip columns, so left and right move the selection, with
    // true so that the info text and cursorPos are refreshed.
    switch (this.menuState) {
        case 21:
        case 22:
            if (this.hasList) selectPrevious(true);
            break;
        default:
            break;
    }
    redrawInfo = true;
    redrawList = true;
    }

    /**
     * Mirror of onLeftPressed: chat and info text scroll forward, clamped at their maximum, the
     * strip steps right, and the keyboard column wraps from the last column to 0.
     */
    public final void onRightPressed() {
    if(GameClient.paused){
        int maxChatScroll;
        // Same chat limit as in drawOverlays: the chat height in pixels minus the box height,
        // clamped at 0.
        if((maxChatScroll = ((GameClient.chatHeight * (1 + this.lineHeight)) - infoBox.innerHeight)) < 0)maxChatScroll = 0;
        GameClient.chatScroll += 1 + this.lineHeight;
        if(GameClient.chatScroll > maxChatScroll)GameClient.chatScroll = maxChatScroll;
    }
    if(this.infoShown){
        this.infoScrollY += infoBox.innerHeight - (1 + this.lineHeight);
        if(this.infoScrollY > this.maxScroll) this.infoScrollY = this.maxScroll;
    }
    if(this.canScrollV){
        if(this.canScrollH){
            scrollDown();
        }
    }
    if(this.inSubmenu){
        this.selectedKeyColumn++;
        for(;this.selectedKeyColumn >= alphabetKeys[0].length;){
            this.selectedKeyColumn -= alphabetKeys[0].length;
        }
    }
    switch (this.menuState) {
        case 21:
        case 22:
            if (this.hasList) selectNext(true);
            break;
        default:
            break;
    }
    redrawInfo = true;
    redrawList = true;
    }

    /**
     * Runs the action of a confirmation dialog after menu 14 has set confirmed. dialogKind selects
     * the branch; most branches navigate to another menu, some leave the screen, and kinds without
     * a case do nothing.
     */
    private void handleSubState() {
        // Crystal costs of dialog kinds 10, 11 and 12, indexed by dialogKind - 10; the dialog
        // texts built in onFirePressed show the same values.
        int[] i = {GameClient.shakeAmount, GameClient.rowCount, GameClient.marginX};
        int y;

        switch (this.dialogKind) {
            // Kind 1 eats the unit at entryIndex with request 1406000 and reloads the map on
            // 1406001. Confirmed or not, the player returns to the army menu 9.
            case 1:
                if (this.confirmed) {
                    GameClient.progressBar.start(false, true);
                    GameClient.progressBar.setProgress(10);
                    GameClient.waitForServer();
                    try {
                        GameClient.writeRequestCode(1406000);
                        GameClient.output.writeInt(this.entryIndex);
                        GameClient.exchangeRequest();

                        if (GameClient.input.readInt() == 1406001) {
                            GameClient.map.load(GameClient.input);
                        }
                    } catch (Exception _) {}
                    LoadingScreen.resetLoading();
                    GameClient.mapScene.show(alerts[0], 2000);
                }
                navigate(9);
                break;

            // Kind 2 restarts the game with request 1408000; only reading the reply is guarded. On
            // 1408001 the cover screen opens and scene 1 is shown, and cancel returns to settings.
            case 2:
                if (this.confirmed) {
                    GameClient.progressBar.start(false, true);
                    GameClient.progressBar.setProgress(10);
                    GameClient.offline = false;

                    GameClient.waitForServer();
                    GameClient.writeRequestCode(1408000);
                    GameClient.exchangeRequest();
                    LoadingScreen.resetLoading();

                    try {
                        if (GameClient.input.readInt() == 1408001) {
                            GameClient.coverScreen.open();
                            GameClient.switchScene(1); // switch to the menu scene
                        }
                    } catch (Exception _) {}
                } else {
                    // cancel / dismiss dialog
                    navigate(15);
                }
                break;

            // Kind 4 attacks the challenging player chosen in menu 33; cancel reloads the
            // challenge list.
            case 4:
                if (this.confirmed) {
                    // The attack replaces the state switch below, hence the early return.
                    GameClient.attackPlayer(this.players[this.selectedPlayer].name, false);
                    return;
                }
                navigate(33);
                break;

            // Kind 5 withdraws the player's own challenge and then reloads the challenge list,
            // confirmed or not.
            case 5:
                if (this.confirmed) {
                    if (GameClient.queryInt(1432000) == 1432001) {
                        GameClient.mapScene.show("\u0412\u044b\u0437\u043e\u0432 c\u043d\u044f\u0442!", 3000);
                    } else {
                        GameClient.mapScene.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c\r\u0441\u043d\u044f\u0442\u044c \u0432\u044b\u0437\u043e\u0432!", 3000);
                    }
                }
                navigate(33);
                break;

            // Kind 7 is the single-button news dialog; it returns to the news menu.
            case 7:
                navigate(36);
                break;
            case 8:
                return;
            // Kind 9 is the crystal purchase by SMS. If sendSms fails, a single-button dialog of
            // kind 33 shows the manual instructions; on success, request 1454000 is sent and the
            // splash reloaded. Both the sent and the cancelled paths end in the shop menu.
            case 9:
                if (this.confirmed) {
                    if (!GameClient.sendSms(GameClient.serverMotd)) {
                        // the phone cannot send the SMS itself: show how to send it by hand
                        this.dialogTitle = new StringBuffer()
                                .append("\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0430\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0441\u043c\u0441 \u0438\u0437 \u0438\u0433\u0440\u044b \u0447\u0435\u0440\u0435\u0437 \u044d\u0442\u043e\u0442 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430.\r\u0427\u0442\u043e\u0431\u044b \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0441\u0435\u0431\u0435 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u043e\u0432, \u043e\u0442\u043f\u0440\u0430\u0432\u044c \u0441\u043c\u0441:\r\"")
                                .append(GameClient.serverMotd)
                                .append("\"\r\u0431\u0435\u0437 \u043a\u0430\u0432\u044b\u0447\u0435\u043a, \u043d\u0430 \u043d\u043e\u043c\u0435\u0440\r")
                                .append(GameClient.smsNumber)
                                .append("\r\u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f ")
                                .append(GameClient.currencyText).append(" \u0431\u0435\u0437 \u041d\u0414\u0421.").toString();
                        this.singleButton = true;
                        // Kind 33 only leads back to the shop, handled below.
                        this.dialogKind = 33;
                        this.buttonYes = "\u043e\u043a";
                        navigate(14);
                        return;
                    }
                    GameClient.progressBar.start(false, true);
                    GameClient.progressBar.setProgress(10);
                    GameClient.waitForServer();
                    GameClient.writeRequestCode(1454000);
                    GameClient.exchangeRequest();
                    GameClient.gameCanvas.loadSplash();
                    LoadingScreen.resetLoading();
                    GameClient.mapScene.show("\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0441\u043c\u0441\r\u043f\u0440\u043e\u0448\u043b\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e!", 3000);
                } else {
                    GameClient.mapScene.show("\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0441\u043c\u0441 \u043e\u0442\u043c\u0435\u043d\u0435\u043d\u0430!", 3000);
                }
                navigate(37);
                return;
            case 13:
                if (this.confirmed) {
                    // The gold must be at least bonusLimit. It is taken off locally before the
                    // attack starts, so 150 gold with a limit of 100 leaves 50.
                    if (GameClient.map.gold < GameClient.bonusLimit) {
                        GameClient.mapScene.show("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u0437\u043e\u043b\u043e\u0442\u0430!", 3000);
                        navigate(40);
                        return;
                    }
                    GameClient.map.gold -= GameClient.bonusLimit;
                    GameClient.attackPlayer(this.players[this.selectedPlayer].name, true);
                    return;
                }
                navigate(40);
                break;
            // Kind 14 opens the message editor (dialogMode 1) or returns to settings.
            case 14:
                if (this.confirmed) {
                    this.dialogMode = 1;
                    navigate(38);
                } else {
                    navigate(15);
                }
                break;

            case 19:
                // Nothing happens until sessionTimeoutMs has passed since dialogOpenedAt. Before
                // that the dialog stays as it is.
                if (System.currentTimeMillis() - this.dialogOpenedAt >= GameClient.sessionTimeoutMs) {
                    GameClient.returnToMenu();
                    GameClient.gameCanvas.queuedScene = GameClient.mapScene;
                    return;
                }
                break;

            // Kinds 20 and 21 start the intro screen at stage 2; kind 21 also queues it as both
            // back layer and scene and activates the canvas.
            case 20:
                GameClient.introScreen.begin(2);
                return;

            case 21:
                GameClient.introScreen.begin(2);
                GameClient.gameCanvas.queuedBack = GameClient.introScreen;
                GameClient.gameCanvas.queuedScene = GameClient.introScreen;
                GameClient.gameCanvas.activate();
                break;
            case 33:
                navigate(37);
                return;

            // Purchases for kinds 10 to 12: the cost is checked against crystals, then the
            // priceTiers request is sent, and a reply of that code + 1 reloads the map; any other
            // reply shows the shortage message.
            case 10:
            case 11:
            case 12:
                if (this.confirmed) {
                    if (i[this.dialogKind - 10] > GameClient.map.crystals) {
                        GameClient.mapScene.show("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u043e\u0432!", 2000);
                    } else {
                        GameClient.progressBar.start(false, true);
                        GameClient.progressBar.setProgress(10);
                        GameClient.waitForServer();
                        GameClient.writeRequestCode(priceTiers[this.dialogKind - 10]);
                        GameClient.exchangeRequest();

                        try {
                            if ((y = GameClient.input.readInt()) == priceTiers[this.dialogKind - 10] + 1) {
                                GameClient.map.load(GameClient.input);
                            } else {
                                GameClient.mapScene.show("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u043e\u0432!", 2000);
                            }
                        } catch (Exception _) {}
                        LoadingScreen.resetLoading();
                    }
                }
                // Kind 10 opened from the army menu (hasSubtitle set) returns there; the other
                // purchases return to the shop.
                if (this.dialogKind == 10 && this.hasSubtitle) {
                    navigate(9);
                } else {
                    navigate(37);

                }
                return;

            default:
                break;
        }
    }


	/**
	 * A menu state machine: onFirePressed acts on the confirmed entry of the current menuState and then flags
	 * the menu for another pass.
	 */
	public final void onFirePressed()
	{
		boolean cancelled = false;
		int i;

		// On-screen keyboard: the last row ends with backspace, confirm and cancel keys
		if (inSubmenu)
		{
			// editedOnly 1 means the key only edited inputBuffer, so the menu switch is skipped and
			// the method returns. 0 means confirm or cancel, which falls through to the current
			// menuState with cancelled set for cancel.
			int editedOnly = 1;
			// Rows 0 to 3 type their key. In the last row, columns 0 to 6 type, 7 erases the last
			// character (nothing when empty), 8 confirms and 9 cancels.
			if (selectedKeyRow < alphabetKeys.length - 1)
			{
				inputBuffer = (new StringBuffer()).append(inputBuffer).append(alphabetKeys[selectedKeyRow][selectedKeyColumn]).toString();
			}
			else
			{
				if (selectedKeyColumn < alphabetKeys[0].length - 3)
				{
					inputBuffer = (new StringBuffer()).append(inputBuffer).append(alphabetKeys[selectedKeyRow][selectedKeyColumn]).toString();
				}
				else
				{
					if (selectedKeyColumn == alphabetKeys[0].length - 3)
					{
						if (inputBuffer.length() > 0)
						{
							inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
						}
					}
					else
					{
						if (selectedKeyColumn == alphabetKeys[0].length - 2)
							editedOnly = 0;
						else
						{
							if (selectedKeyColumn == alphabetKeys[0].length - 1)
							{
								cancelled = true;
								editedOnly = 0;
							}
						}
					}
				}

			}

			if (editedOnly == 1)
			{
				redrawInfo = true;
				redrawList = true;
				// Menu 38 rewraps its text after each key; the other keyboards draw inputBuffer
				// directly.
				if (menuState == 38)
					showInputDialog();
				return;
			}
		}

		switch (menuState)
		{

		// Main menu rows: 0 returns to the map, 1 opens news (36), 2 chat (32), 3 the player (4),
		// 4 skills (7), 5 the army (9), 6 the shop (37), 7 settings (15) and 8 servers (19).
		case 0:
			if (this.selectedIndex == 0)
			{
				GameClient.gameCanvas.queuedScene = GameClient.mapScene;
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
			// With serverFlag, row 9 opens GameClient.serverNote through platformRequest and row
			// 10 exits. Without it, row 9 exits, because the site row was dropped.
			if (GameClient.serverFlag)
			{
				if (this.selectedIndex == 9)
				{
					try
					{
						GameClient.game.platformRequest(GameClient.serverNote);
					}
					catch (Exception e)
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

		// Login menu: new game goes to avatar choice with registering set, login goes to name
		// entry, and exit goes to menu 18 with backToMainMenu cleared.
		case 1:
			if (this.selectedIndex == 0)
			{
				registering = true;
				navigate(2);
				break;
			}
			if (this.selectedIndex == 1)
			{
				registering = false;
				navigate(3);
				break;
			}
			if (this.selectedIndex == 2)
			{
				backToMainMenu = false;
				navigate(18);
				break;
			}
			break;

		// The chosen avatar is stored in GameClient.avatar, and the look menu 22 follows; the back
		// row returns to the login menu.
		case 2:
			if (this.selectedIndex == items.length - 1)
			{
				navigate(1);
				break;
			}
			GameClient.avatar = this.selectedIndex;
			navigate(22);
			break;

		// Menu 3 reaches here only through confirm or cancel. Cancel goes back to the look menu
		// when registering and to the login menu otherwise; a name of 1 to 20 characters moves on
		// to the password, and anything else shows a message and stays.
		case 3:
			if (cancelled)
			{
				if (registering)
				{
					navigate(22);
					break;
				}
				navigate(1);
				break;
			}
			if (inputBuffer.length() > 0 && inputBuffer.length() <= 20)
			{
				GameClient.playerName = inputBuffer;
				navigate(30);
			}
			else
				GameClient.mapScene.show("Неверное имя!", 3000);
			break;

		// Player menu: row 2 starts the quest server dialog on GameClient.scene and sets
		// pendingState 4 here, row 3 edits the status text, and row 4 returns to the main menu.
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

		// Eating prisoners: only a positive amount sends request 1401000, and the player returns
		// to the army menu either way.
		case 5:
			if (amount > 0)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				try
				{
					GameClient.writeRequestCode(1401000);
					GameClient.output.writeInt(amount);
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();

					if (i == 1401001)
					{
						GameClient.map.load(GameClient.input);
					}
				}
				catch (Exception e)
				{
				}
				LoadingScreen.resetLoading();
				GameClient.mapScene.show(alerts[0], 2000);
			}

			navigate(9);
			break;

		// Battle prompt. When Battle.captured is set, row 3 returns to the map without a request,
		// and row 2 sends 1321000, starting the level on 1300011 and returning to the map on any
		// other reply.
		case 6:
			if (Battle.captured)
			{
				if (this.selectedIndex == 3)
				{
					GameClient.gameCanvas.queuedScene = GameClient.mapScene;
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

					// The MessageBox queues are emptied before the battle request, so no queued
					// map event runs on top of the battle.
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
							Battle.startLevel();
						}
						else
						{
							GameClient.gameCanvas.queuedScene = GameClient.mapScene;
							GameClient.returnToMenu();
							MessageBox.mapVisible = true;
							MessageBox.menuVisible = true;
							GameClient.map.phase = 0;
						}
					}
					catch (Exception e)
					{
					}
					LoadingScreen.resetLoading();
				}
				// The map scene timestamp is reset for every row of this branch.
				GameClient.mapScene.timestamp = 0L;
				break;
			}

			GameClient.progressBar.start(false, true);
			GameClient.progressBar.setProgress(10);
			GameClient.waitForServer();

			if (this.selectedIndex == 3)
			{
				// Retreat asks the server with 1300020 only when escapeState allows it. Reply
				// 1300021 steps the map away from the spawn point and returns to the map; any
				// other result shows a message.
				if (Battle.escapeState.canEscape == true)
				{
					i = -1;

					try
					{
						GameClient.writeRequestCode(1300020);

						GameClient.exchangeRequest();

						i = GameClient.input.readInt();
					}
					catch (Exception e)
					{
					}

					if (i == 1300021)
					{
						// stepAwayFrom is called 12 times with the same arguments.
						for (i = 0; i < 12; i++)
						{
							GameClient.map.stepAwayFrom(GameClient.grid, Battle.spawnCol, Battle.spawnRow, GameClient.groundTypes, GameClient.objectTypes);
						}

						GameClient.gameCanvas.queuedScene = GameClient.mapScene;
						GameClient.returnToMenu();
						MessageBox.mapVisible = true;
						MessageBox.menuVisible = true;
						GameClient.map.phase = 0;
						MessageBox.redrawPending = false;
					}
					else
					{
						GameClient.mapScene.show("Ты не можешь\rубежать!", 3000);
					}
				}
				else
				{
					GameClient.mapScene.show("Ты не можешь\rубежать!", 3000);
				}
			}
			else if (this.selectedIndex == 2)
			{
				MessageBox.eventQueue.removeAllElements();
				MessageBox.messageQueue.removeAllElements();
				MessageBox.spriteQueue.removeAllElements();
				MessageBox.drawQueue.removeAllElements();
				MessageBox.redrawPending = false;

				// The fight row starts the battle through ServerApi.startAttack; on failure the
				// map steps away from the spawn point and the player returns to the map.
				if (ServerApi.startAttack())
				{
					MessageBox.mapVisible = false;
					MessageBox.menuVisible = false;
					GameClient.returnToMenu();
					Battle.startLevel();
				}
				else
				{
					for (i = 0; i < 12; i++)
					{
						GameClient.map.stepAwayFrom(GameClient.grid, Battle.spawnCol, Battle.spawnRow, GameClient.groundTypes, GameClient.objectTypes);
					}

					GameClient.gameCanvas.queuedScene = GameClient.mapScene;
					GameClient.returnToMenu();
					MessageBox.mapVisible = true;
					MessageBox.menuVisible = true;
					GameClient.map.phase = 0;
				}
			}

			GameClient.mapScene.timestamp = 0L;
			LoadingScreen.resetLoading();
			break;

		// Skill list: the back row returns to the main menu, row 0 does nothing, and any other row
		// opens menu 8 for optionIndices[row - 1].
		case 7:
			if (this.selectedIndex == items.length - 1)
			{
				navigate(0);
			}
			else if (this.selectedIndex > 0)
			{
				choiceId = optionIndices[this.selectedIndex - 1];
				navigate(8);
			}
			break;

		// Skill menu: row 1 learns the skill with request 1402000 after the point and level
		// checks, and row 2 returns to the list.
		case 8:
		{
			if (this.selectedIndex == 1)
			{
				// Both checks always run, so a point shortage and a level shortfall can each
				// show a message.
				boolean allowed = true;
				if (GameClient.map.skillPoints <= 0)
				{
					GameClient.mapScene.show(alerts[2], 2000);
					allowed = false;
				}
				if (ItemRecord.records[choiceId].level > GameClient.map.level)
				{
					GameClient.mapScene.show(alerts[4], 2000);
					allowed = false;
				}

				if (allowed)
				{

					GameClient.progressBar.start(false, true);
					GameClient.progressBar.setProgress(10);
					GameClient.waitForServer();

					try
					{

						GameClient.writeRequestCode(1402000);
						GameClient.output.writeInt(choiceId);
						GameClient.exchangeRequest();

						i = GameClient.input.readInt();
						if (i == 1402001)
						{
							GameClient.map.load(GameClient.input);
						}
					}
					catch (Exception e)
					{
					}
					LoadingScreen.resetLoading();

					// Once skill points reach 0 the screen goes back to the list in state 7.
					// Otherwise it stays on state 8 for another pick.
					navigate(GameClient.map.skillPoints == 0 ? 7 : 8);
					GameClient.mapScene.show(alerts[1], 2000);

				}
			}
			else if (this.selectedIndex == 2)
			{
				navigate(7);
			}
			break;
		}

		// Army menu: row 0 does nothing, row 3 eats prisoners, row 1 opens the purchase dialog of
		// kind 10 with hasSubtitle set so that it returns here, row 2 creates a troop, the last
		// row goes back, and any other row opens menu 12 for slot row - 4.
		case 9:
			if (this.selectedIndex == 0)
				break;

			if (this.selectedIndex == 3)
			{
				if (GameClient.map.prisoners > 0)
					navigate(5);
				else
					GameClient.mapScene.show(alerts[3], 2000);
				break;
			}
			if (this.selectedIndex == 1)
			{
				dialogTitle = (new StringBuffer()).append("Цена ").append(Integer.toString(GameClient.shakeAmount)).append("\u0269. +")
				        .append(Integer.toString(GameClient.marginY)).append(" пленников в твою армию!").toString();
				dialogOk = "Не тратить кристаллы";
				singleButton = false;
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
				if (GameClient.map.troops.size() >= GameClient.map.maxArmySize)
				{
					GameClient.mapScene
					        .show("\u0422\u0432\u043E\u044F \u0430\u0440\u043C\u0438\u044F\r\u0441\u0435\u0439\u0447\u0430\u0441 \u043C\u0430\u043A\u0441\u0438\u043C\u0430\u043B\u044C\u043D\u0430!",
					                3000);
					break;

				}
				if (GameClient.map.prisoners <= 0)
					GameClient.mapScene.show(alerts[3], 3000);
				else
					navigate(10);
				break;
			}
			if (this.selectedIndex == items.length - 1)
				navigate(0);
			else
			{
				captiveSlot = this.selectedIndex - 4;
				navigate(12);
			}
			break;

		// Recruit list: a type row opens menu 11 as a new troop (captiveSlot -1). entryIndex was
		// set to that row's type by updateMenuState when the row was selected.
		case 10:
			if (this.selectedIndex == items.length - 1)
				navigate(9);
			else if (this.selectedIndex < items.length - 1)
			{
				if (GameClient.map.prisoners > 0)
				{
					captiveSlot = -1;
					amount = 0;
					navigate(11);
				}
				else
					GameClient.mapScene.show(alerts[3], 2000);
			}
			break;

		// Troop counter. A new troop sends 1403000 with the type and amount; a refill sends
		// 1404000 with the slot and the prisoners used, which is prisoners - amountPool, so 30
		// prisoners with 20 left sends 10. Either success code reloads the map.
		case 11:
			if (amount > 0)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				try
				{
					// A negative captiveSlot means a purchase for entryIndex with amount.
					// Otherwise the request names the slot and sends prisoners minus amountPool.
					// Either success code reloads the map.
					if (amount > 0 && captiveSlot < 0)
					{
						GameClient.writeRequestCode(1403000);
						GameClient.output.writeInt(entryIndex);
						GameClient.output.writeInt(amount);
					}
					else if (captiveSlot >= 0)
					{
						GameClient.writeRequestCode(1404000);
						GameClient.output.writeInt(captiveSlot);
						GameClient.output.writeInt(GameClient.map.prisoners - amountPool);
					}
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();
					if (i == 1403001 || i == 1404001)
					{
						GameClient.map.load(GameClient.input);
					}
				}
				catch (Exception e)
				{
				}

				LoadingScreen.resetLoading();
			}
			navigate(9);
			break;

		// Troop and unit actions, with the row layout of actionMenu, artMenu or nameMenu. Row 0
		// and the unit skills row do nothing, and the last row returns to the army menu.
		case 12:
			if (this.selectedIndex == items.length - 1)
			{
				navigate(9);
				break;
			}
			if (this.selectedIndex < 1)
				break;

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
				if (items.length == 5)
				{
					dialogTitle = "Не ешь меня!";
					dialogOk = dialogTitle;
					singleButton = false;
					dialogKind = 1;
					buttonYes = confirmMessages[0];
					buttonNo = confirmMessages[1];
					navigate(14);
				}
				break;

			}
			if (this.selectedIndex == items.length - 3 && hasCommander == false)
			{
				if (GameClient.map.prisoners > 0)
				{
					// A refill starts the counter from the troop's current count.
					amount = ((ArmyEntry) GameClient.map.troops.elementAt(captiveSlot)).count;
					navigate(11);
				}
				else
					GameClient.mapScene.show(alerts[3], 2000);
			}
			break;

		// Eating from a troop sends 1405000 with the slot and the amount, then returns to the army
		// menu.
		case 13:
			if (amount > 0)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				try
				{
					GameClient.writeRequestCode(1405000);
					GameClient.output.writeInt(captiveSlot);
					GameClient.output.writeInt(amount);
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();
					if (i == 1405001)
					{
						GameClient.map.load(GameClient.input);
					}
				}
				catch (Exception e)
				{
				}

				LoadingScreen.resetLoading();

				GameClient.mapScene.show(alerts[0], 2000);
			}
			navigate(9);
			break;

		// Records the chosen button, then handleSubState runs the action for dialogKind; a
		// single-button dialog can only set true.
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

		// Settings: row 1 asks to confirm a restart (kind 2), row 2 opens the width counter, row 3
		// asks before writing to the administration (kind 14), and row 4 returns to the main menu.
		case 15:
			if (this.selectedIndex == 1)
			{
				dialogTitle = "Ты уверен?";
				dialogOk = dialogTitle;
				singleButton = false;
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
				singleButton = false;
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

		// The chosen width is kept, and the height counter opens next; menu 17 then resizes with
		// both values and returns to settings.
		case 16:
			pendingWidth = amount;
			navigate(17);
			break;

		case 17:
			GameClient.resizeScreen(pendingWidth, amount);
			navigate(15);
			break;

		// Exit menu: row 0 sends request 1460000 with 0 and starts the intro screen at stage 1.
		case 18:
			if (this.selectedIndex == 0)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();
				try
				{
					GameClient.writeRequestCode(1460000);
					GameClient.output.writeInt(0);
					GameClient.exchangeRequest();
				}
				catch (Exception e)
				{
				}
				LoadingScreen.resetLoading();
				GameClient.introScreen.begin(1);
				break;

			}
			// backToMainMenu is cleared only when state 18 was entered from state 1. In that case back
			// restores it and returns to state 1 instead of state 0.
			if (backToMainMenu)
				navigate(0);
			else
			{
				backToMainMenu = true;
				navigate(1);
			}
			break;

		// Server list: the last row returns to the main menu, and any other row shows
		// GameClient.serverNames[row] in menu 20. The second-to-last row also sends query 3100000
		// and reloads the splash.
		case 19:
			if (this.selectedIndex == items.length - 1)
			{
				navigate(0);
				break;
			}
			serverEntry = GameClient.serverNames[this.selectedIndex];
			if (this.selectedIndex == items.length - 2)
			{
				GameClient.queryInt(3100000);
				GameClient.gameCanvas.loadSplash();
			}
			navigate(20);
			break;

		case 20:
			navigate(19);
			break;

		// Placement: the last row starts the battle if the group has at least one unit, and the
		// second-to-last row asks which unit to remove through menu 26 (mode 0, all row allowed).
		// A unit row is refused while the field is full and that unit is not disabled.
		case 21:
			if (this.selectedIndex == items.length - 1)
			{
				if (BattleEngine.groupLists[Battle.currentGroup].size() <= 0)
				{
					GameClient.mapScene.show("Выбери хотя-бы один отряд для боя", 3000);
					break;
				}
				Battle.startBattle();
				break;
			}

			if (this.selectedIndex == items.length - 2)
			{
				Battle.question = "Кого убрать?";
				Battle.actionLabel = "Прочь!";
				Battle.mode = 0;
				Battle.allowSkip = true;
				Battle.isAttack = false;
				Battle.isSelectable = true;
				Battle.moveLimit = 10;
				navigate(26);
				break;
			}

			if (BattleEngine.groupLists[Battle.currentGroup].size() >= Battle.capacities[Battle.currentGroup] && disabled[this.selectedIndex] == false)
			{
				GameClient.mapScene.show((new StringBuffer()).append("Не больше ").append(Battle.capacities[Battle.currentGroup]).append(" отрядов в бою!")
				        .toString(), 3000);
				break;
			}

			// Absolute unit index: the row plus the first unit index of the current group.
			Battle.selectedUnit = this.selectedIndex + Battle.groupStarts[Battle.currentGroup];

			// For units with the enemy flag, a disabled one is taken out of the group and the
			// cursor is placed on it; otherwise the cursor is placed at Battle.targetCol and
			// targetRow. Other units only get the message below.
			if (BattleEngine.units[Battle.selectedUnit].enemy)
			{
				if (disabled[this.selectedIndex])
				{
					GameClient.battle.placeCursor(BattleEngine.units[Battle.selectedUnit].posX, BattleEngine.units[Battle.selectedUnit].posY, 0);
					BattleEngine.removeFromGroup(Battle.selectedUnit, Battle.currentGroup);
					BattleEngine.rebuildGroups();
				}
				else
					GameClient.battle.placeCursor(Battle.targetCol, Battle.targetRow, 0);
				break;
			}
			GameClient.mapScene.show("\u0262 Нет динариев для оплаты!", 3000);
			break;

		case 22:
			if (this.selectedIndex == items.length - 1)
				navigate(2);
			else
			{
				GameClient.look = this.selectedIndex;
				navigate(3);
			}
			break;

		case 23:
			if (this.selectedIndex == 3)
				Battle.finishTurn();
			break;

		case 24:
			GameClient.mapScene.clear();
			navigate(23);
			break;

		case 25:
			GameClient.mapScene.clear();
			navigate(23);
			break;

		// Unit choice: j is the all row, 0 when allowSkip is set and -1 otherwise. Row j sends -1,
		// unit rows send optionIndices[row - 1 - j] and the last row sends -2; for example, with
		// allowSkip, row 3 sends optionIndices[2].
		case 26:
		{
			int j;
			Battle.pendingCancel = false;
			j = -1;
			if (Battle.allowSkip)
				j = 0;
			if (this.selectedIndex == j)
			{
				Battle.chooseAction(-1);
			}
			else if (this.selectedIndex > j && this.selectedIndex < items.length - 1)
			{
				Battle.chooseAction(optionIndices[this.selectedIndex - 1 - j]);
			}
			else
			{
				Battle.chooseAction(-2);
			}
			break;
		}

		// Unit actions: row 0 asks for an attack target through menu 26. The last three rows place
		// the cursor with modes 3 (move), 6 (defend) and 1 (cancel).
		case 27:
			if (this.selectedIndex == 0)
			{
				Battle.question = "Кого атаковать?";
				Battle.actionLabel = "В атаку!";
				Battle.mode = 2;
				Battle.allowSkip = false;
				Battle.isAttack = true;
				Battle.isSelectable = true;
				Battle.moveLimit = 10;
				Battle.actionState.actionType = 2;
				navigate(26);
				break;
			}
			// In the four-row menu row 1 is the move row, so the eat branch below is reached only
			// in the five-row menu.
			if (this.selectedIndex == items.length - 3)
			{
				GameClient.returnToMenu();
				Battle.actionLabel = "Выдвигаемся!";
				GameClient.battle.placeCursor(Battle.cursor.position[0], Battle.cursor.position[1], 3);
				break;
			}
			if (this.selectedIndex == items.length - 2)
			{
				GameClient.returnToMenu();
				Battle.actionLabel = "Защищаем!";
				GameClient.battle.placeCursor(Battle.cursor.position[0], Battle.cursor.position[1], 6);
				break;
			}
			if (this.selectedIndex == items.length - 1)
			{
				GameClient.returnToMenu();
				GameClient.battle.placeCursor(Battle.cursor.position[0], Battle.cursor.position[1], 1);
				break;
			}
			if (this.selectedIndex == 1)
			{
				Battle.question = "Кого съесть?";
				Battle.actionLabel = "Пора\rобедать!";
				Battle.mode = 2;
				Battle.allowSkip = false;
				Battle.isAttack = false;
				Battle.isSelectable = true;
				// The eat range is the unit's stats[9] minus 1.
				Battle.moveLimit = BattleEngine.units[Battle.cursor.unitId].stats[9] - 1;
				Battle.actionState.actionType = 4;
				navigate(26);
			}
			break;

		// Battle orders: row 0 asks which unit to move (mode 3) through scene 26, row 1 ends the
		// turn through pendingMove, and row 2 cancels; rows 1 and 2 both place the cursor with
		// mode 1.
		case 28:
			if (this.selectedIndex == 0)
			{
				Battle.question = "Кому приказать?";
				Battle.actionLabel = "Выдвигаемся!";
				Battle.mode = 3;
				Battle.allowSkip = false;
				Battle.isAttack = false;
				Battle.isSelectable = true;
				Battle.moveLimit = 10;
				GameClient.switchScene(26);
				break;
			}
			if (this.selectedIndex == 1)
			{
				Battle.pendingMove = true;
				GameClient.returnToMenu();
				GameClient.battle.placeCursor(Battle.cursor.position[0], Battle.cursor.position[1], 1);
				break;
			}
			if (this.selectedIndex == 2)
			{
				GameClient.returnToMenu();
				GameClient.battle.placeCursor(Battle.cursor.position[0], Battle.cursor.position[1], 1);
			}
			break;

		// Map message: marks the cell at selectedSlot as visited at GameUtil.lastTick and returns
		// to the map.
		case 29:
			if (selectedSlot > -1)
				Grid.cells[selectedSlot].lastVisited = GameUtil.lastTick;
			GameClient.gameCanvas.queuedScene = GameClient.mapScene;
			GameClient.returnToMenu();
			break;

		// Password: cancel returns to name entry, and a password of 1 to 20 characters registers
		// or logs in, depending on registering.
		case 30:
			if (cancelled)
			{
				navigate(3);
				break;
			}
			if (inputBuffer.length() > 0 && inputBuffer.length() <= 20)
			{
				GameClient.password = inputBuffer;
				if (registering == true)
				{
					// queuedScene is cleared during the blocking register call and restored to
					// this screen only on failure.
					GameClient.gameCanvas.queuedScene = null;
					if (ServerApi.register())
					{
						GameClient.saveSettings();
						GameClient.startGame();
						break;
					}
					GameClient.gameCanvas.queuedScene = this;
					navigate(3);
					GameClient.mapScene.show("Имя занято!", 3000);
					break;
				}
				GameClient.gameCanvas.queuedScene = null;
				// 1 = logged in, other codes are login errors
				i = ServerApi.login();
				if (1 == i)
				{
					GameClient.saveSettings();
					GameClient.startGame();
					break;
				}
				GameClient.gameCanvas.queuedScene = this;
				if (i == 2)
				{
					GameClient.mapScene.show("неверное имя", 3000);
					navigate(1);
				}
				else if (i == 3)
				{
					GameClient.mapScene.show("неверный пароль", 3000);
					navigate(30);
				}
				else if (i == 4)
				{
					GameClient.mapScene.show("на логин наложен бан", 3000);
					navigate(1);
				}
				else if (i == 5)
				{
					GameClient.mapScene.show("игрок уже в игре", 3000);
					navigate(1);
				}
				break;
			}
			GameClient.mapScene.show("Неверный пароль!", 3000);
			break;

		// Chat: row 0 opens the text screen, the back row returns to the main menu, and the rows
		// between send their text without the first and last character, so "(Пока!)" sends
		// "Пока!".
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

				GameClient.fetchMessages((items[this.selectedIndex]).substring(1, items[this.selectedIndex].length() - 1));

				LoadingScreen.resetLoading();
			}
			break;

		// Challenge list: row 0 does nothing, and the back row marks the cell at selectedSlot
		// visited and returns to the map.
		case 33:
			if (this.selectedIndex == 0)
				break;
			if (this.selectedIndex == items.length - 1)
			{
				if (selectedSlot > -1)
					Grid.cells[selectedSlot].lastVisited = GameUtil.lastTick;
				GameClient.gameCanvas.queuedScene = GameClient.mapScene;
				GameClient.returnToMenu();
				break;
			}
			// The last three entries are the challenge, withdraw and back actions. Entries 1 to
			// items.length - 4 are players[index - 1], and own challenges offer withdrawal
			// instead of attack.
			if (this.selectedIndex != items.length - 3 && this.selectedIndex != items.length - 2)
			{
				if (players[this.selectedIndex - 1].name.equals(GameClient.map.playerName))
				{
					dialogTitle = "Ты хочешь снять свой вызов?";
					dialogOk = dialogTitle;
					singleButton = false;
					dialogKind = 5;
					buttonYes = "Да, снять";
					buttonNo = "Нет, к списку";
					navigate(14);

				}
				else
				{
					// selectedPlayer keeps the chosen target's index for the attack dialog.
					selectedPlayer = this.selectedIndex - 1;
					dialogTitle = "Ты нападешь на игрока?";
					dialogOk = dialogTitle;
					singleButton = false;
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
						GameClient.mapScene.show("Вызов брошен!\rЖди нападений!", 2000);
					else
						GameClient.mapScene.show("Вызов НЕ брошен!", 2000);
				}
				else
				{
					if (GameClient.queryInt(1432000) == 1432001)
						GameClient.mapScene.show("Вызов Снят!", 2000);
					else
						GameClient.mapScene.show("Не удалось снять вызов!", 2000);
				}
				navigate(33);
			}
			break;

		// World list: the back row returns to the map, and a world row opens menu 35 for
		// worlds[row - 1].
		case 34:
			if (this.selectedIndex == items.length - 1)
			{
				if (selectedSlot > -1)
					Grid.cells[selectedSlot].lastVisited = GameUtil.lastTick;
				GameClient.gameCanvas.queuedScene = GameClient.mapScene;
				GameClient.returnToMenu();
			}
			else if (this.selectedIndex > 0)
			{
				selectedWorld = this.selectedIndex - 1;
				navigate(35);
			}
			break;

		// Travel: the world's level is its crystal price. Request 1442000 carries the world's
		// subtitle, and 1442001 starts the game; a read error is passed to GameClient.reportError.
		case 35:
			if (this.selectedIndex == 1)
				navigate(34);
			else if (this.selectedIndex == 0)
			{
				if (worlds[selectedWorld].level > GameClient.map.crystals)
				{
					GameClient.mapScene
					        .show("Не хватает кристаллов!",
					                2000);
					break;
				}

				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				try
				{
					GameClient.output.writeInt(1442000);
					GameClient.output.writeUTF(worlds[selectedWorld].subtitle);
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();
					if (i == 1442001)
						GameClient.startGame();
					else
						GameClient.mapScene.show("Карта недоступна!", 3000);
				}
				catch (Exception e)
				{
					GameClient.reportError((new StringBuffer()).append("ERROR in agree ").append(e.toString()).toString(), false, true);
				}

				LoadingScreen.resetLoading();
			}
			break;

		// News: row 0 fetches the news text with 1451000 and shows it in a single-button dialog of
		// kind 7, keeping the default text when the request fails. Rows 1 and 2 open champions and
		// nearby players, and row 3 returns to the main menu.
		case 36: // news
			if (this.selectedIndex == 0)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				String updateMessage = "не удалось получить новость";
				try
				{
					GameClient.writeRequestCode(1451000);
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();
					if (i == 1451001)
					{
						updateMessage = GameClient.input.readUTF();
					}
				}
				catch (Exception e)
				{
				}

				LoadingScreen.resetLoading();
				dialogTitle = updateMessage;
				singleButton = true;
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

		// Shop: rows 1 to 4 open confirmation dialogs of kinds 9 to 12 with the prices in their
		// texts, row 5 returns to the main menu, and row 0 does nothing.
		case 37:
			if (this.selectedIndex == 0)
				break;

			if (this.selectedIndex == 1)
			{
				dialogTitle = (new StringBuffer()).append("Цена сообщения ").append(GameClient.currencyText)
				        .append("! Ты получишь ").append(Integer.toString(GameClient.unitLimit)).append("\u0269 (всего станет ")
				        .append(Integer.toString(GameClient.map.crystals + GameClient.unitLimit)).append("\u0269)").toString();
				dialogOk = "Ты не получишь кристаллов";
				singleButton = false;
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
				singleButton = false;
				dialogKind = 10;
				buttonYes = (new StringBuffer()).append("Потратить ").append(Integer.toString(GameClient.shakeAmount))
				        .append("\u0269 и получить пленников").toString();
				buttonNo = "отмена";
				hasSubtitle = false;
				navigate(14);
			}
			else if (this.selectedIndex == 3) // gold
			{
				dialogTitle = (new StringBuffer()).append("Цена ").append(Integer.toString(GameClient.rowCount)).append("\u0269. +")
				        .append(Integer.toString(GameClient.buttonHeight)).append(" динариев в твою казну!").toString();
				dialogOk = "Не тратить кристаллы";
				singleButton = false;
				dialogKind = 11;
				buttonYes = (new StringBuffer()).append("Потратить ").append(Integer.toString(GameClient.rowCount))
				        .append("\u0269 и получить золото").toString();
				buttonNo = "отмена";
				navigate(14);
			}
			else if (this.selectedIndex == 4) // skill reset
			{
				dialogTitle = (new StringBuffer()).append("Цена ").append(Integer.toString(GameClient.marginX))
				        .append("\u0269. Все баллы умения снимаются в запас, и ты можешь расставить их заново.").toString();
				dialogOk = "Не тратить кристаллы";
				singleButton = false;
				dialogKind = 12;
				buttonYes = (new StringBuffer()).append("Потрать ").append(Integer.toString(GameClient.marginX))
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
			// sendRequest 0 skips the request when the status text is unchanged or the input is
			// empty. The next state depends only on dialogMode.
			int sendRequest = 1;
			int requestId = 0;
			if (dialogMode == 0)
			{
				if (GameClient.map.statusText.equals(inputBuffer))
					sendRequest = 0;
				GameClient.map.statusText = inputBuffer;
				requestId = 1452000;
			}
			else if (dialogMode == 1)
			{
				if (inputBuffer.equals(""))
					sendRequest = 0;
				requestId = 1459000;
			}
			else if (dialogMode == 2)
			{
				if (inputBuffer.equals(""))
					sendRequest = 0;
				requestId = 1409000;
			}
			if (sendRequest == 1)
			{
				GameClient.progressBar.start(false, true);
				GameClient.progressBar.setProgress(10);
				GameClient.waitForServer();

				try
				{
					GameClient.writeRequestCode(requestId);
					if (dialogMode == 2)
					{
						GameClient.output.writeInt(entryIndex);
					}
					GameClient.output.writeUTF(inputBuffer);
					GameClient.exchangeRequest();

					i = GameClient.input.readInt();
					// Only a rename reply reloads the map, because only that reply carries map
					// data here.
					if (i == 1409001 && dialogMode == 2)
					{
						GameClient.map.load(GameClient.input);
					}
				}
				catch (Exception e)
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

		// Champions: only the back row acts.
		case 39:
			if (this.selectedIndex == items.length - 1)
				navigate(36);
			break;

		// Nearby players: the back row returns, and a player row opens the pay-to-attack dialog of
		// kind 13 for players[row - 1].
		case 40:
			if (this.selectedIndex == items.length - 1)
			{
				if (hasSubtitle)
					navigate(37);
				else
					navigate(36);
			}
			else if (this.selectedIndex > 0)
			{
				dialogTitle = (new StringBuffer()).append("Цена ").append(Integer.toString(GameClient.bonusLimit))
				        .append("\u025a. Ты нападешь на этого игрока").toString();
				dialogOk = "Не тратить золото";
				singleButton = false;
				dialogKind = 13;
				buttonYes = (new StringBuffer()).append("Потратить ").append(Integer.toString(GameClient.bonusLimit))
				        .append("\u025a и напасть").toString();
				buttonNo = "отмена";
				selectedPlayer = this.selectedIndex - 1;
				navigate(14);
				break;
			}
			break;

		// Answers the server dialog with request 1700200 and applies the reply's flags.
		case 41:
		{
			GameClient.progressBar.start(false, true);
			GameClient.progressBar.setProgress(10);
			GameClient.waitForServer();

			boolean anotherStep = false;
			try
			{
				GameClient.writeRequestCode(1700200);
				GameClient.output.writeUTF(pendingName);
				// Every 1700200 request carries pendingName, then one int, then one string. With
				// serverDialogKind 1 they are the selected index and an empty string. With serverDialogKind 2
				// they are 0 if the keyboard was cancelled or 1 otherwise, plus the typed text.
				// With serverDialogKind 3 they are amount and an empty string.
				if (serverDialogKind == 1)
				{
					GameClient.output.writeInt(this.selectedIndex);
					GameClient.output.writeUTF("");
				}
				else if (serverDialogKind == 2)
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
				else if (serverDialogKind == 3)
				{
					GameClient.output.writeInt(amount);
					GameClient.output.writeUTF("");
				}
				GameClient.exchangeRequest();

				i = GameClient.input.readInt();
				if (i == 1700201)
				{
					// The flag blocks are read in the order 1, 16, 8 because the reply's data
					// follows that order. Bit 1 reloads the map and reports a level change, bit 16
					// reads three ints, bit 8 sets the cell at selectedSlot to state 1 and places
					// it, bit 2 starts the game, and bit 4 asks for another step.
					int flags = GameClient.input.readInt();
					if ((flags & 1) > 0)
					{
						int oldLevel = GameClient.map.level;
						GameClient.map.load(GameClient.input);
						if (oldLevel != GameClient.map.level)
							GameClient.mapScene.show("Получен уровень!!!", 3000);
					}

					if ((flags & 16) > 0)
					{
						Battle.resourceA = GameClient.input.readInt();
						Battle.resourceB = GameClient.input.readInt();
						Battle.resourceC = GameClient.input.readInt();
						GameClient.mapScene.hide();
					}

					if ((flags & 8) > 0)
					{
						Grid.cells[selectedSlot].state = 1;
						GameClient.grid.place(Grid.cells[selectedSlot].col, Grid.cells[selectedSlot].row, Grid.cells[selectedSlot].type);
						MessageBox.dirty = true;
						GameClient.mapScene.showMarker(Grid.cells[selectedSlot].col * UiSkin.cellWidth + 4, Grid.cells[selectedSlot].row * UiSkin.cellHeight);
					}

					if ((flags & 2) > 0)
						GameClient.startGame();
					// the server asks for another step of the same dialog
					if ((flags & 4) > 0)
						anotherStep = true;
				}
			}
			catch (Exception e)
			{
			}
			LoadingScreen.resetLoading();

			// Another step reopens menu 41, which sends 1700100 again. Otherwise the cell is
			// marked visited, and the screen goes to pendingState or back to the map.
			if (anotherStep)
			{
				navigate(41);
			}
			else
			{
				if (selectedSlot > -1)
					Grid.cells[selectedSlot].lastVisited = GameUtil.lastTick;
				if (pendingState > -1)
				{
					navigate(pendingState);
					pendingState = -1;
				}
				else
				{
					GameClient.gameCanvas.queuedScene = GameClient.mapScene;
					GameClient.returnToMenu();
				}
			}
			break;
		}

		default:
			break;
		}

		redrawInfo = true;
		redrawList = true;
	}
   
	/**
	 * Per-frame work: merges chat lines, runs the strip animation, advances the avatar frame,
	 * steps a held counter, repeats held list keys and moves the label scroll, setting the redraw
	 * flags when something changes.
	 */
	private void processTick() {
      if(GameClient.paused && GameClient.chatLoaded) {
         // The lock fetchMessages appends under: a batch is copied whole, and none comes between the
         // copy and the clearing.
         synchronized(GameClient.chatMessages) {
         int count = GameClient.chatMessages.size();

         for(int i = 0; i < count; ++i) {
            GameClient.addChatLine((String)GameClient.chatMessages.elementAt(i));
         }

         GameClient.chatMessages.removeAllElements();
         GameClient.chatLoaded = false;
         redrawInfo = true;
         if(count > 0) {
            GameClient.refreshChatText();
         }
         }
      }

      // Without canScrollH the strip follows cursorPos: it steps left when cursorPos is below
      // firstColumn + 1 and right when it reaches firstColumn + visibleCount - 1. For example,
      // with 9 slots, firstColumn -1 and cursorPos 7, the strip steps right.
      if(canScrollV) {
         if(!canScrollH && !stripScrolling) {
            if(cursorPos < firstColumn + 1) {
               scrollUp();
            } else if(cursorPos >= firstColumn + visibleCount - 1) {
               scrollDown();
            }
         }

         // scroll animation: one step per 20 ms, 26 steps shift the visible window by one row
         if(stripScrolling) {
            for(this.scrollTimer = (int)(scrollTimer + GameUtil.deltaTime); scrollTimer >= 20; scrollTimer -= 20) {
               boolean stepped = false;
               redrawInfo = true;
               if(direction > 0) {
                  ++direction;
                  if(direction >= 26) {
                     stepped = true;
                     ++firstColumn;
                  }
               }

               if(direction < 0) {
                  --direction;
                  if(direction <= -26) {
                     stepped = true;
                     --firstColumn;
                  }
               }

               // A step finishes after 26 ticks of 20 ms, about 520 ms. The offset returns to 0,
               // and the strip is repainted with the new firstColumn.
               if(stepped) {
                  direction = 0;
                  scrollTimer = 0;
                  stripScrolling = false;
                  drawList();
               }
            }
         }
      }

      // The info box is redrawn only when the frame actually changed.
      if(avatarShown) {
         int oldPosition = cursor.frame;
         GameClient.mapObjectTypes[avatarType].parts[3].advanceCursor(cursor);
         if(oldPosition != cursor.frame) {
            redrawInfo = true;
         }
      }

      // Runs only on a counter screen while a counter key is held.
      if(counterShown && (raiseHeld || lowerHeld)) {
         // stepAmount runs once per full 33 ms, and the remainder carries over to the next tick.
         for(counterTimer = (int)(counterTimer + GameUtil.deltaTime); counterTimer >= 33; counterTimer -= 33) {
            redrawList = true;
            stepAmount();
         }
      }

      if(hasList) {
         // key repeat: first repeat after 750 ms, then every 400 ms
         if(repeating) {
            // The repeat timer grows by the frame time only while the key is held, because release
            // clears repeating.
            repeatTimer = (int)(repeatTimer + GameUtil.deltaTime);
            if(repeatTimer >= 750) {
               // Each repeat takes 400 ms off. For example, 1200 gives two repeats and leaves 400;
               // the counter then has to build up to 750 again, so later repeats follow every
               // 400 ms.
               while(repeatTimer >= 750) {
                  if(repeatDown) {
                     selectNext(true);
                  } else {
                     selectPrevious(true);
                  }

                  repeatTimer -= 400;
               }
            }
         }

         if(labelScroll <= labelScrollMax) {
            // labelScroll bounces between 0 and labelScrollMax, one step per 50 ms, and is clamped at both
            // ends. Each step requests a front-panel redraw.
            for(labelScrollTimer = (int)(labelScrollTimer + GameUtil.deltaTime); labelScrollTimer >= 50; labelScrollTimer -= 50) {
               redrawList = true;
               if(labelScrollForward) {
                  ++labelScroll;
                  if(labelScroll >= labelScrollMax) {
                     labelScrollForward = false;
                     labelScroll = labelScrollMax;
                  }
               } else {
                  --labelScroll;
                  if(labelScroll < 0) {
                     labelScrollForward = true;
                     labelScroll = 0;
                  }
               }
            }
         }
      }

      switch(menuState) {
         case 6:
            return;
         // In menu 21 the info box is redrawn when the cursor icon animation has advanced, and the
         // flag is cleared so that each advance redraws once.
         case 21:
            if(GameClient.iconAnimations[0].advanced) {
               GameClient.iconAnimations[0].advanced = false;
               redrawInfo = true;
            }
            break;
         default:
            break;
      }

   }

   /**
    * All per-frame logic lives in processTick.
    */
   @Override
public final void update() {
      processTick();
   }

   	/**
   	 * Each buffer is refilled only when its redraw flag is set, but both boxes are painted on
   	 * every call.
   	 */
   	@Override
	public final void draw(Graphics graphics) {
      if(redrawInfo) {
         redrawInfo = false;
         if(backDirty) {
            // -13609626 equals 0xFF305566, the same background colour drawList uses for the strip.
            infoBox.bufferGraphics.setColor(-13609626);
            infoBox.bufferGraphics.fillRect(0, 0, infoBox.innerWidth, infoBox.innerHeight);
         }

         if(backDirty) {
            drawOverlays();
         }
      }

      if(redrawList) {
         redrawList = false;
         if(frontDirty) {
            listBox.bufferGraphics.setColor(-13609626);
            listBox.bufferGraphics.fillRect(0, 0, listBox.innerWidth, listBox.innerHeight);
         }

         if(frontDirty) {
            drawPanels();
         }
      }

      if(frontDirty) {
         listBox.paint(graphics);
      }

      if(backDirty) {
         infoBox.paint(graphics);
      }

   }

   /**
    * The left soft key acts as fire.
    */
   @Override
public final void onSoftLeft() {
      onFirePressed();
   }

   /**
    * The right soft key acts as back. In a list it selects row 0 in the main menu or the last row
    * elsewhere, on the keyboard it selects the cancel key, and then it fires; on a screen with
    * neither it does nothing.
    */
   @Override
public final void onSoftRight() {
      if(hasList) {
         if(menuState == 0) {
            selectedIndex = 0;
         } else {
            selectedIndex = this.items.length - 1;
         }
      } else {
         if(!inSubmenu) {
            return;
         }

         selectedKeyColumn = 9;
         selectedKeyRow = 4;
      }

      onFirePressed();
   }

   /**
    * Soft-key labels. The left label shows the selected row, the keyboard key or "ОК" on a
    * counter, with later tests overriding earlier ones. The right label shows the back row, or
    * "Назад" while the keyboard is open.
    */
   public final void render(Graphics graphics) {
          String leftLabel = "-";
          String rightLabel = "-";
          if (this.hasList) leftLabel = this.items[this.selectedIndex];
          if (this.inSubmenu) leftLabel = alphabetKeys[selectedKeyRow][selectedKeyColumn];
          if (this.counterShown) leftLabel = "ОК";
          if (this.hasList) {
            if (this.menuState == 0) rightLabel = this.items[0];
            else rightLabel = this.items[this.items.length - 1];
          }
          if (this.inSubmenu) rightLabel = "Назад";

          GameClient.drawNames(graphics, leftLabel, rightLabel);
   }
}
