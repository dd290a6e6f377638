/*
 * Plays a horizontal strip of equal-width frames, either with its own clock (advance and
 * drawFrame) or through caller-owned AnimState cursors. Cursors let one sprite drive several
 * independent animations. Every advance method adds GameUtil.deltaTime, so each clock should be
 * advanced once per tick. The constructors differ only in the image source and in whether the
 * frame width or the frame count is given; the other value is derived from the image width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Horizontal strip of equal frames, with a built-in clock plus per-caller AnimState clocks.
 */
public final class AnimatedSprite {

    public AnimatedSprite(int frameWidth, int frameDurationMs, String resourcePath) {
        try {
            this.image = Image.createImage(resourcePath);
        } catch (Exception e) {
        }

        this.frameWidth = frameWidth;
        this.frameHeight = this.image.getHeight();
        // Integer division drops leftover columns; a 100 px strip with 24 px frames gives 4
        // frames.
        this.frameCount = this.image.getWidth() / frameWidth;
        this.frameDuration = frameDurationMs;
        this.accumulator = 0;
        this.frame = 0;
        this.advanced = false;
    }

    public AnimatedSprite(int frameWidth, byte[] imageData, int frameDurationMs) {
        try {
            this.image = Image.createImage(imageData, 0, imageData.length);
        } catch (Exception e) {
        }

        this.frameWidth = frameWidth;
        this.frameHeight = this.image.getHeight();
        this.frameCount = this.image.getWidth() / frameWidth;
        this.frameDuration = frameDurationMs;
        this.accumulator = 0;
        this.frame = 0;
        this.advanced = false;
    }

    public AnimatedSprite(byte[] imageData, int frameCount, int frameDurationMs) {
        try {
            this.image = Image.createImage(imageData, 0, imageData.length);
        } catch (Exception e) {
        }

        // Derives the frame width from the count instead; a 96 px strip with 4 frames gives 24 px
        // frames.
        this.frameWidth = this.image.getWidth() / frameCount;
        this.frameHeight = this.image.getHeight();
        this.frameCount = frameCount;
        this.frameDuration = frameDurationMs;
        this.accumulator = 0;
        this.frame = 0;
        this.advanced = false;
    }

    public final void advance() {
        // Catches up several frames after a long delta and wraps. advanced turns true on any
        // advance and is never cleared here.
        for (this.accumulator = (int) (this.accumulator + GameUtil.deltaTime); this.accumulator >= this.frameDuration; this.accumulator -= this.frameDuration) {
            ++this.frame;
            this.advanced = true;
            if (this.frame >= this.frameCount) {
                this.frame -= this.frameCount;
            }
        }

    }

    public final void advanceCursor(AnimState cursor) {
        // Loops forever. finished is set on every wrap and is never cleared here, so the caller
        // must reset it to detect the next loop.
        for (cursor.time = (int) (cursor.time + GameUtil.deltaTime); cursor.time >= this.frameDuration; cursor.time -= this.frameDuration) {
            ++cursor.frame;
            cursor.advanced = true;
            if (cursor.frame >= this.frameCount) {
                cursor.finished = true;
                cursor.frame -= this.frameCount;
            }
        }

    }

    // plays once and stops on the last frame
    public final void advanceOnce(AnimState cursor) {
        // Time is still added after the animation has finished, but the frame stays pinned at
        // frameCount - 1.
        cursor.time = (int) (cursor.time + GameUtil.deltaTime);
        if (!cursor.finished) {
            while (cursor.time >= this.frameDuration) {
                ++cursor.frame;
                cursor.advanced = true;
                if (cursor.frame >= this.frameCount) {
                    cursor.finished = true;
                    cursor.frame = this.frameCount - 1;
                }

                cursor.time -= this.frameDuration;
            }

        }
    }

    public final void drawFrame(Graphics g, int x, int y) {
        // A single-frame image is drawn whole, so frame values are ignored.
        if (this.frameCount == 1) {
            g.drawImage(this.image, x, y, 0);
        } else {
            g.drawRegion(this.image, this.frame * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, x, y, 0);
        }

    }

    /**
     * The caller picks the frame, which must be below frameCount for the region to stay inside the
     * image.
     */
    public final void drawFrameAt(Graphics g, int frame, int x, int y) {
        if (this.frameCount == 1) {
            g.drawImage(this.image, x, y, 0);
        } else {
            g.drawRegion(this.image, frame * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, x, y, 0);
        }

    }

    public final void drawCursorFrame(Graphics g, AnimState cursor, int x, int y) {
        if (this.frameCount == 1) {
            g.drawImage(this.image, x, y, 0);
        } else {
            g.drawRegion(this.image, cursor.frame * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, x, y, 0);
        }

    }

    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    public int frameDuration;
    public int accumulator;
    public int frame;
    public boolean advanced;
}
