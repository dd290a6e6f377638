/*
 * Simulates unit combat and movement on a map that wraps at its edges, and builds the
 * depth-ordered draw list for each frame. Each frame, update() runs under stateLock: it can
 * rebuild drawQueue from the visible units plus the map tiles that overlap them, then run
 * per-frame unit updates and advanceTurns. advanceTurns turns elapsed time into fixed ticks, and
 * each tick calls tickUnit for every listed unit. tickUnit handles status effects, flight and
 * knockback, strikes (attackTarget, computeCombatModifier, baseDamage, engageUnit), target choice
 * (pickTarget, startMove) and step-by-step movement with collision (slideUnit, findUnitAt). All
 * state is static and shared: units by index, unitGroups by owner, unitTeams by owner, and one
 * scratch buffer that most helpers overwrite. saveState, restoreState and readState copy or
 * replace that state wholesale.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Unit combat, movement updates and rendering for the client. */
public final class BattleEngine {

  /**
   * Index of the selected unit, or -1 for none; readState resets it to -1 on every sync.
   */
  public static int selectedUnit = -1;

  public static boolean pendingSync = false;

  /**
   * Copy of damageTotals made by saveState and written back by restoreState; it needs at least as
   * many entries as damageTotals.
   */
  public static int[] savedDamageTotals;

  /**
   * Per unit index, the copy target of saveState and the source for restoreState; an entry must
   * exist for every index listed in unitGroups.
   */
  public static BattleUnit[] unitSnapshots;

  /**
   * turnCounter as it was at the last saveState.
   */
  public static int turnSnapshot;

  /**
   * roundCounter as it was at the last saveState.
   */
  public static int roundSnapshot;

  /**
   * For each team, the group (owner) indices that belong to it; pickTarget scans only the opposing
   * team's groups.
   */
  public static int[][] teamGroups;

  /**
   * Team of each group, indexed by owner or group number; only 0 and 1 work, because opposingTeam
   * has two entries.
   */
  public static int[] unitTeams;

  /**
   * Editable per-group membership (Integer unit indices) changed by addToGroup and
   * removeFromGroup; loops only see changes after rebuildGroups copies them into unitGroups.
   */
  public static Vector[] groupLists;

  /**
   * Per-group arrays of unit indices that every update, tick, save and sync loop walks, in group
   * order then array order.
   */
  public static int[][] unitGroups;

  /**
   * Per-slot totals that are read from the sync stream and saved and restored with the rest of the
   * state.
   */
  public static int[] damageTotals;

  public static BattleUnit[] units;

  /**
   * Per-owner bonus table; column 4 is a percentage added to healing and column 7 is added to the
   * modifier when a non-building hits a building.
   */
  public static int[][] unitStats;

  /**
   * Multiplier in both heal formulas of attackTarget; with an owner bonus of 0, each point drained
   * restores healScale points.
   */
  public static int healScale = 10;

  /**
   * Length of one simulation tick in deltaTime units; it must be positive, because advanceTurns
   * subtracts it until moveCounter drops below it.
   */
  public static int tickLength;

  /**
   * Maps team 0 to team 1 and team 1 to team 0.
   */
  public static final int[] opposingTeam = {1, 0};

  /**
   * Shared two-element output buffer for wrapDelta, wrap and wrapCell; nearly every helper
   * overwrites it, so a caller must use its contents before the next such call.
   */
  public static int[] scratch = new int[2];

  /**
   * Receives slideUnit's per-axis hit flags during tickUnit.
   */
  public static boolean[] blockedFlags = new boolean[2];

  /** Draw queue entry; a unit index, or -20 for a map tile at row/col. */
  public static final class DrawEntry {
    public int unit;
    /**
     * For a unit entry, the pixel y (possibly shifted by the map height) used for depth sorting;
     * for a tile entry, the tile row index.
     */
    public int row;
    /**
     * Tile column for tile entries; unit entries store 0.
     */
    public int col;

    public DrawEntry(int unit, int row, int col) {
      this.unit = unit;
      this.row = row;
      this.col = col;
    }
  }

  /**
   * Rebuilt by update, sorted by unit draw y with tile overlays placed after the units they cover,
   * then drawn in order by render.
   */
  public static Vector drawQueue = new Vector();

  /**
   * Ticks an attack-move unit may wait out of range before it drops its target and picks a new
   * one.
   */
  public static int stallLimit = 1000;

  /**
   * Turns the knockback and pull strengths (stats[8], stats[12]) into push durations in
   * engageUnit.
   */
  public static int knockbackScale;

  /**
   * Offsets tried around a target unit's position, in array order, when looking for a landing spot
   * for a leap.
   */
  public static int[][] spreadOffsets;

  /**
   * One queued order: the unit, the unit to chase (negative means move to the point), the point,
   * and the attack-move flag.
   */
  public static final class PendingEvent {
    public boolean attackMove;
    public int unit;
    public int targetUnit;
    public int targetX;
    public int targetY;

    public PendingEvent(int unit, int targetUnit, int targetX, int targetY, boolean attackMove) {
      this.attackMove = attackMove;
      this.unit = unit;
      this.targetUnit = targetUnit;
      this.targetX = targetX;
      this.targetY = targetY;
    }
  }

  /**
   * Filled by queueEvent under eventLock; flushPendingEvents swaps it out and empties it.
   */
  public static Vector pendingEvents = new Vector();

  /**
   * After flushPendingEvents, holds the batch just swapped out, reduced to the latest order per
   * unit.
   */
  public static Vector pendingEventsSpare = new Vector();

  /**
   * Orders applied, from last to first, on the tick where turnCounter reaches replayTurn while
   * running is false.
   */
  public static PendingEvent[] replayEvents;

  public static int replayTurn = -1;

  public static int cursor = 0;

  public static int spareCounter = 0;

  /**
   * Elapsed deltaTime not yet used up as whole ticks.
   */
  public static int moveCounter = 0;

  /**
   * Number of upcoming ticks that are used up without advancing turnCounter or moving any unit.
   */
  public static int delayTicks = 0;

  /**
   * False while the engine waits to apply replayEvents; read from the sync stream and set back to
   * true once the replay is applied.
   */
  public static boolean running = true;

  public static Object eventLock = new Object();

  public static Object stateLock = new Object();

  public static Object spareLock = new Object();

  /**
   * Count of readState calls.
   */
  public static int syncCount = 0;

  /**
   * Incremented once for each replayed order.
   */
  public static int roundCounter = 0;

  /**
   * Incremented once per tick that is not used up by delayTicks; replays are keyed on it.
   */
  public static int turnCounter = 0;

  // progress markers written while rendering
  public static int renderStage = 0;

  /**
   * Index in drawQueue that render last reached; renderUnit, renderCol, renderRow and renderTile
   * hold that entry's values.
   */
  public static int renderIndex = 0;

  public static int renderUnit = 0;

  public static int renderCol = 0;

  public static int renderRow = 0;

  public static int renderTile = 0;

