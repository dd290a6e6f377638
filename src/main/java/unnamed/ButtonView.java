package unnamed;

/**
 * Mutable holder pairing a name and a label with a column and row position.
 */
public final class ButtonView
{
    public String name, label;
    public int column, row;
    public ButtonView(MenuScreen scene, String name, String label, int column, int row)
    {
        this.name = name;
        this.label = label;
        this.column = column;
        this.row = row;
    }
}
