package unnamed;
import javax.microedition.lcdui.Image;

// Menu screen: key and scroll handling and the reactions to dialog choices.
public final class MenuScreen implements Drawable, GameScene {
    public static BorderedBox cmdBuffer      = new BorderedBox();
    public static BorderedBox altStore      = new BorderedBox();
    public static boolean isFirstRun = true;
    public static boolean active = true;
    public ButtonView[] battleTargets;
    public int buttonCount;
    public int dialogMode;
    public int activeSlot;
    public int crystalCost;
    public int activeIndex;
    public boolean active2;
    public int entryIndex2;
    public boolean animating;
    public int maxScroll;
    public int colCount;
    public int gap;
    public int baseY;
    public int infoY;
    public boolean hideMenu;
    public boolean hasSubtitle;
    public int cellY;
    public boolean downHeld;
    public boolean isDefeat;
    public int delta;
    public int infoScroll;
    public boolean isHintShown;
    public boolean inSubmenu;
    public int charIndex;
    public int confirmResult;
    public int[] columnWidths;
    public Image backImage;
    public int blinkPos;
    public int blinkMax;
    public boolean canScrollH;
    public boolean canScrollV;
    public int lineHeight;
    public int menuState;
    public int entryIndex;
    public long lastSaveTime;
    public int dialogKind;
    public String dialogTitle;
    public boolean confirmed;
    public String buttonYes;
    public boolean dialogAllowCancel;

    // "Keep quiet, meat" - "Live, I changed my mind"
    public static final String[] confirmMessages = {"\u041c\u043e\u043b\u0447\u0430\u0442\u044c, \u043c\u044f\u0441\u043e", "\u0416\u0438\u0432\u0438, \u044f \u043f\u0435\u0440\u0435\u0434\u0443\u043c\u0430\u043b"};
    // request codes for the three crystal purchases; the reply code is the request code + 1
    public static final int[] priceTiers = {1455000, 1456000, 1457000};

    public final void reset() {
        // Each flag is cleared only while its owning mode is on. Here isDefeat is cleared, while
        // onResume clears downHeld instead.
        if(this.active2)this.animating = false;
        if(this.isHintShown)this.isDefeat = false;
    }

    public final void onResume() {
        if(this.active2)this.animating = false;
        if(this.isHintShown)this.downHeld = false;
    }

    public final void onPointer() {
        if(this.active2)this.animating = false;
    }

    public final void onPause() {
        if(this.active2)this.animating = false;
    }

    public final void onFire() {
        if(this.active2)selectNext(false);
        if(this.isHintShown){
            this.isDefeat = true;
            this.delta = -1000;
            stepScroll();
        }
        if(this.inSubmenu){
            this.confirmResult++;
            // confirmResult wraps around alphabetKeys.length. With 3 rows, 3 becomes 0; the loop
            // also handles any larger overshoot.
            for(;this.confirmResult >= alphabetKeys.length;){
                this.confirmResult -= alphabetKeys.length;
            }
        }
        updateMenuState();
    }

    public final void onLeft() {
    if(this.active2)selectPrevious(false);
    if(this.isHintShown){
            this.downHeld = true;
            this.delta = -1000;
            stepScroll();
        }
    if(this.inSubmenu){
        this.confirmResult--;
        // Wraps the other way, so -1 becomes alphabetKeys.length - 1.
        for(;this.confirmResult < 0;){
            this.confirmResult += alphabetKeys.length;
        }
    }
    updateMenuState();
    }

    public final void onKeyUp() {
    if(GameClient.paused){
        // Scrolls the chat back by one line of lineHeight + 1 pixels and stops at 0.
        GameClient.chatScroll -= (1 + this.lineHeight);
        if(GameClient.chatScroll < 0)GameClient.chatScroll = 0;
    }
    if(this.hideMenu){
        // Pages by the box height less one line, so one line stays on screen. With innerHeight 80
        // and lineHeight 11 a step is 68.
        this.colCount -= (altStore.innerHeight - (1 + this.lineHeight));
        if(this.colCount < 0)this.colCount = 0;
    }
    if(this.canScrollV) {
        if (this.canScrollH) scrollUp();
    }
    if(this.inSubmenu){
        this.charIndex--;
        for(;this.charIndex < 0;){
            // The column wrap uses the length of row 0 for every row.
            this.charIndex += alphabetKeys[0].length;
        }
    }
    // Only menu states 21 and 22 move the selection on up and down. They pass true where fire and
    // left pass false.
    switch (this.menuState) {
        case 21:
        case 22:
            if (this.active2) selectPrevious(true);
            break;
        default:
            break;
    }
    // Both static flags are set after every up or down key, whichever branch ran.
    active = true;
    isFirstRun = true;
    }

