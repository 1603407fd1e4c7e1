/*
 * Holds static skill tables that are read by the same position, plus a per-instance cooldown
 * timer. updateCooldown reports whether a skill can be used again by measuring time since the
 * moment it stopped being ready. getSkillValue turns a skill id and level into a number that
 * starts at a base and grows by a fixed step per level, and getReducedCost lowers a table cost as
 * the level rises. cinitclone fills the tables and clears empties them.
 */
package unnamed;

public final class SkillTable
{
    public static String[] skillNames;
    public static short[] skillCosts;
    public static byte[] skillPrerequisites;
    public static int[] skillCooldowns;
    public static String[] skillDescriptions;
    public static byte[] skillIndexes;
    public static byte[] skillLevelReqs;
    /**
     * Cooldown state; this class only ever sets it back to true, so clearing it to start a
     * cooldown happens from outside.
     */
    public boolean ready = true;
    public int iconId;

    
    private long time;
    public int comboCount;
    public int comboMax;
    public long elapsedTime;
    public long cooldownMs;
    
    /**
     * While ready, each call records the current time, so a cooldown is measured from the last
     * call made before ready was cleared. With time 1000 and cooldownMs 3000, a call at 4000 gives
     * 3000 elapsed and stays not ready, because the test is strict; a call at 4001 makes it ready.
     */
    public final void updateCooldown(long currentTime) {
        if (!ready) {
            elapsedTime = currentTime - time;
            if (elapsedTime > cooldownMs) {
                ready = true;
            }
        } else {
            time = currentTime;
        }
    }
    
    /**
     * Level 1 returns the base, and each further level adds the step: skill 9 at level 3 gives 500
     * + 2 * 250 = 1000. Ids outside 1 to 15 and 25 return 0.
     */
    public final static int getSkillValue(int skillId, int level) {
        int step = level - 1;
        switch (skillId) {
            case 1: {
                return 10 + step * 5;
            }
            case 2: {
                return 155 + step * 5;
            }
            case 3: {
                return 10 + step * 5;
            }
            case 4: {
                return 10 + step * 5;
            }
            case 5: {
                return 10 + step * 5;
            }
            case 6: {
                return 10 + step * 5;
            }
            case 7: {
                return 200 + step * 5;
            }
            case 8: {
                return 100 + step * 5;
            }
            case 9: {
                return 500 + step * 250;
            }
            case 10: {
                return 110 + step * 5;
            }
            case 11: {
                return 1 + step * 1;
            }
            case 12: {
                return 5 + step * 5;
            }
            case 13: {
                return 60 + step * 5;
            }
            case 14: {
                return 155 + step * 5;
            }
            case 15: {
                return 10 + step * 5;
            }
            case 25: {
                return 16 + step * 4;
            }
        }
        return 0;
    }
    
    public static int getReducedCost(int index, int level) {
        // Integer arithmetic: a cost of 1500 at level 3 gives 1500 * 8 / 10 = 1200, and level 1
        // returns the full cost.
        return skillCosts[index] * (11 - level) / 10;
    }
    
    static {
        // Registers the class with id 18, then fills the tables.
        Static.regClass(18);
        cinitclone();
    }
    
