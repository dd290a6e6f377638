package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world map's scene: draws the map, walks the hero with the keys and runs the map's armies,
 * and shows the short messages and markers over every screen.
 */
public final class MessageBox implements Drawable, GameScene {
    public static boolean enabled = true;
    public static boolean updatesEnabled = true;
    public static boolean mapVisible;
    public static boolean menuVisible;
    public static boolean redrawPending;
    public static boolean dirty;
    public static Vector eventQueue = new Vector();
    public static Vector messageQueue = new Vector();
    public static Vector spriteQueue = new Vector();
    public static Vector drawQueue = new Vector();
    // frames left of the screen flash started by playEffect, and its border width
    public static int effectTicks;
    public static int effectWidth;

    // when the shown message started; 0 ends it at once
    public long shownAt;
    // The map's clock, which menu 6 zeroes (with GameMap.phase) after the choice before a battle;
    // this map steps by GameUtil.deltaTime and does not read it.
    public long timestamp;
    public int duration;
    public WrappedText messageText;
    public int markerX, markerY;
    public long markerEnd;
    public AnimState markerAnim = new AnimState(0);
    public boolean up, down, left, right;
    // milliseconds a pixel of the hero's walk, and the time not yet walked
    public static final int STEP_MS = 16;
    public int walkTime;
    // Walker.DIRS index the hero last walked in, and the hero's play position
    public int facing = 8;
    public AnimState heroAnim = new AnimState(0);
    public int[] screenPos = new int[2];

    public static void playEffect(int ticks, int width) {
        effectTicks = ticks;
        effectWidth = width;
    }

    public final void show(String text, int ms) {
        CharStream message = new CharStream();
        message.addText(text, true);
        WrappedText wrapped = new WrappedText();
        wrapped.layout(message, GameClient.screenRect.width - 40, 1, GameClient.font);
        messageText = wrapped;
        duration = ms;
        shownAt = System.currentTimeMillis();
    }

    public final void hide() {
        shownAt = 0L;
    }

    // ends the message, the marker and the flash
    public final void clear() {
        hide();
        markerEnd = 0L;
        effectTicks = 0;
    }

    // marks a point of the map until the next clear
    public final void showMarker(int x, int y) {
        play(x, y, Integer.MAX_VALUE);
    }

    // marks a point of the map for ms milliseconds
    public final void play(int x, int y, int ms) {
        markerX = x;
        markerY = y;
        markerEnd = System.currentTimeMillis() + ms;
        markerAnim.reset();
    }

    // DOWN released; also lets go of every held key when the map starts
    public final void onDownReleased() {
        up = down = left = right = false;
    }

    // makes the map the current scene
    public final void start(boolean map, boolean menu) {
        mapVisible = map;
        menuVisible = menu;
        enabled = true;
        GameClient.gameCanvas.queuedBack = this;
        GameClient.gameCanvas.queuedScene = this;
    }

    public final void updateMessage() {
        if (!enabled) {
            return;
        }
        if (shownAt != 0L && System.currentTimeMillis() - shownAt >= duration) {
            shownAt = 0L;
        }
        if (effectTicks > 0) {
            effectTicks--;
        }
        if (markerEnd != 0L) {
            GameClient.iconSprites[6].advanceCursor(markerAnim);
        }
    }

    public final void drawMessage(Graphics g) {
        if (!enabled) {
            return;
        }
        if (effectTicks > 0 && (effectTicks & 4) == 0) {
            g.setColor(0xFFFFFF);
            for (int i = 0; i < effectWidth; i++) {
                g.drawRect(i, i, GameClient.screenRect.width - 1 - 2 * i, GameClient.screenRect.height - 1 - 2 * i);
            }
        }
        if (shownAt != 0L && messageText != null) {
            int h = messageText.lines.length * messageText.lineHeight;
            int y = GameClient.screenRect.height / 2 - h / 2;
            GameClient.drawPanel(g, 16, y - 4, GameClient.screenRect.width - 32, h + 8);
            messageText.draw(g, 20, y, GameClient.screenRect.width - 40, h, 0, 1, GameClient.font);
        }
    }

