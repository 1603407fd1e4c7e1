package unnamed;

/**
 * Records which game classes have been initialised. Called from their static blocks, so it must
 * not touch any other game class.
 */
public final class Static
{
    public static boolean[] registered = new boolean[32];

    public static void regClass(int classId) {
        registered[classId] = true;
    }
}