    /**
     * The arrays are read by the same position but differ in length. Names and costs hold 16
     * entries and the rest hold 15.
     */
    public static void cinitclone() {
        skillNames = new String[] { "Crit 2", "Nh\u1eefng c\u00e1i gai \u0111\u00e2m b\u1ea5t ng\u1edd", "Crit 3", "Th\u1ee9c t\u1ec9nh", "Crit 4", "\u0110\u00f3ng b\u0103ng", "T\u1ea5n c\u00f4ng m\u1ea1nh m\u1ebd", "Chi\u1ebfn binh nh\u1ea3y m\u00faa", "B\u1ee9c t\u01b0\u1eddng s\u1eaft b\u1ea3o v\u1ec7", "Ki\u1ebfm thu\u1eadt", "Thanh ki\u1ebfm n\u0103ng l\u01b0\u1ee3ng", "Gia h\u1ea1n n\u0103ng l\u01b0\u1ee3ng", "Thi\u00ean th\u1ea7n ch\u00fac ph\u00fac", "V\u0169 ki\u1ebfm ph\u1eabn n\u1ed9", "B\u1ea3o v\u1ec7", "Thi\u00ean th\u1ea7n ch\u1ec9 d\u1eabn" };
        skillCosts = new short[] { 1000, 1000, 1500, 2000, 2000, 2500, 1500, 2500, 2500, 1, 7, 7, 15, 24, 24, 24 };
        skillPrerequisites = new byte[] { -1, -1, 0, 2, 2, 4, 1, 6, 4, 8, 9, -1, 9, 11, 12 };
        skillCooldowns = new int[] { 1000, 1000, 1000, 1000, 1000, 1000, 3000, 10000, 3000, 3000, 1000, 30000, 20000, 30000, 1000 };
        skillDescriptions = new String[] { "K\u1ebft h\u1ee3p Crit li\u00ean ti\u1ebfp 2 l\u1ea7n n\u00e2ng cao s\u1ee9c m\u1ea1nh `c10a904`%%`d", "C\u00e1c c\u1ed9t l\u1eeda g\u00e2y s\u00e1t th\u01b0\u01a1ng l\u1edbn cho k\u1ebb th\u00f9, t\u1ea1o th\u00e0nh `c10a904`%%`d S\u00e1t th\u01b0\u01a1ng", "Crit li\u00ean ti\u1ebfp 3 l\u1ea7n t\u0103ng cao t\u1ec9 l\u1ec7 `c10a904`%%`d", "Crit th\u1ee9 3 cho c\u1ed9t l\u1eeda m\u1ea1nh h\u01a1n, k\u1ebb th\u00f9`c10a904`%%`d t\u1ec9 l\u1ec7 s\u00e1t th\u01b0\u01a1ng \u0111\u01b0\u1ee3c duy tr\u00ec", "Crit li\u00ean ti\u1ebfp 4 l\u1ea7n `c10a904`%%`d", "Crit th\u1ee9 4 g\u00e2y hi\u1ec7u \u1ee9ng \u0111\u00f3ng b\u0103ng, k\u1ebb th\u00f9 `c10a904`%%`d b\u1ecb di chuy\u1ec3n ch\u1eadm", "Nh\u1ea3y, c\u00fa \u0111\u00e1nh tr\u00ean kh\u00f4ng, g\u00e2y cho\u00e1ng cho \u0111\u1ed1i ph\u01b0\u01a1ng, t\u1ea1o th\u00e0nh `c10a904`%%`d s\u00e1t th\u01b0\u01a1ng ", "Combo nhanh ch\u00f3ng v\u00e0 m\u1ea1nh m\u1ebd, c\u00fa \u0111\u00e1nh m\u1ea1nh m\u1ebd v\u00e0 t\u00e0n ph\u00e1 \u0111\u1ed1i ph\u01b0\u01a1ng, t\u1ea1o th\u00e0nh `c10a904`%%`d s\u00e1t th\u01b0\u01a1ng", "Nh\u1eadn \u0111\u01b0\u1ee3c b\u1ee9c t\u01b0\u1eddng b\u1ea3o v\u1ec7, h\u1ea5p th\u1ee5 `c10a904`%`d \u0111i\u1ec3m s\u00e1t th\u01b0\u01a1ng", "Ki\u1ebfm thu\u1eadt tinh th\u00f4ng, t\u0103ng s\u00e1t th\u01b0\u01a1ng `c10a904`%%`d", "Ph\u00f3ng ra `c10a904`%`d thanh ki\u1ebfm n\u0103ng l\u01b0\u1ee3ng t\u1ea5n c\u00f4ng k\u1ebb th\u00f9", "T\u0103ng th\u1eddi gian duy tr\u00ec n\u0103ng l\u01b0\u1ee3ng `c10a904`%%`d", "Thi\u00ean th\u1ea7n ch\u00fac ph\u00fac, h\u1ed3i ph\u1ee5c `c10a904`%`d sinh l\u1ef1c", "V\u0169 \u0111i\u1ec7u ki\u1ebfm ph\u1eabn n\u1ed9, t\u1ea1o th\u00e0nh `c10a904`%%`d s\u00e1t th\u01b0\u01a1ng", "Gi\u1ea3m `c10a904`%%`d s\u00e1t th\u01b0\u01a1ng nh\u1eadn v\u00e0o" };
        // Matches each position except the last two, which swap 13 and 14.
        skillIndexes = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 13 };
        skillLevelReqs = new byte[] { 5, 15, 5, 0, 5, 0, 25, 50, 30, 10, 0, 20, 30, 30, 0 };
    }
    
    /**
     * Every table is null afterwards, so cinitclone must run again before any lookup or
     * getReducedCost call.
     */
    public static void clears() {
        skillNames = null;
        skillCosts = null;
        skillPrerequisites = null;
        skillCooldowns = null;
        skillDescriptions = null;
        skillIndexes = null;
        skillLevelReqs = null;
    }
}