  /**
   * Applies on-hit effects after a strike on an enemy: poison, stun, knockback, pull, and letting
   * the victim fight back. Poison replaces the victim's poison only when stronger; example: hp 50
   * and stats[15] 2 give 50 * 2 * 1000 / 100 = 1000. A victim that is knocked back keeps its
   * poison but skips everything after it. Knockback and pull both scale the wrapped offset d by s
   * * s / |d|²; example: d = (10, 0) and s = 5 give (10 * 25 / 100, 0) = (2, 0). A zero distance
   * becomes 1 to avoid dividing by zero.
   */
  private static void engageUnit(int attacker) {
    int victim = units[attacker].strikeTarget;
    if (unitTeams[units[attacker].owner] == unitTeams[units[victim].owner]) {
      return;
    }

    int dot;
    if (units[attacker].stats[15] > 0 &&
        (dot = (units[attacker].isBuilding ?
                units[attacker].stats[6] :
                units[attacker].hp) * units[attacker].stats[15] * 1000 / 100) >
        units[victim].poisonStrength) {
      units[victim].poisoned = true;
      units[victim].poisonStrength = dot;
      units[victim].poisonFading = false;
    }

    if (units[victim].knockedBack) {
      return;
    }

    // A building stuns for a fixed stats[16]; any other attacker stuns for stats[16] times its
    // current hp.
    if (units[attacker].stats[16] > 0) {
      units[victim].paralyzed = true;
      units[victim].stunTime = units[attacker].isBuilding ?
        units[attacker].stats[16] :
        (units[attacker].stats[16] * units[attacker].hp);
    }
    if (units[attacker].stats[8] > 0) {
      GameClient.grid.wrapDelta(units[attacker].posX, units[attacker].posY,
                 units[victim].posX, units[victim].posY,
                 GameClient.grid.width, GameClient.grid.height, scratch);
      int dist;
      if ((dist = scratch[0] * scratch[0] + scratch[1] * scratch[1]) <= 0) {
        dist = 1;
      }
      scratch[0] = scratch[0] * (units[attacker].stats[8] *
                                 units[attacker].stats[8]) / dist;
      scratch[1] = scratch[1] * (units[attacker].stats[8] *
                                 units[attacker].stats[8]) / dist;
      units[victim].push(scratch, units[attacker].stats[8] * knockbackScale);
    }
    // Pull uses the offset from victim to attacker, so the victim moves toward the attacker; the
    // attacker is then pushed the same way, with the victim's pushDuration field as the duration.
    if (units[attacker].stats[12] > 0) {
      GameClient.grid.wrapDelta(units[victim].posX, units[victim].posY,
                 units[attacker].posX, units[attacker].posY,
                 GameClient.grid.width, GameClient.grid.height, scratch);
      int dist2;
      if ((dist2 = scratch[0] * scratch[0] + scratch[1] * scratch[1]) <= 0) {
        dist2 = 1;
      }
      scratch[0] = scratch[0] * (units[attacker].stats[12] *
                                 units[attacker].stats[12]) / dist2;
      scratch[1] = scratch[1] * (units[attacker].stats[12] *
                                 units[attacker].stats[12]) / dist2;
      units[victim].push(scratch, units[attacker].stats[12] * knockbackScale);
      units[attacker].push(scratch, units[victim].pushDuration);
    }

    // A victim that is neither on a forced move nor mid-attack turns on the attacker, but only if
    // the attacker is within the victim's range stats[3]; distances are compared squared.
    if (!units[victim].forcedMove && !units[victim].attacking) {
      GameClient.grid.wrapDelta(units[attacker].posX, units[attacker].posY,
                 units[victim].posX, units[victim].posY,
                 GameClient.grid.width, GameClient.grid.height, scratch);
      if (scratch[0] * scratch[0] + scratch[1] * scratch[1] <=
          units[victim].stats[3] * units[victim].stats[3]) {
        startMove(victim, attacker, 1, 1, false, units[victim].attackMove);
      }
    }
  }

  /**
   * Strike strength in thousandths, the unit used by damage and heal. A building uses stats[6] as
   * is; other units scale it by current hp, e.g. hp 80 and stats[6] 5 give 80 * 5 * 1000 / 100 =
   * 4000.
   */
  private static int baseDamage(int unit) {
    if (units[unit].isBuilding) {
      return units[unit].stats[6] * 1000;
    }

    return units[unit].hp *
      units[unit].stats[6] * 1000 / 100;
  }

  /**
   * Percentage modifier for the attacker's damage, later applied as (100 + modifier) / 100. Every
   * living unit other than the attacker, including the target, counts as an ally or an enemy when
   * its wrapped offset is within neighborRange on both axes. Each ally adds stats[4] and each
   * enemy takes off stats[5]. bonus stays 0. The clamp at -50 keeps at least half damage, but the
   * defender's idle reduction comes afterwards and can push the result lower. Example: 20 with
   * stats[11] 25 gives 120 * 75 / 100 - 100 = -10.
   */
  private static int computeCombatModifier(int attacker, int target) {
    int bonus = 0;
    int allies = 0;
    int enemies = 0;

    // count allied and enemy units near the attacker
    for (int group = 0; group < unitGroups.length; group++) {
      for (int idx = 0; idx < unitGroups[group].length; idx++) {
        if (units[unitGroups[group][idx]].dead ||
            unitGroups[group][idx] == attacker) {
          continue;
        }

        GameClient.grid.wrapDelta(units[attacker].posX, units[attacker].posY,
                   units[unitGroups[group][idx]].posX,
                   units[unitGroups[group][idx]].posY,
                   GameClient.grid.width, GameClient.grid.height,
                   scratch);
        if (Math.abs(scratch[0]) > BattleUnit.neighborRange ||
            Math.abs(scratch[1]) > BattleUnit.neighborRange) {
          continue;
        }

        if (unitTeams[group] == unitTeams[units[attacker].owner]) {
          allies++;
        } else {
          enemies++;
        }
      }
    }

    int modifier = bonus + units[attacker].stats[4] * allies -
      units[attacker].stats[5] * enemies;

    if (!units[attacker].isBuilding && units[target].isBuilding) {
      modifier += unitStats[units[attacker].owner][7];
      if (units[attacker].kind == units[target].stats[17]) {
        modifier += GameClient.swornEnemyBonus;
      }
    }

    if (modifier < -50) {
      modifier = -50;
    }

    if (units[target].idleTime >= BattleUnit.idleDefenseTime &&
        units[target].stats[11] > 0) {
      modifier = (100 + modifier) * (100 - units[target].stats[11]) / 100 - 100;
    }

    return modifier;
  }

