package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The battle session: the target on the world map, the setup read when the battle starts, the
 * state of the battle menus and the cursor on the field. BattleEngine runs the units.
 * The instance (GameClient.battle) is the battle field: the layer that runs and draws BattleEngine
 * over the world map under the map's camera, and the scene whose keys move the cursor on it.
 *
 * During the battle the client talks to the server twice:
 * 1330000 ends the player's turn: int turnCounter, int n, then n orders as BattleEngine queued
 *   them (int unit, int targetUnit, int targetX, int targetY, bool flag: hold the point). The
 *   reply 1330001 brings int replayTurn, int n and n orders in the same form, which BattleEngine
 *   runs when it reaches that turn; the reply 1330002 brings the server's state instead, as
 *   BattleEngine.readState reads it.
 * 1340000 tells the end: bool victory, int n, then every unit's int hp and bool on the field. The
 *   reply 1340001 brings the result: ints legionnairesLost, veteransLost, captivesTaken,
 *   skullsTaken, dinarsTaken.
 */
public final class Battle implements Drawable, GameScene {

    /** One enemy troop (typeIndex, count, position) or hero (itemType, position, count, strength, flags). */
    public static final class Squad {
        public int typeIndex, count, position, itemType, strength;
        public boolean[] flags = new boolean[4];
    }

    /** The enemy as menu 6 shows it; enemyRoster is troops and armyRoster is heroes. */
    public static final class Report {
        public String headline = "", footer = "", victoryText = "", defeatText = "";
        public boolean canRetreat;
        public Squad[] troops = new Squad[0], heroes = troops, enemyRoster = troops, armyRoster = troops;
    }

    /**
     * battleState reads the battle setup, cursor is the cursor on the field (a map point and the
     * unit under it), actionState holds the order being given (2 attack, 4 eat) and escapeState
     * whether the player may flee.
     */
    public static final class State {
        public int[] position = new int[2];
        public int unitId = -1, actionType;
        public boolean canEscape;

