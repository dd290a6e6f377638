package unnamed;

/**
 * Mutable holder for one player row of a server list: name, description, level and avatar.
 */
public final class ButtonView
{
    public String name, description;
    public int level, avatar;
    public ButtonView(MenuScreen scene, String name, String description, int level, int avatar)
    {
        this.name = name;
        this.description = description;
        this.level = level;
        this.avatar = avatar;
    }
}
