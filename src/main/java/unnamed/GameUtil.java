package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil
{

    public static Random random = new Random();
    public static int fps = 0;
    public static long fpsWindowStart = System.currentTimeMillis();
    public static long lastTick = fpsWindowStart;
    public static long deltaTime = 100L;
    public static int bufferWidth, bufferHeight;
    public static Image buffer;
    public static Graphics bufferGraphics;

    /**
     * Rejects draws from the final incomplete block of bound values, where adding bound - 1 overflows, so
     * every remainder is equally likely. bound == 0 throws ArithmeticException.
     */
    public static int nextInt(int bound)
    {
        int value;
        do {
            value = random.nextInt() >>> 1;
            if (value - (value % bound) + (bound - 1) >= 0) {
                break;
            }
        } while (true);
        return value % bound;
    }

    /**
     * The hunger time, in the units of GameMap.currentTime, that eating the given amount of food
     * takes away: 1000 a unit, so (currentTime - elapsed(x)) / 1000 is the hunger left in percent.
     */
    public static int elapsed(int food)
    {
        return food * 1000;
    }

    public static void tick()
    {
        long now = System.currentTimeMillis();
        // Capped at 250 ms so a stall does not make timers jump far.
        deltaTime = now - lastTick;
        if (deltaTime > 250L) {
            deltaTime = 250L;
        }
        // A zero delta leaves lastTick unchanged, so time is not lost, and this frame adds 0 to
        // every timer.
        if (deltaTime == 0L) {
            return;
        }
        lastTick = now;
        // restart the frame count each second
        if (lastTick - fpsWindowStart >= 1000L) {
            fps = 0;
            fpsWindowStart = lastTick;
        }
        fps++;
    }

    /**
     * Off-screen image of the given size, drawn to the screen at the origin by draw.
     */
    public static void setSize(int bufW, int bufH)
    {
        bufferWidth = bufW;
        bufferHeight = bufH;
        buffer = Image.createImage(bufW, bufH);
        bufferGraphics = buffer.getGraphics();
        clipToBuffer();
    }

    public static void draw(Graphics g)
    {
        g.drawImage(buffer, 0, 0, 0);
    }

    private static void clipToBuffer()
    {
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
    }
}