  /**
   * Resolves one strike at strikeTarget and then calls pickTarget (same team) or engageUnit
   * (enemy). On an ally, only a building drains health, and only from a non-building or a building
   * of lower kind. Against an enemy, the attacker takes counter-damage equal to the target's
   * baseDamage times the target's stats[7] percent, or none if the target is paralyzed. Damage is
   * applied to the attacker first, then to the target, then the attacker heals.
   */
  private static void attackTarget(int attacker) {
    int target = units[attacker].strikeTarget;
    if (unitTeams[units[attacker].owner] ==
        unitTeams[units[target].owner]) {
      // same team: take health from the target to restore the attacker's own
      if (units[attacker].isBuilding && (
                                  !units[target].isBuilding ||
                                  units[target].kind < units[attacker].kind)) {
        // Health to drain so that the attacker refills its missing health. Example: 30 missing,
        // healScale 10 and bonus 0 give 30 * 100 / 1000 + 1 = 4, which restores 4 * 10 = 40. The
        // + 1 keeps the amount from rounding down to zero.
        int amount = (units[attacker].maxHp -
                      units[attacker].hp) * 100 /
          (healScale *
           (unitStats[units[attacker].owner][4] + 100)) + 1;
        // The drain never takes more than the target's current hp; restored is worked out from the
        // capped amount.
        if (units[target].hp < amount) {
          amount = units[target].hp;
        }
        int restored = amount * healScale *
          (unitStats[units[attacker].owner][4] + 100) / 100;
        units[target].damage(amount * 1000, target);
        units[attacker].heal(
                                               restored * 1000);
      }

      pickTarget(attacker);
      return;
    } else {
      int modifier = computeCombatModifier(attacker, target);
      int victimDmg = baseDamage(attacker);
      victimDmg *= (100 + modifier);
      victimDmg /= 100;
      int attackerDmg = baseDamage(target);
      attackerDmg *= units[target].stats[7];
      attackerDmg /= 100;
      int heal = 0;

      if (units[target].paralyzed) {
        attackerDmg = 0;
      }
      // Buildings other than kind 2 hitting a non-building heal by victimDmg * healScale * (bonus
      // + 100) / 1000; e.g. 4000, 10 and 0 give 4000 * 10 * 100 / 1000 = 4000.
      if (units[attacker].isBuilding &&
          units[attacker].kind != 2 &&
          !units[target].isBuilding) {
        heal = victimDmg *
          healScale * (unitStats[units[attacker].owner][4] +
                         100) / 1000;
      }

      // A hit by a sworn enemy on a building shows a marker offset from the building's position;
      // the same match also adds swornEnemyBonus in computeCombatModifier.
      if (!units[attacker].isBuilding &&
          units[target].isBuilding &&
          units[attacker].kind ==
          units[target].stats[17]) {
        GameClient.mapScene.showMarker(
                                                      units[target].posX -
                                                          8,
                                                      units[target].posY -
                                                          18);
      }
      units[attacker].damage(attackerDmg, attacker);
      units[target].damage(victimDmg, target);
      units[attacker].heal(heal);
    }

    engageUnit(attacker);
  }

  /**
   * Looks for any living unit other than exclude near (x, y) per PathFinder.isNear, and returns
   * the first one in group order. A unit in knockback is tested at its landing tile, not its
   * current position. The result is encoded: 0 for none, index + 10 for a unit on exclude's team,
   * -(index + 10) for an enemy. The offset of 10 keeps unit 0 apart from "none" and keeps the sign
   * readable. exclude must be a valid index, because its owner's team is read.
   */
  private static int findUnitAt(int x, int y, int exclude) {
    for (int group = 0; group < unitGroups.length; group++) {
      for (int idx = 0; idx < unitGroups[group].length; idx++) {
        if (units[unitGroups[group][idx]].dead ||
            unitGroups[group][idx] == exclude) {
          continue;
        }

        if (units[unitGroups[group][idx]].knockedBack) {
          if (PathFinder.isNear(x, y,
                                        units[unitGroups[group][idx]].knockTile[
                                            0],
                                        units[unitGroups[group][idx]].knockTile[
                                            1],
                                        GameClient.grid)) {
            if (unitTeams[units[unitGroups[group][idx]].owner] ==
                unitTeams[units[exclude].owner]) {
              return unitGroups[group][idx] + 10;
            } else {
              return -unitGroups[group][idx] - 10;
            }
          }
        } else {
          if (PathFinder.isNear(x, y,
                                        units[unitGroups[group][idx]].posX,
                                        units[unitGroups[group][idx]].posY,
                                        GameClient.grid)) {
            if (unitTeams[units[unitGroups[group][idx]].owner] ==
                unitTeams[units[exclude].owner]) {
              return unitGroups[group][idx] + 10;
            } else {
              return -unitGroups[group][idx] - 10;
            }
          }
        }
      }
    }

    return 0;
  }

  /**
   * Moves the unit one pixel at a time, first along x for |disp[0]| steps, then along y. Before
   * each step it tests the two corners of the collision box's leading edge against the terrain; a
   * blocked step sets that axis's hit flag and is skipped. A step that lands near another unit is
   * undone and records that unit's findUnitAt code. It returns the x blocker if x hit anything,
   * else the y blocker, else -1. A terrain-only hit returns 0, which tickUnit uses to trigger
   * pathfinding. Each wrap adds or subtracts the map size once, so box offsets and steps must be
   * smaller than the map.
   */
  private static int slideUnit(int index, int[] disp,
                                       boolean[] collision) {
        boolean hitX = false;
        boolean hitY = false;
        int blockerX = 0;
        int blockerY = 0;
    int probe;
    if (disp[0] < 0) {
      // Counting from -1 down to disp[0] gives the same number of steps as the positive loop
      // below.
      for (int step = -1; step >= disp[0]; step--) {
        probe = units[index].posX + PathFinder.boxX - 1;
        if (probe < 0) {
          probe += GameClient.grid.width;
        }
        int y1 = units[index].posY + PathFinder.boxY;
        if (y1 < 0) {
          y1 += GameClient.grid.height;
        }
        int y2 = units[index].posY + PathFinder.boxY + PathFinder.boxHeight;
        if (y2 >=
            GameClient.grid.height) {
          y2 -=
              GameClient.grid.height;
        }

        if (GameClient.grid.isBlocked(probe /
                         UiSkin.cellWidth,
                         y1 /
                         UiSkin.cellHeight,
                         GameClient.groundTypes,
                         GameClient.objectTypes) ||
            GameClient.grid.isBlocked(probe /
                         UiSkin.cellWidth,
                         y2 /
                         UiSkin.cellHeight,
                         GameClient.groundTypes,
                         GameClient.objectTypes)) {
          hitX = true;
          continue;
        }

        // The old x is kept so a step into another unit can be undone.
        int safe = units[index].posX;
        units[index].posX--;
        if (units[index].posX < 0) {
          units[index].posX += GameClient.grid.width;
        }

        int hit;
        if (0 != (hit = findUnitAt(units[index].posX,
                                           units[index].posY, index))) {
          units[index].posX = safe;
          hitX = true;
          blockerX = hit;
        }
      }
    } else if (disp[0] > 0) {
      for (int step = 0; step < disp[0]; step++) {
        probe = units[index].posX + PathFinder.boxX + PathFinder.boxWidth + 1;
        if (probe >= GameClient.grid.width) {
          probe -= GameClient.grid.width;
        }
        int y1 = units[index].posY + PathFinder.boxY + PathFinder.boxHeight;
        if (y1 >=
            GameClient.grid.height) {
          y1 -=
              GameClient.grid.height;
        }
        int y2 = units[index].posY + PathFinder.boxY;
        if (y2 < 0) {
          y2 += GameClient.grid.height;
        }

        if (GameClient.grid.isBlocked(probe /
                         UiSkin.cellWidth,
                         y1 /
                         UiSkin.cellHeight,
                         GameClient.groundTypes,
                         GameClient.objectTypes) ||
            GameClient.grid.isBlocked(probe /
                         UiSkin.cellWidth,
                         y2 /
                         UiSkin.cellHeight,
                         GameClient.groundTypes,
                         GameClient.objectTypes)) {
          hitX = true;
          continue;
        }

        int safe = units[index].posX;
        units[index].posX++;
        if (units[index].posX >=
            GameClient.grid.width) {
          units[index].posX -=
              GameClient.grid.width;
        }

        int hit;
        if (0 != (hit = findUnitAt(units[index].posX,
                                           units[index].posY, index))) {
          units[index].posX = safe;
          hitX = true;
          blockerX = hit;
        }
      }
    }

    // The y pass starts from wherever the x pass left the unit.
    if (disp[1] < 0) {
      for (int step = -1; step >= disp[1]; step--) {
        int x1 = units[index].posX + PathFinder.boxX;
        if (x1 < 0) {
          x1 += GameClient.grid.width;
        }
        probe = units[index].posY + PathFinder.boxY - 1;
        if (probe < 0) {
          probe += GameClient.grid.height;
        }
        int x2 = units[index].posX + PathFinder.boxX + PathFinder.boxWidth;
        if (x2 >=
            GameClient.grid.width) {
          x2 -=
              GameClient.grid.width;
        }

        if (GameClient.grid.isBlocked(x1 /
                         UiSkin.cellWidth,
                         probe /
                         UiSkin.cellHeight,
                         GameClient.groundTypes,
                         GameClient.objectTypes) ||
            GameClient.grid.isBlocked(x2 /
                         UiSkin.cellWidth,
                         probe /
                         UiSkin.cellHeight,
                         GameClient.groundTypes,
                         GameClient.objectTypes)) {
          hitY = true;
          continue;
        }

        int safe = units[index].posY;
        units[index].posY--;
        if (units[index].posY < 0) {
          units[index].posY += GameClient.grid.height;
        }

        int hit;
        if (0 != (hit = findUnitAt(units[index].posX,
                                           units[index].posY, index))) {
          units[index].posY = safe;
          hitY = true;
          blockerY = hit;
        }
      }
    } else if (disp[1] > 0) {
      for (int step = 0; step < disp[1]; step++) {
        int x1 = units[index].posX + PathFinder.boxX;
        if (x1 < 0) {
          x1 += GameClient.grid.width;
        }
        probe = units[index].posY + PathFinder.boxY + PathFinder.boxHeight + 1;
        if (probe >= GameClient.grid.height) {
          probe -= GameClient.grid.height;
        }
        int x2 = units[index].posX + PathFinder.boxX + PathFinder.boxWidth;
        if (x2 >=
            GameClient.grid.width) {
          x2 -=
              GameClient.grid.width;
        }

        if (GameClient.grid.isBlocked(x1 /
                         UiSkin.cellWidth,
                         probe /
                         UiSkin.cellHeight,
                         GameClient.groundTypes,
                         GameClient.objectTypes) ||
            GameClient.grid.isBlocked(x2 /
                         UiSkin.cellWidth,
                         probe /
                         UiSkin.cellHeight,
                         GameClient.groundTypes,
                         GameClient.objectTypes)) {
          hitY = true;
          continue;
        }

        int safe = units[index].posY;
        units[index].posY++;
        if (units[index].posY >=
            GameClient.grid.height) {
          units[index].posY -=
              GameClient.grid.height;
        }

        int hit;
        if (0 != (hit = findUnitAt(units[index].posX,
                                           units[index].posY, index))) {
          units[index].posY = safe;
          hitY = true;
          blockerY = hit;
        }
      }
    }

    // Both flags are always written, so the caller's array holds only this call's result.
    collision[0] = hitX;
    collision[1] = hitY;

    if (hitX) {
      return blockerX;
    }

    if (hitY) {
      return blockerY;
    }

    return -1;
  }

