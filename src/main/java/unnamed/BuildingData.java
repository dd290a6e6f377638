package unnamed;

/**
 * The armies that wander the world map, as the last map load sent them.
 */
public final class BuildingData {
    public AiUnit[] entries = new AiUnit[0];
}
