package unnamed;

/**
 * The state every scene object carries besides what GameObject reads from the scene file.
 */
public class SceneObject
{
    public byte kind;
    public boolean centered;
    // params[1] - 1 is the status icon of a category 4 character; -1 means none.
    public short[] params = {0, -1};
    public boolean removed;
    // rewardSlots[0] is the Registry.rewardPool index of a chest's prize, -1 once taken.
    public short[] rewardSlots;
}
