/*
 * Drives one map unit each tick, and the caller needs load to run before the first update or draw,
 * since both read the route and the per-direction step costs that load sets up. update advances a
 * two-phase bob or step animation, then measures the distance to the hero and returns true once
 * the hero is within detectRange while the unit is engaged and can attack. Otherwise it picks a
 * mode and a goal cell, and walks toward that goal with moveAlong, paying actionCosts per step out
 * of the elapsed time. The static ranges, the flee ratio and the wander routes are shared by every
 * unit. draw places the sprite from the same phase and can add a kill badge.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Map unit that idles, walks a route or wanders, and flees from, chases or returns after noticing
 * the hero position.
 */
public final class AiUnit extends Walker {

    public AiUnit() {
        super(0, 0, 5, 10, 5, 2);
        this.kills = 0;
        this.actionCosts = new int[10];
        this.resetCycle();
        this.elapsed = 0;
        this.active = false;
        // New units start awake and engaged, so they react to the hero at once.
        this.awake = true;
        this.engaged = true;
    }

    // modes: 0 idle, 1 follow route, 2 wander along a random route, 3 flee, 4 chase, 5 return
    private void setMode(int mode) {
        this.mode = mode;
        boolean wasActive = this.active;
        this.active = true;
        if (this.mode == 0) {
            this.active = false;
        }

        this.elapsed = 0;
        if (wasActive != this.active) {
            this.resetCycle();
        }

    }

    public final void draw(Graphics g, Rect rect, Grid grid, boolean drawKills) {
        // Fills the shared screenPos buffer, so the two coordinates are only valid until the next
        // unit is drawn.
        grid.toScreen(rect, this.posX, this.posY, 7, 24, screenPos);
        int yOffSet = 0;
        int xOffSet = 0;
        // phase stays between 0 and 1 because both stepTicks are 1. A walking unit shifts left by
        // one pixel and an idle unit drops by one pixel.
        if (this.active) {
            xOffSet = -this.phase;
        } else {
            yOffSet = this.phase;
        }

        UnitType.drawUnit(g, screenPos[0], screenPos[1], this.spriteWidth, this.spriteHeight, true, xOffSet, yOffSet);
        if (drawKills && this.kills > 0) {
            // The badge art is chosen by the kills compared against the map's total strength,
            // starting at uiImages index 16.
            int index = GameClient.compareStrength(this.kills, GameClient.map.totalStrength());
            g.drawImage(GameClient.uiImages[16 + index], screenPos[0] - 12, screenPos[1] - 41, 0);
            // Centres the number by half its digit count; for example 25 kills has 2 digits, so it
            // shifts left by one charWidth.
            GameClient.assets.drawNumber(this.kills, screenPos[0] - Integer.toString(this.kills).length() * GameClient.charWidth / 2, screenPos[1] - 39, g);
        }

    }

    private void resetCycle() {
        this.moveAccumulator = 0;
        this.cycleForward = true;
        this.phase = 0;
    }

    /**
     * targetActive is assigned after setMode because setMode would otherwise leave active tied to
     * the restored mode.
     */
    private void restoreTarget() {
        this.posX = this.targetX;
        this.posY = this.targetY;
        this.setMode(this.targetMode);
        this.active = this.targetActive;
    }

