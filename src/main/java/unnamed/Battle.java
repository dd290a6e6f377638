package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The battle session: the target on the world map, the setup read when the battle starts, the
 * state of the battle menus and the cursor on the field. BattleEngine runs the units.
 */
public final class Battle {

    /** One enemy troop (typeIndex, count, position) or hero (cost, position, count, strength, flags). */
    public static final class Squad {
        public int typeIndex, count, position, cost, strength;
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
         * int position; int n, then n heroes: int cost, int position, int count, int strength,
         * 4 bools flags.
         * The field: int viewX, int viewY, int viewColumns, int viewRows (the cells of the world
         * map the battle is fought on, less than half the map each way), int targetCol, int targetRow (the map point, in pixels,
         * where the player sets down a unit), int currentGroup (the player's group); int groups,
         * then per group: int team (0 or 1), int capacity (units it may have on the field),
         * 8 ints unitStats, int unitCount. Then the units of every group, group by group, each as
         * Unit2.readFrom reads it; owner must be the unit's group. A unit on tile (-1, -1)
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
                hero.cost = in.readInt();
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

            BattleEngine.units = new Unit2[groupStarts[groups]];
            BattleEngine.unitSnapshots = new Unit2[groupStarts[groups]];
            BattleEngine.groupLists = new Vector[groups];
            BattleEngine.unitGroups = new int[groups][];
            for (int g = 0; g < groups; g++) {
                BattleEngine.groupLists[g] = new Vector();
                for (int i = groupStarts[g]; i < groupStarts[g + 1]; i++) {
                    BattleEngine.units[i] = new Unit2();
                    BattleEngine.units[i].readFrom(in);
                    BattleEngine.unitSnapshots[i] = new Unit2();
                    if (BattleEngine.units[i].posX >= 0) {
                        BattleEngine.groupLists[g].addElement(new Integer(i));
                    }
                }
            }
            BattleEngine.rebuildGroups();
            BattleEngine.savedStats = new int[groups];
            BattleEngine.liveStats = new int[groups];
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
            GameClient.armies.wrap((viewX + viewSize[0] / 2) * UiSkin.cellWidth + UiSkin.halfWidth,
                    (viewY + viewSize[1] / 2) * UiSkin.cellHeight + UiSkin.halfHeight, middle);
            fallbackX = middle[0];
            fallbackY = middle[1];
            won = victory = false;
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

    // the prompt of menu 26 and the choices it offers
    public static String question = "", actionLabel = "", hintText = "";
    public static int mode, moveLimit;
    public static boolean allowSkip, isAttack, isSelectable, allGroups, heroesAllowed, showAllOption, pendingCancel, pendingMove;

    // the result (menus 23 to 26)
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
                Unit2 unit = BattleEngine.units[BattleEngine.unitGroups[g][i]];
                if (unit.dead) {
                    continue;
                }
                GameClient.armies.wrapDelta(unit.posX, unit.posY, x, y, GameClient.armies.width, GameClient.armies.height, d);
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
    }

    // The server has accepted the attack: the player chooses the troops (menu 21).
    public static void startLevel() {
        GameClient.centerView(fallbackX, fallbackY, true);
        GameClient.switchScene(21);
    }

    // The troops are chosen: the menus close over the field.
    public static void startBattle() {
        BattleEngine.rebuildGroups();
        GameClient.returnToMenu();
    }

    // After the result: back to the world map, loaded anew.
    public static void finishTurn() {
        GameClient.inBattle = false;
        GameClient.map.mode = 0;
        GameClient.startGame();
    }

    // The choice of menu 26: a unit index, -1 to skip or -2 to cancel. Not written yet.
    public static void chooseAction(int choice) {
        GameClient.returnToMenu();
    }

    // Play goes on after the stored orders were replayed. Nothing to do yet.
    public static void resumePlay() {
    }

    /**
     * Puts the cursor on the map point (x, y) and the view around it. The action (0 set down a
     * unit, 1 look, 3 move there, 6 defend there) is not acted on yet.
     */
    public final void findUnitAt(int x, int y, int action) {
        cursor.position[0] = x;
        cursor.position[1] = y;
        cursor.unitId = unitAt(x, y);
        GameClient.centerView(x, y, true);
    }
}