    /**
     * Walks the hero while a direction key is held and moves the map's armies; an army that
     * reaches the hero starts a battle. The camera follows the hero. Nothing moves while a scene
     * is open over the map.
     */
    public final void update() {
        GameMap map = GameClient.map;
        if (!mapVisible || !updatesEnabled || map.active) {
            return;
        }
        Grid grid = GameClient.grid;
        int dx = (right ? 1 : 0) - (left ? 1 : 0);
        int dy = (down ? 1 : 0) - (up ? 1 : 0);
        map.direction = 8;
        for (int i = 0; i < 8; i++) {
            if (Walker.DIRS[i][0] == dx && Walker.DIRS[i][1] == dy && (dx != 0 || dy != 0)) {
                map.direction = i;
            }
        }
        if (map.direction < 8) {
            facing = map.direction;
            for (walkTime += (int) GameUtil.deltaTime; walkTime >= STEP_MS; walkTime -= STEP_MS) {
                map.moveAlong(map.direction, grid, GameClient.groundTypes, GameClient.objectTypes);
            }
            GameClient.mapObjectTypes[map.avatar].parts[facing].advanceCursor(heroAnim);
        } else {
            walkTime = 0;
        }
        map.layout(GameClient.screenRect);
        AiUnit[] armies = GameClient.mapArmies.entries;
        for (int i = 0; i < armies.length; i++) {
            if (armies[i].update(GameClient.screenRect, map, grid, GameClient.groundTypes, GameClient.objectTypes)) {
                // it leaves the hero alone until it has gone loseRange away
                armies[i].engaged = false;
                up = down = left = right = false;
                GameClient.selectTarget(0, i);
                return;
            }
        }
    }

    public final void draw(Graphics g) {
        if (!mapVisible) {
            return;
        }
        Rect cam = GameClient.screenRect;
        Grid grid = GameClient.grid;
        GameClient.renderer.draw(g);
        AiUnit[] armies = GameClient.mapArmies.entries;
        for (int i = 0; i < armies.length; i++) {
            if (grid.isVisible(cam, armies[i].posX, armies[i].posY, 7, 24)) {
                armies[i].draw(g, cam, grid, true);
            }
        }
        AnimatedSprite hero = GameClient.mapObjectTypes[GameClient.map.avatar].parts[GameClient.map.direction < 8 ? facing : 8];
        grid.toScreen(cam, GameClient.map.posX, GameClient.map.posY, hero.frameWidth, hero.frameHeight, screenPos);
        hero.drawCursorFrame(g, heroAnim, screenPos[0] - hero.frameWidth / 2, screenPos[1] - hero.frameHeight);
        if (System.currentTimeMillis() < markerEnd) {
            AnimatedSprite marker = GameClient.iconSprites[6];
            grid.toScreen(cam, markerX, markerY, marker.frameWidth, marker.frameHeight, screenPos);
            marker.drawCursorFrame(g, markerAnim, screenPos[0] - marker.frameWidth / 2, screenPos[1] - marker.frameHeight);
        }
        if (menuVisible) {
            GameClient.drawNames(g, "Меню", "");
        }
    }

    public final void render(Graphics g) {
    }

    // soft-left: the main menu
    public final void onSoftLeft() {
        GameClient.switchScene(0);
    }

    public final void onSoftRight() {
    }

    // UP pressed and released
    public final void onUpPressed() {
        up = true;
    }

    public final void onUpReleased() {
        up = false;
    }

    // LEFT
    public final void onLeftPressed() {
        left = true;
    }

    public final void onLeftReleased() {
        left = false;
    }

    // RIGHT
    public final void onRightPressed() {
        right = true;
    }

    public final void onRightReleased() {
        right = false;
    }

    // DOWN
    public final void onDownPressed() {
        down = true;
    }

    /**
     * FIRE acts on what stands next to the hero's cell, not in it (a dialog cell done may place a
     * solid object there): a dialog cell opens its menu
     * (41 its server dialog, 29 its text, or a list such as 33 or 34), a named place is attacked.
     */
    public final void onFirePressed() {
        GameMap map = GameClient.map;
        if (map.active) {
            return;
        }
        int col = map.posX / UiSkin.cellWidth;
        int row = map.posY / UiSkin.cellHeight;
        for (int i = 0; i < Grid.cells.length; i++) {
            if (near(Grid.cells[i], col, row)) {
                MenuScreen scene = GameClient.scene;
                scene.selectedSlot = i;
                scene.pendingState = -1;
                scene.pendingName = Grid.cells[i].name;
                scene.dialogTitle = Grid.cells[i].name;
                up = down = left = right = false;
                GameClient.switchScene(Grid.cells[i].menu);
                return;
            }
        }
        for (int i = 0; i < Grid.entries.length; i++) {
            if (near(Grid.entries[i], col, row)) {
                up = down = left = right = false;
                GameClient.selectTarget(1, i);
                return;
            }
        }
    }

    // the place is in one of the eight cells around (col, row), across the map's edges
    private static boolean near(Grid.Place place, int col, int row) {
        Grid grid = GameClient.grid;
        int[] d = new int[2];
        grid.wrapDelta(col, row, place.col, place.row, grid.columns, grid.rows, d);
        return Math.abs(d[0]) <= 1 && Math.abs(d[1]) <= 1 && (d[0] != 0 || d[1] != 0);
    }
}
