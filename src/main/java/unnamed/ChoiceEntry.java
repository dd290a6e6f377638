package unnamed;

/**
 * Mutable holder for one row of a server dialog's list: its text, label, unit figure and player
 * figure. The constructor does not check spellType, itemType or avatar.
 */
public final class ChoiceEntry
{
    public String label, text;
    public boolean hasUnit;
    public int spellType, itemType, avatar;
    public boolean hasAvatar;

    public ChoiceEntry(MenuScreen scene, String text, String label, boolean hasUnit, int spellType, int itemType, boolean hasAvatar, int avatar)
    {
        this.text = text;
        this.label = label;
        this.hasUnit = hasUnit;
        this.spellType = spellType;
        this.itemType = itemType;
        this.hasAvatar = hasAvatar;
        this.avatar = avatar;
    }
}
