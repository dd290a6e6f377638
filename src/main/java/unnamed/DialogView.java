/*
 * Mutable holder for a server dialog's text, title, subtitle and level. The scene argument is not
 * stored.
 */
package unnamed;

public final class DialogView
{
    public String text, title, subtitle;
    public int level;

    public DialogView(MenuScreen scene, String text, String title, String subtitle, int level)
    {
        this.text = text;
        this.title = title;
        this.subtitle = subtitle;
        this.level = level;
    }
}