        /**
         * Reads the setup that follows reply 1310001, in this order.
         * The enemy (menu 6): UTF headline, UTF footer, UTF victoryText, UTF defeatText,
         * bool canRetreat, bool captured, bool canEscape, int spawnCol, int spawnRow (the cell the
         * hero steps away from after an escape); int n, then n troops: int typeIndex, int count,
         * int position; int n, then n heroes: int itemType, int position, int count, int strength,
         * 4 bools flags.
         * The field: int viewX, int viewY, int viewColumns, int viewRows (the cells of the world
         * map the battle is fought on, less than half the map each way), int targetCol, int targetRow (the map point, in pixels,
         * where the player sets down a unit), int currentGroup (the player's group); int groups,
         * then per group: int team (0 or 1), int capacity (units it may have on the field),
         * 8 ints unitStats, int unitCount. Then the units of every group, group by group, each as
         * BattleUnit.readFrom reads it; owner must be the unit's group. A unit on tile (-1, -1)
         * waits off the field, the others start on it.
         */
        public final void load(DataInputStream in) throws IOException {
            report.headline = in.readUTF();
            report.footer = in.readUTF();
            report.victoryText = in.readUTF();
            report.defeatText = in.readUTF();
            report.canRetreat = in.readBoolean();
            captured = in.readBoolean();
            escapeState.canEscape = in.readBoolean();
            spawnCol = in.readInt();
            spawnRow = in.readInt();
            report.troops = report.enemyRoster = new Squad[in.readInt()];
            for (int i = 0; i < report.troops.length; i++) {
                Squad troop = report.troops[i] = new Squad();
                troop.typeIndex = in.readInt();
                troop.count = in.readInt();
                troop.position = in.readInt();
            }
            report.heroes = report.armyRoster = new Squad[in.readInt()];
            for (int i = 0; i < report.heroes.length; i++) {
                Squad hero = report.heroes[i] = new Squad();
                hero.itemType = in.readInt();
                hero.position = in.readInt();
                hero.count = in.readInt();
                hero.strength = in.readInt();
                for (int j = 0; j < hero.flags.length; j++) {
                    hero.flags[j] = in.readBoolean();
                }
            }

            viewX = in.readInt();
            viewY = in.readInt();
            viewSize[0] = in.readInt();
            viewSize[1] = in.readInt();
            targetCol = in.readInt();
            targetRow = in.readInt();
            currentGroup = in.readInt();
            int groups = in.readInt();
            BattleEngine.unitTeams = new int[groups];
            BattleEngine.unitStats = new int[groups][8];
            capacities = new int[groups];
            groupStarts = new int[groups + 1];
            int[] teamSizes = new int[2];
            for (int g = 0; g < groups; g++) {
                BattleEngine.unitTeams[g] = in.readInt();
                teamSizes[BattleEngine.unitTeams[g]]++;
                capacities[g] = in.readInt();
                for (int k = 0; k < 8; k++) {
                    BattleEngine.unitStats[g][k] = in.readInt();
                }
                groupStarts[g + 1] = groupStarts[g] + in.readInt();
            }
            BattleEngine.teamGroups = new int[][] {new int[teamSizes[0]], new int[teamSizes[1]]};
            for (int g = groups - 1; g >= 0; g--) {
                int team = BattleEngine.unitTeams[g];
                BattleEngine.teamGroups[team][--teamSizes[team]] = g;
            }

            BattleEngine.units = new BattleUnit[groupStarts[groups]];
            BattleEngine.unitSnapshots = new BattleUnit[groupStarts[groups]];
            BattleEngine.groupLists = new Vector[groups];
            BattleEngine.unitGroups = new int[groups][];
            for (int g = 0; g < groups; g++) {
                BattleEngine.groupLists[g] = new Vector();
                for (int i = groupStarts[g]; i < groupStarts[g + 1]; i++) {
                    BattleEngine.units[i] = new BattleUnit();
                    BattleEngine.units[i].readFrom(in);
                    BattleEngine.unitSnapshots[i] = new BattleUnit();
                    if (BattleEngine.units[i].posX >= 0) {
                        BattleEngine.groupLists[g].addElement(new Integer(i));
                    }
                }
            }
            BattleEngine.rebuildGroups();
            BattleEngine.damageTotals = new int[groups];
            BattleEngine.savedDamageTotals = new int[groups];
            BattleEngine.replayEvents = new BattleEngine.PendingEvent[0];
            BattleEngine.pendingEvents.removeAllElements();
            BattleEngine.replayTurn = -1;
            BattleEngine.running = true;
            BattleEngine.turnCounter = 0;
            BattleEngine.roundCounter = 0;
            BattleEngine.moveCounter = 0;
            BattleEngine.delayTicks = 0;
            BattleEngine.selectedUnit = -1;
            BattleEngine.saveState();

            PathFinder.initDistances();
            // Units with no enemy left head for the middle of the field.
            int[] middle = new int[2];
            GameClient.grid.wrap((viewX + viewSize[0] / 2) * UiSkin.cellWidth + UiSkin.halfWidth,
                    (viewY + viewSize[1] / 2) * UiSkin.cellHeight + UiSkin.halfHeight, middle);
            fallbackX = middle[0];
            fallbackY = middle[1];
            won = victory = over = started = pendingMove = false;
            heroesAllowed = true;
            turn = 0;
            selectedUnit = -1;
            GameClient.inBattle = true;
        }
    }

    // the target on the world map: type 0 building, 1 named place, 2 another player
    public static int targetType, targetX, targetY, targetIndex;
    public static boolean autoBattle;
    public static BorderedBox borderBox = new BorderedBox();
    public static int[] startPosition;
    // cells a unit may stand on, [layout][row][col] over the view, 0 = not there (PathFinder.isClear)
    public static int[][][] levelLayouts;

    public static State battleState = new State(), cursor = new State(), actionState = new State(), escapeState = new State();
    public static Report report = new Report(), armyData = report;

    // the cells PathFinder searches: the view's top left cell and its size in cells
    public static int viewX, viewY;
    public static int[] viewSize = new int[2];
    public static int fallbackX, fallbackY;