    public final void onKeyDown() {
    if(GameClient.paused){
        int i1;
        // The limit is the chat's total height minus the visible box, and 0 when the text fits.
        // With 10 lines, lineHeight 11 and innerHeight 80, that is 120 - 80 = 40.
        if((i1 = ((GameClient.chatLineCount * (1 + this.lineHeight)) - altStore.innerHeight)) < 0)i1 = 0;
        GameClient.chatScroll += 1 + this.lineHeight;
        if(GameClient.chatScroll > i1)GameClient.chatScroll = i1;
    }
    if(this.hideMenu){
        this.colCount += altStore.innerHeight - (1 + this.lineHeight);
        // Paging down stops at maxScroll, just as paging up stops at 0.
        if(this.colCount > this.maxScroll) this.colCount = this.maxScroll;
    }
    if(this.canScrollV){
        if(this.canScrollH){
            scrollDown();
        }
    }
    if(this.inSubmenu){
        this.charIndex++;
        for(;this.charIndex >= alphabetKeys[0].length;){
            this.charIndex -= alphabetKeys[0].length;
        }
    }
    switch (this.menuState) {
        case 21:
        case 22:
            if (this.active2) selectNext(true);
            break;
        default:
            break;
    }
    active = true;
    isFirstRun = true;
    }

