/*
 * Canvas that runs its loop on a new thread: show sets running, makes the canvas current and
 * starts run; stop only clears running and drops the reference, without interrupting the thread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public abstract class GameCanvas extends Canvas implements Runnable {

    public boolean running;
    public Thread thread;

    public GameCanvas() {
        running = false;
    }

    public final void show(Display display) {
        running = true;
        display.setCurrent(this);
        thread = null;
        thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        running = false;
        thread = null;
    }

    public abstract void run();
}
