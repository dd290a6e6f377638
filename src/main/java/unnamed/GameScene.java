package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameScene 
{	
	public abstract void onEnter();

    public abstract void onExit();

    public abstract void onKeyUp();

    public abstract void onKeyDown();

    public abstract void onLeft();

    public abstract void onFire();

    public abstract void onTick();

    public abstract void onPointer();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void reset();

    public abstract void render(Graphics g);
}