    private void handleSubState() {
        int[] i = {GameClient.shakeAmount, GameClient.rowCount, GameClient.marginX};
        int y;

        switch (this.dialogKind) {
            case 1:
                if (this.confirmed) {
                    GameClient.progressBar.configure(false, true);
                    GameClient.progressBar.setProgress(10);
                    int code;
                    GameClient.waitForServer();
                    try {
                        GameClient.writeSessionId(1406000);
                        GameClient.output.writeInt(this.entryIndex);
                        GameClient.exchangeRequest();

                        // Only reply 1406001 is followed by map data. The alert at the end is
                        // shown whatever the reply, and also after an exception.
                        if ((code = GameClient.input.readInt()) == 1406001) {
                            GameClient.map.read(GameClient.input);
                        }
                    } catch (Exception _) {}
                    LoadingScreen.resetLoading();
                    GameClient.messageBox.show(alerts[0], 2000);
                }
                switchState(9);
                break;

            case 2:
                if (this.confirmed) {
                    GameClient.progressBar.configure(false, true);
                    GameClient.progressBar.setProgress(10);
                    // The session flag is cleared before the request, even when the server then
                    // refuses it.
                    Config.sessionActive = false;

                    GameClient.waitForServer();
                    GameClient.writeSessionId(1408000);
                    GameClient.exchangeRequest();
                    LoadingScreen.resetLoading();

                    try {
                        // Only on 1408001 does the scene change. Any other reply or a read error
                        // leaves this screen without a state switch.
                        if (GameClient.input.readInt() == 1408001) {
                            GameClient.mainMenu.open();
                            GameClient.switchScene(1); // switch to the menu scene
                        }
                    } catch (Exception _) {}
                } else {
                    // cancel / dismiss dialog
                    switchState(15);
                }
                break;

            case 4:
                if (this.confirmed) {
                    // The session start replaces the state switch below, hence the early return.
                    GameClient.startSession(this.battleTargets[this.buttonCount].targetId, false);
                    return;
                }
                switchState(33);
                break;

            case 5:
                if (this.confirmed) {
                    int code;
                    if ((code = GameClient.queryInt(1432000)) == 1432001) {
                        GameClient.messageBox.show("\u0412\u044b\u0437\u043e\u0432 c\u043d\u044f\u0442!", 3000);
                    } else {
                        GameClient.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c\r\u0441\u043d\u044f\u0442\u044c \u0432\u044b\u0437\u043e\u0432!", 3000);
                    }
                }
                switchState(33);
                break;

            case 7:
                switchState(36);
                break;
            case 8:
                return;
            case 9:
                if (this.confirmed) {
                    if (!GameClient.sendSms(GameClient.smsText)) {
                        // the phone cannot send the SMS itself: show how to send it by hand
                        this.dialogTitle = new StringBuffer()
                                .append("\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0430\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0441\u043c\u0441 \u0438\u0437 \u0438\u0433\u0440\u044b \u0447\u0435\u0440\u0435\u0437 \u044d\u0442\u043e\u0442 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430.\r\u0427\u0442\u043e\u0431\u044b \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0441\u0435\u0431\u0435 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u043e\u0432, \u043e\u0442\u043f\u0440\u0430\u0432\u044c \u0441\u043c\u0441:\r\"")
                                .append(GameClient.smsText)
                                .append("\"\r\u0431\u0435\u0437 \u043a\u0430\u0432\u044b\u0447\u0435\u043a, \u043d\u0430 \u043d\u043e\u043c\u0435\u0440\r")
                                .append(GameClient.smsNumber)
                                .append("\r\u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f ")
                                .append(GameClient.smsPrice).append(" \u0431\u0435\u0437 \u041d\u0414\u0421.").toString();
                        // The dialog is reused for the manual instructions. Kind 33 makes its
                        // confirmation go straight on to state 37.
                        this.dialogAllowCancel = true;
                        this.dialogKind = 33;
                        this.buttonYes = "\u043e\u043a";
                        switchState(14);
                        return;
                    }
                    GameClient.progressBar.configure(false, true);
                    GameClient.progressBar.setProgress(10);
                    GameClient.waitForServer();
                    // The server is told of the sent message, but no reply is read here.
                    GameClient.writeSessionId(1454000);
                    GameClient.exchangeRequest();
                    GameClient.gameCanvas.refresh();
                    LoadingScreen.resetLoading();
                    GameClient.messageBox.show("\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0441\u043c\u0441\r\u043f\u0440\u043e\u0448\u043b\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e!", 3000);
                } else {
                    GameClient.messageBox.show("\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0441\u043c\u0441 \u043e\u0442\u043c\u0435\u043d\u0435\u043d\u0430!", 3000);
                }
                switchState(37);
                return;
            case 13:
                if (this.confirmed) {
                    // The gold must be at least bonusLimit. It is taken off locally before the
                    // session starts, so 150 gold with a limit of 100 leaves 50.
                    if (GameClient.map.gold < GameClient.bonusLimit) {
                        GameClient.messageBox.show("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u0437\u043e\u043b\u043e\u0442\u0430!", 3000);
                        switchState(40);
                        return;
                    }
                    GameClient.map.gold -= GameClient.bonusLimit;
                    GameClient.startSession(this.battleTargets[this.buttonCount].targetId, true);
                    return;
                }
                switchState(40);
                break;
            case 14:
                if (this.confirmed) {
                    this.dialogMode = 1;
                    switchState(38);
                } else {
                    switchState(15);
                }
                break;

            case 19:
                // Nothing happens until sessionTimeoutMs has passed since lastSaveTime. Before
                // that the dialog stays as it is.
                if (System.currentTimeMillis() - this.lastSaveTime >= GameClient.sessionTimeoutMs) {
                    GameClient.returnToMenu();
                    GameClient.gameCanvas.overlay = GameClient.messageBox;
                    return;
                }
                break;

            case 20:
                GameClient.resourceLoader.load(2);
                return;

            // Unlike kind 20, this also gives screen and key input to the resource loader before
            // activating the canvas.
            case 21:
                GameClient.resourceLoader.load(2);
                GameClient.gameCanvas.screen = GameClient.resourceLoader;
                GameClient.gameCanvas.keyHandler = GameClient.resourceLoader;
                GameClient.gameCanvas.activate();
                break;
            case 33:
                switchState(37);
                return;

            case 10:
            case 11:
            case 12:
                if (this.confirmed) {
                    // Kinds 10, 11 and 12 index this cost array at 0, 1 and 2, so kind 11 is
                    // checked against GameClient.rowCount. The values are read once on entry to
                    // this method.
                    if (i[this.dialogKind - 10] > GameClient.map.crystals) {
                        GameClient.messageBox.show("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u043e\u0432!", 2000);
                    } else {
                        GameClient.progressBar.configure(false, true);
                        GameClient.progressBar.setProgress(10);
                        GameClient.waitForServer();
                        GameClient.writeSessionId(priceTiers[this.dialogKind - 10]);
                        GameClient.exchangeRequest();

                        try {
                            // Only the matching reply carries map data; kind 10 succeeds on
                            // 1455001. Any other code leaves the map as it was and shows the
                            // shortage message. A read error is swallowed and the loading state is
                            // still reset.
                            if ((y = GameClient.input.readInt()) == priceTiers[this.dialogKind - 10] + 1) {
                                GameClient.map.read(GameClient.input);
                            } else {
                                GameClient.messageBox.show("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u043e\u0432!", 2000);
                            }
                        } catch (Exception _) {}
                        LoadingScreen.resetLoading();
                    }
                }
                // Only kind 10 with hasSubtitle returns to state 9. Every other kind, and a
                // refused purchase, goes to state 37.
                if (this.dialogKind == 10 && this.hasSubtitle) {
                    switchState(9);
                } else {
                    switchState(37);

                }
                return;

            default:
                break;
        }
    }
}