    // per PathFinder.directionOf code: none, then clockwise from right
    public static final int[][] directions = {
        {0, 0}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}
    };

    // the player's group, its units being groupStarts[currentGroup] up to groupStarts[currentGroup + 1]
    public static int currentGroup;
    public static int[] capacities = new int[0], groupStarts = new int[1];
    public static int selectedUnit = -1, turn, targetCol, targetRow, spawnCol, spawnRow;
    public static boolean captured, won, victory;
    // started: the units fight (from startBattle to the end); over: one side has no unit left
    public static boolean started, over;

    // Menu 26, the choice of a unit: its question (shown as hintText), the shout once chosen,
    // what the choice is for (chooseAction's mode), whether the "all" row leads (allowSkip, read
    // as showAllOption and captivesAllowed) and whether the enemy's units are listed (isAttack,
    // read as allGroups); pendingMove: the player has ended the turn.
    public static String question = "", actionLabel = "", hintText = "";
    public static int mode, moveLimit;
    public static boolean allowSkip, isAttack, isSelectable, allGroups, heroesAllowed, showAllOption, pendingCancel, pendingMove;

    // the result (menus 23 to 25); resultShown and selectedCaptive: menu 26's row is a unit, this one
    public static int legionnairesLost, veteransLost, captivesTaken, skullsTaken, dinarsTaken, selectedCaptive;
    public static boolean captivesAllowed, resultShown;
    public static int resourceA, resourceB, resourceC;

    /**
     * Index of the living unit on the field whose box (PathFinder.boxX .. boxX + boxWidth, boxY ..
     * boxY + boxHeight from its position) holds the map point (x, y), or -1.
     */
    public static int unitAt(int x, int y) {
        int[] d = new int[2];
        for (int g = 0; g < BattleEngine.unitGroups.length; g++) {
            for (int i = 0; i < BattleEngine.unitGroups[g].length; i++) {
                BattleUnit unit = BattleEngine.units[BattleEngine.unitGroups[g][i]];
                if (unit.dead) {
                    continue;
                }
                GameClient.grid.wrapDelta(unit.posX, unit.posY, x, y, GameClient.grid.width, GameClient.grid.height, d);
                if (d[0] >= PathFinder.boxX && d[0] <= PathFinder.boxX + PathFinder.boxWidth
                        && d[1] >= PathFinder.boxY && d[1] <= PathFinder.boxY + PathFinder.boxHeight) {
                    return BattleEngine.unitGroups[g][i];
                }
            }
        }
        return -1;
    }

    /**
     * A dead unit cannot stay selected. When its team has no living unit on the field left, the
     * battle is won or lost.
     */
    public static void onUnitDefeated(int unit) {
        if (BattleEngine.selectedUnit == unit) {
            BattleEngine.selectedUnit = -1;
        }
        int team = BattleEngine.unitTeams[BattleEngine.units[unit].owner];
        for (int g = 0; g < BattleEngine.teamGroups[team].length; g++) {
            int[] group = BattleEngine.unitGroups[BattleEngine.teamGroups[team][g]];
            for (int i = 0; i < group.length; i++) {
                if (!BattleEngine.units[group[i]].dead) {
                    return;
                }
            }
        }
        won = victory = team != BattleEngine.unitTeams[currentGroup];
        over = true;
    }

    // The server has accepted the attack: the field is drawn and the player chooses the troops
    // (menu 21) and sets each down on it with the cursor (placeCursor, action 0).
    public static void startLevel() {
        GameClient.gameCanvas.queuedBack = GameClient.battle;
        GameClient.centerView(fallbackX, fallbackY, true);
        GameClient.switchScene(21);
    }

    // The troops are chosen: the units start to fight and the cursor waits on the field.
    public static void startBattle() {
        BattleEngine.rebuildGroups();
        started = true;
        GameClient.battle.placeCursor(targetCol, targetRow, 1);
    }

    // After the result: back to the world map, loaded anew.
    public static void finishTurn() {
        GameClient.returnToMenu();
        GameClient.inBattle = false;
        GameClient.map.mode = 0;
        GameClient.startGame();
    }

    /**
     * The choice of menu 26: a unit index, -1 for the "all" row or -2 to cancel. What it means
     * depends on mode: 0 takes units off the field (back to menu 21), 2 sends the selected unit at
     * the chosen one (to attack or eat it), 3 sends the chosen unit to the cursor. An order is
     * queued for the end of the turn, and actionLabel is shouted.
     */
    public static void chooseAction(int choice) {
        if (mode == 0) {
            for (int i = groupStarts[currentGroup]; i < groupStarts[currentGroup + 1]; i++) {
                if (choice == -1 || choice == i) {
                    BattleEngine.removeFromGroup(i, currentGroup);
                }
            }
            BattleEngine.rebuildGroups();
            if (choice != -2) {
                GameClient.mapScene.show(actionLabel, 1000);
            }
            GameClient.scene.navigate(21);
            return;
        }
        if (choice >= 0 && mode == 3) {
            BattleEngine.queueEvent(choice, -1, cursor.position[0], cursor.position[1], false);
            GameClient.mapScene.show(actionLabel, 1000);
        } else if (choice >= 0 && BattleEngine.selectedUnit == selectedUnit) {
            // BattleEngine lets go of a unit that died meanwhile
            BattleEngine.queueEvent(selectedUnit, choice, 0, 0, false);
            GameClient.mapScene.show(actionLabel, 1000);
        }
        GameClient.battle.placeCursor(cursor.position[0], cursor.position[1], 1);
    }

    // The orders of a turn have started: the next turn begins.
    public static void resumePlay() {
        turn++;
    }

    // the cursor's action (placeCursor), the keys held and the time the cursor has not moved yet
    public int cursorMode = 1;
    public boolean up, down, left, right;
    public long moveTime;
    // milliseconds a pixel of the cursor's move
    public static final int CURSOR_MS = 4;

    /**
     * Puts the cursor on the map point (x, y), kept on the field, and the view around it, and
     * gives the keys to the field: the action is what fire does there: 0 sets the selected unit
     * down (menu 21), 1 looks (an own unit: menu 27, else menu 28), 3 sends the selected unit to
     * the point, 6 sends it there to hold it.
     */
    public final void placeCursor(int x, int y, int action) {
        moveCursor(x, y);
        cursorMode = action;
        GameClient.returnToMenu();
        GameClient.gameCanvas.queuedScene = this;
    }

    private static void moveCursor(int x, int y) {
        // d: from the field's top left corner
        int[] d = new int[2];
        int x0 = viewX * UiSkin.cellWidth, y0 = viewY * UiSkin.cellHeight;
        GameClient.grid.wrapDelta(x0, y0, x, y, GameClient.grid.width, GameClient.grid.height, d);
        d[0] = Math.max(0, Math.min(d[0], viewSize[0] * UiSkin.cellWidth - 1));
        d[1] = Math.max(0, Math.min(d[1], viewSize[1] * UiSkin.cellHeight - 1));
        GameClient.grid.wrap(x0 + d[0], y0 + d[1], cursor.position);
        cursor.unitId = unitAt(cursor.position[0], cursor.position[1]);
        GameClient.centerView(cursor.position[0], cursor.position[1], true);
    }

    // Runs the units once they fight; ends the turn when asked to and no orders are pending, and
    // the battle when one side is gone.
    public final void update() {
        int dx = (right ? 1 : 0) - (left ? 1 : 0);
        int dy = (down ? 1 : 0) - (up ? 1 : 0);
        if (dx == 0 && dy == 0) {
            moveTime = 0;
        } else {
            int steps = 0;
            for (moveTime += GameUtil.deltaTime; moveTime >= CURSOR_MS; moveTime -= CURSOR_MS) {
                steps++;
            }
            moveCursor(cursor.position[0] + dx * steps, cursor.position[1] + dy * steps);
        }
        BattleEngine.update(true, started);
        if (started && over) {
            started = false;
            finish();
        } else if (started && pendingMove && BattleEngine.isRunning()) {
            pendingMove = false;
            sendTurn();
        }
    }

    // The field, the units, and the cursor or the unit chosen in menu 26.
    public final void draw(Graphics g) {
        GameClient.renderer.draw(g);
        BattleEngine.render(g);
        int[] p = new int[2];
        if (GameClient.gameCanvas.activeScene == this) {
            GameClient.grid.toScreen(GameClient.screenRect, cursor.position[0], cursor.position[1], 8, 8, p);
            // 0 Fist, 1 Hand, 3 Walk; holding a point (6) shows NoWalk
            g.drawImage(GameClient.cursorImages[Math.min(cursorMode, 5)], p[0] - 8, p[1] - 8, 0);
        } else if (resultShown && GameClient.scene.menuState == 26) {
            BattleUnit unit = BattleEngine.units[selectedCaptive];
            GameClient.grid.toScreen(GameClient.screenRect, unit.posX, unit.posY, 8, 40, p);
            // remove (mode 0) Fist, order (3) Hand, else the action's: 2 Sword, 4 Jaw
            g.drawImage(GameClient.cursorImages[mode == 2 ? actionState.actionType : mode / 3], p[0] - 8, p[1] - 40, 0);
        }
    }

    public final void render(Graphics g) {
        GameClient.drawNames(g, cursorMode == 1 ? "Меню" : "ОК", cursorMode == 1 ? "" : "Отмена");
    }

    // fire (and soft-left, but for the menu): the cursor's action on its point
    public final void onFirePressed() {
        int x = cursor.position[0], y = cursor.position[1];
        if (cursorMode == 1) {
            int unit = unitAt(x, y);
            if (unit > -1 && BattleEngine.units[unit].owner == currentGroup) {
                selectedUnit = cursor.unitId = BattleEngine.selectedUnit = unit;
                GameClient.switchScene(27);
            } else {
                GameClient.switchScene(28);
            }
        } else if (cursorMode == 0) {
            // the first spot around the point where the unit fits
            int[] p = new int[2];
            for (int i = 0; i < BattleEngine.spreadOffsets.length; i++) {
                GameClient.grid.wrap(x + BattleEngine.spreadOffsets[i][0], y + BattleEngine.spreadOffsets[i][1], p);
                if (BattleEngine.canMoveTo(p[0], p[1], selectedUnit, false, 0)) {
                    BattleEngine.addToGroup(p[0], p[1], selectedUnit, currentGroup);
                    BattleEngine.rebuildGroups();
                    GameClient.switchScene(21);
                    return;
                }
            }
        } else {
            if (BattleEngine.selectedUnit == selectedUnit) {
                BattleEngine.queueEvent(selectedUnit, -1, x, y, cursorMode == 6);
                GameClient.mapScene.show(actionLabel, 1000);
            }
            cursorMode = 1;
        }
    }

    // soft-left: the battle menu (28), or as fire
    public final void onSoftLeft() {
        if (cursorMode == 1) {
            GameClient.switchScene(28);
        } else {
            onFirePressed();
        }
    }

    // soft-right: back from setting a unit down (menu 21) or from choosing a point
    public final void onSoftRight() {
        if (cursorMode == 0) {
            GameClient.switchScene(21);
        }
        cursorMode = 1;
    }

    // the arrows, pressed and released, as on the world map
    public final void onUpPressed() {
        up = true;
    }

    public final void onUpReleased() {
        up = false;
    }

    public final void onLeftPressed() {
        left = true;
    }

    public final void onLeftReleased() {
        left = false;
    }

    public final void onRightPressed() {
        right = true;
    }

    public final void onRightReleased() {
        right = false;
    }

    public final void onDownPressed() {
        down = true;
    }

    public final void onDownReleased() {
        down = false;
    }

    // 1330000: the orders queued this turn; the server says when they run (or resyncs the field).
    private static void sendTurn() {
        GameClient.progressBar.start(false, true);
        GameClient.progressBar.setProgress(10);
        GameClient.waitForServer();
        BattleEngine.flushPendingEvents();
        Vector orders = BattleEngine.pendingEventsSpare;
        try {
            GameClient.writeRequestCode(1330000);
            GameClient.output.writeInt(BattleEngine.turnCounter);
            GameClient.output.writeInt(orders.size());
            for (int i = 0; i < orders.size(); i++) {
                BattleEngine.PendingEvent order = (BattleEngine.PendingEvent) orders.elementAt(i);
                GameClient.output.writeInt(order.unit);
                GameClient.output.writeInt(order.targetUnit);
                GameClient.output.writeInt(order.targetX);
                GameClient.output.writeInt(order.targetY);
                GameClient.output.writeBoolean(order.attackMove);
            }
            GameClient.exchangeRequest();
            int reply = GameClient.input.readInt();
            if (reply == 1330001) {
                int replayTurn = GameClient.input.readInt();
                BattleEngine.PendingEvent[] replay = new BattleEngine.PendingEvent[GameClient.input.readInt()];
                for (int i = 0; i < replay.length; i++) {
                    replay[i] = new BattleEngine.PendingEvent(GameClient.input.readInt(), GameClient.input.readInt(),
                            GameClient.input.readInt(), GameClient.input.readInt(), GameClient.input.readBoolean());
                }
                BattleEngine.replayEvents = replay;
                BattleEngine.replayTurn = replayTurn;
                BattleEngine.running = false;
            } else if (reply == 1330002) {
                BattleEngine.readState();
            }
        } catch (Exception e) {}
        LoadingScreen.resetLoading();
    }

    // 1340000: how the battle ended; the server answers with the result that menus 24/25 and 23 show.
    private static void finish() {
        GameClient.progressBar.start(false, true);
        GameClient.progressBar.setProgress(10);
        GameClient.waitForServer();
        try {
            GameClient.writeRequestCode(1340000);
            GameClient.output.writeBoolean(victory);
            GameClient.output.writeInt(BattleEngine.units.length);
            for (int i = 0; i < BattleEngine.units.length; i++) {
                GameClient.output.writeInt(BattleEngine.units[i].hp);
                GameClient.output.writeBoolean(BattleEngine.units[i].posX >= 0);
            }
            GameClient.exchangeRequest();
            if (GameClient.input.readInt() == 1340001) {
                legionnairesLost = GameClient.input.readInt();
                veteransLost = GameClient.input.readInt();
                captivesTaken = GameClient.input.readInt();
                skullsTaken = GameClient.input.readInt();
                dinarsTaken = GameClient.input.readInt();
            }
        } catch (Exception e) {}
        LoadingScreen.resetLoading();
        GameClient.switchScene(victory ? 24 : 25);
    }
}