    public final boolean update(Rect rect, Walker hero, Grid grid, UiSkin[] skins, AnimationInfo[] animations) {
        // Frame time is banked here and spent in whole steps by the loop below.
        this.moveAccumulator = (int) (this.moveAccumulator + GameUtil.deltaTime);
        int cycle = 0;
        if (this.active) {
            cycle = 1;
        }

        // phase ping-pongs 0→1→0. Idle units tick every 333 ms and active ones every 100 ms; for
        // example 700 ms banked while idle gives two ticks and leaves 34.
        while (this.moveAccumulator >= stepDelays[cycle]) {
            if (this.cycleForward) {
                ++this.phase;
                if (this.phase == stepTicks[cycle]) {
                    this.cycleForward = false;
                }
            } else {
                --this.phase;
                if (this.phase == 0) {
                    this.cycleForward = true;
                }
            }

            this.moveAccumulator -= stepDelays[cycle];
        }

        int dist;
        // A true return stops the update early, so no movement happens on the frame the hero is
        // caught.
        if ((dist = grid.distance(hero.posX, hero.posY, this.posX, this.posY, grid.width, grid.height)) <= detectRange && this.engaged && this.canAttack) {
            return true;
        } else {
            if (!this.engaged) {
                // Once disengaged, the unit ignores the hero until the distance reaches loseRange
                // again.
                this.engaged = dist >= loseRange;
            }

            // Only units that are not already fleeing or chasing react to the hero entering range.
            // In mode 5 the saved spot is not overwritten, so the unit still returns to where it
            // first noticed the hero.
            if (this.mode != 3 && this.mode != 4) {
                if (dist <= this.rangeSq && this.engaged) {
                    if (this.mode != 5) {
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        this.targetMode = this.mode;
                        this.targetActive = this.active;
                    }

                    // aggro 0 flees and 2 chases. Any other value ignores the hero.
                    if (this.aggro == 0) {
                        this.setMode(3);
                    } else if (this.aggro == 2) {
                        this.setMode(4);
                    }
                }
            } else if (dist >= this.rangeSq * fleeRatio / 10 || !this.engaged) {
                this.setMode(5);
            }

            // elapsed is the walking budget that the step loop spends.
            this.elapsed = (int) (this.elapsed + GameUtil.deltaTime);
            int goalX = this.posX;
            int goalY = this.posY;
            // Route mode aims at the point after pathIndex, wrapping to point 0 past the end.
            if (this.mode == 1) {
                int nextIndex;
                if ((nextIndex = this.pathIndex + 1) >= this.routeX.length) {
                    nextIndex = 0;
                }

                goalX = this.routeX[nextIndex];
                goalY = this.routeY[nextIndex];
            } else if (this.mode == 2) {
                int nextIndex;
                if ((nextIndex = this.pathIndex + 1) >= routes[this.routeIndex].length) {
                    nextIndex = 0;
                }

                if (!this.active) {
                    if (this.elapsed >= routes[this.routeIndex][nextIndex][2]) {
                        this.resetCycle();
                        this.active = true;
                        this.elapsed = 0;
                        ++this.pathIndex;
                        if (this.pathIndex >= routes[this.routeIndex].length - 1) {
                            this.pathIndex = -1;
                            this.routeIndex = GameUtil.nextInt(routes.length);
                        }

                        goalX = this.routeX[0] + routes[this.routeIndex][this.pathIndex + 1][0];
                        goalY = this.routeY[0] + routes[this.routeIndex][this.pathIndex + 1][1];
                    }
                } else {
                    goalX = this.routeX[0] + routes[this.routeIndex][nextIndex][0];
                    goalY = this.routeY[0] + routes[this.routeIndex][nextIndex][1];
                }
            } else if (this.mode == 3) {
                // The flee target mirrors the hero through the unit.
                goalX = this.posX + this.posX - hero.posX;
                goalY = this.posY + this.posY - hero.posY;
                // The unit stands still once dist reaches 90% of the give-up distance; with the
                // numbers above that is 25*12*9/100 = 27.
                if (dist >= this.rangeSq * fleeRatio * 9 / 100) {
                    goalX = this.posX;
                    goalY = this.posY;
                }
            } else if (this.mode == 4) {
                goalX = hero.posX;
                goalY = hero.posY;
            } else if (this.mode == 5) {
                goalX = this.targetX;
                goalY = this.targetY;
                // A unit that is not awake jumps straight back once its home cell is off screen,
                // instead of walking there.
                if (!this.awake && !grid.isVisible(rect, this.targetX, this.targetY, 7, 24)) {
                    this.restoreTarget();
                }
            }

            int dir;
            // A direction of 8 or more yields no step. Outside modes 0 and 2 the budget is dropped
            // so it cannot build up while stuck. Mode 2 keeps counting so its pause timer runs.
            if ((dir = this.facingOf(grid, goalX, goalY)) >= 8 && this.mode != 0 && this.mode != 2) {
                this.elapsed = 0;
            }

            if (dir < 8) {
                // Takes as many steps as the budget pays for, re-aiming after each one. The loop
                // stops when a direction of 8 or more comes back.
                for (boolean move = true; this.elapsed >= this.actionCosts[dir] && move; ) {
                    this.elapsed -= this.actionCosts[dir];
                    this.moveAlong(dir, grid, skins, animations);
                    if ((dir = this.facingOf(grid, goalX, goalY)) >= 8) {
                        move = false;
                        // When the goal is reached, route mode moves to the next point, wander
                        // mode pauses, and return mode restores the saved position and mode.
                        if (this.mode == 1) {
                            ++this.pathIndex;
                            if (this.pathIndex >= this.routeX.length) {
                                this.pathIndex = 0;
                            }
                        } else if (this.mode == 2) {
                            this.resetCycle();
                            this.active = false;
                        } else if (this.mode == 5) {
                            this.facingOf(grid, goalX, goalY);
                            this.restoreTarget();
                        }
                    }
                }
            }

            return false;
        }
    }

