package unnamed;

/**
 * Mutable holder for one flag's key, label, switches and counters. The constructor does not check
 * cost, count or order.
 */
public final class ChoiceEntry
{
    public String label, key;
    public boolean enabled;
    public int cost, count, order;
    public boolean visible;

    public ChoiceEntry(MenuScreen scene, String key, String label, boolean enabled, int cost, int count, boolean visible, int order)
    {
        this.key = key;
        this.label = label;
        this.enabled = enabled;
        this.cost = cost;
        this.count = count;
        this.visible = visible;
        this.order = order;
    }
}