  public static boolean isRunning() {
    return running;
  }

  /**
   * Swaps the two buffers under eventLock, so queueEvent can keep adding to a fresh list while the
   * swapped-out batch is reduced without the lock. Reduction works from the end: the last
   * unvisited event removes every earlier event for the same unit. Example: [A1, B1, A2] becomes
   * [B1, A2]; survivors keep their relative order. The reduced batch stays in pendingEventsSpare
   * for the caller.
   */
  public static void flushPendingEvents() {
    synchronized (eventLock) {
      Vector tmp = pendingEvents;
      pendingEvents = pendingEventsSpare;
      pendingEventsSpare = tmp;
      pendingEvents.removeAllElements();
    }
    // keep only the latest event for each unit
    int skip = 0;
    while (pendingEventsSpare.size() - skip > 0) {
      // Removing elements before last does not disturb the count from the end, so skip still
      // points at the next unvisited event.
      int last = pendingEventsSpare.size() - skip - 1;
      PendingEvent latest = (PendingEvent) pendingEventsSpare.elementAt(last);
      for (int i = last - 1; i >= 0; i--) {
        if (((PendingEvent)pendingEventsSpare.elementAt(i)).unit ==
            latest.unit) {
          pendingEventsSpare.removeElementAt(i);
        }
      }
      skip++;
    }
  }

  /**
   * Only appends under eventLock; orders take effect once a caller reads them after
   * flushPendingEvents.
   */
  public static void queueEvent(int unit, int targetUnit, int targetX, int targetY, boolean attackMove) {
    synchronized (eventLock) {
      pendingEvents.addElement(new PendingEvent(unit, targetUnit, targetX, targetY, attackMove));
    }
  }

  /**
   * Copies the live turn and round counters into the snapshot counters, damageTotals into savedDamageTotals,
   * and live units into unitSnapshots.
   */
  public static void saveState() {
    turnSnapshot = turnCounter;
    roundSnapshot = roundCounter;

    for (int i = 0; i < damageTotals.length; i++) {
      savedDamageTotals[i] = damageTotals[i];
    }

    // Only units currently listed in unitGroups are copied; other snapshot entries keep older
    // contents.
    for (int group = 0; group < unitGroups.length; group++) {
      for (int idx = 0; idx < unitGroups[group].length; idx++) {
        units[unitGroups[group][idx]].copyTo(unitSnapshots[unitGroups[group][idx]]);
      }
    }
  }

  /**
   * Replaces the live state with values from GameClient.input, in a fixed order: running flag,
   * turn, round, each damage total, then each listed unit in group order. The sender must write in
   * the same order. An exception partway through leaves the fields read so far overwritten.
   */
  public static void readState() throws Exception {
    // Shows a status message on the map scene before reading.
    GameClient.mapScene.show("\u0421\u0438\u043d\u0445\u0440\u043e\u043d\u0438\u0437\u0430\u0446\u0438\u044f...", 3000);
    syncCount++;
    selectedUnit = -1;

    running = GameClient.input.readBoolean();
    turnCounter = GameClient.input.readInt();
    roundCounter = GameClient.input.readInt();

    for (int i = 0; i < damageTotals.length; i++) {
      damageTotals[i] = GameClient.input.readInt();
    }

    for (int group = 0; group < unitGroups.length; group++) {
      for (int idx = 0; idx < unitGroups[group].length; idx++) {
        units[unitGroups[group][idx]].readSync(GameClient.input);
      }
    }
  }

  /**
   * Reverses saveState while holding stateLock, so update cannot run against half-restored units.
   */
  public static void restoreState() {
    synchronized (stateLock) {
      turnCounter = turnSnapshot;
      roundCounter = roundSnapshot;

      for (int i = 0; i < damageTotals.length; i++) {
        damageTotals[i] = savedDamageTotals[i];
      }

      for (int group = 0; group < unitGroups.length; group++) {
        for (int idx = 0; idx < unitGroups[group].length; idx++) {
          unitSnapshots[unitGroups[group][idx]].copyTo(
              units[unitGroups[group][idx]]);
        }
      }
    }
  }

