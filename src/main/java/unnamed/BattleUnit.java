/*
 * Holds the battle state of one unit on the map grid: hit points, poison, horror and paralysis
 * effects, knockback leaps, pushes, a bobbing step animation and an effect animation aimed at
 * another unit. readFrom loads identity and stats, readSync loads battle state in a fixed field
 * order, and copyTo copies battle state into another unit. update and updateDeath advance timers
 * by GameUtil.deltaTime each frame, while heal and damage accumulate fractional amounts and show a
 * floating number popup. draw chooses between live, dying and corpse rendering. drawSprite draws
 * the effect on or toward BattleEngine.units[strikeTarget].
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class BattleUnit extends PathFinder
{
    // Identity & stats
    public int idleTime, hp, maxHp;
    public int itemType, spellType, variant;
    public String label;
    public int slotIndex;
    public boolean isBuilding, mirrored;
    /**
     * Eighteen stat values, filled in index order by readFrom.
     */
    public int[] stats = new int[18];

    // States
    public int owner, kind;
    public int strikeTarget, moveTimer;
    public boolean dead, dying, attacking, forcedMove, retarget, enemy, visible;
    public boolean poisoned, horrified, paralyzed;
    public int attackProgress;

    public int horrorElapsed, horrorStrength;
    public int targetUnit, stepCount;
    public boolean stepUp;

    /**
     * Length of the dying phase. updateDeath ends the phase when deathTimer reaches this value,
     * and drawDeath divides by it, so it must be nonzero before a dying unit is drawn.
     */
    public static int deathDuration;
    public boolean fogged, poisonFading, horrorFading;
    public int deathTimer, poisonTimer, horrorTimer, paralyzeTimer;

    public boolean knockedBack;
    /**
     * knockTile is the leap destination and knockVector the wrapped grid step to it, both set by
     * leapTo. knockTime counts toward knockDuration, and draw lifts the card while it is below
     * that.
     */
    public int[] knockTile = new int[2];
    public int[] knockVector = new int[2];
    public int knockTime, knockDuration;

    public int stunTime, mode, stepTimer;

    public boolean popupVisible, animating;
    public int popupValue, popupTimer;
    public int poisonElapsed, poisonStrength;

    /**
     * drawSprite shows the rising icon until animTime passes fadeStart, and the travelling effect
     * lasts slideDuration. The popup rises over popupDuration.
     */
    public static int popupDuration = 600, slideDuration = 300, fadeStart = 250;

    public int damageFraction, healFraction;
    public int animTime;
    public AnimState anim = new AnimState(0);

    public int stallTime;
    public int cooldown;
    public boolean attackMove;
    public int targetX;
    public int targetY;
    public int spawnDelay;
    public int flightStep;
    public int pushElapsed, pushDuration;
    public int[] pushVector = new int[2];

    public boolean flying;

    /**
     * states[0] chooses the effect style in update and drawSprite. When true, an icon rises and
     * then an animation plays on the target. When false, an effect travels to the target. Filled
     * by readFrom.
     */
    public boolean[] states = new boolean[4];

    public static AssetLoader digitImages;
    public static TextRenderer unknownFont;
    public static TextRenderer gainFont, lossFont;
    public static int idleDefenseTime, neighborRange, poisonPeriod, bleedPeriod;
    /**
     * leapTo multiplies a leap's Manhattan length by speedFactor to get its duration, and cancels
     * any leap whose components are both within moveThreshold.
     */
    public static int attackDelay, speedFactor, leapRecovery, moveThreshold;

    // animation timing
    public static int effectDuration = 600;
    /**
     * Indexed by mode, so mode must be 0, 1 or 2. Mode 0 bobs stepCount between 0 and 1 every 333
     * ms and mode 1 every 200 ms. Mode 2 has a 100000 ms step.
     */
    public static final int[] stepLimits = { 1, 1, 0 };
    public static final int[] stepDurations = { 333, 200, 100000 };

    // sprite indices, one row per effect, one column per variant
    public static final int[][] iconTable = { {6, 5}, {7, 2}, {3, 3}, {5, 1} };

    /**
     * Copies battle state only. Identity fields such as itemType, maxHp, label and stats keep
     * their values on the target. The route is copied element by element and AnimState field by
     * field, so the copy shares no arrays with this unit.
     */
    public final void copyTo(BattleUnit target)
    {
        // The copied set is wider than readSync's: copyTo also carries visible, the anim state,
        // the step cycle, mode, dying, the death, poison, horror and paralysis timers, the fade
        // flags, the popup, fogged and animTime.
        target.enemy = enemy;
        target.avoidOffset[0] = avoidOffset[0];
        target.avoidOffset[1] = avoidOffset[1];
        target.hp = hp;
        target.dead = dead;
        target.visible = visible;
        target.followingPath = followingPath;
        target.pathIndex = pathIndex;
        target.path = new int[path.length][2];
        for (int i = 0; i < path.length; i++) {
            target.path[i][0] = path[i][0];
            target.path[i][1] = path[i][1];
        }
        target.attacking = attacking;
        target.attackProgress = attackProgress;
        target.idleTime = idleTime;
        target.cooldown = cooldown;
        target.forcedMove = forcedMove;
        target.knockedBack = knockedBack;
        target.knockDuration = knockDuration;
        target.knockTile[0] = knockTile[0];
        target.knockTile[1] = knockTile[1];
        target.knockTime = knockTime;
        target.knockVector[0] = knockVector[0];
        target.knockVector[1] = knockVector[1];
        target.stallTime = stallTime;
        target.attackMove = attackMove;
        target.retarget = retarget;
        target.targetUnit = targetUnit;
        target.targetX = targetX;
        target.targetY = targetY;
        target.anim.direction = anim.direction;
        target.anim.time = anim.time;
        target.anim.frame = anim.frame;
        target.anim.advanced = anim.advanced;
        target.anim.finished = anim.finished;
        target.stepCount = stepCount;
        target.stepUp = stepUp;
        target.animating = animating;
        target.mode = mode;
        target.stepTimer = stepTimer;
        target.horrified = horrified;
        target.horrorFading = horrorFading;
        target.poisonFading = poisonFading;
        target.dying = dying;
        target.deathTimer = deathTimer;
        target.paralyzeTimer = paralyzeTimer;
        target.horrorTimer = horrorTimer;
        target.poisonTimer = poisonTimer;
        target.popupVisible = popupVisible;
        target.popupTimer = popupTimer;
        target.popupValue = popupValue;
        target.damageFraction = damageFraction;
        target.healFraction = healFraction;
        target.horrorElapsed = horrorElapsed;
        target.horrorStrength = horrorStrength;
        target.pushVector[0] = pushVector[0];
        target.pushVector[1] = pushVector[1];
        target.pushDuration = pushDuration;
        target.flightStep = flightStep;
        target.pushElapsed = pushElapsed;
        target.flying = flying;
        target.fogged = fogged;
        target.stunTime = stunTime;
        target.paralyzed = paralyzed;
        target.poisonElapsed = poisonElapsed;
        target.poisonStrength = poisonStrength;
        target.poisoned = poisoned;
        target.spawnDelay = spawnDelay;
        target.animTime = animTime;
        target.strikeTarget = strikeTarget;
        target.moveTimer = moveTimer;
        target.posX = posX;
        target.posY = posY;
    }

    /**
     * Fields are read in the exact order below. The sender must write the same fields with the
     * same types in the same order, or every later value is misread. End of stream or a negative
     * route length throws.
     */
    public final void readSync(DataInputStream src)
        throws Exception
    {
        enemy = src.readBoolean();
        avoidOffset[0] = src.readInt();
        avoidOffset[1] = src.readInt();
        hp = src.readInt();
        dead = src.readBoolean();
        followingPath = src.readBoolean();
        pathIndex = src.readInt();
        int count = src.readInt();
        if (count < 0) {
            throw new IOException("Invalid route length: " + count);
        }
        // The route array starts at no more than 64 slots and grows by doubling, capped at count,
        // as points actually arrive. A large declared count is not allocated up front. For
        // example, count 200 grows 64, 128, 200.
        int[][] points = new int[Math.min(count, 64)][];
        for (int i = 0; i < count; i++) {
            if (i == points.length) {
                int[][] grown = new int[Math.min(count, points.length * 2)][];
                System.arraycopy(points, 0, grown, 0, i);
                points = grown;
            }
            points[i] = new int[2];
            points[i][0] = src.readInt();
            points[i][1] = src.readInt();
        }
        // path is replaced only after every point is read, so a failure inside the route keeps the
        // old path, though fields read earlier are already overwritten.
        path = points;
        attacking = src.readBoolean();
        attackProgress = src.readInt();
        idleTime = src.readInt();
        cooldown = src.readInt();
        forcedMove = src.readBoolean();
        knockedBack = src.readBoolean();
        knockDuration = src.readInt();
        knockTile[0] = src.readInt();
        knockTile[1] = src.readInt();
        knockTime = src.readInt();
        knockVector[0] = src.readInt();
        knockVector[1] = src.readInt();
        stallTime = src.readInt();
        attackMove = src.readBoolean();
        retarget = src.readBoolean();
        targetUnit = src.readInt();
        targetX = src.readInt();
        targetY = src.readInt();
        healFraction = src.readInt();
        damageFraction = src.readInt();
        horrorElapsed = src.readInt();
        horrorStrength = src.readInt();
        horrified = src.readBoolean();
        flightStep = src.readInt();
        pushDuration = src.readInt();
        pushElapsed = src.readInt();
        flying = src.readBoolean();
        stunTime = src.readInt();
        paralyzed = src.readBoolean();
        poisonElapsed = src.readInt();
        poisonStrength = src.readInt();
        poisoned = src.readBoolean();
        spawnDelay = src.readInt();
        pushVector[0] = src.readInt();
        pushVector[1] = src.readInt();
        strikeTarget = src.readInt();
        moveTimer = src.readInt();
        posX = src.readInt();
        posY = src.readInt();
    }

    /**
     * Starts at position (-1, -1), alive, in mode 0, with no knockback, poison, stall or cooldown,
     * and with retarget set.
     */
    public BattleUnit()
    {
        super(-1, -1);
        posX = -1;
        posY = -1;
        dead = false;
        stallTime = 0;
        cooldown = 0;
        retarget = true;
        paralyzed = false;
        poisonElapsed = 0;
        poisonStrength = 0;
        mode = 0;
        knockedBack = false;
    }

    /**
     * wrapDelta writes the step vector into knockVector. Duration is the Manhattan length times
     * speedFactor, so a vector of (2, -1) with speedFactor 100 gives 300. A vector of zero, or one
     * with both components within moveThreshold, cancels the knockback. Target and timer are still
     * recorded.
     */
    public final void leapTo(int destX, int destY)
    {
        GameClient.grid.wrapDelta(posX, posY, destX, destY,
                GameClient.grid.width, GameClient.grid.height, knockVector);
        knockedBack = true;
        knockTile[0] = destX;
        knockTile[1] = destY;
        knockTime = 0;
        knockDuration = (Math.abs(knockVector[0]) + Math.abs(knockVector[1])) * speedFactor;
        if (knockVector[0] == 0 && knockVector[1] == 0) {
            knockedBack = false;
        }
        if (Math.abs(knockVector[0]) <= moveThreshold && 
            Math.abs(knockVector[1]) <= moveThreshold)
        {
            knockedBack = false;
        }
    }
  
    /**
     * A new mode restarts the bob cycle at count 0, rising, with a fresh timer. Passing the
     * current mode does nothing, so calling this every frame does not reset the cycle.
     */
    public final void setState(int m)
    {
        if (mode == m) {
            return;
        }
        mode = m;
        stepCount = 0;
        stepUp = true;
        stepTimer = 0;
    }
  
    public final void update()
    {
        stepTimer += GameUtil.deltaTime;
        // Whole step periods are consumed, so a long frame can advance several steps and carry the
        // rest. In mode 1, a 250 ms delta does one step and keeps 50 ms. stepCount climbs to
        // stepLimits[mode], then falls back to 0.
        while (stepTimer >= stepDurations[mode]) {
            if (stepUp) {
                if (++stepCount >= stepLimits[mode]) {
                    stepUp = false;
                }
            } else if (--stepCount <= 0) {
                stepUp = true;
            }
            stepTimer -= stepDurations[mode];
        }
        if (animating) {
            animTime += GameUtil.deltaTime;
            // In the rising-icon style, the target animation only advances after animTime passes
            // fadeStart, matching drawSprite. It ends when its frames finish rather than on a
            // timer.
            if (states[0]) {
                if (animTime > fadeStart) {
                    GameClient.iconSprites[iconTable[1][variant]].advanceOnce(anim);
                    if (anim.finished) {
                        animating = false;
                    }
                }
            } else {
                // Travelling effect: runs for slideDuration ms. Units with isBuilding set and a
                // kind other than 2 use row 2 and the rest row 3, as in drawSprite.
                int idx = 3;
                if (isBuilding && kind != 2) {
                    idx = 2;
                }
                GameClient.iconSprites[iconTable[idx][variant]].advanceOnce(anim);
                if (animTime >= slideDuration) {
                    animating = false;
                }
            }
        }
        // Poison and horror icons count their fly-up time only while the fade flag is set. Once
        // effectDuration passes, the flag clears and drawStatusIcons stops drawing that icon. The
        // timers are not reset here.
        if (poisoned && poisonFading) {
            poisonTimer += GameUtil.deltaTime;
            if (poisonTimer >= effectDuration) {
                poisonFading = false;
            }
        }
        if (horrified && horrorFading) {
            horrorTimer += GameUtil.deltaTime;
            if (horrorTimer >= effectDuration) {
                horrorFading = false;
            }
        }
        // Paralysis has no fade flag. Its timer wraps to 0 every effectDuration, so its icon keeps
        // rising up to 5 pixels and jumping back while paralyzed.
        if (paralyzed) {
            paralyzeTimer += GameUtil.deltaTime;
            if (paralyzeTimer >= effectDuration) {
                paralyzeTimer = 0;
            }
        }
    }

    /**
     * Starts a flight by copying the two components of fromPos and restarting elapsed time and
     * flight step. fromPos needs at least two elements.
     */
    public final void push(int[] fromPos, int duration)
    {
        flying = true;
        pushElapsed = 0;
        flightStep = 0;
        pushDuration = duration;
        pushVector[0] = fromPos[0];
        pushVector[1] = fromPos[1];
    }

    // amounts are accumulated in thousandths of a hit point
    public final void heal(int amount)
    {
        healFraction += amount;
        // Only whole points are applied and the remainder carries over. healFraction 2300 heals 2,
        // shows +2 and keeps 300. The popup shows the full amount even when hp is then capped at
        // maxHp.
        int value = healFraction / 1000;
        if (value > 0) {
            healFraction %= 1000;
            popupVisible = true;
            popupValue = value;
            popupTimer = 0;
            hp += popupValue;
            if (hp > maxHp) {
                hp = maxHp;
            }
        }
    }

    /**
     * Uses the same thousandths scheme as heal. Returns true only on the call that takes hp to 0
     * or below, after Battle.onUnitDefeated has been called with unit.
     */
    public final boolean damage(int rawDamage, int unit)
    {
        damageFraction += rawDamage;
        int value = damageFraction / 1000;
        if (value > 0) {
            damageFraction %= 1000;
            popupVisible = true;
            popupValue = -value;
            popupTimer = 0;
            hp -= value;
            if (!isBuilding) {
                // Only damage that met real hit points is added to the owner's total. hp 3 hit for
                // 5 gives hp -2, so 5 + (-2) = 3 is added. Buildings add nothing.
                int actualDamage = value;
                if (hp < 0) {
                    actualDamage += hp;
                }
                BattleEngine.damageTotals[owner] += actualDamage;
            }
            // Death clamps hp to 0, starts the dying phase with deathTimer at 0 and stops any
            // effect animation. updateDeath then drives anim with the death sprite.
            if (hp <= 0) {
                hp = 0;
                dead = true;
                dying = true;
                deathTimer = 0;
                animating = false;
                Battle.onUnitDefeated(unit);
                return true;
            }
        }
        return false;
    }

    public final void updateDeath()
    {
        // Once deathTimer reaches deathDuration, dying clears and draw switches from drawDeath to
        // drawCorpse.
        if (dead && dying) {
            deathTimer += GameUtil.deltaTime;
            GameClient.iconSprites[4].advanceOnce(anim);
            if (deathTimer >= deathDuration) {
                dying = false;
            }
        }
    }

    private final void drawStatusIcons(Graphics g, int x, int y)
    {
        // icon fly up when activated
        if (poisoned && poisonFading) {
            // Each icon sits 18 pixels above the anchor and rises up to 6 more as its timer nears
            // effectDuration. All three share one spot, so later icons cover earlier ones.
            g.drawImage(UnitType.poisonImage, x + 6, y - 18 - 6 * poisonTimer / effectDuration, 0);
        }
        if (horrified && horrorFading) {
            g.drawImage(UnitType.horrorImage, x + 6, y - 18 - 6 * horrorTimer / effectDuration, 0);
        }
        if (paralyzed) {
            g.drawImage(UnitType.paralyzeImage, x + 6, y - 18 - 6 * paralyzeTimer / effectDuration, 0);
        }
    }

    private final void drawDeath(Graphics g, int x, int y)
    {
        g.drawImage(UnitType.shadowImage, x - 8, y - 3, 0);
        GameClient.iconSprites[4].drawCursorFrame(g, anim, x - 8, y - 16);
        int height;
        if (mirrored) {
            height = GameClient.itemTypes[itemType].height + GameClient.spellTypes[spellType].offsetY + 16; 
        } else {
            height = GameClient.itemTypes[itemType].height + GameClient.spellTypes[spellType].altOffsetY + 16;
        }
        // The offset goes from 0 to -height over deathDuration, lifting the second layer by its
        // drawn height plus 16. With height 40 and half the time gone, it is -20.
        int offset = -height * deathTimer / deathDuration;
        // sprite rises up with each frame
        if (mirrored) {
            g.drawImage(GameClient.spellTypes[spellType].image, x + GameClient.itemTypes[itemType].width + GameClient.spellTypes[spellType].offsetX, y + GameClient.itemTypes[itemType].height + GameClient.spellTypes[spellType].offsetY + offset, 0);
        } else {
            g.drawImage(GameClient.spellTypes[spellType].altImage, x + GameClient.itemTypes[itemType].width + GameClient.spellTypes[spellType].altOffsetX, y + GameClient.itemTypes[itemType].height + GameClient.spellTypes[spellType].altOffsetY + offset, 0);
        }
    }

    private static void drawCorpse(Graphics g, int x, int y)
    {
        g.drawImage(UnitType.shadowImage, x - 8, y - 3, 0);
        g.drawImage(UnitType.bodyImage, x - 8, y - 16, 0);
    }

    private final void drawStatus(Graphics g, int xOff, int yOff, int hpVal)
    {
        // Fogged units show only placeholder text and no health.
        if (fogged) {
            unknownFont.drawText(g, "???", xOff - 10, (yOff - GameClient.charWidth) + 3);
            return;
        }
        // Buildings get a 20-pixel bar. Above half health, green stays 255 and red rises;
        // otherwise red stays 255 and green falls. At hpVal 75 of maxHp 100, the color is (64,
        // 255, 0) and the fill is 1 + 19*75/100 = 15 pixels. maxHp must be nonzero.
        if (isBuilding) {
            int red, green;
            g.setColor(0);
            g.fillRect(xOff - 10, yOff - 2, 20, 2);
            if (hpVal > maxHp / 2) {
                red = 255 - 255 * hpVal / maxHp;
                green = 255;
            } else {
                red = 255;
                green = 255 * hpVal * 2 / maxHp;
            }
            g.setColor(red, green, 0);
            g.fillRect(xOff - 10, yOff - 2, 1 + 19 * hpVal / maxHp, 2);
        } else {
            // Other units show hp as digit images starting 10 pixels left of the anchor.
            digitImages.drawNumber(hpVal, xOff - 10, (yOff - GameClient.charWidth) + 3, g);
        }
    }

    /**
     * shift moves both sprite layers vertically, while layerShift moves only the second layer.
     */
    public final void drawCard(Graphics g, int offX, int offY, int shift, int layerShift)
    {
        g.drawImage(UnitType.shadowImage, offX - 8, offY - 3, 0);
        g.drawImage(GameClient.itemTypes[itemType].image, offX + GameClient.itemTypes[itemType].offsetX, (offY + GameClient.itemTypes[itemType].offsetY) + shift, 0);
        // mirrored selects the primary image and offsets of the spellType layer, otherwise the
        // alternate ones. The layer is placed relative to the item type's width and height.
        if (mirrored) {
            g.drawImage(GameClient.spellTypes[spellType].image, offX + GameClient.itemTypes[itemType].width + GameClient.spellTypes[spellType].offsetX, ((offY + GameClient.itemTypes[itemType].height) + GameClient.spellTypes[spellType].offsetY) + shift + layerShift, 0);
        } else {
            g.drawImage(GameClient.spellTypes[spellType].altImage, offX + GameClient.itemTypes[itemType].width + GameClient.spellTypes[spellType].altOffsetX, ((offY + GameClient.itemTypes[itemType].height) + GameClient.spellTypes[spellType].altOffsetY) + shift + layerShift, 0);
        }
    }

    public final void draw(Graphics g, Rect cam, Grid map)
    {
        int[] drawPos = new int[2];
        // Every position drawn below is relative to this screen anchor, derived from the grid
        // position through the camera rectangle.
        map.toScreen(cam, posX, posY, 7, 24, drawPos);

        if (!dead) {
            int shift = 0, layerShift = 0;

            // The step bob lifts only the second layer in mode 0 and the whole card in mode 1.
            // Mode 2 leaves both still.
            switch (mode) {
                case 0:
                    layerShift = stepCount;
                    break;

                case 1:
                    shift = -stepCount;
                    break;

                default:
                    break;
            }

            // While a leap is running, the bob is dropped and the whole card is lifted 5 pixels.
            if (knockedBack && knockTime < knockDuration) {
                layerShift = 0;
                shift = -5;
            }
            drawCard(g, drawPos[0], drawPos[1], shift, layerShift);
            if (popupVisible) {
                // The popup rises up to 4 pixels over popupDuration. Gains get a + prefix, and
                // losses print their own minus sign.
                int animOffset = 4 * popupTimer / popupDuration;
                if (popupValue > 0) {
                    gainFont.drawText(g, (new StringBuffer()).append("+").append(Integer.toString(popupValue)).toString(), drawPos[0] - 10, (drawPos[1] - 20) - animOffset);
                } else {
                    lossFont.drawText(g, Integer.toString(popupValue), drawPos[0] - 10, (drawPos[1] - 20) - animOffset);
                }
            }
            drawStatus(g, drawPos[0], drawPos[1], hp);
            drawStatusIcons(g, drawPos[0], drawPos[1]);
            return;
        }

        // A dead unit plays its departure while dying is set, then leaves a corpse drawn without
        // the unit's own sprites.
        if (dying) {
            drawDeath(g, drawPos[0], drawPos[1]);
        } else {
            drawCorpse(g, drawPos[0], drawPos[1]);
        }
    }

    public final void drawSprite(Graphics g)
    {
        if (states[0]) {
            // Before fadeStart, an icon rises up to 5 pixels above this unit. After it, the
            // animation is drawn on the unit at BattleEngine.units[strikeTarget].
            if (animTime <= fadeStart) {
                GameClient.grid.toScreen(GameClient.screenRect, posX, posY, 0, 0, PathFinder.screenPos);
                g.drawImage(GameClient.uiImages[iconTable[0][variant]], PathFinder.screenPos[0] - 8, PathFinder.screenPos[1] - 32 - 5 * animTime / fadeStart, 0);
            } else {
                GameClient.grid.toScreen(GameClient.screenRect, BattleEngine.units[strikeTarget].posX, BattleEngine.units[strikeTarget].posY, 0, 0, PathFinder.screenPos);
                GameClient.iconSprites[iconTable[1][variant]].drawCursorFrame(g, anim, PathFinder.screenPos[0] - 10, PathFinder.screenPos[1] - 20);
            }
        } else {
            int idx = 3;
            // Units with isBuilding set and kind 2 use row 3, like units without isBuilding.
            if (isBuilding && kind != 2) {
                idx = 2;
            }
            // wrapDelta gives the grid step from this unit to the target, and the effect is
            // interpolated along it. Halfway through a 300 ms slide, a step of (4, -2) places it
            // at posX + 2, posY - 1. The static screenPos is scratch reused for both results.
            GameClient.grid.wrapDelta(posX, posY, BattleEngine.units[strikeTarget].posX, BattleEngine.units[strikeTarget].posY, GameClient.grid.width, GameClient.grid.height, PathFinder.screenPos);
            GameClient.grid.toScreen(GameClient.screenRect, posX + PathFinder.screenPos[0] * animTime / slideDuration, posY + PathFinder.screenPos[1] * animTime / slideDuration, 0, 0, PathFinder.screenPos);
            GameClient.iconSprites[iconTable[idx][variant]].drawCursorFrame(g, anim, PathFinder.screenPos[0] - 8, PathFinder.screenPos[1] - 18);
        }
    }

    /**
     * Reads identity, layout and stats in fixed order. An IOException midway is swallowed, and
     * fields from that point keep their previous values.
     */
    public final void readFrom(DataInputStream in)
    {
        try {
            posX = in.readInt();
            posY = in.readInt();
            itemType = in.readInt();
            spellType = in.readInt();
            variant = in.readInt();
            owner = in.readInt();
            kind = in.readInt();
            hp = in.readInt();
            maxHp = in.readInt();
            for (int i = 0; i < stats.length; i++) {
                stats[i] = in.readInt();
            }
            slotIndex = in.readInt();
            horrorElapsed = in.readInt();
            horrorStrength = in.readInt();
            horrified = in.readBoolean();
            label = in.readUTF();
            mirrored = in.readBoolean();
            isBuilding = in.readBoolean();
            dead = in.readBoolean();
            enemy = in.readBoolean();
            for (int i = 0; i < states.length; i++) {
                states[i] = in.readBoolean();
            }
        } catch (IOException ignored) {}
    }

}
