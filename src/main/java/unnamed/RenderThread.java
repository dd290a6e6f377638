/*
 * Runs a background loop that paints and repaints the game canvas about every 100 ms while active,
 * with static methods that replace the running instance or stop it and wait for its loop to end.
 */
package unnamed;

public final class RenderThread extends Thread {
    public volatile boolean active;
    public volatile boolean started;

    public static RenderThread instance = new RenderThread();

    public RenderThread() {
    }

    public static void restart() {
        instance = null;
        instance = new RenderThread();
        // set before the thread runs, so a shutdownAndWait that comes first still stops it
        instance.started = true;
        instance.active = true;
        instance.start();
    }

    public static void shutdownAndWait() {
        synchronized(instance) {
            instance.active = false;
        }
        
        // Spins, yielding, until run clears started on exit, so the loop has finished its last
        // paint; an instance that was never started returns at once.
        while(instance.started) {
            Thread.yield();
        }
    }

    public void run() {
        while (active) {
            GameClient.gameCanvas.paintAll();
            GameClient.gameCanvas.repaint();
            try { sleep(100); }
            catch (Exception e) { }
            Thread.yield();
        }
        synchronized(this) {
            started = false;
        }
    }
}