  /**
   * Sets a new move order and resets stall time, path state and avoidance offsets. For a forced
   * move to a point, each blocked corner of the collision box at the destination adds its
   * cornerPush, in the same corner order as checkBlocked. Each axis is then clamped to plus or
   * minus maxPush. If some corner is blocked but the pushes cancel to zero, the unit calls
   * pickTarget instead.
   */
  private static void startMove(int unit, int targetUnit, int targetX, int targetY,
                       boolean forceDst, boolean attackMove) {
    units[unit].stallTime = 0;

    units[unit].attackMove = attackMove;

    units[unit].forcedMove = forceDst;

    units[unit].targetUnit = targetUnit;
    units[unit].targetX = targetX;

    units[unit].targetY = targetY;

    units[unit].followingPath = false;

    units[unit].avoidOffset[0] = 0;
    units[unit].avoidOffset[1] = 0;

    if (forceDst && targetUnit < 0) {
      boolean[] blocked = new boolean[4];
      int x = targetX;
      int y = targetY;

      // shift the destination away from blocked corners
      if (checkBlocked(x, y, blocked, unit)) {
        for (int i = 0; i < 4; i++) {
          if (blocked[i]) {
            units[unit].avoidOffset[0] += PathFinder.cornerPush[i][0];
            units[unit].avoidOffset[1] += PathFinder.cornerPush[i][1];
          }
        }

        if (units[unit].avoidOffset[0] >
            PathFinder.maxPush[0]) {
          units[unit].avoidOffset[0] =
              PathFinder.maxPush[0];
        } else if (units[unit].avoidOffset[0] < -PathFinder.maxPush[0]) {
          units[unit].avoidOffset[0] = -PathFinder.maxPush[0];
        }

        if (units[unit].avoidOffset[1] >
            PathFinder.maxPush[1]) {
          units[unit].avoidOffset[1] =
              PathFinder.maxPush[1];
        } else if (units[unit].avoidOffset[1] < -PathFinder.maxPush[1]) {
          units[unit].avoidOffset[1] = -PathFinder.maxPush[1];
        }

        if (units[unit].avoidOffset[0] == 0 &&
            units[unit].avoidOffset[1] == 0) {
          pickTarget(unit);
        }
      }
    }

    // pickTarget's inner startMove already sets followingPath and searches a path, so this check
    // stops a second search for the same order.
    if (!units[unit].followingPath) {
      units[unit].followingPath = true;
      if (units[unit].targetUnit > -1) {
        units[unit].findPath(units[units[unit].targetUnit].posX,
                                    units[units[unit].targetUnit].posY);
      } else {
        units[unit].findPath(units[unit].targetX,
                                    units[unit].targetY);
      }
    }
  }

  /**
   * Chooses the nearest living unit in the opposing team by squared wrapped distance and sends the
   * unit after it without forcing. If no enemy is alive, targetUnit stays -1 and the unit heads to
   * Battle.fallbackX/Y; attackMove is kept either way.
   */
  private static void pickTarget(int unit) {
    units[unit].targetUnit = -1;
    int dist;
    int min = 2000000000;
    for (int g = 0; g <
         teamGroups[opposingTeam[unitTeams[units[unit].owner]]].length; g++) {
      int group = teamGroups[opposingTeam[unitTeams[units[unit].owner]]][g];
      for (int idx = 0; idx < unitGroups[group].length; idx++) {
        if (units[unitGroups[group][idx]].dead) {
          continue;
        }
        GameClient.grid.wrapDelta(units[unit].posX, units[unit].posY,
                   units[unitGroups[group][idx]].posX,
                   units[unitGroups[group][idx]].posY,
                   GameClient.grid.width, GameClient.grid.height,
                   scratch);
        if ((dist = scratch[0] * scratch[0] + scratch[1] * scratch[1]) < min) {
          min = dist;
          units[unit].targetUnit = unitGroups[group][idx];
        }
      }
    }

    startMove(unit, units[unit].targetUnit, Battle.fallbackX,
              Battle.fallbackY,
              false, units[unit].attackMove);
  }

  /**
   * Per-frame work, separate from fixed ticks: death handling, the unit's own update, and a popup
   * that hides after popupDuration.
   */
  private static void updateUnit(int unit) {
    units[unit].updateDeath();

    if (units[unit].dead) {
      return;
    }

    units[unit].update();

    if (units[unit].popupVisible) {
      units[unit].popupTimer += GameUtil.deltaTime;
      if (units[unit].popupTimer >= BattleUnit.popupDuration) {
        units[unit].popupVisible = false;
      }
    }
  }

  /**
   * Runs as many whole ticks as the accumulated time allows; the remainder carries over to the
   * next frame. Example: tickLength 50 and 120 accumulated give two ticks with 20 left, unless
   * delayTicks uses some of them up.
   */
  private static void advanceTurns() {
    moveCounter += GameUtil.deltaTime;

    while (moveCounter >= tickLength) {
      moveCounter -= tickLength;
      if (delayTicks > 0) {
        delayTicks--;
        continue;
      }
      turnCounter++;
        PendingEvent cmd;

        // A replay runs on the first tick whose turn equals replayTurn while not running. Orders
        // go in from the array's end, each as a forced move, with one round counted per order.
        // Play then resumes.
        if (!running &&
            turnCounter ==
            replayTurn) {
          for (int i = replayEvents.length - 1; i >= 0; i--) {
            cmd = replayEvents[i];
            startMove(cmd.unit, cmd.targetUnit,
                      cmd.targetX, cmd.targetY,
                      true, cmd.attackMove);
            roundCounter++;
          }
          Battle.resumePlay();
          running = true;
        }
       // Every listed unit gets the same full tick length, in group order.
       for (int g = 0; g < unitGroups.length; g++) {
        for (int idx = 0; idx < unitGroups[g].length; idx++) {
          tickUnit(unitGroups[g][idx],
                   tickLength);
        }
      }
    }
  }

