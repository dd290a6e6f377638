/*
 * Contract for objects that advance their own state and draw themselves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {

    public abstract void update();

    public abstract void draw(Graphics graphics);
}
