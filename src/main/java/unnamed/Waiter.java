package unnamed;

/**
 * Tells whether a server exchange is running, so that another thread waits before it writes to the
 * shared streams.
 */
public final class Waiter {
    public static boolean busy;

    public static boolean isBusy() {
        return busy;
    }
}