  /**
   * One fixed step for one unit, in priority order: poison and horror damage, stun countdown,
   * flight, then attack, knockback, target checks, movement, and starting an attack. Flight takes
   * the whole tick, and so does a stun. An unfinished attack or an active knockback also ends the
   * tick early.
   */
  private static void tickUnit(int unit, int ticks) {
    if (units[unit].dead) {
      return;
    }

    // Damage repeats once per full poisonPeriod, so a long tick can apply several doses; leftover
    // time carries over.
    if (units[unit].poisoned) {
      units[unit].poisonElapsed += ticks;
      while (units[unit].poisonElapsed >= BattleUnit.poisonPeriod) {
        units[unit].poisonElapsed -= BattleUnit.poisonPeriod;
        units[unit].damage(units[unit].poisonStrength, unit);
        units[unit].poisonFading = true;
        units[unit].poisonTimer = 0;
      }
    }

    if (units[unit].horrified) {
      units[unit].horrorElapsed += ticks;
      // Each dose also adds horrorStrength to spawnDelay.
      while (units[unit].horrorElapsed >= BattleUnit.bleedPeriod) {
        units[unit].horrorElapsed -= BattleUnit.bleedPeriod;
        units[unit].damage(units[unit].horrorStrength, unit);
        units[unit].horrorFading = true;
        units[unit].spawnDelay += units[unit].horrorStrength;
        units[unit].horrorTimer = 0;
      }
    }

    if (units[unit].paralyzed) {
      units[unit].stunTime -= ticks;
      if (units[unit].stunTime <= 0) {
        units[unit].stunTime = 0;
        units[unit].paralyzed = false;
      }
    }

    // A pushed unit is forced into state 2 and only follows its push; the flight ends on any
    // collision or when pushDuration is reached.
    if (units[unit].flying) {
      units[unit].setState(2);
      units[unit].idleTime = 0;

      units[unit].pushElapsed += ticks;
      if (units[unit].pushElapsed >
          units[unit].pushDuration) {
        units[unit].pushElapsed =
            units[unit].pushDuration;
      }

      // Applies only the share of pushVector added since flightStep. Example: vector (30, 0) over
      // duration 300 moves 1 px after 10 elapsed and 2 px after 20.
      scratch[0] = (units[unit].pushElapsed -
                    units[unit].flightStep) *
          units[unit].pushVector[0] /
          units[unit].pushDuration;
      scratch[1] = (units[unit].pushElapsed -
                    units[unit].flightStep) *
          units[unit].pushVector[1] /
          units[unit].pushDuration;

      // flightStep advances only when at least one pixel results, so short ticks add up instead
      // of truncating to zero each time.
      if (scratch[0] != 0 ||
          scratch[1] != 0) {
        units[unit].flightStep = units[unit].pushElapsed;

        if (-1 !=
            slideUnit(unit, scratch, blockedFlags)) {
          units[unit].flying = false;
        }
      }

      if (units[unit].pushElapsed >= units[unit].pushDuration) {
        units[unit].flying = false;
      }

      return;
    } else if (units[unit].paralyzed) {
      units[unit].setState(2);
      return;
    }

        // Cooldown and idle time build up only when the unit is neither flying nor stunned.
        units[unit].cooldown += ticks;
        units[unit].idleTime += ticks;

        if (units[unit].attacking) {
      units[unit].setState(0);
      units[unit].attackProgress += ticks;

      // attacking is cleared before each strike. If time is left over, the unit falls through to
      // movement in the same tick; a long tick can resolve more than one strike.
      while (units[unit].attackProgress >= BattleUnit.attackDelay) {
        units[unit].attacking = false;
        units[unit].attackProgress -= BattleUnit.attackDelay;
        attackTarget(unit);
      }

      if (units[unit].attacking) {
        return;
      }
    }

    // The unit stays knocked back for leapRecovery after reaching its tile, and skips all movement
    // meanwhile.
    if (units[unit].knockedBack) {
      units[unit].setState(0);
      units[unit].knockTime += ticks;
      int progress = units[unit].knockTime;
      if (progress > units[unit].knockDuration) {
        progress = units[unit].knockDuration;
      }
      // Linear path from (knockTile - knockVector) to knockTile, wrapped onto the map; progress
      // is clamped so the unit stops on the target.
      GameClient.grid.wrap(units[unit].knockTile[0] -
                 units[unit].knockVector[0] +
                 units[unit].knockVector[0] *
                 progress /
                 units[unit].knockDuration,
                 units[unit].knockTile[1] -
                 units[unit].knockVector[1] +
                 units[unit].knockVector[1] *
                 progress /
                 units[unit].knockDuration,
                 scratch);
      units[unit].posX = scratch[0];
      units[unit].posY = scratch[1];

      if (units[unit].knockTime >=
          units[unit].knockDuration + BattleUnit.leapRecovery) {
        units[unit].knockedBack = false;
      }
      return;
    }

    boolean moving = true;
    int[] disp = new int[2];
    boolean dispValid = false;

    // Checks whether the current order is finished: the target unit died, or a point target was
    // reached. A point counts as reached within 3 pixels on both axes. With an avoidance offset it
    // also counts when each axis offset lies between 0 and -avoidOffset. Example: offset (6, 0)
    // and disp (-5, 0) pass, since -5 >= -6 and 0 <= 0.
    if (!units[unit].retarget) {
      if (units[unit].targetUnit > -1) {
        if (units[units[unit].targetUnit].dead) {
          units[unit].forcedMove = false;
          units[unit].retarget = true;
        }
      } else {
        GameClient.grid.wrapDelta(units[unit].posX, units[unit].posY,
                   units[unit].targetX,
                   units[unit].targetY,
                   GameClient.grid.width, GameClient.grid.height,
                   disp);
        dispValid = true;
        if (Math.abs(disp[0]) >= 4 ||
            Math.abs(disp[1]) >= 4) {
          if (units[unit].avoidOffset[0] != 0 ||
              units[unit].avoidOffset[1] != 0) {
            boolean aligned0 = false,
                aligned1 = false;
            if (disp[0] < 0) {
              if (disp[0] >= -units[unit].avoidOffset[0]) {
                aligned0 = true;
              }
            } else if (disp[0] <=
                       -units[unit].avoidOffset[0]) {
              aligned0 = true;
            }
            if (disp[1] < 0) {
              if (disp[1] >= -units[unit].avoidOffset[1]) {
                aligned1 = true;
              }
            } else if (disp[1] <=
                       -units[unit].avoidOffset[1]) {
              aligned1 = true;
            }
            if (aligned0 && aligned1) {
              units[unit].forcedMove = false;
              units[unit].retarget = true;
            }
          }
        } else {
          units[unit].forcedMove = false;
          units[unit].retarget = true;
        }
      }
    }

    // A new target makes disp stale, so dispValid is cleared and the offset is worked out again
    // below.
    if (units[unit].retarget) {
      dispValid = false;
      units[unit].retarget = false;
      pickTarget(unit);
    }

    int goalX = 0, goalY = 0;
    boolean movingNonAttack = true;

    if (units[unit].targetUnit < 0) {
      movingNonAttack = true;
      goalX = units[unit].targetX;
      goalY =
          units[unit].targetY;
    } else {
      // Within range stats[3] (compared squared) the unit stops moving and may attack. Out of
      // range, an attack-move unit holds position instead of chasing: moving and movingNonAttack
      // are both false.
      GameClient.grid.wrapDelta(units[unit].posX, units[unit].posY,
                 units[units[unit].targetUnit].posX,
                 units[units[unit].targetUnit].posY,
                 GameClient.grid.width, GameClient.grid.height,
                 disp);
      if (disp[0] * disp[0] +
          disp[1] * disp[1] <=
          units[unit].stats[3] * units[unit].stats[3]) {
        movingNonAttack = false;
        if (units[unit].followingPath) {
          units[unit].followingPath = false;
        }
      } else {
        dispValid = true;
        goalX =
            units[units[unit].targetUnit].posX;
        goalY =
            units[units[unit].targetUnit].posY;
        movingNonAttack = true;
        if (units[unit].attackMove) {
          movingNonAttack = false;
          moving = false;
        }
      }
    }

    // waiting out of range in attack-move mode: give up after a while
    if (units[unit].attackMove && !moving) {
      // stallTime is reset only by startMove, so it keeps growing across ticks until a new order
      // or a retarget.
      units[unit].stallTime += ticks;
      if (units[unit].stallTime >= stallLimit) {
        units[unit].forcedMove = false;
        units[unit].retarget = true;
      }
    }

    // Units whose states[1] flag is set may leap when the goal is far. A leap toward a unit tries
    // each spreadOffsets spot that canMoveTo accepts, stopping once knockedBack is set. Clearing
    // knockedBack first makes the test reflect only this loop's leaps. A started leap ends the
    // tick, and the knockback branch plays it out in later ticks.
    if (movingNonAttack && units[unit].states[1]) {
      if (!dispValid) {
        GameClient.grid.wrapDelta(units[unit].posX, units[unit].posY,
                   goalX, goalY,
                   GameClient.grid.width, GameClient.grid.height,
                   disp);
      }
      // A leap happens only when the goal is farther than moveThreshold on at least one axis.
      if (Math.abs(disp[0]) >
          BattleUnit.moveThreshold ||
          Math.abs(disp[1]) >
          BattleUnit.moveThreshold) {
        if (units[unit].targetUnit < 0) {
          units[unit].leapTo(goalX, goalY);
        } else {
          units[unit].knockedBack = false;
          for (int i = 0; i < spreadOffsets.length; i++) {
            GameClient.grid.wrap(goalX + spreadOffsets[i][0],
                       goalY + spreadOffsets[i][1],
                       scratch);
            if (canMoveTo(scratch[0],
                          scratch[1], unit,
                          false, 0)) {
              units[unit].leapTo(scratch[0],
                                        scratch[1]);
              if (units[unit].knockedBack) {
                i = 10000;
              }
            }
          }
        }

        if (units[unit].knockedBack) {
          return;
        }
      }
    }

    if (movingNonAttack) {
      units[unit].setState(1);
      units[unit].idleTime = 0;

      // Path following: a waypoint counts as reached within 10 pixels Manhattan distance. After
      // the last one, following stops and pathIndex returns to 0. While following, the current
      // waypoint replaces the goal.
      if (units[unit].followingPath && units[unit].path != null) {
        if (units[unit].pathIndex <
            units[unit].path.length) {
          // A pathIndex at or past repathSteps causes the path to be searched again toward the current
          // goal.
          if (units[unit].pathIndex >=
              GameClient.repathSteps) {
            units[unit].findPath(goalX,
                                          goalY);
          }
          if (units[unit].followingPath) {
            if (units[unit].pathIndex <
                units[unit].path.length) {
              GameClient.grid.wrapDelta(units[unit].path[
                         units[unit].pathIndex][0],
                         units[unit].path[
                         units[unit].pathIndex][1],
                         units[unit].posX,
                         units[unit].posY,
                         GameClient.grid.width,
                         GameClient.grid.height,
                         scratch);
              if
                  (Math.abs(scratch[0]) +
                     Math.abs(scratch[1]) <= 10) {
                units[unit].pathIndex++;
                if (units[unit].pathIndex >=
                    units[unit].path.length) {
                  units[unit].followingPath =
                      false;
                  units[unit].pathIndex = 0;
                }
              }
              if (units[unit].followingPath) {
                goalX =
                    units[unit].path[units[unit].pathIndex][0];
                goalY =
                    units[unit].path[units[unit].pathIndex][1];
              }
            } else {
              units[unit].followingPath =
                  false;
            }
          }
        } else {
          units[unit].followingPath = false;
        }
      }
      GameClient.grid.wrapDelta(units[unit].posX, units[unit].posY,
                 goalX, goalY,
                 GameClient.grid.width, GameClient.grid.height,
                 disp);
      // Odd directions use stats[0] and even ones stats[1] as pixels per step delay; example: dir
      // 3 gives (3 - 1) % 2 = 0. With delay 30 and moveTimer 70, 2 steps are taken and 10 carry
      // over. A delay of 0 or less turns all accumulated time into steps.
      int dir = PathFinder.directionOf(disp);
      scratch[0] = 0;
      scratch[1] = 0;
      if (dir > 0) {
        units[unit].moveTimer += ticks;
        int axis = (dir - 1) % 2;
        int stepDelay = units[unit].stats[axis];
        int steps;
        if (stepDelay <= 0) {
          steps = units[unit].moveTimer;
          units[unit].moveTimer = 0;
        } else {
          steps = units[unit].moveTimer / stepDelay;
          units[unit].moveTimer %= stepDelay;
        }
        scratch[0] +=
            Battle.directions[dir][0] * steps;
        scratch[1] +=
            Battle.directions[dir][1] * steps;
      }
      if (scratch[0] != 0 || scratch[1] != 0) {
        int hit = slideUnit(unit, scratch, blockedFlags);
        // Codes of 10 and up are allies and are ignored; codes of -10 and below are enemies.
        if (hit < 10) {
          // bumped into an enemy: attack it unless the move was forced
          if (hit <= -10) {
            if (!units[unit].forcedMove) {
              startMove(unit, -(hit + 10), 0, 0,
                        false,
                        units[
                        unit].attackMove);
            }
          }
        }
        // A 0 code means terrain blocked the move, so a path search starts unless one is already
        // being followed.
        if (hit == 0 && dir > 0 &&
            !units[unit].followingPath) {
          units[unit].followingPath = true;
          units[unit].findPath(goalX,
                                        goalY);
        }
      }
      return;
    }

    // Only reached when in range of a living target. Each full cooldown period of stats[2]
    // restarts the attack state and aims strikeTarget at the current target. stats[2] must be
    // positive here, since the loop runs until cooldown falls below it.
    if (moving && units[unit].states[3]) {
      while (units[unit].cooldown >=
             units[unit].stats[2]) {
        units[unit].cooldown -=
            units[unit].stats[2];
        units[unit].attacking = true;
        units[unit].attackProgress = 0;
        units[unit].anim.reset();
        units[unit].animTime = 0;
        units[unit].animating = true;
        units[unit].strikeTarget = units[unit].targetUnit;
      }
    }

  }