    /**
     * Reads fields in a fixed stream order and skips one leading string and one int. After an
     * IOException the remaining fields keep their previous values. The setup below still needs
     * routeX to have at least one point.
     */
    public final void load(DataInputStream input) {
        try {
            input.readUTF();
            this.routeName = input.readUTF();
            int len = input.readInt();
            this.routeX = new int[len];
            this.routeY = new int[len];

            for (int i = 0; i < len; i++) {
                this.routeX[i] = input.readInt();
                this.routeY[i] = input.readInt();
            }

            this.canAttack = input.readBoolean();
            this.startMode = input.readInt();
            this.spriteWidth = input.readInt();
            this.spriteHeight = input.readInt();
            this.speed = input.readInt();
            this.range = input.readInt();
            this.aggro = input.readInt();
            input.readInt();
            this.kills = input.readInt();
            this.loop = input.readBoolean();
        } catch (IOException e) {
        }

        this.setPosition(this.routeX[0], this.routeY[0]);
        // startMode 1 maps to idle (mode 0) and startMode 0 maps to route following (mode 1). Any
        // other value is used as the mode itself.
        if (this.startMode == 1) {
            this.setMode(0);
        } else {
            if (this.startMode == 0) {
                this.setMode(1);
            } else {
                this.setMode(this.startMode);
            }
        }

        if (this.startMode == 2) {
            this.pathIndex = -1;
            // Wandering starts before the first point of a randomly chosen route.
            this.routeIndex = GameUtil.nextInt(routes.length);
        } else {
            this.pathIndex = 0;
            this.routeIndex = 0;
        }

        // odd directions cost the base speed, even ones (diagonals) about sqrt(2) times as much
        for (int j = 1; j < 10; j += 2) {
            this.actionCosts[j] = this.speed;
        }

        for (int k = 0; k < 10; k += 2) {
            this.actionCosts[k] = this.speed * 1404 / 1000;
        }

        this.rangeSq = this.range * this.range;
    }

    public int kills;
    public static final int[] stepTicks = {1, 1};
    public static final int[] stepDelays = {333, 100};
    /**
     * Shared by every unit; update compares it with the same distance that it checks against
     * rangeSq.
     */
    public static int detectRange;
    public static int loseRange;
    public static int[] screenPos = new int[2];
    public String routeName;
    public int[] routeX;
    public int[] routeY;
    public boolean canAttack;
    public int startMode;
    public int spriteWidth;
    public int spriteHeight;
    public int speed;
    public int range;
    public int aggro;
    public boolean loop;
    public int mode;
    public int pathIndex;
    public int elapsed;
    public int moveAccumulator;
    public int phase;
    public boolean cycleForward;
    public int[] actionCosts;
    public int targetX;
    public int targetY;
    public int targetMode;
    public boolean targetActive;
    public int rangeSq;
    public boolean engaged;
    public boolean awake;
    public int routeIndex;
    /**
     * Shared wander routes indexed [route][point][dx, dy, wait].
     */
    public static int[][][] routes;
    public int lastState;
    public int cooldown;
    public boolean active;
    public static int fleeRatio;
}
