package unnamed;

/**
 * One troop of the player's army: a unit type and how many soldiers it has.
 */
public final class ArmyEntry {
    public int typeIndex;
    public int count;
    public int look;
}