  /**
   * Draws drawQueue in order, so later entries overlap earlier ones. It then draws the sprite of
   * every unit whose animating flag is set, on top of everything and whether or not it is on
   * screen. The renderStage values mark how far drawing got.
   */
  public static void render(Graphics g) {
    renderStage = 0;
    drawQueue.size();
    renderStage = 1;
    for (int i = 0; i < drawQueue.size(); i++) {
      renderIndex = i;
      renderStage = 2;
      int unit = ((DrawEntry)drawQueue.elementAt(i)).unit;
      int col = ((DrawEntry)drawQueue.elementAt(i)).col;
      int row = ((DrawEntry)drawQueue.elementAt(i)).row;
      renderStage = 3;
      renderUnit = unit;
      renderCol = col;
      renderRow = row;

      // A tile entry is drawn at its cell centre minus the object's centerX and anchorY, converted
      // to screen coordinates.
      if (unit == -20) {
        renderStage = 4;
        int tile;
        renderTile = tile = GameClient.grid.tiles[col][row];
        renderStage = 5;
        GameClient.grid.toScreen(GameClient.screenRect,
                   col * UiSkin.cellWidth + UiSkin.halfWidth -
                   GameClient.objectTypes[tile].centerX,
                   row * UiSkin.cellHeight + UiSkin.halfHeight -
                   GameClient.objectTypes[tile].anchorY,
                   0, 0, scratch);
        renderStage = 6;
        GameClient.objectTypes[tile].frames.drawFrame(g, scratch[0],
                             scratch[1]);
        renderStage = 7;
      } else {
        renderStage = 8;
        units[unit].draw(g, GameClient.screenRect,
                           GameClient.grid);
      }
    }
    renderStage = 9;

    for (int i = 0; i < units.length; i++) {
      if (units[i].animating) {
        units[i].drawSprite(g);
      }
    }
    renderStage = 10;
  }

  /**
   * Inserts a unit in draw-y order, before the first entry with a strictly larger y, so equal ys
   * keep their arrival order. Only unit entries exist while update calls this, so every comparison
   * is pixel y against pixel y. The y shift picks the copy of a wrapped map that lies on screen;
   * example: screen y -20, map height 1000 and posY 990 give drawY -10.
   */
  private static void addToDrawQueue(int unit) {
    int drawY = units[unit].posY;

    // use the wrapped copy of the position that falls on screen
    if (GameClient.screenRect.y < 0) {
      if (units[unit].posY - GameClient.grid.height >
          GameClient.screenRect.y) {
        drawY -=
            GameClient.grid.height;
      }
    } else {
      if (units[unit].posY + GameClient.grid.height <
          GameClient.screenRect.y + GameClient.screenRect.height) {
        drawY +=
            GameClient.grid.height;
      }
    }

    boolean add = true;
    int size = drawQueue.size();
    for (int i = 0; i < size; i++) {
      if (drawY < ((DrawEntry)drawQueue.elementAt(i)).row) {
        drawQueue.insertElementAt(new DrawEntry(unit, drawY, 0), i);
        i = 100000;
        add = false;
      }
    }

    if (add) {
      drawQueue.addElement(new DrawEntry(unit, drawY, 0));
    }
  }

