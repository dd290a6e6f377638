/*
 * Holds the client's global state and runs its link to the game server. connect finds a session
 * port. Each request is written into output and sent by exchangeRequest as a length-prefixed
 * frame, and the reply is read back through input. startMidlet loads images and fonts, connects,
 * and then has loadInitialData pull the game tables from the server or from the FeastOfWar record
 * store. Battle entry, target picking and chat use the same request pattern and call waitForServer
 * first. Settings, chat history and drawing helpers are here too, all as static members shared
 * across screens.
 */
package unnamed;

import Base.FeastOfWar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameClient {

    /**
     * Ports tried in order by connect for the handshake; a port that throws moves on to the next
     * one.
     */
    public static final int[] PORTS =
    {
        43000, 24000, 10000, 3000, 2000
    };
    /**
     * Cleared by loadSettings when the record store's used plus available space is under 307200
     * bytes; when false, loadInitialData neither reads nor writes the cached table records.
     */
    public static boolean
            cacheEnabled = true;
    public static Display display;
    public static StreamConnection connection;
    /**
     * Reader over the latest reply. exchangeRequest replaces it after each successful round trip,
     * so a reference held across a request goes stale; loadInitialData also points it at cached
     * records for a while.
     */
    public static DataInputStream input;
    /**
     * Socket-level streams that carry the length-prefixed frames, as against the buffered input
     * and output used to build and parse requests.
     */
    public static InputStream rawInput;
    /**
     * Writer for the request being built. exchangeRequest sends its bytes and replaces it with a
     * fresh one, so every request begins with writeRequestCode on an empty buffer.
     */
    public static DataOutputStream output;
    public static OutputStream rawOutput;
    public static ByteArrayOutputStream outBuffer;
    public static ByteArrayInputStream inBuffer;
    public static String smsNumber = "";
    public static String accountName = "";
    public static MainCanvas gameCanvas;
    public static MessageForm textScreen = new MessageForm();
    public static MessageBox mapScene;
    public static Battle battle;
    public static MenuScreen scene;
    public static IntroScreen introScreen;
    public static LoadingScreen progressBar;
    public static SplashScreen coverScreen;
    public static UiSkin[] groundTypes;
    public static AnimationInfo[] objectTypes;
    public static SpellType[] spellTypes;
    public static ItemType[] itemTypes;
    public static Image dotImage;
    public static Image grindBonesImage;
    public static Image frameImage;
    public static Image bannerImage;
    public static Image[] uiImages;
    public static Image[] cursorImages;
    public static AnimatedSprite[] iconSprites;
    public static AnimState[] iconAnimations;
    public static TextRenderer font;
    public static TextRenderer redDigitFont;
    public static TextRenderer greenDigitFont;
    public static AssetLoader assets;
    public static MapObjectType[] mapObjectTypes;
    public static GameMap map;
    public static String serverMotd;
    public static Grid grid = new Grid();
    public static BuildingData mapArmies = new BuildingData();
    public static Renderer renderer = new Renderer();
    /**
     * Width and height are the game screen size set by initCanvas and resizeScreen; x and y are
     * the map scroll position that centerView moves.
     */
    public static Rect screenRect = new Rect(0, 0, 200, 250);
    /**
     * Top-left corner that would center a chosen point; centerView writes it even when it does not
     * move the view.
     */
    public static int[] dragOffset = new int[2];
    public static int ticks = 0;
    public static boolean paused;
    public static boolean chatLoaded;
    public static int chatHeight = 0;
    public static int chatScroll = 0;
    /**
     * Index of the newest chat line, -1 while empty; it never passes 19 because the arrays hold 20
     * entries.
     */
    public static int chatCount = -1;
    public static int chatSelected = 0;
    /**
     * Parallel with chatBubbles: this keeps the raw text and chatBubbles keeps the same line
     * wrapped for the info box.
     */
    public static String[] chatLines = new String[20];
    public static WrappedText[] chatBubbles = new WrappedText[20];
    /**
     * Filled by fetchMessages while it holds a lock on this vector.
     */
    public static Vector chatMessages = new Vector();
    public static boolean inBattle;
    public static boolean offline = false;
    public static boolean loaded = false;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static FeastOfWar game;
    public static long lastRequestTime = 0L;
    public static long requestStart = 0L;
    public static int avatar = 0;
    public static String playerName = "";
    public static int look = 0;
    public static String password = "";
    public static String version = "c.0.9.602b";
    public static String serverTitle = "";
    public static boolean serverFlag = false;
    public static String serverNote = "";
    public static int[] serverCodes;
    public static String[] serverNames;
    /**
     * Parallel with iconDelays and iconFrames: index i loads /Data/All/<name>.png with the frame
     * count and delay found at the same index.
     */
    public static final String[] iconNames =
    {
        "Hand", "BashR", "ArrowsR", "Klac", "Dead", "BashL", "expl", "ArrowsL", "APM1", "APH1", "Dinar", "Skull", "APM2", "APH2"
    };
    public static final int[] iconDelays =
    {
        500, 150, 333, 95, 333, 150, 200, 333, 333, 333, 333, 333, 333, 333
    };
    public static final int[] iconFrames =
    {
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 8, 8, 16, 16
    };
    public static int swornEnemyBonus;
    public static int charWidth = 7;
    /**
     * These fields hold defaults; loadGameData replaces buttonHeight, currencyText, marginX,
     * marginY, shakeAmount, unitLimit, rowCount, bonusLimit and repathSteps with server values.
     */
    public static int buttonHeight = 15;
    public static String currencyText = "3 у.е.";
    public static int marginX = 30;
    public static int marginY = 30;
    public static int shakeAmount = 5;
    public static int unitLimit = 300;
    public static int rowCount = 5;
    public static int bonusLimit = 300;
    public static int repathSteps = 8;
    public static int battleEffectTicks = 60;
    public static int attackDelay = 60;
    public static int cooldownMs = 300;
    public static int hitPadding = 20;
    public static int waitTicks = 60;
    public static int sessionTimeoutMs = 5000;
    /**
     * Bounds on the percentage gap used by compareStrength; loadGameData overwrites both from the
     * server.
     */
    public static int minScore = -10;
    public static int maxScore = 10;
    /**
     * Store last opened by openRecord or writeRecord; both close it before they return.
     */
    public static RecordStore recordStore;
    /**
     * Scratch buffers for the four-byte frame length prefix sent and received by exchangeRequest.
     */
    public static byte[] intBuffer = new byte[4];
    public static byte[] readBuffer = new byte[4];
    /**
     * While this is true, exchangeRequest keeps each reply's full bytes in cacheData so the
     * loaders can copy them into a record.
     */
    public static boolean savingCache = false;
    public static byte[] cacheData;
    /**
     * Returns 1, 2 or 3 by the percentage gap relative to the stronger side. With the defaults -10
     * and 10, 50 against 100 gives -50*100/100 = -50, below -10, so 1. 100 against 95 gives 5, so
     * 2; 100 against 80 gives 20, so 3.
     */
    public static int compareStrength(int myStrength, int enemyStrength) {
        int ratio;
        if ((ratio = (myStrength - enemyStrength) * 100 / Math.max(myStrength, enemyStrength)) < minScore) {
            return 1;
        } else if (ratio > maxScore) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Sends a request code with one int parameter and consumes the reply's leading int, leaving
     * input at the payload. Cached records keep that leading int, and openRecord skips it so both
     * paths start at the same position.
     */
    private static void sendRequest(int requestType, int param) throws IOException {
        writeRequestCode(requestType);
        output.writeInt(param);
        exchangeRequest();
        input.readInt();
    }

    /**
     * Draws name1 at the bottom left and name2 right-aligned on a black strip 9 pixels tall. A
     * name wider than half the screen is cut: with width 200 and charWidth 7, a 20-character name
     * (140 px) keeps 13 characters plus one marker character.
     */
    public static void drawNames(Graphics g, String name1, String name2) {
        g.setColor(0);
        g.fillRect(0, screenRect.height - 9, screenRect.width, 9);
        String text2;
        String text = name1;
        if (text.length() * charWidth > screenRect.width / 2) {
            int length = screenRect.width / 2 / charWidth;
            StringBuffer sb = new StringBuffer();
            sb.append(text.substring(0, length - 1));
            sb.append("ɪ");
            text = sb.toString();
        }
        text2 = name2;
        if (text2.length() * charWidth > screenRect.width / 2) {
            int length = screenRect.width / 2 / charWidth;
            StringBuffer sb = new StringBuffer();
            sb.append(text2.substring(0, length - 1));
            sb.append("ɪ");
            text2 = sb.toString();
        }
        font.drawText(g, text, 2, screenRect.height - 8);
        // Right alignment assumes every character is exactly charWidth pixels wide.
        font.drawText(g, text2, screenRect.width - 2 - text2.length() * charWidth, screenRect.height - 8);
    }

    /**
     * Fills the rectangle and draws a one-pixel border just outside it, in one color on the top
     * and left edges and another on the right and bottom.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(3101535);
        g.fillRect(x, y, w, h);
        int color = 10995671;
        g.setColor(color);
        g.drawLine(x - 1, y - 1, x + w - 1, y - 1);
        g.drawLine(x - 1, y - 1, x - 1, y + h - 1);
        color = 1589063;
        g.setColor(color);
        g.drawLine(x + w, y - 1, x + w, y + h);
        g.drawLine(x - 1, y + h, x + w, y + h);
    }

    /**
     * Builds text such as "platform; profiles; configuration; 240x320" from the FeastOfWar fields
     * and the current screen size.
     */
    public static String describeDevice() {
        StringBuffer buf = new StringBuffer();
        buf.append(FeastOfWar.platform);
        buf.append("; ");
        buf.append(FeastOfWar.profiles);
        buf.append("; ");
        buf.append(FeastOfWar.configuration);
        buf.append("; ");
        buf.append(Integer.toString(screenRect.width));
        buf.append("x");
        buf.append(Integer.toString(screenRect.height));
        return buf.toString();
    }

    /**
     * Sends msg as a text SMS to smsNumber, which loadAllData sets from the server. A failure is
     * reported without a dialog and returns false; the connection is closed either way.
     */
    public static boolean sendSms(String msg) {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open("sms://" + smsNumber);
            TextMessage out;
            (out = (TextMessage) conn.newMessage("text")).setPayloadText(msg);
            conn.send(out);
            return true;
        } catch (Exception e) {
            reportError("Can't send SMS", false, false);
            return false;
        } finally {
            try {
                if (conn != null) conn.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Sends request 1421000 with the message text. Only a reply of 1421001 is followed by a count
     * and that many strings, which are appended to chatMessages before chatLoaded is set. Any
     * other reply or an exception leaves the chat state unchanged.
     */
    public static void fetchMessages(String message) {
        try {
            writeRequestCode(1421000);
            output.writeUTF(message);
            exchangeRequest();
            int reply;
            if ((reply = input.readInt()) != 1421001) {
                return;
            } else {
                if (reply == 1421001) {
                    int count = input.readInt();
                    synchronized (chatMessages) {
                        for (int i = 0; i < count; i++) {
                            chatMessages.addElement(new String(input.readUTF()));
                        }
                    }
                    chatLoaded = true;
                }
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Sums the wrapped line counts of all stored chat entries; addChatLine uses the total to
     * compute its scroll.
     */
    private static void updateChatHeight() {
        chatHeight = 0;
        for (int i = 0; i <= chatCount; i++) {
            chatHeight += chatBubbles[i].lines.length;
        }
    }

    /**
     * Rebuilds the text screen's chat item with the newest line first. The text is lowercased, one
     * marker character becomes a space, and a leading newline comes before the list.
     */
    public static void refreshChatText() {
        StringBuffer sb = new StringBuffer();
        for (int i = GameClient.chatCount; i >= 0; i--) {
            sb.append(chatLines[i] + "\n");
        }
        textScreen.chatItem.setText("\n" + sb.toString().toLowerCase().replace('ə', ' '));
    }

    /**
     * When all 20 slots are used, entries shift down by one, dropping the oldest, and the new line
     * takes slot 19; otherwise it goes into the next free slot.
     */
    public static void addChatLine(String line) {
        if (chatCount == 19) {
            for (int i = 0; i < 19; i++) {
                chatLines[i] = chatLines[i + 1];
                chatBubbles[i] = chatBubbles[i + 1];
            }
        } else chatCount++;

        chatLines[chatCount] = line;
        chatBubbles[chatCount] = new WrappedText();
        CharStream msg = new CharStream();
        msg.addText(line, true);
        // Wraps the line to the info box inner width less 16 pixels of padding.
        chatBubbles[chatCount].layout(msg, MenuScreen.infoBox.innerWidth - 8 - 8, 1, font);
        updateChatHeight();
        // Scrolls so the newest line sits at the bottom. With 12 wrapped lines, lineHeight 9 and
        // an inner height of 100, scroll is 12*10-100 = 20; shorter content clamps to 0.
        chatScroll = chatHeight * (scene.lineHeight + 1) - MenuScreen.infoBox.innerHeight;

        if (chatScroll < 0) {
            chatScroll = 0;
        }
    }

    /**
     * Computes the top-left that puts (x, y) at the screen center; with width 200, x=300 gives
     * 200. The view itself moves only when doScroll is true.
     */
    public static void centerView(int x, int y, boolean doScroll) {
        dragOffset[0] = x - screenRect.width / 2;
        dragOffset[1] = y - screenRect.height / 2;
        if (doScroll) {
            screenRect.x = dragOffset[0];
            screenRect.y = dragOffset[1];
        }
    }

    /**
     * The target name is sent with a one-letter prefix: "P" when online, "F" otherwise. A failed
     * submit ends the loading screen without entering battle.
     */
    public static void attackPlayer(String targetName, boolean isOnline) {
        String prefix = "F";
        if (isOnline) {
            prefix = "P";
        }
        // Type 2 is distinct from the types 0 and 1 that selectTarget sets.
        Battle.targetType = 2;
        progressBar.start(false, true);
        progressBar.setProgress(10);
        // Blocks until no other exchange is running before a new request is written.
        waitForServer();
        if (!ServerApi.sendTarget(prefix + targetName, map.posX, map.posY)) {
            LoadingScreen.resetLoading();
            return;
        }
        // The battle request goes out only after sendTarget has reported success.
        enterBattle(false);
        LoadingScreen.resetLoading();
    }

    /**
     * Sends a bare request code and returns the first int of the reply, or -1 when writing,
     * sending or reading fails. The loading screen stays up for the duration.
     */
    public static int queryInt(int requestCode) {
        progressBar.start(false, true);
        progressBar.setProgress(10);
        waitForServer();
        int result = -1;
        try {
            writeRequestCode(requestCode);
            exchangeRequest();
            result = input.readInt();
        } catch (Exception e) {}
        LoadingScreen.resetLoading();
        return result;
    }

    /**
     * Polls Waiter.isBusy() about every 10 ms; exchangeRequest sets Waiter.busy for a whole round
     * trip. An exception during the wait starts the polling over rather than returning.
     */
    public static void waitForServer() {
        int skip = 1;
        do
            try {
                while (Waiter.isBusy()) {
                    pauseBriefly();
                }
                skip = 0;
            } catch (Exception e) {
            } while (skip != 0);
    }

    /**
     * Requests battle start with code 1310000, and only a 1310001 reply loads the battle state.
     * autoFight is stored in Battle.autoBattle before anything is sent.
     */
    public static void enterBattle(boolean autoFight) {
        progressBar.start(false, true);
        progressBar.setProgress(10);
        waitForServer();
        Battle.autoBattle = autoFight;
        writeRequestCode(1310000);
        exchangeRequest();
        try {
            if (input.readInt() == 1310001) {
                // A frozen canvas means the text screen is up, so its back command fires first and
                // the battle scene can replace it.
                if (gameCanvas.frozen) {
                    textScreen.commandAction(textScreen.backCommand, gameCanvas);
                }
                Battle.battleState.load(input);
                // switchScene keeps mode 2, because it only turns mode 0 into 1.
                map.mode = 2;
                mapScene.show("Приготовься\rк битве!", 3000);
                MessageBox.playEffect(battleEffectTicks, 1);
                switchScene(6);
            }
        } catch (Exception e) {}
        LoadingScreen.resetLoading();
    }

    /**
     * Type 1 targets a grid entry at the center of its cell, and type 0 targets a map army at its
     * stored position; any other type clears the loading screen and returns. With cellWidth 16 and
     * halfWidth 8, column 3 gives x = 56.
     */
    public static void selectTarget(int type, int index) {
        progressBar.start(false, true);
        progressBar.setProgress(10);
        String name = null;
        if (type == 1) {
            name = Grid.entries[index].name;
            Battle.targetX = Grid.entries[index].col * UiSkin.cellWidth + UiSkin.halfWidth;
            Battle.targetY = Grid.entries[index].row * UiSkin.cellHeight + UiSkin.halfHeight;
        } else {
            if (type != 0) {
                LoadingScreen.resetLoading();
                return;
            }
            name = mapArmies.entries[index].routeName;
            Battle.targetX = mapArmies.entries[index].posX;
            Battle.targetY = mapArmies.entries[index].posY;
        }
        // Index and type are stored on Battle before the request, and they stay set even if
        // sendTarget fails.
        Battle.targetIndex = index;
        Battle.targetType = type;
        waitForServer();
        if (!ServerApi.sendTarget(name, Battle.targetX, Battle.targetY)) {
            LoadingScreen.resetLoading();
            return;
        }
        enterBattle(false);
        LoadingScreen.resetLoading();
    }

    /**
     * Fills width*value/maxValue pixels with a color that fades from green to red. Above half,
     * green stays 255 and red grows: 75 of 100 gives red 255-191 = 64. At or below half, red is
     * 255 and green shrinks: 25 of 100 gives green 127.
     */
    public static void drawBar(Graphics g, int x, int y, int width, int height, int value, int maxValue) {
        g.setColor(0);
        int red, green;
        if (value > maxValue / 2) {
            green = 255;
            red = 255 - 255 * value / maxValue;
        } else {
            red = 255;
            green = 255 * value * 2 / maxValue;
        }
        g.setColor(red, green, 0);
        g.fillRect(x, y, width * value / maxValue, height);
    }

    /**
     * Restarts the map, turning mode 0 into 1 and leaving other modes alone. The menu scene is
     * queued as both front and current and navigated to sceneType, then canvas rendering pauses
     * for the swap.
     */
    public static void switchScene(int sceneType) {
        map.reset();
        if (map.mode == 0) map.mode = 1;
        map.start();
        gameCanvas.queuedFront = scene;
        gameCanvas.queuedScene = scene;
        scene.navigate(sceneType);
        gameCanvas.suspendRendering();
    }

    /**
     * Mode 1 drops back to 0, and every mode except 3 ends the map. Clearing queuedFront leaves no
     * front scene queued.
     */
    public static void returnToMenu() {
        if (map.mode == 1) {
            map.mode = 0;
        }
        if (map.mode != 3) {
            map.end();
        }
        gameCanvas.queuedFront = null;
        gameCanvas.suspendRendering();
    }

    /**
     * Request 1200000 with parameter 1 returns the map size and contents. Parameters 2 to 6 each
     * return one grid category, loaded as categories 1 to 5. The message of the day, account name
     * and SMS number come after that in the last reply. Any exception gives false.
     */
    private static boolean loadAllData() {
        try {
            sendRequest(1200000, 1);
            int mapW = input.readInt();
            int mapH = input.readInt();
            map.setSize(mapW, mapH);
            map.load(input);
            progressBar.progress = 10;
            for (int cat = 2; cat <= 6; cat++) {
                sendRequest(1200000, cat);
                grid.load(input, font, cat - 1);
            }
            serverMotd = input.readUTF();
            accountName = input.readUTF();
            smsNumber = input.readUTF();
            gameCanvas.loadSplash();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void startGame() {
        progressBar.start(false, true);
        progressBar.progress = 10;
        // requestStart is cleared and lastRequestTime stamped before the opening request.
        requestStart = 0L;
        lastRequestTime = System.currentTimeMillis();
        try {
            // Parameter 0 opens the game; only reply 1200001 lets loadAllData run.
            writeRequestCode(1200000);
            output.writeInt(0);
            exchangeRequest();
            if (input.readInt() != 1200001) {
                return;
            }
            if (!loadAllData()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        progressBar.progress = 100;
        // The map and renderer are laid out against the current screen before any scene shows
        // them.
        map.layout(screenRect);
        renderer.reset();
        renderer.rebuild(screenRect, grid, groundTypes, objectTypes);
        mapScene.onDownReleased();
        gameCanvas.resetScenes();
        // a menu it was called from (a world change, a server dialog) no longer holds the map
        returnToMenu();
        LoadingScreen.resetLoading();
        scene.selectedSlot = -1;
        mapScene.start(true, true);
        mapScene.play(map.posX, map.posY, 2000);
    }

    /**
     * Stores the new size and saves it before applying it, so the next start reuses it. The menu
     * layout and battle border are always laid out again; the map renderer is rebuilt only while
     * inBattle is set.
     */
    public static void resizeScreen(int w, int h) {
        screenHeight = h;
        screenWidth = w;
        saveSettings();
        screenRect.width = w;
        screenRect.height = h;
        GameUtil.setSize(screenRect.width, screenRect.height);
        scene.initLayout();
        Battle.borderBox.layout(screenRect, (byte) 3, (byte) 0, 0, 0, 1);
        if (inBattle) {
            renderer.setViewport(screenRect);
            map.layout(screenRect);
            renderer.reset();
            renderer.rebuild(screenRect, grid, groundTypes, objectTypes);
        }
    }

    /**
     * Record 1 holds the marker 30003, screen width, screen height and player name as UTF, copied
     * into a zero-padded 80-byte array. Record 1 is overwritten if present and added otherwise.
     * Errors are ignored.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(baos)).writeInt(30003);
            out.writeInt(screenWidth);
            out.writeInt(screenHeight);
            out.writeUTF(playerName);
            out.flush();
            byte[] src = baos.toByteArray();
            byte[] dst = new byte[80];

            for (int i = 0; i < src.length; i++) {
                dst[i] = src[i];
            }
            RecordStore store = RecordStore.openRecordStore("FeastOfWar", true);
            if (store.getNumRecords() >= 1) {
                store.setRecord(1, dst, 0, dst.length);
            } else {
                store.addRecord(dst, 0, dst.length);
            }
            out.close();
            baos.close();
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    /**
     * Reads record 1 into screenWidth, screenHeight and playerName when it starts with 30003. An
     * empty record, a wrong marker or no record at all makes saveSettings rewrite record 1 from
     * the current fields. The same open also checks capacity for the cache.
     */
    private static void loadSettings() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("FeastOfWar", true)).getSize() + store.getSizeAvailable() < 307200) {
                cacheEnabled = false;
            }
            if (store.getNumRecords() >= 1) {
                byte[] buf;
                if ((buf = store.getRecord(1)).length <= 0) {
                    // The store is closed before saveSettings, which opens it again itself.
                    store.closeRecordStore();
                    saveSettings();
                    return;
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                DataInputStream din;
                if ((din = new DataInputStream(bais)).readInt() == 30003) {
                    screenWidth = din.readInt();
                    screenHeight = din.readInt();
                    playerName = din.readUTF();
                    din.close();
                    bais.close();
                    store.closeRecordStore();
                } else {
                    din.close();
                    bais.close();
                    store.closeRecordStore();
                    saveSettings();
                }
            } else {
                store.closeRecordStore();
                saveSettings();
            }
        } catch (Exception e) {}
    }

    /**
     * Returns a reader over record recordId positioned after its first int, or null when the store
     * has fewer records. Records hold whole replies, so skipping the leading int matches what
     * sendRequest consumes. The store is closed before the reader is returned.
     */
    private static DataInputStream openRecord(int recordId) throws Exception {
        recordStore = RecordStore.openRecordStore("FeastOfWar", true);
        if (recordStore.getNumRecords() >= recordId) {
            ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(recordId));
            DataInputStream dis;
            (dis = new DataInputStream(bais)).readInt();
            recordStore.closeRecordStore();
            return dis;
        }
        recordStore.closeRecordStore();
        return null;
    }

    /**
     * Overwrites recordId when the store already has that many records and appends otherwise.
     * Appending takes the next free id, so ids line up only when missing records are written in
     * ascending order.
     */
    private static void writeRecord(int recordId, byte[] data) throws Exception {
        recordStore = RecordStore.openRecordStore("FeastOfWar", true);
        if (recordStore.getNumRecords() >= recordId) {
            recordStore.setRecord(recordId, data, 0, data.length);
        } else {
            recordStore.addRecord(data, 0, data.length);
        }

        recordStore.closeRecordStore();
    }

    /**
     * Reads an element count and rejects it if it is negative or larger than the remaining bytes
     * allow at minElementBytes each. With 40 bytes left and 4 bytes per element, at most 10 is
     * accepted, so a bad count never sizes a huge array.
     */
    private static int readCount(int minElementBytes) throws IOException {
        int count = input.readInt();
        if (count < 0 || count > input.available() / minElementBytes) {
            throw new IOException("Invalid element count " + count);
        }
        return count;
    }

    /**
     * Three nested count-prefixed levels: outer count, then per entry a matrix of count-prefixed
     * int arrays.
     */
    private static int[][][] readUnitGrid() throws Exception {
        int[][][] result = new int[readCount(4)][][];
        for (int i = 0; i < result.length; i++) {
            result[i] = readIntMatrix();
        }
        return result;
    }

    private static int[][] readIntMatrix() throws Exception {
        int[][] result = new int[readCount(4)][];
        for (int i = 0; i < result.length; i++) {
            result[i] = readIntArray();
        }
        return result;
    }

    /**
     * A count followed by that many ints; the count is bounded by readCount at four bytes each.
     */
    private static int[] readIntArray() throws Exception {
        int[] result = new int[readCount(4)];
        for (int i = 0; i < result.length; i++) {
            result[i] = input.readInt();
        }
        return result;
    }

    /**
     * Reads the server's game settings in a fixed order straight into static fields of many
     * classes. Every value must be read in sequence, and the bare readInt calls skip fields the
     * client keeps nowhere. An exception stops reading silently, leaving later fields at their
     * earlier values.
     */
    private static void loadGameData() {
        try {
            serverCodes = readIntArray();
            serverTitle = input.readUTF();
            serverFlag = input.readBoolean();
            serverNote = input.readUTF();
            serverNames = new String[readCount(2)];
            for (int i = 0; i < serverNames.length; i++) {
                serverNames[i] = input.readUTF();
            }
            // Menu 19 gets one label, one text and a zero level count per server name, plus one
            // extra entry.
            MenuScreen.menuLabels[19] = new String[serverNames.length + 1];
            for (int i = 0; i < serverNames.length + 1; i++) {
                MenuScreen.menuLabels[19][i] = input.readUTF();
            }
            MenuScreen.menuTexts[19] = new String[serverNames.length + 1];
            for (int i = 0; i < serverNames.length + 1; i++) {
                MenuScreen.menuTexts[19][i] = input.readUTF();
            }
            MenuScreen.levelCounts[19] = new int[serverNames.length + 1];
            for (int i = 0; i < MenuScreen.levelCounts[19].length; i++) {
                MenuScreen.levelCounts[19][i] = 0;
            }
            swornEnemyBonus = input.readInt();
            BattleEngine.healScale = input.readInt();
            BattleEngine.tickLength = input.readInt();
            input.readInt();
            BattleEngine.knockbackScale = input.readInt();
            BattleEngine.spreadOffsets = readIntMatrix();
            Battle.startPosition = new int[2];
            Battle.startPosition[0] = input.readInt();
            Battle.startPosition[1] = input.readInt();
            BattleUnit.deathDuration = input.readInt();
            BattleUnit.idleDefenseTime = input.readInt();
            BattleUnit.poisonPeriod = input.readInt();
            BattleUnit.speedFactor = input.readInt();
            BattleUnit.bleedPeriod = input.readInt();
            BattleUnit.leapRecovery = input.readInt();
            BattleUnit.neighborRange = input.readInt();
            BattleUnit.attackDelay = input.readInt();
            BattleUnit.moveThreshold = input.readInt();
            PathFinder.boxX = input.readInt();
            PathFinder.boxY = input.readInt();
            PathFinder.boxWidth = input.readInt();
            PathFinder.boxHeight = input.readInt();
            input.readInt();
            PathFinder.maxPush = readIntArray();
            PathFinder.cornerPush = readIntMatrix();
            AiUnit.fleeRatio = input.readInt();
            AiUnit.detectRange = input.readInt();
            AiUnit.loseRange = input.readInt();
            AiUnit.routes = readUnitGrid();
            UnitType.currentIndex = input.readInt();
            GameMap.tileTypes = readIntArray();
            GameMap.mapWidth = input.readInt();
            GameMap.mapHeight = input.readInt();
            buttonHeight = input.readInt();
            marginX = input.readInt();
            marginY = input.readInt();
            shakeAmount = input.readInt();
            unitLimit = input.readInt();
            rowCount = input.readInt();
            bonusLimit = input.readInt();
            input.readInt();
            currencyText = input.readUTF();
            minScore = input.readInt();
            maxScore = input.readInt();
            repathSteps = input.readInt();
            BattleEngine.stallLimit = input.readInt();
            // Levels, then rows per level, then ints per row, each with its own checked count.
            Battle.levelLayouts = new int[readCount(4)][][];
            for (int i = 0; i < Battle.levelLayouts.length; i++) {
                Battle.levelLayouts[i] = new int[readCount(4)][];
                for (int j = 0; j < Battle.levelLayouts[i].length; j++) {
                    Battle.levelLayouts[i][j] = new int[readCount(4)];
                    for (int k = 0; k < Battle.levelLayouts[i][j].length; k++) {
                        Battle.levelLayouts[i][j][k] = input.readInt();
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Loads five tables in turn: ground types, object types, map object types, spell types and
     * item types. They come from requests 4 to 8 or from records 6 to 10. Fresh replies are copied
     * to the matching record only when the caller has set savingCache, since cacheData holds the
     * reply only then. Any exception shows an error dialog.
     */
    private static void loadAllAssets(boolean fromCache) {
        try {
            if (fromCache) {
                if (GameClient.cacheEnabled) {
                    // With fromCache set but caching off, input is not switched; loadInitialData
                    // takes the cache path only when caching is on.
                    GameClient.input = openRecord(6);
                }
            } else {
                sendRequest(1000000, 4);
                if (GameClient.cacheEnabled) {
                    writeRecord(6, cacheData);
                }
            }
            GameClient.groundTypes = new UiSkin[readCount(4)];
            for (int i = 0; i < GameClient.groundTypes.length; i++) {
                GameClient.input.readInt();
                GameClient.groundTypes[i] = new UiSkin(GameClient.input, i);
            }
            if (fromCache) {
                if (GameClient.cacheEnabled) {
                    GameClient.input = openRecord(7);
                }
            } else {
                sendRequest(1000000, 5);
                if (GameClient.cacheEnabled) {
                    writeRecord(7, cacheData);
                }
            }
            GameClient.objectTypes = new AnimationInfo[readCount(4)];
            for (int i = 0; i < GameClient.objectTypes.length; i++) {
                GameClient.input.readInt();
                GameClient.objectTypes[i] = new AnimationInfo(GameClient.input, i);
            }
            if (fromCache) {
                if (GameClient.cacheEnabled) {
                    GameClient.input = openRecord(8);
                }
            } else {
                sendRequest(1000000, 6);
                if (GameClient.cacheEnabled) {
                    writeRecord(8, cacheData);
                }
            }
            // This count is checked at one byte per element, and these entries have no skipped
            // leading int.
            GameClient.mapObjectTypes = new MapObjectType[readCount(1)];
            for (int i = 0; i < GameClient.mapObjectTypes.length; i++) {
                GameClient.mapObjectTypes[i] = new MapObjectType(GameClient.input);
            }
            if (fromCache) {
                if (GameClient.cacheEnabled) {
                    GameClient.input = openRecord(9);
                }
            } else {
                sendRequest(1000000, 7);
                if (GameClient.cacheEnabled) {
                    writeRecord(9, cacheData);
                }
            }
            GameClient.spellTypes = new SpellType[readCount(4)];
            for (int i = 0; i < GameClient.spellTypes.length; i++) {
                GameClient.input.readInt();
                GameClient.spellTypes[i] = new SpellType(GameClient.input, i);
            }
            if (fromCache) {
                if (GameClient.cacheEnabled) {
                    GameClient.input = openRecord(10);
                }
            } else {
                sendRequest(1000000, 8);
                if (GameClient.cacheEnabled) {
                    writeRecord(10, cacheData);
                }
            }
            GameClient.itemTypes = new ItemType[readCount(4)];
            for (int i = 0; i < GameClient.itemTypes.length; i++) {
                GameClient.input.readInt();
                GameClient.itemTypes[i] = new ItemType(GameClient.input, i);
            }
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append("ERROR in loadSomeData ");
            sb.append(e.toString());
            reportError(sb.toString(), false, true);
        }
    }

    /**
     * Chooses between downloading the game tables and reading them from records 3 to 10. With
     * caching on, record 2 holds the reply to request 10, and a version match with the server
     * skips the download. With caching off, every start downloads.
     */
    private static void loadInitialData() throws Exception {
        int needsRefresh = 1;
        byte[] versionReply = null;
        if (cacheEnabled) {
            int cachedVer = 0;
            DataInputStream stored;
            if ((stored = openRecord(2)) != null) {
                cachedVer = stored.readInt();
            } else {
                cachedVer = -1;
            }
            savingCache = true;
            sendRequest(1000000, 10);
            // A missing record 2 sets cachedVer to -1, so a download follows unless the server
            // reports that same value.
            if (input.readInt() == cachedVer) {
                needsRefresh = 0;
            }
            versionReply = cacheData;
            // Until a refresh has written records 3 to 10, record 2 holds -1, as if it were missing.
            writeRecord(2, needsRefresh == 0 ? versionReply : new byte[] {0, 0, 0, 0, -1, -1, -1, -1});
        }
        progressBar.progress = 70;
        // Download path: requests 1 (with a fixed string), 2 and 3 feed ItemRecord.load,
        // UnitType.loadTypes and loadGameData in that order. Each reply is also stored in records
        // 3 to 5.
        if (needsRefresh != 0) {
            if (cacheEnabled) {
                GameClient.savingCache = true;
            }
            writeRequestCode(1000000);
            output.writeInt(1);
            output.writeUTF("b3x3idb50");
            exchangeRequest();
            // Consumes the leading int the way sendRequest does, so the loader and the cached copy
            // start at the same place.
            input.readInt();
            if (cacheEnabled) writeRecord(3, cacheData);
            ItemRecord.load();
            progressBar.progress = 75;
            sendRequest(1000000, 2);
            if (cacheEnabled) writeRecord(4, cacheData);
            UnitType.loadTypes();
            progressBar.progress = 80;
            sendRequest(1000000, 3);
            if (cacheEnabled) writeRecord(5, cacheData);
            loadGameData();
            progressBar.progress = 85;
            loadAllAssets(false);
            // loadAllAssets shows its own failure in the error dialog
            if (cacheEnabled && scene.dialogKind != 21) writeRecord(2, versionReply);
            progressBar.progress = 95;
            // Dropping cacheData and clearing savingCache stop later replies from being kept.
            cacheData = null;
            GameClient.savingCache = false;
            return;
        }
        // Cache path: input is pointed at each record in turn and restored afterwards, so the live
        // reply reader survives. Request 11 is then sent over the live connection.
        DataInputStream stream = input;
        input = openRecord(3);
        ItemRecord.load();
        input = openRecord(4);
        UnitType.loadTypes();
        input = openRecord(5);
        loadGameData();
        loadAllAssets(true);
        input = stream;
        sendRequest(1000000, 11);
    }

    /**
     * Clamps the real canvas size to 116..320 on each axis and lets loadSettings replace it with a
     * saved size, then clamps again. Returns false when the saved size exceeds the clamped canvas:
     * a 240x320 canvas with a saved 320x320 returns false yet still uses 320x320.
     */
    public static boolean initCanvas() {
        boolean ok = true;
        gameCanvas = new MainCanvas();
        introScreen = new IntroScreen();
        canvasWidth = gameCanvas.getWidth();
        canvasHeight = gameCanvas.getHeight();

        if (canvasWidth < 116) canvasWidth = 116;
        if (canvasWidth > 320) canvasWidth = 320;
        if (canvasHeight < 116) canvasHeight = 116;
        if (canvasHeight > 320) canvasHeight = 320;

        screenWidth = canvasWidth;
        screenHeight = canvasHeight;
        screenRect.width = screenWidth;
        screenRect.height = screenHeight;

        // Must follow the first clamp, because loadSettings overwrites screenWidth and
        // screenHeight only when record 1 is valid.
        loadSettings();

        if (screenWidth < 116) screenWidth = 116;
        if (screenWidth > 320) screenWidth = 320;
        if (screenHeight < 116) screenHeight = 116;
        if (screenHeight > 320) screenHeight = 320;
        if (screenRect.width < screenWidth || screenRect.height < screenHeight) {
            ok = false;
        }

        screenRect.width = screenWidth;
        screenRect.height = screenHeight;
        font = new TextRenderer("/Data/All/Font2.png", "/Data/All/Font2.bin");
        GameUtil.setSize(screenRect.width, screenRect.height);
        introScreen.loadImages();
        return ok;
    }

    // Little-endian length prefix, every byte shifted by -128
    private static boolean writeIntBytes(int value) {
        intBuffer[0] = (byte) ((value >> 0 & 0xFF) - 128);
        intBuffer[1] = (byte) ((value >> 8 & 0xFF) - 128);
        intBuffer[2] = (byte) ((value >> 16 & 0xFF) - 128);
        intBuffer[3] = (byte) ((value >> 24 & 0xFF) - 128);
        // Returns false if the socket write throws, and exchangeRequest treats that as a lost
        // connection.
        try {
            rawOutput.write(intBuffer);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads exactly four bytes and undoes writeIntBytes: each byte has 128 added and is placed low
     * byte first. A read of -1 counts as idle, and every 100 idle reads the clock is checked;
     * 10000 ms since the last successful read returns -1. An exception shows an error dialog and
     * returns -1.
     */
    private static int readIntBytes() {
        try {
            int count = 0;
            long startTime = System.currentTimeMillis();
            int idleTicks = 0;
            while (count < 4) {
                int bytesRead = 0;
                if ((bytesRead = rawInput.read(readBuffer, count, 4 - count)) > -1) {
                    startTime = System.currentTimeMillis();
                    count += bytesRead;
                } else {
                    if (++idleTicks >= 100) {
                        idleTicks = 0;
                        if (System.currentTimeMillis() - startTime >= 10000L) {
                            return -1;
                        }
                    }
                }
                Thread.yield();
            }
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append("ERROR in read int is ");
            sb.append(e.toString());
            reportError(sb.toString(), false, true);
            return -1;
        }
        // Example: the bytes -84, -127, -128, -128 become 44, 1, 0, 0, which is 44 + 256 = 300.
        return readBuffer[0] + 128 << 0 | readBuffer[1] + 128 << 8 | readBuffer[2] + 128 << 16 | readBuffer[3] + 128 << 24;
    }

    /**
     * Starts a request by writing its code into the buffered output; nothing goes out until
     * exchangeRequest. A failure shows an error dialog.
     */
    public static void writeRequestCode(int requestCode) {
        try {
            output.writeInt(requestCode);
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append("ERROR in WriteSessionID is ");
            sb.append(e.toString());
            reportError(sb.toString(), false, true);
        }
    }

    /**
     * Sends the buffered request as a length prefix plus payload, then reads a reply framed the
     * same way and makes input read it. A reply length below 1 or above 500000, a 10000 ms stall
     * or any exception counts as failure and ends in the connection-lost dialog. On failure input
     * keeps the previous reply.
     */
    public static void exchangeRequest() {
        int resultReady = 1;
        Waiter.busy = true;
        try {

            if (!writeIntBytes(outBuffer.size())) {
                resultReady = 0;
            } else {
                // The payload is taken and a fresh output created before the reply is read, so the
                // next request always starts in an empty buffer.
                byte[] payload = outBuffer.toByteArray();
                outBuffer.reset();
                rawOutput.write(payload, 0, payload.length);
                rawOutput.flush();
                outBuffer.close();
                output.close();
                outBuffer = null;
                output = null;
                outBuffer = new ByteArrayOutputStream();
                output = new DataOutputStream(outBuffer);
                int len = readIntBytes();
                if (len < 1) {
                    resultReady = 0;
                } else if (len > 500000) {
                    resultReady = 0;
                } else {
                    byte[] reply = new byte[len];
                    int offset = 0;
                    long startTime = System.currentTimeMillis();
                    int polls = 0;
                    while (offset < len) {
                        int got = 0;
                        // Same stall rule as readIntBytes: only reads of -1 count, and the clock
                        // is checked every 100 of them.
                        if ((got = rawInput.read(reply, offset, len - offset)) > -1) {
                            startTime = System.currentTimeMillis();
                            offset += got;
                        } else {
                            if (++polls >= 100) {
                                polls = 0;
                                if (System.currentTimeMillis() - startTime >= 10000L) {
                                    resultReady = 0;
                                    break;
                                }
                            }
                        }
                        Thread.yield();
                    }
                    if (resultReady != 0) {
                        // The whole reply, leading int included, is kept for the record cache.
                        if (GameClient.savingCache) {
                            GameClient.cacheData = null;
                            GameClient.cacheData = reply;
                        }
                        if (inBuffer != null) {
                            inBuffer.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                        inBuffer = null;
                        input = null;
                        inBuffer = new ByteArrayInputStream(reply);
                        input = new DataInputStream(inBuffer);
                    }
                }
            }
        } catch (Exception e) {
            resultReady = 0;
            StringBuffer sb = new StringBuffer();
            sb.append("ERROR in SendRequest is ");
            sb.append(e.toString());
            reportError(sb.toString(), false, false);
        }
        Waiter.busy = false;
        if (resultReady == 0) {
            showConnectionError("Связь с сервером потеряна.");
        }
    }

    /**
     * Disables message boxes, clears loading and scenes, and queues the menu scene as dialog 14
     * with one OK button over the cover screen. dialogKind 21 is the value startMidlet and
     * loadInitialData check to detect a failed load.
     */
    private static void showConnectionError(String message) {
        MessageBox.enabled = false;
        LoadingScreen.resetLoading();
        gameCanvas.resetScenes();
        gameCanvas.swapBack = coverScreen;
        gameCanvas.swapFront = scene;
        gameCanvas.swapScene = scene;
        scene.dialogKind = 21;
        scene.singleButton = true;
        scene.confirmed = true;
        scene.buttonYes = "ОК";
        scene.dialogTitle = message;
        scene.navigate(14);
        gameCanvas.requestSceneSwap();
    }

    /**
     * When sendToMain is set, the message is written as one UTF string to port 44440 on the server
     * host, and any failure there is ignored. The dialog appears only when showToUser is set,
     * whether or not sending worked.
     */
    public static void reportError(String message, boolean sendToMain, boolean showToUser) {
        try {
            if (sendToMain) {
                SocketConnection mainConn = (SocketConnection) Connector.open("socket://" + host() + ":44440");
                DataOutputStream out;
                (out = mainConn.openDataOutputStream()).writeUTF(message);
                out.flush();
                out.close();
                mainConn.close();
            }
        } catch (Exception e) {}
        if (showToUser) {
            showConnectionError(message);
        }
    }

    /**
     * The server's host name, taken from the system property game.host when it is set.
     */
    private static String host() {
        String host = System.getProperty("game.host");
        return host != null ? host : "play.host.example";
    }

    /**
     * Sleeps 10 ms and then yields, ignoring interruption.
     */
    private static void pauseBriefly() {
        try {
            Thread.sleep(10L);
        } catch (Exception e) {}
        Thread.yield();
    }

    /**
     * For each port in PORTS, sends handshake code 8000000 with a fixed string, reads the session
     * port from the reply, closes, and reopens on that port. An exception moves on to the next
     * port, but a reply port outside 0..65000 gives up at once. The request buffers are created
     * first so the handshake can use the normal request path.
     */
    private static boolean connect() {
        try {
            outBuffer = new ByteArrayOutputStream();
            output = new DataOutputStream(outBuffer);
            for (int i = 0; i < PORTS.length; i++) {
                boolean connected = true;
                try {
                    connection = (StreamConnection) Connector.open("socket://" + host() + ":" + Integer.toString(PORTS[i]));
                    rawOutput = connection.openOutputStream();
                    rawInput = connection.openInputStream();
                    output.writeInt(8000000);
                    output.writeUTF("b3x3idb50");
                    exchangeRequest();
                    int replyPort = 0;
                    replyPort = input.readInt();
                    connection.close();

                    if (replyPort < 0 || replyPort > 65000) {
                        return false;
                    }

                    // The server answers with the port of the game session
                    connection = (StreamConnection) Connector.open("socket://" + host() + ":" + Integer.toString(replyPort));
                    rawOutput = connection.openOutputStream();
                    rawInput = connection.openInputStream();

                } catch (Exception e) {
                    connected = false;
                    try {
                        connection.close();
                    } catch (Exception e2) {}
                }

                if (connected) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Startup order: menu scene and local images, then fonts, icon sprites and unit images while
     * progress climbs from 10 to 60, then connect and loadInitialData. The map is built only after
     * loadGameData has set GameMap.mapWidth and mapHeight. Without a connection, a dialog replaces
     * the menu.
     */
    public static void startMidlet() {
        renderer.setViewport(screenRect);
        scene = new MenuScreen();
        try {
            bannerImage = Image.createImage("/Data/All/RamkaT.png");
            frameImage = Image.createImage("/Data/All/FullRamka(7x1).png");
            dotImage = Image.createImage("/Data/All/Dot.png");
            grindBonesImage = Image.createImage("/Data/All/GrindBones.png");
        } catch (Exception ex) {}
        progressBar = new LoadingScreen();
        progressBar.start(false, true);
        progressBar.progress = 10;

        try {
            BorderedBox.loadImages();
            progressBar.progress = 20;
            redDigitFont = new TextRenderer("/Data/All/DigitRed.png", "/Data/All/DigitColor.bin");
            greenDigitFont = new TextRenderer("/Data/All/DigitGreen.png", "/Data/All/DigitColor.bin");
            GameClient.assets = new AssetLoader("/Data/All/");
            BattleUnit.digitImages = GameClient.assets;
            BattleUnit.unknownFont = GameClient.font;
            BattleUnit.gainFont = GameClient.greenDigitFont;
            BattleUnit.lossFont = GameClient.redDigitFont;
            GameClient.progressBar.progress = 30;
            // 21 UI images and 6 cursor images, each at the index fixed by the order below;
            // drawScrollBar uses indexes 0 to 2.
            GameClient.uiImages = new Image[21];
            GameClient.cursorImages = new Image[6];
            try {
                StringBuffer uiPath = new StringBuffer();
                uiPath.append("/Data/All/");
                uiImages[0] = Image.createImage(uiPath.toString() + "s_up.png");
                uiImages[1] = Image.createImage(uiPath.toString() + "s_down.png");
                uiImages[2] = Image.createImage(uiPath.toString() + "s_point.png");
                uiImages[3] = Image.createImage(uiPath.toString() + "chRam.png");
                uiImages[4] = Image.createImage(uiPath.toString() + "Clock.png");
                uiImages[5] = Image.createImage(uiPath.toString() + "ArrowR.png");
                uiImages[6] = Image.createImage(uiPath.toString() + "ArrowL.png");
                uiImages[7] = Image.createImage(uiPath.toString() + "Greener.png");
                uiImages[8] = Image.createImage(uiPath.toString() + "GreenerH1.png");
                uiImages[9] = Image.createImage(uiPath.toString() + "GreenerH2.png");
                uiImages[10] = Image.createImage(uiPath.toString() + "CTs0.png");
                uiImages[11] = Image.createImage(uiPath.toString() + "CTs1.png");
                uiImages[12] = Image.createImage(uiPath.toString() + "Menu.png");
                uiImages[13] = Image.createImage(uiPath.toString() + "ch_stop.png");
                uiImages[14] = Image.createImage(uiPath.toString() + "cht_cloud.png");
                uiImages[15] = Image.createImage(uiPath.toString() + "str_head.png");
                uiImages[16] = Image.createImage(uiPath.toString() + "swords2.png");
                uiImages[17] = Image.createImage(uiPath.toString() + "d1.png");
                uiImages[18] = Image.createImage(uiPath.toString() + "d2.png");
                uiImages[19] = Image.createImage(uiPath.toString() + "d3.png");
                uiImages[20] = Image.createImage(uiPath.toString() + "swords3.png");
                StringBuffer cursorPath = new StringBuffer();
                cursorPath.append("/Data/All/");
                cursorPath.append("Cursors/");
                cursorImages[0] = Image.createImage(cursorPath.toString() + "Fist.png");
                cursorImages[1] = Image.createImage(cursorPath.toString() + "Hand.png");
                cursorImages[2] = Image.createImage(cursorPath.toString() + "Sword.png");
                cursorImages[3] = Image.createImage(cursorPath.toString() + "Walk.png");
                cursorImages[4] = Image.createImage(cursorPath.toString() + "Jaw.png");
                cursorImages[5] = Image.createImage(cursorPath.toString() + "NoWalk.png");
            } catch (Exception ex) {}
            progressBar.progress = 40;
            iconSprites = new AnimatedSprite[iconNames.length];
            iconAnimations = new AnimState[iconNames.length];
            for (int icon = 0; icon < iconNames.length; icon++) {
                iconSprites[icon] = new AnimatedSprite(iconFrames[icon], iconDelays[icon], "/Data/All/" + iconNames[icon] + ".png");
                iconAnimations[icon] = new AnimState(icon);
                iconAnimations[icon].reset();
            }
            progressBar.progress = 50;
            UnitType.loadImages();
            progressBar.progress = 60;
            boolean connected = connect();
            inBattle = false;
            mapScene = new MessageBox();
            coverScreen = new SplashScreen();
            battle = new Battle();
            if (connected) {
                loadInitialData();
                // the load failed and its error dialog is up: no login menu over it
                if (scene.dialogKind == 21) return;
                // Built from GameMap.mapHeight and mapWidth as read by loadGameData, plus values
                // derived from their halves.
                map = new GameMap(240, 240, GameMap.mapHeight, GameMap.mapWidth, GameMap.mapWidth / 2, GameMap.mapHeight / 2 + 1);
            }
            progressBar.progress = 100;
            LoadingScreen.resetLoading();
            if (connected) {
                coverScreen.enter();
                scene.enter(1);
            } else {
                showConnectionError("Версия клиента устарела или сервер не доступен. Подробности на \rportal.site.example");
            }
        } catch (Exception e) {
            reportError("Exception is StartMIDlet " + e.toString(), false, true);
        }
    }

    /**
     * Draws the up and down arrows at the right edge and, when maxScroll is positive, the thumb at
     * a position proportional to scroll. With h 100, arrows 10 each and a thumb of 8, the track is
     * 72; scroll 50 of 100 puts the thumb 36 pixels below the up arrow.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int w, int h, int scroll, int maxScroll) {
        int arrowUpH = GameClient.uiImages[0].getHeight();
        int arrowDownH = GameClient.uiImages[1].getHeight();
        int thumbH = GameClient.uiImages[2].getHeight();
        int track = h - arrowDownH - arrowUpH - thumbH;
        int cx = x + w - GameClient.uiImages[0].getWidth();
        g.drawImage(GameClient.uiImages[0], cx, y, 0);
        g.drawImage(GameClient.uiImages[1], cx, y + h - arrowDownH, 0);
        if (maxScroll > 0) g.drawImage(GameClient.uiImages[2], cx, y + arrowUpH + track * scroll / maxScroll, 0);
    }
}
