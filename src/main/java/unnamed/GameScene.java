/*
 * Callbacks for one game screen: two soft keys, presses and releases of four directions, a fire
 * press with no release, and rendering.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameScene 
{	
	public abstract void onSoftLeft();

    public abstract void onSoftRight();

    public abstract void onLeftPressed();

    public abstract void onRightPressed();

    public abstract void onUpPressed();

    public abstract void onDownPressed();

    public abstract void onFirePressed();

    public abstract void onLeftReleased();

    public abstract void onRightReleased();

    public abstract void onUpReleased();

    public abstract void onDownReleased();

    public abstract void render(Graphics g);
}