  /**
   * Walks the unit entries backwards, so tiles inserted just after entry i never shift the lower
   * indices still to be visited, and index always points at a unit entry.
   */
  private static void buildDrawQueue() {
    for (int i = drawQueue.size() - 1; i >= 0; i--) {
      addTileOverlays(i);
    }
  }

  /**
   * Checks the 2x2 block of tiles around the unit: its own row and the next, and its own column
   * and the next. Both shift one column left when x is in the left half of its cell. A tile is
   * drawn after the unit when its depth is at least the unit's offset within that row. Example:
   * cell height 16, half 8 and y 37 give row 2 with offset -3, then -19 for row 3. A tile already
   * placed later in the queue is not added again.
   */
  private static void addTileOverlays(int index) {
    int unit = ((DrawEntry)drawQueue.elementAt(index)).unit;

    int x = units[unit].posX;
    int y = units[unit].posY;
    int col = (x) /
      UiSkin.cellWidth;
    int row = (y) /
      UiSkin.cellHeight;
    // The decrement runs only when x lies in the left half of its cell, and wraps to the last
    // column if it goes below 0.
    if ((x) %
        UiSkin.cellWidth < UiSkin.halfWidth &&
        --col < 0) {
      col += GameClient.grid.columns;
    }
    int unitOffset = (y) %
      UiSkin.cellHeight - UiSkin.halfHeight;

    int tileCol, tileRow;
    boolean need;
    for (int yy = 0; yy < 2; yy++) {
      tileRow = row + yy;
      if (tileRow >= GameClient.grid.rows) {
        tileRow -= GameClient.grid.rows;
      }
      for (int xx = 0; xx < 2; xx++) {
        tileCol = col + xx;
        if (tileCol >=
            GameClient.grid.columns) {
          tileCol -= GameClient.grid.columns;
        }

        // tiles in front of the unit are drawn after it
        if (GameClient.grid.tiles[tileCol][tileRow] > -1 &&
            GameClient.objectTypes[GameClient.grid.tiles[tileCol][tileRow]].depth >= unitOffset) {
          need = true;
          for (int i = index + 1; i < drawQueue.size(); i++) {
            if (((DrawEntry)drawQueue.elementAt(i)).unit ==
                -20 &&
                ((DrawEntry)drawQueue.elementAt(i)).row == tileRow &&
                ((DrawEntry)drawQueue.elementAt(i)).col == tileCol) {
              need = false;
            }
          }

          if (need) {
            if (index + 1 < drawQueue.size()) {
              drawQueue.insertElementAt(new DrawEntry(-20, tileRow, tileCol), index + 1);
            } else {
              drawQueue.addElement(new DrawEntry(-20, tileRow, tileCol));
            }
          }
        }
      }
      unitOffset -= UiSkin.cellHeight;
    }
  }

  /**
   * Always empties drawQueue first, so calling with prepareRender false leaves render with no
   * entries to draw. The second flag gates the per-frame unit updates and the fixed ticks; pending
   * events are not consumed here. Visibility is decided before updates, so the queue reflects
   * positions at the start of the frame.
   */
  public static void update(boolean prepareRender,
                                    boolean processPendingEvents) {
    synchronized (stateLock) {
      drawQueue.removeAllElements();
      for (int g = 0; g < unitGroups.length; g++) {
        for (int i = 0; i < unitGroups[g].length; i++) {
          int unit = unitGroups[g][i];
          if (prepareRender) {
            if (GameClient.grid.isVisible(GameClient.screenRect,
                             units[unit].posX,
                             units[unit].posY, 7,
                             24)) {
              addToDrawQueue(unit);
              units[unit].visible = true;
            } else {
              units[unit].visible = false;
            }
          }
          if (processPendingEvents) {
            updateUnit(unit);
          }
        }
      }
      if (prepareRender) {
        buildDrawQueue();
      }

      if (processPendingEvents) {
        advanceTurns();
      }
    }
  }

  /**
   * Copies each group list into a fresh array for unitGroups; groupLists must not have more
   * entries than unitGroups.
   */
  public static void rebuildGroups() {
    for (int i = 0; i < groupLists.length; i++) {
      unitGroups[i] = new int[groupLists[i].size()];
      for (int j = 0; j < groupLists[i].size(); j++) {
        unitGroups[i][j] =
            ((Integer) groupLists[i].elementAt(j)).intValue();
      }
    }
  }

  /**
   * Tests the four corners of the collision box placed at (x, y): 0 bottom-right, 1 bottom-left, 2
   * top-left, 3 top-right. Each corner is blocked by terrain in its wrapped cell or by a unit
   * other than exclude found by Battle.unitAt. Every result entry is written, and the return is
   * true if any corner is blocked.
   */
  private static boolean checkBlocked(int x, int y, boolean[] result, int exclude) {
    int[][] corners = new int[4][2];
    GameClient.grid.wrap(x +
               PathFinder.boxX + PathFinder.boxWidth,
               y +
               PathFinder.boxY + PathFinder.boxHeight,
               corners[0]);
    GameClient.grid.wrap(x +
               PathFinder.boxX,
               y +
               PathFinder.boxY,
               corners[2]);
    corners[1][0] = corners[2][0];
    corners[1][1] = corners[0][1];
    corners[3][0] = corners[0][0];
    corners[3][1] = corners[2][1];
    boolean hit = false;
    for (int i = 0; i < 4; i++) {
      result[i] = false;
      GameClient.grid.wrapCell(corners[i][0] /
                 UiSkin.cellWidth,
                 corners[i][1] /
                 UiSkin.cellHeight,
                 scratch);
      if (GameClient.grid.isBlocked(scratch[0],
                     scratch[1],
                     GameClient.groundTypes,
                     GameClient.objectTypes)) {
        hit = true;
        result[i] = true;
        continue;
      }

      int hitUnit =
          Battle.unitAt(corners[i][0],
                         corners[i][1]);
      if (hitUnit > -1 && hitUnit != exclude) {
        result[i] = true;
        hit = true;
      } else {
        result[i] = false;
      }
    }

    return hit;
  }

  /**
   * Passes only when PathFinder reports the spot clear and no other unit of either team is near
   * it.
   */
  public static boolean canMoveTo(int x, int y, int exclude, boolean checkReachable,
                           int layout) {
    if (!PathFinder.isClear(x, y,
                                    GameClient.grid, GameClient.groundTypes,
                                    GameClient.objectTypes, checkReachable,
                                    layout)) {
      return false;
    }

    if (0 == (findUnitAt(x, y, exclude))) {
      return true;
    }

    return false;
  }

  /**
   * Moves the unit off the map to (-1, -1) and removes every copy of its index from the group
   * list; unitGroups keeps it until rebuildGroups runs.
   */
  public static void removeFromGroup(int index, int group) {
    units[index].posX = -1;
    units[index].posY = -1;

    for (int i = groupLists[group].size() -
             1; i >= 0; i--) {
      if (((Integer)groupLists[group].elementAt(i)).
          intValue() == index) {
        groupLists[group].removeElementAt(i);
      }
    }
  }

  /**
   * Places the unit and appends it to the group list without checking for duplicates; like
   * removeFromGroup, it needs rebuildGroups before ticks see it.
   */
  public static void addToGroup(int x, int y, int index, int group) {
    units[index].posX = x;
    units[index].posY = y;
    groupLists[group].addElement(new Integer(index));
  }

}
