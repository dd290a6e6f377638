package unnamed;

/**
 * Per-caller play position of an AnimatedSprite, so one sprite can be played by many owners.
 * AnimatedSprite moves frame and time forward and sets advanced on every step and finished on the
 * first wrap.
 */
public final class AnimState {
    public int direction;
    public int time;
    public int frame;
    public boolean advanced;
    public boolean finished;

    public AnimState(int direction) {
        this.direction = direction;
    }

    // back to the first frame
    public final void reset() {
        this.time = 0;
        this.frame = 0;
        this.advanced = false;
        this.finished = false;
    }
}
